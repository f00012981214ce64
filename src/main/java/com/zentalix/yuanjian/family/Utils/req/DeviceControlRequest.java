/*
 * Carries one int command for a device channel named by node ID; this class defines no constants
 * for the command codes.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class DeviceControlRequest extends BaseRequest {
    private long nodeId;
    private int channel;
    private int cmd;

    public long getNodeId() {
        return nodeId;
    }

    public int getChannel() {
        return channel;
    }

    public int getCmd() {
        return cmd;
    }
}
