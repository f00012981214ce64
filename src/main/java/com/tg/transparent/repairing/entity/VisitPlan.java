/*
 * Public-field plan with an id, status, view type, name and image, plus time, organization and
 * device lists that start empty rather than null; callers may add to these lists or replace them.
 */
package com.tg.transparent.repairing.entity;

import com.tg.transparent.repairing.json.devicelist.DeviceInfo;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VisitPlan implements Serializable {

    public int id;
    public int status;
    public int viewType;
    public String name;
    public String imageUrl;
    public List<PlanTime> times = new ArrayList<PlanTime>();
    public List<OrganizeInfo2> orgnList = new ArrayList<OrganizeInfo2>();
    public List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
}
