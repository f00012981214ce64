/*
 * Holds what is needed to play one recorded file: the camera id, the file id and a seek time
 * string. It also holds the hwnd, decCB, yuvCB, nofityCB and context values, all typed as Object
 * so this class needs no player classes.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class StartVodFileRequest extends BaseRequest {
    private long ipcId;
    private long fileId;
    private String seektime;
    private Object hwnd;
    private Object decCB;
    private Object yuvCB;
    private Object nofityCB;
    private Object context;

    public long getIpcId() {
        return ipcId;
    }

    public long getFileId() {
        return fileId;
    }

    public String getSeektime() {
        return seektime;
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
