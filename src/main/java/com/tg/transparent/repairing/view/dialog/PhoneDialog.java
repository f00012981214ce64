/*
 * Shows a name and a phone number in a non-cancelable dialog, and lets the user close it or tap
 * the number to open the dialer. The constructor stores both strings before createView copies them
 * into the two text views. One listener handles both the close icon and the number.
 */
package com.tg.transparent.repairing.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;

public class PhoneDialog extends Dialog {

    private Context context;
    private LayoutInflater inflater;
    private final int layoutId = R.layout.dialog_phone;

    private String name = "";
    private String phone = "";
    private TextView nameView;
    private TextView phoneView;

    /**
     * name and phone must be set before createView runs, because the views are filled from them
     * only once.
     */
    public PhoneDialog(Context context, String name, String phone) {
        super(context, R.style.DialogTheme);
        this.name = name;
        this.phone = phone;
        this.context = context;
        inflater = LayoutInflater.from(context);
        setCancelable(false);
        setContentView(createView());
    }

    private View createView() {
        View view = inflater.inflate(layoutId, null);
        ImageView ivCancel = (ImageView) view
                .findViewById(R.id.iv_cancel);

        ivCancel.setOnClickListener(clickListener);

        nameView = (TextView) view.findViewById(R.id.tv_name);
        nameView.setText(name);

        phoneView = (TextView) view.findViewById(R.id.tv_phone);
        phoneView.setText(phone);

        // The number's text view is itself the tap target for dialing.
        phoneView.setOnClickListener(clickListener);
        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_cancel:// 取消
                    dismiss();
                    break;
                case R.id.tv_phone:
                    // The dialog closes first, then ACTION_DIAL opens the dialer with the number
                    // filled in rather than placing the call; e.g. phone 12345 becomes the URI
                    // tel:12345.
                    dismiss();
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Not wired to any view here; it only closes the dialog.
     */
    public void confirmYes() {
        dismiss();
    }

}
