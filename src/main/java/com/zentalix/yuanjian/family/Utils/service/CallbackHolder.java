/*
 * Keeps the latest ClientCallback and forwards errors to it, dropping them while none is set.
 */
package com.zentalix.yuanjian.family.Utils.service;

/**
 * Holds the one ClientCallback that native messages go to; set from the main thread and read on
 * the native callback thread.
 */
public class CallbackHolder {
    private volatile ClientCallback callback;

    public void setCallback(ClientCallback callback) {
        this.callback = callback;
    }

    public BaseCallback getCallback() {
        return callback;
    }

    public void onError(int errCode, int msgType) {
        // The volatile field is read once, so a concurrent reset to null cannot slip between the
        // check and the call.
        ClientCallback c = callback;
        if (c != null) {
            c.onError(errCode, msgType);
        }
    }
}
