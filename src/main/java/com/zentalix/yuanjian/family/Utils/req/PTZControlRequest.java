/*
 * Carries one int command for channel chnId of device nodeId, read through getters.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class PTZControlRequest extends BaseRequest {
    private long nodeId;
    private int chnId;
    private int cmd;

    public long getNodeId() {
        return nodeId;
    }

    public int getChnId() {
        return chnId;
    }

    public int getCmd() {
        return cmd;
    }
}
