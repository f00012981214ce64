/*
 * Shows the get-car screen: it sets the title bar, gives the launching intent's extras unchanged
 * to a new GetCarFragment as its arguments, and listens to that fragment. When a get-car succeeds,
 * the activity closes with RESULT_OK.
 */
package com.tg.transparent.repairing.activity.getCar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.tg.transparent.repairing.R;

/**
 * 揽车: hosts GetCarFragment (a support Fragment, so this is a FragmentActivity like MainActivity).
 * The order board's reservation extras are handed to the fragment as its arguments.
 */
public class GetCarActivity extends FragmentActivity implements GetCarFragment.OnGetCarListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_car);
        ((TextView) findViewById(R.id.tv_inner_title_center)).setText(R.string.title_get_car);
        findViewById(R.id.iv_inner_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        GetCarFragment fragment = new GetCarFragment();
        // When the intent carries no extras, getExtras returns null and the fragment gets no
        // arguments.
        fragment.setArguments(getIntent().getExtras());
        fragment.setOnGetCarListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }

    @Override
    public void onGetCarSuccess() {
        // The result is set before finish, so the caller receives RESULT_OK in onActivityResult.
        setResult(RESULT_OK);
        finish();
    }
}
