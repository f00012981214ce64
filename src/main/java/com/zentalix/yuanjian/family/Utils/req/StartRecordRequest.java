/*
 * Same shape as the snapshot request: a full file name and a play type, set and read through plain
 * accessors with no checks at all.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class StartRecordRequest extends BaseRequest {
    private String fullFileName;
    private int playType;

    public String getFullFileName() {
        return fullFileName;
    }

    public void setFullFileName(String fullFileName) {
        this.fullFileName = fullFileName;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public int getPlayType() {
        return playType;
    }
}
