/*
 * Public-field record of one shop image or video with device, organization and file details.
 * service_id and device_name keep their underscore spelling, so code that matches names must use
 * it exactly.
 */
package com.tg.transparent.repairing.entity;

import java.io.Serializable;

public class VisitShopImage implements Serializable {

    public int id;
    public int deviceId;
    public int orgnId;
    public int recordType;
    public int service_id;
    public int size;
    public String begintime;
    public String endtime;
    public String device_name;
    public String deviceNodeId;
    public String fileName;
    public String fileUrl;
    public String imageUrl;
    public String videoUrl;
    public String orgnName;
    public String serialNum;
}
