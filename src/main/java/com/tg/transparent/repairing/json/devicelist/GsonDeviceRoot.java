/*
 * Wraps a device list response, holding a message, a result code and the DeviceInfo records.
 */
package com.tg.transparent.repairing.json.devicelist;

import java.util.ArrayList;
import java.util.List;

public class GsonDeviceRoot {
    private String message;
    /**
     * Starts as an empty list, so getRecordList returns a list rather than null until
     * setRecordList replaces it.
     */
    private List<DeviceInfo> recordList = new ArrayList<DeviceInfo>();
    private int result;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<DeviceInfo> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<DeviceInfo> recordList) {
        this.recordList = recordList;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

}
