/*
 * Serializable mutable record gathering one vehicle job's data: reservation details, pick-up media
 * URLs, mileage and fuel image URLs, cost and planned or completed times as strings, task ids and
 * status codes, plate and phone numbers, the factory and organisation, a device (ipcId, cId,
 * devName), and begin and end times. Some String fields start as empty strings and others start
 * null, so a caller must handle both when a field was never set. Getters and setters pass values
 * through without checks.
 */
package com.tg.transparent.repairing.entity;

import java.io.Serializable;

/**
 * 预约列表数实体类
 */

public class DomeLightInfo implements Serializable {

    /**
     * The four pick-up URLs have no initializer and stay null until set.
     */
    private String pickUpSignatureUrl;
    private String pickUpImageUrl;
    private String pickUpScreenshotsUrl;
    private String pickUpVideoUrl;
    /**
     * Reservation name, time, phone and service items are separate plain strings; the time is not
     * parsed here.
     */
    private String reservationName;
    private String reservationTime;
    private String reservationPhone;
    /**
     * The service items are kept in one string value, not a list.
     */
    private String reservationServiceItems;


    /**
     * carType, cost, planCompletedTime and strCompletedTime are all strings that start null, so
     * cost and times carry no numeric or date checks.
     */
    private String carType;
    private String cost;
    private String planCompletedTime;
    private String strCompletedTime;
    /**
     * mileageUrl and fuelUrl, like the pick-up URLs, start null.
     */
    private String mileageUrl;
    private String fuelUrl;
    /**
     * contactPerson, roleName and taskResult start as empty strings, unlike the fields above.
     */
    private String contactPerson = "";
    private String roleName = "";
    private String taskResult = "";
    private int id; //任务ID
    /**
     * Held as a String, unlike the int id, and starts null.
     */
    private String fid;  //预约用

    /**
     * Starts false; getInUse and isInUse both return this field.
     */
    private boolean inUse;      //使用中
    /**
     * Starts false; getCanComplete and isCanComplete both return this field.
     */
    private boolean canComplete;    //可完成


    /**
     * taskId is separate from id above; setting one leaves the other unchanged.
     */
    private int taskId;
    private String plateNo;
    /**
     * phoneNo is kept apart from reservationPhone; the record holds both.
     */
    private String phoneNo;
    /**
     * waiterAccId is a long while createAccId is an int, so the two account ids have different
     * ranges.
     */
    private long waiterAccId;
    /**
     * organId and organName sit alongside factoryId and factoryName; each field is set on its own
     * and nothing links an id to its name.
     */
    private int organId;
    private int factoryId;
    /**
     * factoryName starts null while organName starts empty, so the two names need different unset
     * checks.
     */
    private String factoryName;
    /**
     * status and taskStatus are separate int codes, both starting at 0.
     */
    private int status;
    /**
     * Free-text string that starts null.
     */
    private String lightDesc;
    private int createAccId;
    /**
     * A plain int count stored as given, with no check against negatives.
     */
    private int platenoBindCount;
    private int taskStatus;
    private String driver;
    /**
     * thenCarDesc starts empty while finishedCarDesc and takeCarName start null.
     */
    private String thenCarDesc = "";
    private String finishedCarDesc;
    private String takeCarName;
    /**
     * beginTime and endTime start as empty strings and are not parsed or compared, so nothing
     * checks that the begin time comes before the end time.
     */
    private String beginTime = "";
    private String endTime = "";
    /**
     * ipcId is a long and cId an int, the same types DeviceInfo2 uses for its fields of these
     * names.
     */
    private long ipcId;
    private int cId;
    private String devName = "";
    private String organName = "";
    /**
     * A String that starts empty, separate from the int id and the String fid.
     */
    private String reservationId = "";

    public String getTaskResult() {
        return taskResult;
    }

    public void setTaskResult(String taskResult) {
        this.taskResult = taskResult;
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

    public String getStrCompletedTime() {
        return strCompletedTime;
    }

    public void setStrCompletedTime(String strCompletedTime) {
        this.strCompletedTime = strCompletedTime;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getPlanCompletedTime() {
        return planCompletedTime;
    }

    public void setPlanCompletedTime(String planCompletedTime) {
        this.planCompletedTime = planCompletedTime;
    }

    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getReservationName() {
        return reservationName;
    }

    public void setReservationName(String reservationName) {
        this.reservationName = reservationName;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public String getReservationPhone() {
        return reservationPhone;
    }

    public void setReservationPhone(String reservationPhone) {
        this.reservationPhone = reservationPhone;
    }

    public String getReservationServiceItems() {
        return reservationServiceItems;
    }

    public void setReservationServiceItems(String reservationServiceItems) {
        this.reservationServiceItems = reservationServiceItems;
    }

    public String getPickUpScreenshotsUrl() {
        return pickUpScreenshotsUrl;
    }

    public void setPickUpScreenshotsUrl(String pickUpScreenshotsUrl) {
        this.pickUpScreenshotsUrl = pickUpScreenshotsUrl;
    }

    public String getPickUpVideoUrl() {
        return pickUpVideoUrl;
    }

    public void setPickUpVideoUrl(String pickUpVideoUrl) {
        this.pickUpVideoUrl = pickUpVideoUrl;
    }

    public String getPickUpImageUrl() {
        return pickUpImageUrl;
    }

    public void setPickUpImageUrl(String pickUpImageUrl) {
        this.pickUpImageUrl = pickUpImageUrl;
    }

    public String getPickUpSignatureUrl() {
        return pickUpSignatureUrl;
    }

    public void setPickUpSignatureUrl(String pickUpSignatureUrl) {
        this.pickUpSignatureUrl = pickUpSignatureUrl;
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

    public long getIpcId() {
        return ipcId;
    }

    public void setIpcId(long ipcId) {
        this.ipcId = ipcId;
    }

    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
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

    public String getTakeCarName() {
        return takeCarName;
    }

    public void setTakeCarName(String takeCarName) {
        this.takeCarName = takeCarName;
    }

    public String getFinishedCarDesc() {
        return finishedCarDesc;
    }

    public void setFinishedCarDesc(String finishedCarDesc) {
        this.finishedCarDesc = finishedCarDesc;
    }

    public int getOrganId() {
        return organId;
    }

    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public boolean getInUse() {
        return inUse;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public boolean getCanComplete() {
        return canComplete;
    }

    public void setCanComplete(boolean canComplete) {
        this.canComplete = canComplete;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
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

    public long getWaiterAccId() {
        return waiterAccId;
    }

    public void setWaiterAccId(long waiterAccId) {
        this.waiterAccId = waiterAccId;
    }

    public boolean isInUse() {
        return inUse;
    }

    public boolean isCanComplete() {
        return canComplete;
    }

    public int getFactoryId() {
        return factoryId;
    }

    public void setFactoryId(int factoryId) {
        this.factoryId = factoryId;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLightDesc() {
        return lightDesc;
    }

    public void setLightDesc(String lightDesc) {
        this.lightDesc = lightDesc;
    }

    public int getCreateAccId() {
        return createAccId;
    }

    public void setCreateAccId(int createAccId) {
        this.createAccId = createAccId;
    }

    public int getPlatenoBindCount() {
        return platenoBindCount;
    }

    public void setPlatenoBindCount(int platenoBindCount) {
        this.platenoBindCount = platenoBindCount;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getThenCarDesc() {
        return thenCarDesc;
    }

    public void setThenCarDesc(String thenCarDesc) {
        this.thenCarDesc = thenCarDesc;
    }
}
