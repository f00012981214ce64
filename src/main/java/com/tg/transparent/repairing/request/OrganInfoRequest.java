/*
 * Bean extending BaseRequest holding an int scope flag, eight string filters, int paging values
 * and a client id. The accessors store values unchanged.
 */
package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class OrganInfoRequest extends BaseRequest {

    /**
     * isParentsLimit : 1代表只查询有权限的机构(不包含其父机构) 2代表查询自己父亲及父亲们的机构
     * orgnName : 机构名称
     * orgnParentId : 机构父Id
     * orgnParentName : 机构父名称
     * orgnType : 机构类型
     * orderAccId : 机构负责人AccId
     * bindAccId : 绑定机构AccId
     * orgnDesc : 机构描述
     * orderBy : 排序
     * pageNum :
     * pageSize :
     */

    private int isParentsLimit;
    /**
     * Every string field starts empty, so getters return null only if a setter is given null.
     */
    private String orgnName="";
    /**
     * The parent id is kept as a string here, not a number.
     */
    private String orgnParentId="";
    private String orgnParentName="";
    private String orgnType="";
    private String orderAccId="";
    private String bindAccId="";
    private String orgnDesc="";
    private String orderBy="";
    /**
     * Paging defaults to 0 for both number and size. Nothing here supplies the 20 used by other
     * request classes.
     */
    private int pageNum;
    private int pageSize;
    /**
     * Defaults to empty like the other strings.
     */
    private String clientId="";
    public int getIsParentsLimit() {
        return isParentsLimit;
    }

    /**
     * Any int is accepted. The field starts at 0, which is neither of the two values the field
     * comment lists.
     */
    public void setIsParentsLimit(int isParentsLimit) {
        this.isParentsLimit = isParentsLimit;
    }

    public String getOrgnName() {
        return orgnName;
    }

    public void setOrgnName(String orgnName) {
        this.orgnName = orgnName;
    }

    public String getOrgnParentId() {
        return orgnParentId;
    }

    public void setOrgnParentId(String orgnParentId) {
        this.orgnParentId = orgnParentId;
    }

    public String getOrgnParentName() {
        return orgnParentName;
    }

    public void setOrgnParentName(String orgnParentName) {
        this.orgnParentName = orgnParentName;
    }

    public String getOrgnType() {
        return orgnType;
    }

    public void setOrgnType(String orgnType) {
        this.orgnType = orgnType;
    }

    public String getOrderAccId() {
        return orderAccId;
    }

    public void setOrderAccId(String orderAccId) {
        this.orderAccId = orderAccId;
    }

    public String getBindAccId() {
        return bindAccId;
    }

    public void setBindAccId(String bindAccId) {
        this.bindAccId = bindAccId;
    }

    public String getOrgnDesc() {
        return orgnDesc;
    }

    public void setOrgnDesc(String orgnDesc) {
        this.orgnDesc = orgnDesc;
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

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
