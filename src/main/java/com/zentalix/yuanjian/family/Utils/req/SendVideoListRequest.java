/*
 * Holds the query for one page of a device's recording list. It carries the device id and channel,
 * start and end time strings, an integer recording type, and the page index and size. Every field
 * except context has a setter, so a caller fills the query field by field. Unset numbers stay zero
 * and unset strings null.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * Device recording list (AS/LVS) for a time range, one page at a time.
 */
public class SendVideoListRequest extends BaseRequest {
    private long deviceid;
    private int cid;
    /**
     * The times are kept as the caller gives them, with no parsing or ordering check here, so an
     * end before the start is not caught by this class.
     */
    private String starttime;
    private String endtime;
    private int type;
    private Object context;
    private int pageIndex;
    private int pageSize;

    public long getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(long deviceid) {
        this.deviceid = deviceid;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getContext() {
        return context;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
