/*
 * Asks to play the cloud recording of one device over a time range given as a start string and an
 * end string.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class CloudVodTimeRequest extends BaseRequest {
    private long ipcId;
    private String startTime;
    private String endTime;
    /**
     * Typed as Object, these five values pass through unchecked, so a reader has to cast each one
     * to the type it expects.
     */
    private Object hwnd;
    private Object decCB;
    private Object yuvCB;
    private Object nofityCB;
    private Object context;

    public long getIpcId() {
        return ipcId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public Object getHwnd() {
        return hwnd;
    }

    public Object getDecCB() {
        return decCB;
    }

    public Object getYuvCB() {
        return yuvCB;
    }

    public Object getNofityCB() {
        return nofityCB;
    }

    public Object getContext() {
        return context;
    }
}
