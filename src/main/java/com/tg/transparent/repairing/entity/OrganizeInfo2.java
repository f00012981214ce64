/*
 * Serializable bean for one organization, carrying name, type, contact numbers, parent and level
 * data and a favorite flag. Because it is Serializable, a whole instance can be passed as an
 * Intent extra or in a Bundle. Only id, name, type, contact phone and the favorite flag have
 * getters. The other fields are written through setters and travel with the object when it is
 * serialized.
 */
package com.tg.transparent.repairing.entity;

import java.io.Serializable;

public class OrganizeInfo2 implements Serializable {

    /**
     * Int fields stay 0 and String fields null until their setter runs.
     */
    private int id;
    private String orgnName;
    private int orgnType;
    private String contactPhone;
    /**
     * False until setFavChecked is called.
     */
    private boolean favChecked;
    private String orgnParentName;
    private String orgnDesc;
    private String orderAccName;
    private String bindAccountId;
    private String contactPerson;
    private String servicePhone;
    private String policePhone;
    private String governmentPhone;
    /**
     * Kept as one string; no parsing happens here.
     */
    private String orgnLalo;
    private int orgnParent;
    private int orgnLevel;
    private int accountId;
    private int manageAuth;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrgnName() {
        return orgnName;
    }

    public void setOrgnName(String orgnName) {
        this.orgnName = orgnName;
    }

    public int getOrgnType() {
        return orgnType;
    }

    public void setOrgnType(int orgnType) {
        this.orgnType = orgnType;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public boolean isFavChecked() {
        return favChecked;
    }

    public void setFavChecked(boolean favChecked) {
        this.favChecked = favChecked;
    }

    public void setOrgnParentName(String orgnParentName) {
        this.orgnParentName = orgnParentName;
    }

    public void setOrgnDesc(String orgnDesc) {
        this.orgnDesc = orgnDesc;
    }

    public void setOrderAccName(String orderAccName) {
        this.orderAccName = orderAccName;
    }

    public void setBindAccountId(String bindAccountId) {
        this.bindAccountId = bindAccountId;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }

    public void setPolicePhone(String policePhone) {
        this.policePhone = policePhone;
    }

    public void setGovernmentPhone(String governmentPhone) {
        this.governmentPhone = governmentPhone;
    }

    public void setOrgnLalo(String orgnLalo) {
        this.orgnLalo = orgnLalo;
    }

    public void setOrgnParent(int orgnParent) {
        this.orgnParent = orgnParent;
    }

    public void setOrgnLevel(int orgnLevel) {
        this.orgnLevel = orgnLevel;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setManageAuth(int manageAuth) {
        this.manageAuth = manageAuth;
    }
}
