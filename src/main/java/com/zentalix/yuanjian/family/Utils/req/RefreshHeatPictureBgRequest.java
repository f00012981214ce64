/*
 * Holds a node id and channel id for a heat-picture background refresh; both stay zero until their
 * setters run.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class RefreshHeatPictureBgRequest extends BaseRequest {
    private long nodeId;
    private int cid;

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }
}
