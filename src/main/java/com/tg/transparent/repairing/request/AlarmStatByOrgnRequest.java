/*
 * Bean extending BaseRequest that carries one integer organization id and four string filters.
 * Each is reached through a plain getter and setter that does no validation.
 */
package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class AlarmStatByOrgnRequest extends BaseRequest {
    /**
     * A single int, unlike the comma-separated string orgnIds in the passenger flow classes. It is
     * 0 until set.
     */
    private int orgnIds;
    /**
     * The string fields start empty rather than null, so a getter returns null only after its
     * setter was given null.
     */
    private String alarmTypes = "";
    private String begintime = "";
    private String endtime = "";
    private String clientId = "";

    public int getOrgnIds() {
        return orgnIds;
    }

    public void setOrgnIds(int orgnIds) {
        this.orgnIds = orgnIds;
    }

    public String getAlarmTypes() {
        return alarmTypes;
    }

    public void setAlarmTypes(String alarmTypes) {
        this.alarmTypes = alarmTypes;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
