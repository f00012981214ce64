/*
 * Holds one organization node for display: its name and id, a floor number, a device count, a
 * utilization text and a show flag. It also holds child nodes of the same type and a list of
 * ProcessInfo records, so one instance can be the root of a tree of any depth.
 */
package com.tg.transparent.repairing.entity;

import java.util.ArrayList;

public class OrgnProcessInfo {

    private String orgnName;
    private int organId;
    private int floor;
    /**
     * Plain int defaulting to 0; nothing here keeps it equal to the size of deviceInfos.
     */
    private int devCount;
    private String totalUtilization;
    /**
     * Null until set, like deviceInfos; the getter returns the stored list itself, so changes made
     * through it change this node.
     */
    private ArrayList<OrgnProcessInfo> childOrgn;
    private ArrayList<ProcessInfo> deviceInfos;
    private boolean show;

    public String getOrgnName() {
        return orgnName;
    }

    public void setOrgnName(String orgnName) {
        this.orgnName = orgnName;
    }

    public int getOrganId() {
        return organId;
    }

    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public int getDevCount() {
        return devCount;
    }

    public void setDevCount(int devCount) {
        this.devCount = devCount;
    }

    public String getTotalUtilization() {
        return totalUtilization;
    }

    public void setTotalUtilization(String totalUtilization) {
        this.totalUtilization = totalUtilization;
    }

    public ArrayList<OrgnProcessInfo> getChildOrgn() {
        return childOrgn;
    }

    public void setChildOrgn(ArrayList<OrgnProcessInfo> childOrgn) {
        this.childOrgn = childOrgn;
    }

    public ArrayList<ProcessInfo> getDeviceInfos() {
        return deviceInfos;
    }

    public void setDeviceInfos(ArrayList<ProcessInfo> deviceInfos) {
        this.deviceInfos = deviceInfos;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
