/*
 * Carries the loading dialog and the result callback that every request inherits. Both start null
 * until their setters are called.
 */
package com.zentalix.yuanjian.family.Utils.req;

import android.app.Dialog;

import com.zentalix.yuanjian.family.Utils.RequestCallback;

/**
 * Base of every request. PersonManager shows the loading dialog while the request runs and then
 * reports the result to the request callback.
 */
public class BaseRequest {
    private Dialog loadingDialog;
    /**
     * Receives the outcome; for stream requests PlayVideoUtil sets it to forward the value to a
     * CallBackInterface.
     */
    private RequestCallback requestCallback;

    public Dialog getLoadingDialog() {
        return loadingDialog;
    }

    public void setLoadingDialog(Dialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    public RequestCallback getRequestCallback() {
        return requestCallback;
    }

    public void setRequestCallback(RequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }
}
