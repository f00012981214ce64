package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

/**
 * Time bounds default to empty strings and pageSize to 20; plateNo stays null until set.
 */
public class SelectPlateRequest extends BaseRequest {
    /**
     * accountId : string
     * status : 0
     * plateNo : string
     * beginTime : string
     * endTime : string
     * pageNum : 0
     * pageSize : 0
     * plateNoType : 0
     * reqType : 1 查询预约列表
     * organId : 0
     */
    public int status;
    public String plateNo;
    public String beginTime="";
    public String endTime="";
    public int pageNum;
    public int pageSize=20;
    public int plateNoType;
    /**
     * Per the notes, 1 queries the reservation list.
     */
    public int reqType;
    public int organId;
    public long accountId;
}
