/*
 * Mutable record with a car number, phone, time string, int flag, video URL and driver, with
 * pass-through getters and setters.
 */
package com.tg.transparent.repairing.entity;

public class InOutCarInfo {

    /**
     * All strings start empty except videoUrl, which starts null.
     */
    private String carnum = "";
    private String phone = "";
    /**
     * A plain string; it is not parsed here.
     */
    private String strTime = "";
    /**
     * An unchecked int that starts at 0.
     */
    private int flag;
    private String videoUrl;
    private String driver = "";

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getCarnum() {
        return carnum;
    }

    public void setCarnum(String carnum) {
        this.carnum = carnum;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }
}
