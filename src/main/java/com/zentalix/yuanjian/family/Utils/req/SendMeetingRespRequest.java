/*
 * Holds a reply to a meeting: user name and id, channel, an integer status and an opaque context,
 * each read only through a getter.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class SendMeetingRespRequest extends BaseRequest {
    private String username;
    private int channel;
    private String userid;
    private int status;
    private Object context;

    public String getUsername() {
        return username;
    }

    public int getChannel() {
        return channel;
    }

    public String getUserid() {
        return userid;
    }

    public int getStatus() {
        return status;
    }

    public Object getContext() {
        return context;
    }
}
