package com.zentalix.yuanjian.family.Utils.req;

public class SnapshotRequest extends BaseRequest {
    private String fullFileName;
    private int playType;

    public String getFullFileName() {
        return fullFileName;
    }

    public int getPlayType() {
        return playType;
    }
}
