/*
 * Bean extending BaseRequest with three string fields and plain accessors.
 */
package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class PassengerFlowPeekRequest extends BaseRequest {
    /**
     * orgnIds : 机构id 元素用逗号分隔
     * days : 之前的天数用逗号分隔(注意0为当天) 例如:0,1,2意思是当天,前一天,前两个,必须为正数
     */
    private String orgnIds;
    /**
     * Stored exactly as given. No splitting or check of the comma list happens here.
     */
    private String days;
    /**
     * Unlike the other two fields it has no documented format, and it starts null.
     */
    private String clientId ;

    public String getOrgnIds() {
        return orgnIds;
    }

    public void setOrgnIds(String orgnIds) {
        this.orgnIds = orgnIds;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
