/*
 * Shows a non-cancelable two-button dialog inflated from dialog_repair_finish; cancel dismisses it
 * directly and confirm dismisses it through confirmYes.
 */
package com.tg.transparent.repairing.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.tg.transparent.repairing.R;

/**
 * 维修完成对话框
 */
public class RepairFinishDialog extends Dialog {
    private final int layoutId = R.layout.dialog_repair_finish;

    private CallBack callBack;
    private LayoutInflater inflater;
    private Context context;
    /**
     * setCancelable(false) means back-press and outside touches leave the dialog open, so its
     * buttons are the user's only way to close it.
     */
    public RepairFinishDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setCancelable(false);
        View contentView = this.createContentView();
        setContentView(contentView);
    }

    /**
     * Uses the app's DialogTheme and sets no callback.
     */
    public RepairFinishDialog(Context context) {
        this(context, R.style.DialogTheme);
    }

    public RepairFinishDialog(Context context, CallBack callBack) {
        this(context, R.style.DialogTheme);
        this.callBack = callBack;
    }

    /**
     * 创建对话框视图
     */
    private View createContentView() {
        View view = inflater.inflate(layoutId, null);
        Button cancelButton = (Button) view.findViewById(R.id.dialog_btn_prompt_cancel);
        Button confirmButton = (Button) view.findViewById(R.id.dialog_btn_prompt_ensure);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        return view;
    }

    public interface CallBack {
        public void onCallBack(String beaconNO, String plateNo, String productSn, String tagMacId);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; any id other than the two buttons does nothing.
            switch (v.getId()) {
                case R.id.dialog_btn_prompt_cancel:
                    dismiss();
                    break;
                case R.id.dialog_btn_prompt_ensure:
                    confirmYes();
                    break;

            }
        }
    };

    /**
     * 点击维修完成
     */
    public void confirmYes() {
        // Public, so a caller can close the dialog the same way the confirm button does.
        this.dismiss();
    }
}
