/*
 * Shows the about screen, with a title-bar back arrow that closes it and a telephone view that
 * opens the phone dialer.
 */
package com.tg.transparent.repairing.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @SuppressLint("")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_activity);
        initTitleBar();
        bindTelephoneClick();
    }

    private void bindTelephoneClick() {
        // The activity itself handles this click, routing it through onClick by view id.
        findViewById(R.id.telephone).setOnClickListener(this);
    }

    private void initTitleBar() {
        ImageView title_back = (ImageView) findViewById(R.id.iv_inner_title_left);
        TextView titleText = (TextView) findViewById(R.id.tv_inner_title_center);
        titleText.setText(R.string._aboutus);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.telephone: {
                // ACTION_DIAL only opens the dialer for the user to confirm; the number is string
                // resource telephone2, parsed as the URI as it stands.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("" + getString(R.string.telephone2)));
                startActivity(intent);
                break;
            }
            // Other views registered with this listener are ignored.
            default:
                break;
        }
    }

}
