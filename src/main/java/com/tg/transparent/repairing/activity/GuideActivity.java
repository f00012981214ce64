package com.tg.transparent.repairing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tg.transparent.repairing.R;

/**
 * Splash screen that opens LoginActivity one second after it comes to the front, then closes.
 */
public class GuideActivity extends BaseActivity {


	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Intent mainIntent = new Intent(GuideActivity.this,
						LoginActivity.class);
				startActivity(mainIntent);
				finish();
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Queued again by onResume, so leaving within the second opens no login.
		handler.removeMessages(1);
	}

}
