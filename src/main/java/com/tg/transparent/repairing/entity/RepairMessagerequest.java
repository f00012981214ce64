/*
 * Holds an account id, begin and end time text, a page number and a page size. With no setters or
 * constructor, a new instance keeps 0 and null in every field unless reflection fills them.
 */
package com.tg.transparent.repairing.entity;

public class RepairMessagerequest {

    private long accountId;
    private String beginTime;
    private String endTime;
    private int pageNum;
    private int pageSize;

    public long getAccountId() {
        return accountId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }
}
