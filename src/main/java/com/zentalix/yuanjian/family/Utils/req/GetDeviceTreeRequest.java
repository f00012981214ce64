/*
 * Asks for the entries under currNodeid one page at a time, with startIndex and limit setting the
 * page.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class GetDeviceTreeRequest extends BaseRequest {
    private long currNodeid;
    private int startIndex;
    private int limit;

    public long getCurrNodeid() {
        return currNodeid;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getLimit() {
        return limit;
    }
}
