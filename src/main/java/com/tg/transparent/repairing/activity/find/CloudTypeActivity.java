/*
 * Presents two playback-type options, image and video, as a small picker that returns a result.
 * Tapping an option shows its check mark, hides the other one and records 0 for image or 1 for
 * video. The confirm button returns the choice under RESULT_CODE_EXTRA with RESULT_OK. The back
 * button closes the screen without setting a result.
 */
package com.tg.transparent.repairing.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;

/**
 * 选择回看类型
 * 
 */
public class CloudTypeActivity extends BaseActivity implements View.OnClickListener {

	public static final int REQUEST_CODE_SELECT_CLOUD_TYPE = 2001;
	public static final String RESULT_CODE_EXTRA = "cloud_type";
	private ImageView backButton;
	private TextView titleView;
	private TextView confirmView;
	private ImageView imageCheck;
	private ImageView videoCheck;
	/**
	 * The value -1 until an option is tapped. It is then 0 for image or 1 for video, which
	 * AddVisitPlanActivity reads back.
	 */
	private int selectedType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_type);
		initViews();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_inner_title_left);
		backButton.setImageResource(R.drawable.back_delete);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_inner_title_center);
		titleView.setText(R.string.choose_cloud_type);
		confirmView = (TextView) findViewById(R.id.tv_inner_title_right);
		confirmView.setVisibility(View.VISIBLE);
		confirmView.setText(R.string.sure);
		confirmView.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_cloud_type_image)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_cloud_type_video)).setOnClickListener(this);
		imageCheck = (ImageView) findViewById(R.id.iv_cloud_type_image);
		videoCheck = (ImageView) findViewById(R.id.iv_cloud_type_video);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_inner_title_left:
				CloudTypeActivity.this.finish();
				break;
			case R.id.ll_cloud_type_image:
				imageCheck.setVisibility(View.VISIBLE);
				videoCheck.setVisibility(View.GONE);
				selectedType = 0;
				break;
			case R.id.ll_cloud_type_video:
				imageCheck.setVisibility(View.GONE);
				videoCheck.setVisibility(View.VISIBLE);
				selectedType = 1;
				break;
			case R.id.tv_inner_title_right:
				// Confirm does nothing until an option has been chosen, so a caller never receives
				// -1. When the screen closes through back instead, the result is not RESULT_OK and
				// the caller ignores it.
				if (selectedType != -1) {
					Intent intent = new Intent();
					intent.putExtra(RESULT_CODE_EXTRA, selectedType);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			default:
				break;
		}
	}
}
