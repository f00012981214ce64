/*
 * Serializable mutable record for one device: ids, name, node ids, status strings, type,
 * management and timing codes, an online flag, owning organisation, resolution, serial number, two
 * URLs and a task status. Every String field starts as an empty string, so an unset text field
 * reads as "" rather than null. Getters and setters pass values through without checks;
 * DevException keeps lists of these records.
 */
package com.tg.transparent.repairing.entity;

import java.io.Serializable;

public class DeviceInfo2 implements Serializable {

    /**
     * ipcId is a long while cId and deviceId are int, so the three ids have different ranges.
     */
    private long ipcId;
    private int cId;

    private int deviceId;

    private String cloudStatus = "";
    private String deviceName = "";
    /**
     * deviceNodeid and nodeId are two separate string fields; setting one leaves the other
     * unchanged.
     */
    private String deviceNodeid = "";
    /**
     * deviceStatus is a free string, separate from the boolean online flag; nothing here keeps the
     * two consistent.
     */
    private String deviceStatus = "";
    private int deviceType;
    private int manageAuth;
    private String nodeId = "";
    /**
     * Starts false, so a device reads as not online until setOnline(true) is called.
     */
    private boolean online;
    private int orgnId;
    private String orgnName = "";
    private int resolution;
    private String serialNum = "";
    /**
     * timingSwitch, like manageAuth, is a plain int code stored as given, with no range check.
     */
    private int timingSwitch;
    /**
     * url and imageUrl are independent strings, both starting empty.
     */
    private String url = "";
    /**
     * Starts at 0, the same value Java gives an int with no initializer.
     */
    private int taskStatus = 0;
    private String imageUrl = "";
    private int userHideDevId;

    public int getUserHideDevId() {
        return userHideDevId;
    }

    public void setUserHideDevId(int userHideDevId) {
        this.userHideDevId = userHideDevId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public long getIpcId() {
        return ipcId;
    }

    public void setIpcId(long ipcId) {
        this.ipcId = ipcId;
    }

    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public String getCloudStatus() {
        return cloudStatus;
    }

    public void setCloudStatus(String cloudStatus) {
        this.cloudStatus = cloudStatus;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceNodeid() {
        return deviceNodeid;
    }

    public void setDeviceNodeid(String deviceNodeid) {
        this.deviceNodeid = deviceNodeid;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getManageAuth() {
        return manageAuth;
    }

    public void setManageAuth(int manageAuth) {
        this.manageAuth = manageAuth;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getOrgnId() {
        return orgnId;
    }

    public void setOrgnId(int orgnId) {
        this.orgnId = orgnId;
    }

    public String getOrgnName() {
        return orgnName;
    }

    public void setOrgnName(String orgnName) {
        this.orgnName = orgnName;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public int getTimingSwitch() {
        return timingSwitch;
    }

    public void setTimingSwitch(int timingSwitch) {
        this.timingSwitch = timingSwitch;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
