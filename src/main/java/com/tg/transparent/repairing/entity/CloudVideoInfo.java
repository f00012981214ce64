/*
 * Mutable record for one cloud video segment: start and end times as strings, an int size, an int
 * type and a long id, with getters and setters that pass values through.
 */
package com.tg.transparent.repairing.entity;

/**
 * 云录像实体类
 */

public class CloudVideoInfo{

    private String startTime;
    private String endTime;
    /**
     * An int, unlike the long id, so it cannot hold a value above Integer.MAX_VALUE.
     */
    private int size;
    private int type;
    private long id;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}
