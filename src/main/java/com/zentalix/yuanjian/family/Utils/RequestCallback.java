/*
 * Serves as the base for anonymous handlers such as the one PlayVideoUtil builds for stream
 * requests.
 */
package com.zentalix.yuanjian.family.Utils;

/**
 * Per-request result hook, called on the main thread. Callers override what they need.
 */
public class RequestCallback {

    /**
     * The native return value: a handle or a result code, depending on the call.
     */
    public void onPostExecute(int result) {
    }

    /**
     * Does nothing unless overridden, so a denial is then ignored.
     */
    public void onPermissionDenied(String[] permissions) {
    }
}
