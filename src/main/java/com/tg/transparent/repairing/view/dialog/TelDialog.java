/*
 * Shows a non-cancelable dialog with a title, a telephone number, a confirm button and an optional
 * cancel button, both of which only dismiss it.
 */
package com.tg.transparent.repairing.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tg.transparent.repairing.R;

public class TelDialog extends Dialog {
    private final int layoutId = R.layout.dialog_tel;
    private LayoutInflater inflater;
    /**
     * Both start empty and are replaced by the constructor before the view is built.
     */
    private String title = "";
    private String telNumber = "";

    public TelDialog(Context context, int theme, String title, String telNumber, boolean cancle) {
        super(context, theme);
        // title and telNumber are stored before createContentView runs, because that method reads
        // these fields rather than taking them as arguments.
        this.title = title;
        this.telNumber = telNumber;
        inflater = LayoutInflater.from(context);
        setCancelable(false);
        View contentView = this.createContentView(cancle);
        setContentView(contentView);
    }

    /**
     * Uses the myDialog2 style and shows the cancel button.
     */
    public TelDialog(Context context, String title, String telNumber) {
        this(context, R.style.myDialog2, title, telNumber, true);
    }

    public TelDialog(Context context, String title, String telNumber, boolean cancel) {
        this(context, R.style.myDialog2, title, telNumber, cancel);
    }
    /**
     * 创建对话框视图
     */
    private View createContentView(boolean cancel) {
        View view = inflater.inflate(layoutId, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_tv_prompt_title);
        tvTitle.setText(title);
        TextView tvTelNumber = (TextView) view.findViewById(R.id.tv_tel_number);
        // The number view is made visible explicitly, so its visibility in the layout does not
        // matter.
        tvTelNumber.setVisibility(View.VISIBLE);
        tvTelNumber.setText(telNumber);
        Button cancelButton = (Button) view.findViewById(R.id.dialog_btn_prompt_cancel);
        Button confirmButton = (Button) view.findViewById(R.id.dialog_btn_prompt_ensure);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // A false cancel flag hides only the cancel button, leaving confirm as the sole way to
        // close the dialog.
        if (cancel) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_btn_prompt_cancel:
                    dismiss();
                    break;
                case R.id.dialog_btn_prompt_ensure:
                  configmYes();
                    break;

            }
        }
    };

    /**
     * 点击确认
     */
    public void configmYes() {
        // Confirm does the same as cancel: it dismisses the dialog.
        this.dismiss();
    }

    /**
     * Lets outside code close the dialog, with the same result as the cancel button.
     */
    public void onCancel() {
        this.dismiss();
    }
}
