/*
 * Holds one device's entry: a process text, a percentage text, the device name and node id, an int
 * id, the available hours and three int status codes. It is the element type of OrgnProcessInfo's
 * device list.
 */
package com.tg.transparent.repairing.entity;

import java.io.Serializable;

public class ProcessInfo implements Serializable {

    private String process;
    /**
     * Kept as text, so no arithmetic or range check happens here; the value is returned exactly as
     * it was set.
     */
    private String percentage;
    private String deviceName;
    private String deviceNodeid;
    private int id;
    private int availableHours;
    /**
     * deviceSwitch, utilizationStatu and htmlDevStatu are bare int codes defaulting to 0; their
     * meanings are not defined in this class.
     */
    private int deviceSwitch;
    private int utilizationStatu;
    private int htmlDevStatu;

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceNodeid() {
        return deviceNodeid;
    }

    public void setDeviceNodeid(String deviceNodeid) {
        this.deviceNodeid = deviceNodeid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAvailableHours() {
        return availableHours;
    }

    public void setAvailableHours(int availableHours) {
        this.availableHours = availableHours;
    }

    public int getDeviceSwitch() {
        return deviceSwitch;
    }

    public void setDeviceSwitch(int deviceSwitch) {
        this.deviceSwitch = deviceSwitch;
    }

    public int getUtilizationStatu() {
        return utilizationStatu;
    }

    public void setUtilizationStatu(int utilizationStatu) {
        this.utilizationStatu = utilizationStatu;
    }

    public int getHtmlDevStatu() {
        return htmlDevStatu;
    }

    public void setHtmlDevStatu(int htmlDevStatu) {
        this.htmlDevStatu = htmlDevStatu;
    }
}
