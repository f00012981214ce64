package com.tg.transparent.repairing.entity;

import java.io.Serializable;

public class ProcessInfo implements Serializable {

    private String process;
    private String percentage;
    private String deviceName;
    private String deviceNodeid;
    private int id;
    private int availableHours;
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

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceNodeid(String deviceNodeid) {
        this.deviceNodeid = deviceNodeid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAvailableHours(int availableHours) {
        this.availableHours = availableHours;
    }

    public void setDeviceSwitch(int deviceSwitch) {
        this.deviceSwitch = deviceSwitch;
    }

    public void setUtilizationStatu(int utilizationStatu) {
        this.utilizationStatu = utilizationStatu;
    }

    public void setHtmlDevStatu(int htmlDevStatu) {
        this.htmlDevStatu = htmlDevStatu;
    }
}
