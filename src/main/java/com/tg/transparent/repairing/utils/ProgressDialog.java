/*
 * Wraps the platform ProgressDialog and adds an auto-dismiss. One Runnable on a main-looper
 * Handler is posted after a delayed show and cancelled by every show and dismiss. So at most one
 * timer is pending, and an older timer never closes a newer show.
 */
package com.tg.transparent.repairing.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A spinner with a message, optionally closing itself after a delay. */
public class ProgressDialog {

    private final android.app.ProgressDialog dialog;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public ProgressDialog(boolean cancelable, Activity activity) {
        dialog = new android.app.ProgressDialog(activity);
        dialog.setCancelable(cancelable);
    }

    public void show(String text) {
        // Cancels any pending auto-dismiss, so a plain show stays up until dismissed.
        handler.removeCallbacks(dismissTask);
        dialog.setMessage(text);
        dialog.show();
    }

    public void show(String text, long dismissDelayTime) {
        show(text);
        // e.g. show("Saving", 2000) closes the dialog two seconds later, unless show or dismiss is
        // called first.
        handler.postDelayed(dismissTask, dismissDelayTime);
    }

    public void dismiss() {
        handler.removeCallbacks(dismissTask);
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
