/*
 * Holds the parameters for opening one camera's live stream. The long ipcNid and the int chanleId
 * pick the camera, and resolution gives the requested size. The decCallback, yucCallback, nofityCB
 * and context values are plain Object, so this class needs no player types.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * Live stream of one camera. A resolution of -1 asks for the stream without a resolution.
 */
public class RealStreamRequest extends BaseRequest {
    private long ipcNid;
    private int chanleId;
    /**
     * Because of this default, a request built without setResolution falls into the no-resolution
     * case. StreamParams starts its resolution at the same value.
     */
    private int resolution = -1;
    private Object decCallback;
    private Object yucCallback;
    private Object nofityCB;
    private Object context;

    public long getIpcNid() {
        return ipcNid;
    }

    public void setIpcNid(long ipcNid) {
        this.ipcNid = ipcNid;
    }

    public int getChanleId() {
        return chanleId;
    }

    public void setChanleId(int chanleId) {
        this.chanleId = chanleId;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public Object getDecCallback() {
        return decCallback;
    }

    public Object getYucCallback() {
        return yucCallback;
    }

    public Object getNofityCB() {
        return nofityCB;
    }

    public Object getContext() {
        return context;
    }

    public void setContext(Object context) {
        this.context = context;
    }
}
