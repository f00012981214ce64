/*
 * Data holder extending BaseRequest. Unset numbers stay 0 and unset strings stay null, and nothing
 * is checked.
 */
package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class AddVisitPlanRequest extends BaseRequest {
    public String deviceIds;
    public long accountId;
    public String name;
    public String times;
    public String orgnIds;
    public int viewType;
}
