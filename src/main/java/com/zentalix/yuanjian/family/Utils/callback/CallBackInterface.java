/*
 * Two callbacks for a stream: the final code, and progress with a named item and a percentage.
 */
package com.zentalix.yuanjian.family.Utils.callback;

/**
 * Result of a stream request made through PlayVideoUtil. A resCode of 0 means it failed.
 */
public interface CallBackInterface {
    void callBack(int resCode);

    void callBackProgress(String errItem, int percent);
}
