/*
 * Help screen that sets its title, closes when the back icon is tapped, and fills the message view
 * with the first help string, prefixed with "1、" and followed by two line breaks.
 */
package com.tg.transparent.repairing.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;

public class HelpActivity extends BaseActivity {
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_activity);
        initViews();
    }

    private void initViews() {
        ImageView leftImageView = (ImageView) findViewById(R.id.iv_inner_title_left);
        TextView textView = (TextView) findViewById(R.id.tv_inner_title_center);
        textView.setText(R.string.help);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing is the only action taken, and no result is set for the caller.
                HelpActivity.this.finish();
            }
        });

        TextView textView1 = (TextView) findViewById(R.id.tv_message);
        textView1.setText( "1、" + getString(R.string.help1) + "\n\n");

    }
}
