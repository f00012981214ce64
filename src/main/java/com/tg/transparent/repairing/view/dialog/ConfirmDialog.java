/*
 * Shows a non-cancelable prompt with a title, a message, an ensure button and an optional cancel
 * button, all built once in the constructor. The convenience constructors all delegate to the full
 * one, which stores the strings, inflates the layout through createContentView and installs it as
 * content. Both buttons share one click listener that routes by view id: cancel dismisses, and
 * ensure goes through confirmYes, which only dismisses but is public and can be overridden by a
 * subclass to react to confirmation.
 */
package com.tg.transparent.repairing.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tg.transparent.repairing.R;

/**
 * <p>
 * 提示Dialog，提供按钮控制
 *
 */

public class ConfirmDialog extends Dialog {


    private final int layoutId = R.layout.dialog_prompt;
    private LayoutInflater inflater;

    /**
     * 提示内容
     */
    private String title = "", content = "", confirmText = "";


    /**
     * 传入activity,和提示语
     *
     * @param context
     * @param theme
     * @param title
     * @param content
     */
    public ConfirmDialog(Context context, int theme, String title, String content, boolean isCancelShow, String confirmText) {
        // Instance field initializers, including clickListener, run right after this super call,
        // so the listener already exists when createContentView attaches it below.
        super(context, theme);
        this.title = title;
        this.content = content;
        this.confirmText = confirmText;
        this.inflater = LayoutInflater.from(context);
        // With cancelable false the back key does not close the dialog, so only the two buttons
        // can.
        this.setCancelable(false);
        this.setContentView(this.createContentView(isCancelShow));
    }

    public ConfirmDialog(Context context, String title, String content) {
        // An empty confirmText keeps the ensure button's label from the layout.
        this(context, R.style.myDialog2, title, content, true, "");
    }

    public ConfirmDialog(Context context, String title, String content, String confirmText) {
        this(context, R.style.myDialog2, title, content, true, confirmText);
    }

    public ConfirmDialog(Context context, String title, String content, boolean isCancelShow) {
        this(context, R.style.myDialog2, title, content, isCancelShow, "");
    }

    /**
     * 创建并配置对话内容
     */
    private View createContentView(boolean isCancelShow) {

        View contentView = this.inflater.inflate(this.layoutId, null);
        TextView tv_title = (TextView) contentView.findViewById(R.id.dialog_tv_prompt_title);
        tv_title.setText(title);
        TextView tv_content = (TextView) contentView.findViewById(R.id.dialog_tv_prompt_content);
        tv_content.setVisibility(View.VISIBLE);
        tv_content.setText(content);
        Button cancel = (Button) contentView.findViewById(R.id.dialog_btn_prompt_cancel);
        Button ensure = (Button) contentView.findViewById(R.id.dialog_btn_prompt_ensure);
        View line_view = contentView.findViewById(R.id.view_line);

        // Null or empty leaves the layout's default label in place; for example, the "" passed by
        // the two-string constructor skips this branch.
        if (confirmText != null && !confirmText.equals("")) {
            ensure.setText(confirmText);
        }
        ensure.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
        if (isCancelShow) {
            cancel.setVisibility(View.VISIBLE);
        } else {
            // The divider line is hidden along with cancel, so only the ensure button remains.
            cancel.setVisibility(View.GONE);
            line_view.setVisibility(View.GONE);
        }
        return contentView;
    }


    /**
     * 点击监听信息
     */
    private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.dialog_btn_prompt_cancel:
                    ConfirmDialog.this.dismiss();
                    break;

                case R.id.dialog_btn_prompt_ensure:
                    confirmYes();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * 返回成功
     */
    public void confirmYes() {
        this.dismiss();
    }


    public void onCancel() {
        this.dismiss();
    }

}
