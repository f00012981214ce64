/*
 * Mutable holder for a cloud recording query: the device as a long ipcId, a camera number, begin
 * and end times as strings, and two separate int type codes.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * Cloud recording list for a time range.
 */
public class CloudStorageRequest extends BaseRequest {
    private long ipcId;
    private int cameraId;
    /**
     * The times are plain strings and no format is checked here, so the caller must supply
     * whatever the receiver parses.
     */
    private String beginTime;
    private String endTime;
    /**
     * recordType and type are independent codes, and nothing here ties them to VideoType.
     */
    private int recordType;
    private int type;

    public long getIpcId() {
        return ipcId;
    }

    public void setIpcId(long ipcId) {
        this.ipcId = ipcId;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
