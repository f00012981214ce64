/*
 * Holds a meeting start request: user name, channel, the id of the sending user and an integer
 * mode, each read only through a getter.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class StartMeetingRequest extends BaseRequest {
    private String username;
    private int channel;
    private String fromuserid;
    private int mode;

    public String getUsername() {
        return username;
    }

    public int getChannel() {
        return channel;
    }

    public String getFromuserid() {
        return fromuserid;
    }

    public int getMode() {
        return mode;
    }
}
