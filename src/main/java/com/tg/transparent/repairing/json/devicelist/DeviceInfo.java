/*
 * Holds one device record from a device list on top of the fields inherited from OrganizeInfo2.
 * Beyond plain getters and setters, it splits nodeId into two numbers and checks the serial number
 * for a chart feature. The derived getters never throw. Bad input yields 0, so callers cannot tell
 * a failed parse from a real zero.
 */
package com.tg.transparent.repairing.json.devicelist;

import android.text.TextUtils;

import com.tg.transparent.repairing.entity.OrganizeInfo2;

public class DeviceInfo extends OrganizeInfo2 {

    private String cloudStatus;
    private int deviceId;
    private String deviceName;
    private String deviceStatus;
    private int deviceType;
    private String nodeId;
    private String online;
    private int orgnId;
    private String serialNum;
    private int userHideDevId;

    public int getUserHideDevId() {
        return userHideDevId;
    }

    public void setUserHideDevId(int userHideDevId) {
        this.userHideDevId = userHideDevId;
    }


    /**
     * Parses the part of nodeId before the first underscore, so "123_4" gives 123. A null nodeId
     * or a non-numeric part such as "abc_4" is caught and gives 0.
     */
    public long getNid() {
        try {
            return Long.parseLong(nodeId.split("_")[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Parses the part after the first underscore, so "123_4" gives 4. "123" has no second part, so
     * the index error is caught and gives 0. The same happens for null or non-numeric input.
     */
    public int getCid() {
        try {
            return Integer.parseInt(nodeId.split("_")[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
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

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public int getOrgnId() {
        return orgnId;
    }

    public void setOrgnId(int orgnId) {
        this.orgnId = orgnId;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    /**
     * True only when serialNum is non-null, non-empty and contains "3TS"; isEmpty guards the null
     * case before contains runs.
     */
    public boolean hasThermodynamicChart(){
        return !TextUtils.isEmpty(serialNum) && serialNum.contains("3TS");
    }
}
