/*
 * Collects a plate number and a phone number in a non-cancelable dialog and hands them to a
 * caller-supplied callback once both pass validation. The constructors choose the theme and cancel
 * visibility, and createView keeps references to the two input fields. On ensure, the shared click
 * listener checks the fields in a fixed order, then fires the callback and closes the dialog.
 */
package com.tg.transparent.repairing.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.utils.ToolUtils;

public class RepairDialog extends Dialog {
    /**
     * Receives the plate and phone text exactly as typed, after every check has passed.
     */
    public static interface CallBack {
        void onCallBack(String plateNum, String phoneNum);
    }

    private Context context;
    private LayoutInflater inflater;
    private final int layoutId = R.layout.dialog_repair;

    private EditText plateNumEdit;
    private EditText phoneEdit;
    private CallBack callBack;

    /**
     * The callback is assigned after the delegated constructor has built the view; this works
     * because the listener reads callBack only when ensure is pressed.
     */
    public RepairDialog(Context context, CallBack callBack) {
        this(context, R.style.myDialog, true);
        this.callBack = callBack;
    }

    /**
     * This form leaves callBack null, so a valid ensure press only closes the dialog.
     */
    public RepairDialog(Context context, boolean showCancel) {
        this(context, R.style.myDialog2, showCancel);
    }

    public RepairDialog(Context context, int themeResId, boolean showCancel) {
        super(context, themeResId);
        inflater = LayoutInflater.from(context);
        setCancelable(false);
        setContentView(createView(showCancel));
        // Assigned after the view is built; the listener reads context for tips only when a button
        // is pressed.
        this.context = context;
    }

    private View createView(boolean showCancel) {
        View view = inflater.inflate(layoutId, null);

        // 车牌
        plateNumEdit = (EditText) view.findViewById(R.id.et_plate_num);

        // 电话
        phoneEdit = (EditText) view.findViewById(R.id.et_phone_num);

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
                    // Checks stop at the first failure and show one tip, in this order: empty
                    // plate, empty phone, plate format, phone format. For example, a filled but
                    // malformed plate with an empty phone reports the empty phone, because both
                    // emptiness checks come before any format check.
                    if (TextUtils.isEmpty(plateNumEdit.getText())) {
                        ToolUtils.showTip(context, R.string.plate_num_null);
                    } else if (TextUtils.isEmpty(phoneEdit.getText())) {
                        ToolUtils.showTip(context, R.string.phone_num_null);
                    } else if (!ToolUtils.isCarNum(plateNumEdit.getText().toString())) {
                        ToolUtils.showTip(context, R.string.error_car_num);
                    } else if (!ToolUtils.isPhone(phoneEdit.getText().toString())) {
                        // The phone format error uses the longer tip variant.
                        ToolUtils.showTipLong(context, R.string.error_telephone);
                    } else {
                        if (callBack != null) {
                            callBack.onCallBack(plateNumEdit.getText().toString(),
                                    phoneEdit.getText().toString());
                        }
                        // The dialog closes only on success; a failed check leaves it open so the
                        // input can be corrected.
                        confirmYes();
                    }
                    break;
                case R.id.dialog_btn_prompt_cancel:// 取消
                    dismiss();
                    break;
            }
        }
    };

    public void confirmYes() {
        dismiss();
    }

}
