/*
 * Bean extending BaseRequest holding a long account id, int template and organization ids, and a
 * begin and end time string, all through unvalidated getters and setters.
 */
package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class AppraisalReportRequest extends BaseRequest {
    /**
     * accountId : 想要以哪个账号为基础获取权限内的考评报表
     * tempId : 考评模板id
     * orgnId : 需要考评的机构 id
     * beginTime : 开始时间
     * endTime : 结束时间
     */

    private long accountId;
    /**
     * Both int ids stay 0 until their setters run.
     */
    private int tempId;
    private int orgnId;
    /**
     * The time bounds start as empty strings, and neither their format nor their order is checked
     * here.
     */
    private String beginTime="";
    private String endTime="";

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public int getTempId() {
        return tempId;
    }

    public void setTempId(int tempId) {
        this.tempId = tempId;
    }

    public int getOrgnId() {
        return orgnId;
    }

    public void setOrgnId(int orgnId) {
        this.orgnId = orgnId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
