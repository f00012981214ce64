/*
 * Holds a seek target for recorded playback as a time string plus integer percent, position and
 * time values. The ints default to zero and seekTime to null.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class SeekVodRequest extends BaseRequest {
    private String seekTime;
    private int filePercent;
    private int filePos;
    private int fileTime;

    public String getSeekTime() {
        return seekTime;
    }

    public void setSeekTime(String seekTime) {
        this.seekTime = seekTime;
    }

    public int getFilePercent() {
        return filePercent;
    }

    public void setFilePercent(int filePercent) {
        this.filePercent = filePercent;
    }

    public int getFilePos() {
        return filePos;
    }

    public int getFileTime() {
        return fileTime;
    }
}
