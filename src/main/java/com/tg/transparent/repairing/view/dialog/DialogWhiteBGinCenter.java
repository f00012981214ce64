/*
 * Collects a title, content and up to two button labels with listeners through setters that only
 * store values, then builds a fresh centered dialog from them in showDialog. Nothing is inflated
 * until showDialog, so setter calls made after it do not change the dialog on screen. The dialog
 * lives in a static field shared by all instances: each showDialog replaces it, and dismiss on any
 * instance closes the one shown last. dismiss therefore needs a prior showDialog.
 */
package com.tg.transparent.repairing.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tg.transparent.repairing.R;

public class DialogWhiteBGinCenter {
    private String title, content, button1Text, button2Text;

    private Context context;

    private View.OnClickListener button1Listener, button2Listener;

    public static Dialog dialog;

    public DialogWhiteBGinCenter(Context context) {
        super();
        this.context = context;
    }


    public void setTitle(int info) {
        setTitle(context.getResources().getString(info));
    }

    public void setTitle(String info) {
        title = info;
    }


    public void setContentText(int info) {
        this.setContentText(context.getResources().getString(info));
    }

    public void setContentText(String info) {
        content = info;
    }


    public void setButtom1Text(int info, android.view.View.OnClickListener listener) {
        setButtom1Text(context.getResources().getString(info), listener);
    }

    public void setButtom1Text(String info, android.view.View.OnClickListener listener) {
        button1Text = info;
        button1Listener = listener;
    }

    public void setButtom2Text(int info, android.view.View.OnClickListener listener) {
        this.setButtom2Text(context.getResources().getString(info), listener);
    }

    public void setButtom2Text(String info, android.view.View.OnClickListener listener) {
        button2Text = info;
        button2Listener = listener;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void showDialog() {
        View root;

        LayoutInflater inflater = LayoutInflater.from(context);
        root = inflater.inflate(R.layout.dialog_white_bg_in_center, null);

        TextView titleText = (TextView) root.findViewById(R.id.tv_dialog_title);
        TextView contentText = (TextView) root.findViewById(R.id.tv_dialog_content);
        TextView buttom1 = (TextView) root.findViewById(R.id.tv_dialog_buttom1);
        TextView buttom2 = (TextView) root.findViewById(R.id.tv_dialog_buttom2);
        View lineView = root.findViewById(R.id.line_dialog_control);


        titleText.setText(title);
        contentText.setText(content);
        // A null or empty label hides that button, and the listener is attached only when the
        // label is set.
        if (TextUtils.isEmpty(button1Text)) {
            lineView.setVisibility(View.GONE);
            buttom1.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
            buttom1.setVisibility(View.VISIBLE);
            buttom1.setOnClickListener(button1Listener);
            buttom1.setText(button1Text);
        }

        // This block runs second, so the divider follows button2 alone: with only button1 set it
        // is hidden, and with only button2 set it is shown.
        if (TextUtils.isEmpty(button2Text)) {
            lineView.setVisibility(View.GONE);
            buttom2.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
            buttom2.setVisibility(View.VISIBLE);
            buttom2.setText(button2Text);
            buttom2.setOnClickListener(button2Listener);
        }


        // A new Dialog is created on every call and overwrites the static reference, so an earlier
        // one can no longer be closed through dismiss.
        dialog = new Dialog(context, R.style.myDialog2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.show();

    }


}
