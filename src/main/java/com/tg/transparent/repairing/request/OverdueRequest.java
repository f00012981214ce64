package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

/**
 * Same shape as GetInvalidReservationRequest: paging defaults to 20, and plateNo may stay null.
 */
public class OverdueRequest extends BaseRequest {

    /**
     * accountId : 登录的accountId
     * beginTime : 开始时间
     * endTime : 结束时间
     * pageNum : 页码
     * factoryId : 维修厂id
     */

    public long accountId;
    public String beginTime;
    public String endTime;
    public int pageNum;
    public int factoryId;
    /**
     * Boxed Integer, default 20.
     */
    public Integer pageSize = 20;
    public String plateNo;
}
