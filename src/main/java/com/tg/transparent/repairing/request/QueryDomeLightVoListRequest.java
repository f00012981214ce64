/*
 * Bean extending BaseRequest carrying a long account id, several string filters, an int page
 * number and size, and a string status. The getters and setters store values unchanged.
 */
package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class QueryDomeLightVoListRequest extends BaseRequest {
    private long accountId;
    /**
     * Every string field, down to status, starts empty rather than null.
     */
    private String fid = "";
    /**
     * Unlike the int factoryId in the other request classes, this one is a string.
     */
    private String factoryId = "";
    private String factoryName = "";
    private String lightDesc = "";
    private String orderBy = "";
    /**
     * Paging has no default size here, so both values stay 0 until set.
     */
    private int pageNum;
    private int pageSize;
    /**
     * The status filter is a string, not an int code.
     */
    private String status = "";

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFactoryId() {
        return factoryId;
    }

    public void setFactoryId(String factoryId) {
        this.factoryId = factoryId;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public String getLightDesc() {
        return lightDesc;
    }

    public void setLightDesc(String lightDesc) {
        this.lightDesc = lightDesc;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
