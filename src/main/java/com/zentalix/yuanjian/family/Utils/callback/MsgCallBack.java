/*
 * A single method receives each pushed message body with its login handle.
 */
package com.zentalix.yuanjian.family.Utils.callback;

/**
 * Messages pushed by the native client for one login, as JSON.
 */
public interface MsgCallBack {
    void onCallback(String json, int handle);
}
