/*
 * Mutable query for a heat picture URL of one device channel. nodeId and cid name the channel,
 * type picks an int variant, and all three are settable.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class GetHeatPictureUrlRequest extends BaseRequest {
    private long nodeId;
    private int cid;
    private int type;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
