/*
 * Alarm notification query that holds the paging values startIndex and limit and a time range as
 * two strings; all fields start at 0 or null.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class AlarmNotifyRequest extends BaseRequest {
    private int startIndex;
    private int limit;
    private String startTime;
    private String endTime;

    public int getStartIndex() {
        return startIndex;
    }

    public int getLimit() {
        return limit;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
