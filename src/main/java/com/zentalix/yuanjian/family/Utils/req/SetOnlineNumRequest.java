/*
 * Carries a single online count, read through its getter; zero by default.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class SetOnlineNumRequest extends BaseRequest {
    private int onlineNum;

    public int getOnlineNum() {
        return onlineNum;
    }
}
