package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

/**
 * pageSize is a boxed Integer defaulting to 20.
 */
public class QueryInOrOutCarRequest extends BaseRequest {

    /**
     * accountId : 登录的accountId
     * status : 状态  2为进场   3为出场
     * plateNo : 查询的车牌号
     * beginTime : 开始时间
     * endTime : 结束时间
     * organId : 机构Id
     * pageNum : 页码
     */

    public long accountId;
    /**
     * Per the notes, 2 is entering and 3 is leaving; 0 when unset.
     */
    public int status;
    public String plateNo;
    public String beginTime;
    public String endTime;
    public int organId;
    public int pageNum;
    public Integer pageSize=20;
}
