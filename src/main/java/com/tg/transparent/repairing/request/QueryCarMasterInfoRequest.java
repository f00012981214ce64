/*
 * Bean extending BaseRequest holding an int type, plate, phone and name filters, factory and
 * account ids, and paging values, with plain accessors.
 */
package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class QueryCarMasterInfoRequest extends BaseRequest {

    /**
     * factoryId : 维修厂Id
     * accountId : 登录的accountId
     * name : 车主姓名
     * pageNum :
     * pageSize :
     */
    private int type;
    /**
     * The string filters start empty rather than null.
     */
    private String plateNo = "";
    private String phone = "";
    /**
     * The factory id is an int here but a string in QueryDomeLightVoListRequest.
     */
    private int factoryId;
    private long accountId;
    private String name="";
    private int pageNum;
    /**
     * Page size defaults to 20 unless setPageSize replaces it. The page number defaults to 0.
     */
    private int pageSize=20;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name=name;
    }

    public int getFactoryId() {
        return factoryId;
    }

    public void setFactoryId(int factoryId) {
        this.factoryId = factoryId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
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

    /**
     * Overwrites the default of 20 with any int, including 0 or negative values.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
