/*
 * Bean extending BaseRequest holding plate, time range and process filters, an int returnType and
 * paging values, through plain accessors.
 */
package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class QueryRepairVideoRequest extends BaseRequest {
    /**
     * The four string filters start empty rather than null.
     */
    private String plateNo = "";
    private String beginTime = "";
    private String endTime = "";
    private String process = "";
    /**
     * Stays 0 until set, and no allowed values are checked.
     */
    private int returnType;
    private int pageNum;
    /**
     * The page number and size both default to 0.
     */
    private int pageSize;

    public int getReturnType() {
        return returnType;
    }

    public void setReturnType(int returnType) {
        this.returnType = returnType;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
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

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }
}
