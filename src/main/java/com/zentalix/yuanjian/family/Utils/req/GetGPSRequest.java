/*
 * Asks for GPS data of one device channel, named by nid and cid, between a start time string and
 * an end time string.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class GetGPSRequest extends BaseRequest {
    private long nid;
    private int cid;
    private String startTime;
    private String endTime;

    public long getNid() {
        return nid;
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
}
