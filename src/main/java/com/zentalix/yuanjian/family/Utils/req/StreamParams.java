/*
 * Describes one stream for a player, combining the fields every play type may need. These are node
 * and channel, a display name, start and end times, a record type, a resolution and a file id.
 * Fields that the chosen playType does not use are left at their defaults. It does not extend
 * BaseRequest, so it is a value holder rather than a request itself.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * What a player is asked to play: playType 0 live, 1 device recording, 2 cloud file, 3 LVS file.
 */
public class StreamParams {
    private long nid;
    private int cid;
    private String name;
    private int playType;
    private String starttime;
    private String endtime;
    private int recordType;
    /**
     * Defaults to -1, the same as RealStreamRequest, so parameters built without setResolution ask
     * for no particular resolution.
     */
    private int resolution = -1;
    private long fileId;
    /**
     * An integer status kept beside the parameters; this class gives its values no meaning.
     */
    private int status;

    public long getNid() {
        return nid;
    }

    public void setNid(long nid) {
        this.nid = nid;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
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

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
