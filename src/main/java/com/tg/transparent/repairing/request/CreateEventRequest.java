/*
 * Data holder extending BaseRequest. typeIds and handlerIds are plain strings, while orgnId and
 * fileId are single ints that default to 0.
 */
package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class CreateEventRequest extends BaseRequest {
    public long accountId;
    public int orgnId;
    public String remark;
    public int fileId;
    public String typeIds;
    public String handlerIds;
}
