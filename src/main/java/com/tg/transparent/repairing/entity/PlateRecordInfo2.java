/*
 * Carries one vehicle record as a mutable bean: plate, phone and people, organization and role,
 * times, service details, pick-up and take media addresses, cost, device ids and several int
 * codes. Every String field starts as an empty string, so a new instance returns "" rather than
 * null from its getters until a setter stores something else. Primitive fields start at 0 or
 * false. The class implements Serializable, so all its fields go with an instance when it is
 * serialized.
 */
package com.tg.transparent.repairing.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class's members. Adding,
 * removing or retyping a field changes it, and bytes written before such a change will not
 * deserialize into the new class.
 */
public class PlateRecordInfo2 implements Serializable {

    private int id;
    /**
     * taskStatus, videoPlayback and type are bare int codes; no set of values or range is defined
     * or checked in this class, so an unset record reports 0.
     */
    private int taskStatus;
    private int videoPlayback;
    /**
     * The empty-string default holds only until a setter runs: the setters store their argument as
     * is, so passing null makes the getter return null again.
     */
    private String plateNo = "";
    private String phoneNo = "";
    private String driver = "";
    /**
     * beginTime/endTime and strBeginTime/strEndTime are separate fields with separate setters;
     * nothing here derives one pair from the other, so updating one pair leaves the other
     * unchanged.
     */
    private String beginTime = "";
    private String endTime = "";
    private String organName = "";
    private String contactPerson = "";
    private String roleName = "";
    private String thenCarDesc = "";
    private String fid = "";
    private String brandModel = "";
    private String serviceItems = "";
    /**
     * planCompletedTime, strCompletedTime and strReservationTime are kept as text with no parsing
     * or format check; each value is returned exactly as it was stored.
     */
    private String planCompletedTime = "";
    private String strCompletedTime = "";
    private String strReservationTime = "";
    private String taskResult = "";
    /**
     * The take-car name and phone and the reservation name and phone are independent fields,
     * separate from driver, phoneNo and contactPerson; none is filled from another.
     */
    private String takeCarName = "";
    private String takeCarPhone = "";
    private String reservationName = "";
    private String reservationPhone = "";
    private String devName = "";
    /**
     * The address fields below hold text only; nothing here validates, loads or resolves them.
     */
    private String mileageUrl = "";
    private String fuelUrl = "";
    /**
     * The four pickUp fields pair one-to-one with the four take fields below (image, video,
     * screenshots, signature); each of the eight is set and read on its own.
     */
    private String pickUpImageUrl = "";
    private String pickUpVideoUrl = "";
    private String pickUpScreenshotsUrl = "";
    private String pickUpSignatureUrl = "";
    private String takeImageUrl = "";
    private String takeVideoUrl = "";
    private String takeScreenshotsUrl = "";
    private String takeSignatureUrl = "";
    /**
     * Stored as a double with a default of 0.0; no rounding or currency handling happens here.
     */
    private double cost;
    /**
     * ipcId is a long while cId is an int, so an ipcId above Integer.MAX_VALUE (2147483647) fits
     * here but would lose its high bits if narrowed to int.
     */
    private long ipcId;
    private int cId;
    /**
     * Defaults to false, so a record reports offline until setOnline(true) is called.
     */
    private boolean online;
    private int type;
    private String finishedCarDesc = "";
    /**
     * factoryId and waiterAccId are int ids defaulting to 0, which is also what an unset id looks
     * like.
     */
    private int factoryId;
    private int waiterAccId;
    private String strBeginTime = "";
    private String strEndTime = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int getVideoPlayback() {
        return videoPlayback;
    }

