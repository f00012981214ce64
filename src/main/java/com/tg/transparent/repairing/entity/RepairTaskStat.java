/*
 * Public counters for one organization plus its name; every count starts at 0, and nothing here
 * checks that the parts add up to devTotal or to any other total.
 */
package com.tg.transparent.repairing.entity;

public class RepairTaskStat {

    public int allOrgansCount;
    public int completedCount;
    public int devExceptionCount;
    public int devOnlineCount;
    public int devTotal;
    public int inCount;
    public int invalidReservationCount;
    public int organId;
    public int organsCount;
    public int outCount;
    public int overdueUnfinishedCount;
    public int pickupCount;
    public int processCount;
    public int repairedCount;
    public int repairingCount;
    public String organName;
}
