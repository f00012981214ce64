/*
 * Picture list query for one device channel, given by nodeId and cid, over a start and an end time
 * string, with an int type code.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class GetAllPictureRequest extends BaseRequest {
    private long nodeId;
    private int cid;
    private String startTime;
    private String endTime;
    private int type;

    public long getNodeId() {
        return nodeId;
    }

    public int getCid() {
        return cid;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getType() {
        return type;
    }
}
