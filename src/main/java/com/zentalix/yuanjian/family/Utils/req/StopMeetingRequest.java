/*
 * Names the meeting side to stop by user name, channel and user id, each readable only through a
 * getter.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class StopMeetingRequest extends BaseRequest {
    private String username;
    private int channel;
    private String userid;

    public String getUsername() {
        return username;
    }

    public int getChannel() {
        return channel;
    }

    public String getUserid() {
        return userid;
    }
}
