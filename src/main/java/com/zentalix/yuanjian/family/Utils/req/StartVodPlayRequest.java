/*
 * Holds the parameters for playing a camera's recordings over a time range: camera id, channel,
 * start and end time strings and an integer record type. It also carries callback objects and a
 * context. The range, type and context have setters, so a caller builds the request step by step,
 * while the callback fields are only read here.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class StartVodPlayRequest extends BaseRequest {
    private long llIpcId;
    private int chnID;
    /**
     * Start and end are stored exactly as given; neither their format nor their order is checked
     * in this class.
     */
    private String startTime;
    private String endTime;
    private int recordType;
    private Object decCB;
    private Object yuvCB;
    private Object nofityCB;
    private Object context;

    public long getLlIpcId() {
        return llIpcId;
    }

    public void setLlIpcId(long llIpcId) {
        this.llIpcId = llIpcId;
    }

    public int getChnID() {
        return chnID;
    }

    public void setChnID(int chnID) {
        this.chnID = chnID;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public Object getDecCB() {
        return decCB;
    }

    public Object getYuvCB() {
        return yuvCB;
    }

    public Object getNofityCB() {
        return nofityCB;
    }

    public Object getContext() {
        return context;
    }

    public void setContext(Object context) {
        this.context = context;
    }
}
