/*
 * Bean with private fields and plain accessors. Unlike most classes here it does not extend
 * BaseRequest, and its account id is an int rather than a long.
 */
package com.tg.transparent.repairing.request;

public class GetFeedbackRequest {

    /**
     * accountId : 37521
     * plateNo : string
     * phoneNo : string
     * pageNum : 0
     * pageSize : 0
     */

    private int accountId;
    /**
     * The plate and phone filters stay null until set, unlike OwnerMessageRequest, which starts
     * them empty.
     */
    private String plateNo;
    private String phoneNo;
    /**
     * The page number and size both default to 0, with no range check.
     */
    private int pageNum;
    private int pageSize;

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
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
