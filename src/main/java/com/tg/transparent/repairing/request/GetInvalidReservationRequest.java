package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

/**
 * Paging defaults to 20 per page; pageSize is boxed, so it can also be set to null.
 */
public class GetInvalidReservationRequest extends BaseRequest {

    /**
     * accountId : 登录的accountId
     * beginTime : 开始时间
     * endTime : 结束时间
     * pageNum : 页码
     * factoryId : 维修厂Id
     */

    public long accountId;
    public String beginTime;
    public String endTime;
    public int pageNum;
    public int factoryId;
    /**
     * Boxed Integer, so null stays possible, unlike the int page number.
     */
    public Integer pageSize = 20;
    public String plateNo;
}
