/*
 * Serializable mutable record of one organisation entry: ids for the entry, its account, bound
 * account and parent, its level and type, a name and description, a contact phone, a device count,
 * a management code and several phone fields. Getters and setters pass values through unchanged,
 * and toString lists every field except favorite.
 */
package com.tg.transparent.repairing.entity;

import java.io.Serializable;

public class FavoriteInfo implements Serializable{
    /**
     * Starts true, unlike the other fields, so a new object reads as favorite until
     * setFavorite(false) is called; toString leaves it out.
     */
    private boolean favorite = true;
    private int accountId;
    private int bindAccountId;
    /**
     * Held as an int here, not as a name string.
     */
    private int contactPerson;
    /**
     * The only phone held as a String; the government, police and service phone fields are int.
     */
    private String contactPhone;
    /**
     * As ints, these phone fields cannot keep leading zeros or hold values above
     * Integer.MAX_VALUE.
     */
    private int governmentPhone;
    /**
     * A plain int count with no check against negatives.
     */
    private int haveDeviceNum;
    private int id;
    /**
     * An int code, like the DeviceInfo2 field of the same name.
     */
    private int manageAuth;
    private String orderAccName;
    private String orgnDesc;
    private int orgnLevel;
    private String orgnName;
    private int orgnParent;
    private int orgnType;
    private int policePhone;
    private int servicePhone;

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getBindAccountId() {
        return bindAccountId;
    }

    public void setBindAccountId(int bindAccountId) {
        this.bindAccountId = bindAccountId;
    }

    public int getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(int contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public int getGovernmentPhone() {
        return governmentPhone;
    }

    public void setGovernmentPhone(int governmentPhone) {
        this.governmentPhone = governmentPhone;
    }

    public int getHaveDeviceNum() {
        return haveDeviceNum;
    }

    public void setHaveDeviceNum(int haveDeviceNum) {
        this.haveDeviceNum = haveDeviceNum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getManageAuth() {
        return manageAuth;
    }

    public void setManageAuth(int manageAuth) {
        this.manageAuth = manageAuth;
    }

    public String getOrderAccName() {
        return orderAccName;
    }

    public void setOrderAccName(String orderAccName) {
        this.orderAccName = orderAccName;
    }

    public String getOrgnDesc() {
        return orgnDesc;
    }

    public void setOrgnDesc(String orgnDesc) {
        this.orgnDesc = orgnDesc;
    }

    public int getOrgnLevel() {
        return orgnLevel;
    }

    public void setOrgnLevel(int orgnLevel) {
        this.orgnLevel = orgnLevel;
    }

    public String getOrgnName() {
        return orgnName;
    }

    public void setOrgnName(String orgnName) {
        this.orgnName = orgnName;
    }

    public int getOrgnParent() {
        return orgnParent;
    }

    public void setOrgnParent(int orgnParent) {
        this.orgnParent = orgnParent;
    }

    public int getOrgnType() {
        return orgnType;
    }

    public void setOrgnType(int orgnType) {
        this.orgnType = orgnType;
    }

    public int getPolicePhone() {
        return policePhone;
    }

    public void setPolicePhone(int policePhone) {
        this.policePhone = policePhone;
    }

    public int getServicePhone() {
        return servicePhone;
    }

    public void setServicePhone(int servicePhone) {
        this.servicePhone = servicePhone;
    }

    /**
     * Lists every field but favorite, in declaration order; orderAccName, orgnDesc and orgnName
     * are wrapped in single quotes and print as 'null' when unset, while contactPhone has no
     * quotes. For example, an object with id 7 and orgnName A contains id=7 and orgnName='A'.
     */
    @Override
    public String toString() {
        return "FavoriteInfo{" +
                "accountId=" + accountId +
                ", bindAccountId=" + bindAccountId +
                ", contactPerson=" + contactPerson +
                ", contactPhone=" + contactPhone +
                ", governmentPhone=" + governmentPhone +
                ", haveDeviceNum=" + haveDeviceNum +
                ", id=" + id +
                ", manageAuth=" + manageAuth +
                ", orderAccName='" + orderAccName + '\'' +
                ", orgnDesc='" + orgnDesc + '\'' +
                ", orgnLevel=" + orgnLevel +
                ", orgnName='" + orgnName + '\'' +
                ", orgnParent=" + orgnParent +
                ", orgnType=" + orgnType +
                ", policePhone=" + policePhone +
                ", servicePhone=" + servicePhone +
                '}';
    }
}
