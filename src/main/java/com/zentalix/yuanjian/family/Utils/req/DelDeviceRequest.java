/*
 * Identifies the device to delete by a long node ID and a channel number.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class DelDeviceRequest extends BaseRequest {
    private long nodeId;
    private int chnId;

    public long getNodeId() {
        return nodeId;
    }

    public int getChnId() {
        return chnId;
    }
}
