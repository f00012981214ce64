package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

/**
 * reqType picks the list to count; the notes mark value 3 as no longer used.
 */
public class GetTaskStatisticsRequest extends BaseRequest {

    /**
     * reqType : 1:预约列表数据统计   2:工单列表数据统计  3:质检列表数据统计(auditing已经弃用) 4:返工列表数据统计
     * accountId : 登录的accountId
     * factoryId : 维修厂id
     * pageNum : 页码
     * pageSize :  规定每页的大小 默认20
     */

    public int reqType;
    public long accountId;
    public int factoryId;
    public int pageNum;
    /**
     * Boxed Integer defaulting to 20 per page.
     */
    public Integer pageSize=20;
}
