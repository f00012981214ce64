/*
 * Builds a non-cancelable prompt dialog from a fixed layout with an ensure button, a cancel button
 * and a divider line. The constructors pick a theme and whether cancel is shown, then inflate the
 * view and install it. One shared click listener sends the ensure press through confirmYes and the
 * cancel press straight to dismiss, so either button ends by closing the dialog.
 */
package com.tg.transparent.repairing.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.tg.transparent.repairing.R;

public class NoEndRepairDialog extends Dialog {

    public static interface CallBack {
        void onCallBack(String fid, String plateNo);
    }

    private Context context;
    private LayoutInflater inflater;
    private final int layoutId = R.layout.dialog_repair_no_end;

    public NoEndRepairDialog(Context context) {
        // Defaults to the myDialog theme with the cancel button shown.
        this(context, R.style.myDialog, true);
    }

    public NoEndRepairDialog(Context context, boolean showCancel) {
        // Uses the myDialog2 theme instead, with cancel shown or hidden as the caller asks.
        this(context, R.style.myDialog2, showCancel);
    }

    public NoEndRepairDialog(Context context, int themeResId, boolean showCancel) {
        super(context, themeResId);
        inflater = LayoutInflater.from(context);
        // Back presses do not close the dialog; only the buttons do.
        setCancelable(false);
        setContentView(createView(showCancel));
        // context is stored after createView runs, which works because building the view needs
        // only the inflater.
        this.context = context;
    }

    private View createView(boolean showCancel) {
        View view = inflater.inflate(layoutId, null);

        Button cancelButton = (Button) view
                .findViewById(R.id.dialog_btn_prompt_cancel);
        Button enSureButton = (Button) view
                .findViewById(R.id.dialog_btn_prompt_ensure);

        View lineView = view.findViewById(R.id.view_line);

        enSureButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        if (showCancel) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            // Hiding cancel also hides the divider line, so the line is not left behind without
            // its button.
            cancelButton.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_btn_prompt_ensure:// 确定
                    confirmYes();
                    break;
                case R.id.dialog_btn_prompt_cancel:// 取消
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Public and non-final, so a subclass can override it to act on the ensure press; here it only
     * closes the dialog.
     */
    public void confirmYes() {
        dismiss();
    }

}
