/*
 * Shows a non-cancelable dialog inflated from a fixed layout in which only the cancel view is
 * wired, and tapping it dismisses. The click listener also handles the ensure id through
 * confirmYes, which dismisses too. The callback constructor stores a four-field CallBack after the
 * view is built; the other constructors leave it null.
 */
package com.tg.transparent.repairing.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tg.transparent.repairing.R;

/**
 * <p>
 * 提示Dialog，提供按钮控制
 */

public class MoreDataDialog extends Dialog {


    private final int layoutId = R.layout.dialog_more_data;
    private LayoutInflater inflater;
    private Context context;

    /**
     * 传入activity
     *
     * @param context
     * @param theme
     */
    public MoreDataDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.setCancelable(false);
        // Field initializers, clickListener included, run before this constructor body, so the
        // listener is ready when createContentView attaches it.
        this.setContentView(this.createContentView());
    }

    public MoreDataDialog(Context context) {
        this(context, R.style.DialogTheme);
    }

    public MoreDataDialog(Context context, CallBack callBack) {
        this(context, R.style.DialogTheme);
        // Set after this(...) returns, so it is still null while the view is being created.
        this.callBack = callBack;
    }

    /**
     * 创建并配置对话内容
     */
    private View createContentView() {

        View contentView = this.inflater.inflate(this.layoutId, null);

        TextView btnCancel = (TextView) contentView.findViewById(R.id.dialog_btn_prompt_cancel);


        btnCancel.setOnClickListener(clickListener);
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
                    MoreDataDialog.this.dismiss();
                    break;

                case R.id.dialog_btn_prompt_ensure:
                    confirmYes();
                    break;

                default:
                    break;
            }
        }
    };


    private CallBack callBack;

    public interface CallBack {
        void onCallBack(String name, String carNum, String phone, String color);
    }

    /**
     * 返回成功
     */
    public void confirmYes() {
        this.dismiss();
    }

}
