/*
 * Describes one device by node ID and channel, with its serial number, its name and two int codes,
 * grant and deviceType, whose meanings this class does not fix.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class DeviceRequest extends BaseRequest {
    private long nodeId;
    private int chnId;
    private String serrialNum;
    private String deviceName;
    private int grant;
    private int deviceType;

    public long getNodeId() {
        return nodeId;
    }

    public int getChnId() {
        return chnId;
    }

    public String getSerrialNum() {
        return serrialNum;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getGrant() {
        return grant;
    }

    public int getDeviceType() {
        return deviceType;
    }
}
