/*
 * User feedback made of a time string, the software version, an int feedback type and the message
 * text, all read through getters.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class FeedBackRequest extends BaseRequest {
    private String time;
    private String softversion;
    private int backtype;
    private String content;

    public String getTime() {
        return time;
    }

    public String getSoftversion() {
        return softversion;
    }

    public int getBacktype() {
        return backtype;
    }

    public String getContent() {
        return content;
    }
}
