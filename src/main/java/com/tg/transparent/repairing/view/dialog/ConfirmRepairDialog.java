/*
 * Shows a fixed-content confirmation dialog that takes no strings; it only inflates its layout and
 * wires the cancel and ensure buttons. The constructors pick the theme: the context-only one uses
 * myDialog with cancel shown, and the one with a flag uses myDialog2. The full constructor makes
 * the dialog non-cancelable before installing the view. Clicks route by view id through one
 * listener, and ensure goes through confirmYes, which only dismisses.
 */
package com.tg.transparent.repairing.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.tg.transparent.repairing.R;

/**
 * <p>
 * 提示Dialog，提供按钮控制
 *
 */

public class ConfirmRepairDialog extends Dialog {


    private final int layoutId = R.layout.dialog_repair_confirm;
    private LayoutInflater inflater;
    private Context context;

    /**
     * 传入activity
     *
     * @param context
     * @param theme
     */
    public ConfirmRepairDialog(Context context, int theme, boolean isCancelShow) {
        super(context, theme);
        this.inflater = LayoutInflater.from(context);
        // The back key cannot close the dialog, so the buttons are the only way out.
        this.setCancelable(false);
        this.setContentView(this.createContentView(isCancelShow));
        // context is assigned only after setContentView, so createContentView must not read it.
        this.context = context;
    }

    public ConfirmRepairDialog(Context context) {
        this(context, R.style.myDialog, true);
    }

    public ConfirmRepairDialog(Context context, boolean isCancelShow) {
        this(context, R.style.myDialog2, isCancelShow);
    }

    /**
     * 创建并配置对话内容
     */
    private View createContentView(boolean isCancelShow) {

        View contentView = this.inflater.inflate(this.layoutId, null);
        Button cancel = (Button) contentView.findViewById(R.id.dialog_btn_prompt_cancel);
        Button ensure = (Button) contentView.findViewById(R.id.dialog_btn_prompt_ensure);
        View line_view = contentView.findViewById(R.id.view_line);


        ensure.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
        if (isCancelShow) {
            cancel.setVisibility(View.VISIBLE);
        } else {
            cancel.setVisibility(View.GONE);
            // Without cancel, the divider line is hidden too, leaving the ensure button alone.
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
            // The cancel and ensure ids match the ones wired in createContentView; any other view
            // id is ignored.
            switch (view.getId()) {

                case R.id.dialog_btn_prompt_cancel:

                    ConfirmRepairDialog.this.dismiss();
                    break;

                case R.id.dialog_btn_prompt_ensure:
                    confirmYes();
                    break;

                default:
                    break;
            }
        }
    };


    public interface CallBack {
        void onCallBack(String num, String phone);
    }

    /**
     * 返回成功
     */
    public void confirmYes() {
        this.dismiss();
    }

}
