/*
 * Serializable tree node for an organization. Each node can hold child nodes of the same type in
 * childOrgn and its cameras in deviceInfos, along with counts, a level and contact fields. Callers
 * build or walk the tree through the list getters and setters, which store and return the lists by
 * reference, so changes made through a getter show in the node. A show flag sits beside the data
 * for callers to toggle, and many fields have setters only.
 */
package com.tg.transparent.repairing.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class OrgnInfo implements Serializable {

    private int id;
    private String orgnName;
    private int orgnType;
    /**
     * level and orgnLevel are separate fields with separate setters, and only level has a getter.
     */
    private int level;
    private int devCount;
    private int organTotalCount;
    /**
     * Null until set, so a walk over the tree must treat a null childOrgn as a leaf, not only an
     * empty list.
     */
    private ArrayList<OrgnInfo> childOrgn;
    /**
     * Serializing a node also writes every DeviceInfo2 in this list, so those objects must
     * themselves be Serializable whenever the list holds any.
     */
    private ArrayList<DeviceInfo2> deviceInfos;
    /**
     * False on a new node; only setShow changes it.
     */
    private boolean show;
    private int haveDeviceNum;
    private int accountId;
    private int orgnParent;
    private int orgnLevel;
    private String orgnDesc;
    private String orgnLalo;
    private String orderAccName;
    private String contactPerson;
    private String contactPhone;
    private String servicePhone;
    private String policePhone;
    private String governmentPhone;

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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getDevCount() {
        return devCount;
    }

    public void setDevCount(int devCount) {
        this.devCount = devCount;
    }

    public int getOrganTotalCount() {
        return organTotalCount;
    }

    public void setOrganTotalCount(int organTotalCount) {
        this.organTotalCount = organTotalCount;
    }

    public ArrayList<OrgnInfo> getChildOrgn() {
        return childOrgn;
    }

    public void setChildOrgn(ArrayList<OrgnInfo> childOrgn) {
        this.childOrgn = childOrgn;
    }

    public ArrayList<DeviceInfo2> getDeviceInfos() {
        return deviceInfos;
    }

    public void setDeviceInfos(ArrayList<DeviceInfo2> deviceInfos) {
        this.deviceInfos = deviceInfos;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setHaveDeviceNum(int haveDeviceNum) {
        this.haveDeviceNum = haveDeviceNum;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setOrgnParent(int orgnParent) {
        this.orgnParent = orgnParent;
    }

    public void setOrgnLevel(int orgnLevel) {
        this.orgnLevel = orgnLevel;
    }

    public void setOrgnDesc(String orgnDesc) {
        this.orgnDesc = orgnDesc;
    }

    public void setOrgnLalo(String orgnLalo) {
        this.orgnLalo = orgnLalo;
    }

    public void setOrderAccName(String orderAccName) {
        this.orderAccName = orderAccName;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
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
}
