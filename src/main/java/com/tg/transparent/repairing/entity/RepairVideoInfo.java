/*
 * Describes one video record: its begin and end times, a short address and an HLS address, the
 * device name, node id and camera id, and the record's file id, plate number, process, name,
 * description and thumbnail path.
 */
package com.tg.transparent.repairing.entity;

public class RepairVideoInfo {

    private int id;
    private String begintime;
    /**
     * longEndTime is stored as text like begintime and endtime; nothing here converts between it
     * and endtime or keeps the two in step.
     */
    private String longEndTime;
    private String shortUrl;
    private String deviceName;
    private String deviceNodeid;
    /**
     * deviceCamid is an int while deviceNodeid is text; they default to 0 and null and are not
     * checked against each other.
     */
    private int deviceCamid;
    private String endtime;
    /**
     * shortUrl and hlsUrl are plain text; no address is parsed or validated here.
     */
    private String hlsUrl;
    private String fid;
    private String plateNo;
    private String process;
    private String recordDesc;
    private String recordName;
    private String thumbPath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getLongEndTime() {
        return longEndTime;
    }

    public void setLongEndTime(String longEndTime) {
        this.longEndTime = longEndTime;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceNodeid() {
        return deviceNodeid;
    }

    public void setDeviceNodeid(String deviceNodeid) {
        this.deviceNodeid = deviceNodeid;
    }

    public int getDeviceCamid() {
        return deviceCamid;
    }

    public void setDeviceCamid(int deviceCamid) {
        this.deviceCamid = deviceCamid;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setHlsUrl(String hlsUrl) {
        this.hlsUrl = hlsUrl;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public void setRecordDesc(String recordDesc) {
        this.recordDesc = recordDesc;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
