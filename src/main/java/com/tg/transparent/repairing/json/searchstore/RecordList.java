/*
 * Holds one store record from a store search. It carries contact and service phone numbers, parent
 * and level fields, a device count and a favourite flag. Every field except favorite is a String
 * or boxed Integer, so each can be null when never set. The favourite flag is kept as an int but
 * read and written as a boolean through isFavChecked and setFavChecked.
 */
package com.tg.transparent.repairing.json.searchstore;

public class RecordList {

    /**
     * Boxed Integer fields stay null when unset. Unboxing one into an int, for example from getId,
     * then throws NullPointerException.
     */
    private Integer accountId;
    private Integer bindAccountId;
    private String contactPerson;
    private String contactPhone;
    private String governmentPhone;
    private Integer haveDeviceNum;
    private Integer id;
    private Integer manageAuth;
    private String orderAccName;
    private String orgnDesc;
    private String orgnLalo;
    private Integer orgnLevel;
    private String orgnName;
    private Integer orgnParent;
    private String orgnParentName;
    private Integer orgnType;
    private String policePhone;
    private String servicePhone;
    /**
     * A primitive int, so a new object starts at 0, which isFavChecked reads as not favourite.
     */
    private int favorite;//门店是否收藏

    public Integer getAccountId() {
        return accountId;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public Integer getBindAccountId() {
        return bindAccountId;
    }

    public void setBindAccountId(Integer bindAccountId) {
        this.bindAccountId = bindAccountId;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getGovernmentPhone() {
        return governmentPhone;
    }

    public void setGovernmentPhone(String governmentPhone) {
        this.governmentPhone = governmentPhone;
    }

    public Integer getHaveDeviceNum() {
        return haveDeviceNum;
    }

    public void setHaveDeviceNum(Integer haveDeviceNum) {
        this.haveDeviceNum = haveDeviceNum;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getManageAuth() {
        return manageAuth;
    }

    public void setManageAuth(Integer manageAuth) {
        this.manageAuth = manageAuth;
    }

    public String getOrderAccName() {
        return orderAccName;
    }

    public void setOrderAccName(String orderAccName) {
        this.orderAccName = orderAccName;
    }

    public String getOrgnDesc() {
        return orgnDesc;
    }

    public void setOrgnDesc(String orgnDesc) {
        this.orgnDesc = orgnDesc;
    }

    public String getOrgnLalo() {
        return orgnLalo;
    }

    public void setOrgnLalo(String orgnLalo) {
        this.orgnLalo = orgnLalo;
    }

    public Integer getOrgnLevel() {
        return orgnLevel;
    }

    public void setOrgnLevel(Integer orgnLevel) {
        this.orgnLevel = orgnLevel;
    }

    public String getOrgnName() {
        return orgnName;
    }

    public void setOrgnName(String orgnName) {
        this.orgnName = orgnName;
    }

    public Integer getOrgnParent() {
        return orgnParent;
    }

    public void setOrgnParent(Integer orgnParent) {
        this.orgnParent = orgnParent;
    }

    public String getOrgnParentName() {
        return orgnParentName;
    }

    public void setOrgnParentName(String orgnParentName) {
        this.orgnParentName = orgnParentName;
    }

    public Integer getOrgnType() {
        return orgnType;
    }

    public void setOrgnType(Integer orgnType) {
        this.orgnType = orgnType;
    }

    public String getPolicePhone() {
        return policePhone;
    }

    public void setPolicePhone(String policePhone) {
        this.policePhone = policePhone;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }

    /**
     * Only the exact value 1 counts as favourite. 0, 2 or any other number all return false.
     */
    public boolean isFavChecked() {
        return favorite == 1;
    }

    /**
     * Writes 1 for true and 0 for false, so a round trip through isFavChecked returns the same
     * boolean.
     */
    public void setFavChecked(boolean checked) {
        favorite = checked ? 1 : 0;
    }
}
