/*
 * Public-field record of one visit event with its account, organization, status, types, text,
 * media and file fields. handlers and typeList start as empty lists, so they are never null unless
 * a caller assigns null.
 */
package com.tg.transparent.repairing.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VisitEvent implements Serializable {

    public int id;
    public int accountId;
    public int orgnId;
    public int status;
    public int eventType;
    public int viewType;
    public String accName;
    public String content;
    public String createTime;
    public String orgnName;
    public String remark;
    public String imageUrl;
    public String videoUrl;
    public String fileId;
    public String fileName;
    public String fileUrl;
    public List<UserInfo> handlers = new ArrayList<UserInfo>();
    public ArrayList<EventType> typeList = new ArrayList<EventType>();
}
