/*
 * Holds one account's profile and limits: role type, name, nickname, email, phone, icon, age, sex,
 * level, status, allowed login count, child-account and device counts, maximums, password text,
 * expiry and last-login text, an id and a public check flag. It implements Serializable, so every
 * field, the check flag included, goes with an instance when it is serialized.
 */
package com.tg.transparent.repairing.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * roleType, accSex, accLevel and accStatus are bare int codes defaulting to 0; no values for
     * them are defined here.
     */
    private int roleType;
    private String accName;
    private String accNickName;
    private String accEmail;
    private String accPhone;
    private String accIcon;
    private int accAge;
    private int accSex;
    private int accLevel;
    private int accStatus;
    private int accAllowloginnum;
    private int childAccNum;
    private int currDeviceNum;
    private int maxAccNum;
    private int maxCamNum;
    private int maxDeviceNum;
    private String accPwd;
    /**
     * accExpiredate and accLastlogin are kept as text with no parsing or date check.
     */
    private String accExpiredate;
    private String accLastlogin;
    private int id;
    /**
     * The only public field, read and written directly without accessors; it defaults to false.
     */
    public boolean isCheck;

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getAccNickName() {
        return accNickName;
    }

    public void setAccNickName(String accNickName) {
        this.accNickName = accNickName;
    }

    public String getAccEmail() {
        return accEmail;
    }

    public void setAccEmail(String accEmail) {
        this.accEmail = accEmail;
    }

    public String getAccPhone() {
        return accPhone;
    }

    public void setAccPhone(String accPhone) {
        this.accPhone = accPhone;
    }

    public String getAccIcon() {
        return accIcon;
    }

    public void setAccIcon(String accIcon) {
        this.accIcon = accIcon;
    }

    public int getAccAge() {
        return accAge;
    }

    public void setAccAge(int accAge) {
        this.accAge = accAge;
    }

    public int getAccSex() {
        return accSex;
    }

    public void setAccSex(int accSex) {
        this.accSex = accSex;
    }

    public void setAccLevel(int accLevel) {
        this.accLevel = accLevel;
    }

    public void setAccStatus(int accStatus) {
        this.accStatus = accStatus;
    }

    public void setAccAllowloginnum(int accAllowloginnum) {
        this.accAllowloginnum = accAllowloginnum;
    }

    public void setChildAccNum(int childAccNum) {
        this.childAccNum = childAccNum;
    }

    public void setCurrDeviceNum(int currDeviceNum) {
        this.currDeviceNum = currDeviceNum;
    }

    public void setMaxAccNum(int maxAccNum) {
        this.maxAccNum = maxAccNum;
    }

    public void setMaxCamNum(int maxCamNum) {
        this.maxCamNum = maxCamNum;
    }

    public void setMaxDeviceNum(int maxDeviceNum) {
        this.maxDeviceNum = maxDeviceNum;
    }

    public void setAccPwd(String accPwd) {
        this.accPwd = accPwd;
    }

    public void setAccExpiredate(String accExpiredate) {
        this.accExpiredate = accExpiredate;
    }

    public void setAccLastlogin(String accLastlogin) {
        this.accLastlogin = accLastlogin;
    }

    public int getId() {
        return id;
    }

    /**
     * Takes a long but stores an int: the cast keeps only the low 32 bits, so 4294967297L becomes
     * 1 and 2147483648L becomes -2147483648.
     */
    public void setId(long id) {
        this.id = (int) id;
    }

    /**
     * A second name for the account name: it returns accName, the same value as getAccName.
     */
    public String getAccount() {
        return accName;
    }

}
