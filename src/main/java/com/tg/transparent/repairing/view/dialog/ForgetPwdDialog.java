/*
 * Collects a plate number and a phone number in a non-cancelable dialog and hands them to a
 * callback only after they pass validation. createContentView caches both EditTexts and wires
 * cancel and ensure to one listener. Cancel dismisses. Ensure runs the checks in order, reports
 * the first failure with a tip and keeps the dialog open. Only the constructor that takes a
 * callback stores one, and it does so after the delegated constructor has built the view.
 */
package com.tg.transparent.repairing.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.utils.ToolUtils;

/**
 * <p>
 * 提示Dialog，提供按钮控制
 *
 */

public class ForgetPwdDialog extends Dialog {

    private EditText plateNumEdit, phoneEdit;


    private final int layoutId = R.layout.dialog_forget_pwd;
    private LayoutInflater inflater;
    private Context context;

    /**
     * 传入activity
     *
     * @param context
     * @param theme
     */
    public ForgetPwdDialog(Context context, int theme, boolean isCancelShow) {
        super(context, theme);
        this.inflater = LayoutInflater.from(context);
        this.setCancelable(false);
        // Field initializers, clickListener included, have run by this point, so createContentView
        // can attach it.
        this.setContentView(this.createContentView(isCancelShow));
        // context is set after the view is built, but it is read only on clicks, which come later.
        this.context = context;
    }

    public ForgetPwdDialog(Context context, RepairDialog.CallBack callBack) {
        this(context, R.style.myDialog, true);
        // Assigned after this(...) returns; the other constructors leave callBack null, which the
        // ensure branch checks.
        this.callBack = callBack;
    }

    public ForgetPwdDialog(Context context, boolean isCancelShow) {
        this(context, R.style.myDialog2, isCancelShow);
    }

    /**
     * 创建并配置对话内容
     */
    private View createContentView(boolean isCancelShow) {

        // clickListener is wired to the layout's cancel and ensure buttons here.
        View contentView = this.inflater.inflate(this.layoutId, null);
        plateNumEdit = (EditText) contentView.findViewById(R.id.et_code_num);
        phoneEdit = (EditText) contentView.findViewById(R.id.et_phone_num);
        contentView.findViewById(R.id.dialog_btn_prompt_cancel).setOnClickListener(clickListener);
        contentView.findViewById(R.id.dialog_btn_prompt_ensure).setOnClickListener(clickListener);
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
                    ForgetPwdDialog.this.dismiss();
                    break;

                case R.id.dialog_btn_prompt_ensure:
                    // The checks run in this order: empty plate, empty phone, plate format via
                    // ToolUtils.isCarNum, then phone format via ToolUtils.isPhone. For example, a
                    // valid plate with an empty phone shows phone_num_null and stops there.
                    if (TextUtils.isEmpty(plateNumEdit.getText())) {
                        ToolUtils.showTip(context, R.string.plate_num_null);
                    } else {
                        if (TextUtils.isEmpty(phoneEdit.getText())) {
                            ToolUtils.showTip(context, R.string.phone_num_null);
                        } else {

                            if (ToolUtils.isCarNum(plateNumEdit.getText().toString())) {
                                if (ToolUtils.isPhone(phoneEdit.getText().toString())) {
                                    // Reached only when both fields pass. The callback gets the
                                    // raw text, and the dialog then closes through confirmYes
                                    // whether or not a callback was given.
                                    if (callBack != null) {
                                        callBack.onCallBack(plateNumEdit.getText().toString(), phoneEdit.getText().toString());
                                    }
                                    confirmYes();
                                } else {
                                    ToolUtils.showTipLong(context, R.string.error_telephone);
                                }
                            } else {
                                ToolUtils.showTip(context, R.string.error_car_num);
                            }


                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Its type is RepairDialog.CallBack, the same type the callback constructor takes.
     */
    private RepairDialog.CallBack callBack;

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
