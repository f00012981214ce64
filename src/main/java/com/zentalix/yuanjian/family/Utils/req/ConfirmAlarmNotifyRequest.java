/*
 * Carries the single message ID of the alarm notification being confirmed.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class ConfirmAlarmNotifyRequest extends BaseRequest {
    private long msgId;

    public long getMsgId() {
        return msgId;
    }
}
