/*
 * Keeps one loading dialog at a time. getInstance dismisses the previous dialog held in a static
 * field before it creates and remembers a new one; the public constructor skips that tracking. The
 * tv_pd_text view shows the message, or is hidden when there is none.
 */
package com.tg.transparent.repairing.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;

/** Blocking "loading" dialog; getInstance dismisses the one made before. */
public class LoadingDialog extends Dialog {

    /**
     * Holds the last dialog made by getInstance, and through it that dialog's Context, until the
     * next getInstance replaces it.
     */
    private static LoadingDialog currentInstance;

    public static LoadingDialog getInstance(Context context) {
        return getInstance(context, null);
    }

    public static LoadingDialog getInstance(Context context, String msg) {
        if (currentInstance != null) {
            currentInstance.dismiss();
        }
        // Returned without being shown; the caller must call show.
        currentInstance = new LoadingDialog(context, msg);
        return currentInstance;
    }

    public LoadingDialog(Context context) {
        this(context, null);
    }

    private LoadingDialog(Context context, String message) {
        super(context, R.style.loading_dialog);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_progress_loading, null);
        LinearLayout dialogView = (LinearLayout) rootView.findViewById(R.id.dialog_view);
        TextView tvMsg = (TextView) rootView.findViewById(R.id.tv_pd_text);
        // null or "" hides the text view, so only the spinner remains.
        if (TextUtils.isEmpty(message)) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setText(message);
        }
        // Stretches dialog_view to fill the dialog window, whose look comes from the
        // loading_dialog style.
        setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
}
