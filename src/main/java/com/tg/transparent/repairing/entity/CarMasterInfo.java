/*
 * Serializable mutable record that mixes a person's details (name, sex, phone), a vehicle's brand
 * model, plate number, feature and information, task and status codes, two time strings, and
 * paging fields. Every String field starts as an empty string rather than null, so a field that
 * was never set reads as "" unless a setter later stores null. Getters and setters pass values
 * through with no checks.
 */
package com.tg.transparent.repairing.entity;

import java.io.Serializable;

/**
 * 大师列表数据实体类
 */

public class CarMasterInfo implements Serializable {

    private int id;
    private int factoryId;
    /**
     * accountId is a long while id and factoryId are int, so the account value can go beyond the
     * int range.
     */
    private long accountId;
    /**
     * pageNum starts at 0 and pageSize at 20, so an object left untouched carries page 0 with a
     * size of 20.
     */
    private int pageNum;
    private int taskId;
    /**
     * taskStatus and status are independent int codes that both start at 0; setting one does not
     * change the other.
     */
    private int taskStatus;
    private int status;

    private String name = "";
    private String sex = "";
    private String phone = "";
    private String brandModel = "";
    private String plateNo = "";
    private String remark = "";
    /**
     * The default of 20 stays until setPageSize replaces it; the setter accepts any int, including
     * 0 or a negative value.
     */
    private int pageSize = 20;
    /**
     * time and creatTime are separate strings; neither is parsed or checked here.
     */
    private String time = "";
    private String creatTime = "";
    private String feature = "";
    private String vehicleInformation = "";


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getVehicleInformation() {
        return vehicleInformation;
    }

    public void setVehicleInformation(String vehicleInformation) {
        this.vehicleInformation = vehicleInformation;
    }



    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBrandModel() {
        return brandModel;
    }

    public void setBrandModel(String brandModel) {
        this.brandModel = brandModel;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
