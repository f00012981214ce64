/*
 * Plain mutable holder for one recorded video file: a name, an int size, an int record type, start
 * and end times kept as strings, and a long id. Each field has a getter and setter that store and
 * return the value unchanged, with no checks.
 */
package com.tg.transparent.repairing.entity;

public class ASVideoInfo {

    private String endTime;
    private String fileName;
    /**
     * Held as an int, unlike the long fileId, so a size above Integer.MAX_VALUE cannot be stored
     * here.
     */
    private int fileSize;
    private int recordType;
    private String startTime;
    private long fileId;


    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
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

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }
}