    public void setVideoPlayback(int videoPlayback) {
        this.videoPlayback = videoPlayback;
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

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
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

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getThenCarDesc() {
        return thenCarDesc;
    }

    public void setThenCarDesc(String thenCarDesc) {
        this.thenCarDesc = thenCarDesc;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getBrandModel() {
        return brandModel;
    }

    public void setBrandModel(String brandModel) {
        this.brandModel = brandModel;
    }

    public String getServiceItems() {
        return serviceItems;
    }

    public void setServiceItems(String serviceItems) {
        this.serviceItems = serviceItems;
    }

    public String getPlanCompletedTime() {
        return planCompletedTime;
    }

    public void setPlanCompletedTime(String planCompletedTime) {
        this.planCompletedTime = planCompletedTime;
    }

    public String getStrCompletedTime() {
        return strCompletedTime;
    }

    public void setStrCompletedTime(String strCompletedTime) {
        this.strCompletedTime = strCompletedTime;
    }

    public String getStrReservationTime() {
        return strReservationTime;
    }

    public void setStrReservationTime(String strReservationTime) {
        this.strReservationTime = strReservationTime;
    }

    public String getTaskResult() {
        return taskResult;
    }

    public void setTaskResult(String taskResult) {
        this.taskResult = taskResult;
    }

    public String getTakeCarName() {
        return takeCarName;
    }

    public void setTakeCarName(String takeCarName) {
        this.takeCarName = takeCarName;
    }

    public String getTakeCarPhone() {
        return takeCarPhone;
    }

    public void setTakeCarPhone(String takeCarPhone) {
        this.takeCarPhone = takeCarPhone;
    }

    public String getReservationName() {
        return reservationName;
    }

    public void setReservationName(String reservationName) {
        this.reservationName = reservationName;
    }

    public String getReservationPhone() {
        return reservationPhone;
    }

    public void setReservationPhone(String reservationPhone) {
        this.reservationPhone = reservationPhone;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getMileageUrl() {
        return mileageUrl;
    }

    public void setMileageUrl(String mileageUrl) {
        this.mileageUrl = mileageUrl;
    }

    public String getFuelUrl() {
        return fuelUrl;
    }

    public void setFuelUrl(String fuelUrl) {
        this.fuelUrl = fuelUrl;
    }

    public String getPickUpImageUrl() {
        return pickUpImageUrl;
    }

    public void setPickUpImageUrl(String pickUpImageUrl) {
        this.pickUpImageUrl = pickUpImageUrl;
    }

    public String getPickUpVideoUrl() {
        return pickUpVideoUrl;
    }

    public void setPickUpVideoUrl(String pickUpVideoUrl) {
        this.pickUpVideoUrl = pickUpVideoUrl;
    }

    public String getPickUpScreenshotsUrl() {
        return pickUpScreenshotsUrl;
    }

    public void setPickUpScreenshotsUrl(String pickUpScreenshotsUrl) {
        this.pickUpScreenshotsUrl = pickUpScreenshotsUrl;
    }

    public String getPickUpSignatureUrl() {
        return pickUpSignatureUrl;
    }

    public void setPickUpSignatureUrl(String pickUpSignatureUrl) {
        this.pickUpSignatureUrl = pickUpSignatureUrl;
    }

    public String getTakeImageUrl() {
        return takeImageUrl;
    }

    public void setTakeImageUrl(String takeImageUrl) {
        this.takeImageUrl = takeImageUrl;
    }

    public String getTakeVideoUrl() {
        return takeVideoUrl;
    }

    public void setTakeVideoUrl(String takeVideoUrl) {
        this.takeVideoUrl = takeVideoUrl;
    }

    public String getTakeScreenshotsUrl() {
        return takeScreenshotsUrl;
    }

    public void setTakeScreenshotsUrl(String takeScreenshotsUrl) {
        this.takeScreenshotsUrl = takeScreenshotsUrl;
    }

    public String getTakeSignatureUrl() {
        return takeSignatureUrl;
    }

    public void setTakeSignatureUrl(String takeSignatureUrl) {
        this.takeSignatureUrl = takeSignatureUrl;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public long getIpcId() {
        return ipcId;
    }

    public void setIpcId(long ipcId) {
        this.ipcId = ipcId;
    }

    /**
     * The accessors keep the field's lowercase first letter, as getcId and setcId, so anything
     * that looks them up by name has to use that exact spelling.
     */
    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFinishedCarDesc(String finishedCarDesc) {
        this.finishedCarDesc = finishedCarDesc;
    }

    public void setFactoryId(int factoryId) {
        this.factoryId = factoryId;
    }

    public int getWaiterAccId() {
        return waiterAccId;
    }

    public void setWaiterAccId(int waiterAccId) {
        this.waiterAccId = waiterAccId;
    }

    public String getStrBeginTime() {
        return strBeginTime;
    }

    public void setStrBeginTime(String strBeginTime) {
        this.strBeginTime = strBeginTime;
    }

    public String getStrEndTime() {
        return strEndTime;
    }

    public void setStrEndTime(String strEndTime) {
        this.strEndTime = strEndTime;
    }
}
