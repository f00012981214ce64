package com.tg.transparent.repairing.request;

/**
 * Unlike most requests here, this class does not extend BaseRequest.
 */
public class GetEventListRequest {

    /**
     * accountId : 登录的accountId
     * handlerId : 不是必要字段,不传今时默认查询当前登录人
     * pageNum : 页数
     * pageSize : 页面大小
     * beginTime : 开始时间(不传今天)
     * endTime : 结束时间
     */

    public String accountId;
    /**
     * May stay null; the server then uses the logged-in account, per the field notes.
     */
    public String handlerId;
    public int pageNum;
    public int pageSize;
    public String beginTime;
    public String endTime;
}
