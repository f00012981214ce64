/*
 * Public-field container for dashboard counts (totals, devices and devices online, repair
 * progress, praise levels) plus two lists of named counts.
 */
package com.tg.transparent.repairing.entity;

import java.util.List;

public class ChartData {
    public int total; //总数
    public int organsCount; //机构总数
    public int devTotal; //设备总数
    public int devOnlineCount; // 设备在线数
    public int repairedCount; // 维修完成数量
    public int repairingCount; // 维修中数量

    public int highPraise; // 高评数
    public int middlePraise; // 中评数
    public int lowPraise; // 低评数

    /**
     * Both lists are null until assigned.
     */
    public List<Data> statByScore;
    public List<Data> statByStatus;

    public static class Data {
        public int taskStatus;
        public String name;
        public int count;
    }
}
