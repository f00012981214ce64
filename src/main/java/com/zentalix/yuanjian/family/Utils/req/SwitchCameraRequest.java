/*
 * Holds an integer nTurnOff value with the camera id and channel it applies to, read through
 * getters only.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class SwitchCameraRequest extends BaseRequest {
    private int nTurnOff;
    private long ipcId;
    private int cid;

    public int getnTurnOff() {
        return nTurnOff;
    }

    public long getIpcId() {
        return ipcId;
    }

    public int getCid() {
        return cid;
    }
}
