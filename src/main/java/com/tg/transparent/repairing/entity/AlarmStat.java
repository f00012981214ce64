/*
 * Mutable record of alarm statistics for one alarm type: an int count and type, plus a text and a
 * percentage that are both held as strings. Getters and setters pass values through unchanged.
 */
package com.tg.transparent.repairing.entity;

public class AlarmStat {
    private int alarmCount;
    private int alarmType;

    private String alarmContext;
    /**
     * Kept as a String, so any number formatting is done before it is set.
     */
    private String percent;

    public int getAlarmCount() {
        return alarmCount;
    }

    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmContext() {
        return alarmContext;
    }

    public void setAlarmContext(String alarmContext) {
        this.alarmContext = alarmContext;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
