/*
 * Bean extending BaseRequest that carries a long account id, one int organization id and four
 * string filters. Each field has a getter and setter that store values unchanged.
 */
package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class EventStatRequest extends BaseRequest {
    private long accountId;
    /**
     * Holds one int even though the name is plural. It is 0 until set.
     */
    private int orgnIds;
    /**
     * The string filters, including typeIds below, start empty rather than null.
     */
    private String begintime = "";
    private String endtime = "";
    private String clientId = "";
    private String typeIds="";

    /**
     * The typeIds accessors sit first but behave like the rest, storing and returning the value
     * unchanged.
     */
    public String getTypeIds() {
        return typeIds;
    }

    public void setTypeIds(String typeIds) {
        this.typeIds = typeIds;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public int getOrgnIds() {
        return orgnIds;
    }

    public void setOrgnIds(int orgnIds) {
        this.orgnIds = orgnIds;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
