/*
 * Keeps one dialog reachable through a static field. Each getInstance dismisses the previous one
 * and stores a new one. getExistingDialog returns whatever was stored last, which may already be
 * dismissed, or null before the first getInstance. The private constructor inflates the layout,
 * shows the message only when it is non-empty, and keeps the progress view so setProgress can
 * forward to it.
 */
package com.tg.transparent.repairing.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.view.ProgressView;

/**
 * <p>
 * 提示语Dialog，会屏蔽主界面的点击事件，所以请快速地show和dismiss
 */

public class LoadingProgressDialog extends Dialog {

    private ProgressView progressView;
    /**
     * Holds the last dialog built by getInstance; instances made with the public constructor are
     * not recorded here.
     */
    private static LoadingProgressDialog currentInstance;

    public static LoadingProgressDialog getInstance(Context context) {
        if (currentInstance != null) {
            currentInstance.dismiss();
        }
        currentInstance = new LoadingProgressDialog(context);
        return currentInstance;
    }

    public static LoadingProgressDialog getInstance(Context context, String msg) {
        if (currentInstance != null) {
            currentInstance.dismiss();
        }
        currentInstance = new LoadingProgressDialog(context, msg);
        return currentInstance;
    }

    /**
     * 获取最近创建的这个对象的实例
     * @return
     */
    public static LoadingProgressDialog getExistingDialog() {
        return currentInstance;
    }

    /**
     * 传入activity,和提示语
     *
     * @param context
     * @param message
     */
    private LoadingProgressDialog(Context context, String message) {
        super(context, R.style.loading_dialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.dialog_progress_loading, null);
        LinearLayout dialog_view = (LinearLayout) rootView.findViewById(R.id.dialog_view);
        progressView = (ProgressView) rootView.findViewById(R.id.pg);
        TextView tvMsg = (TextView) rootView.findViewById(R.id.tv_pd_text);
        // A null message (from the one-argument constructor) or an empty one hides the message
        // line.
        if (TextUtils.isEmpty(message)) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setText(message);
            tvMsg.setVisibility(View.VISIBLE);
        }
        // The inner dialog_view becomes the content, not the inflated root, and it is stretched to
        // match the window in both directions.
        setContentView(dialog_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public LoadingProgressDialog(Context context) {
        this(context, null);
    }

    public void setProgress(long progress) {
        // Forwards with the flag set to true; the null guard covers findViewById finding no view
        // with that id.
        if (progressView != null) {
            progressView.setProgress(progress, true);
        }
    }
}
