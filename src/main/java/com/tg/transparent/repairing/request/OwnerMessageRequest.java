/*
 * Bean extending BaseRequest carrying an int client type, a long account id, plate and phone
 * filters and paging values, all through plain accessors.
 */
package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class OwnerMessageRequest extends BaseRequest {
    /**
     * Stays 0 until set, and no allowed values are enforced here.
     */
    private int clientType;
    private long accountId;
    /**
     * The plate and phone filters start empty rather than null.
     */
    private String plateNo = "";
    private String phoneNo = "";
    /**
     * The page number and size both default to 0.
     */
    private int pageNum;
    private int pageSize;

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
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
}
