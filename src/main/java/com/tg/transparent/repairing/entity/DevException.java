/*
 * Serializable tree node pairing an organisation (id, level, name) with a device count and device
 * name, a list of child nodes of the same type, and a list of DeviceInfo2 entries. The childOrgn
 * list makes the structure recursive, so a caller can walk from one node down through its
 * children. Both lists stay null until set.
 */
package com.tg.transparent.repairing.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class DevException implements Serializable {
    private int level;
    private int id;
    private String deviceName;
    private int devCount;
    private String orgnName;
    private ArrayList<DevException> childOrgn;
    private ArrayList<DeviceInfo2> deviceInfos;

    /**
     * Starts true; only setShow changes it.
     */
    private boolean show = true;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDevCount() {
        return devCount;
    }

    public void setDevCount(int devCount) {
        this.devCount = devCount;
    }

    public String getOrgnName() {
        return orgnName;
    }

    public void setOrgnName(String orgnName) {
        this.orgnName = orgnName;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this node.
     */
    public ArrayList<DevException> getChildOrgn() {
        return childOrgn;
    }

    public void setChildOrgn(ArrayList<DevException> childOrgn) {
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
}
