/*
 * Shows one visit plan passed in the starting intent as a serialized VisitPlan: its name, image,
 * shop count, visit times and on/off status. Two tabs each host a PicListFragment, in mode 0 and
 * mode 1. The fragments are created on first use and kept by tag, so switching tabs only hides and
 * shows them. The status switch runs SwitchStatusTask, which sends the new state over HTTP. On
 * success it broadcasts the plan id so ShopVisitActivity flips the same plan in its list.
 */
package com.tg.transparent.repairing.activity.find;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.entity.PlanTime;
import com.tg.transparent.repairing.entity.VisitPlan;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;

import java.util.List;

import org.json.JSONObject;

public class ShopVisitDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView defaultTab;
	private TextView timeTab;
	private TextView nameView;
	private ImageView shopImage;
	private ImageView playIcon;
	private TextView shopCountView;
	private TextView timeView;
	private TextView statusView;
	private CheckBox statusSwitch;

	public static final String EXTRA_VISIT_PLAN = "EXTRA_VISIT_PLAN";

	/**
	 * Read once in onCreate; the views, both fragments and the switch task all work on this
	 * object, and the task updates its status on success.
	 */
	public VisitPlan visitPlan;

	/**
	 * Tagged "0" and "1" in the fragment manager; each stays null until its tab is first shown.
	 */
	PicListFragment defaultFragment;
	PicListFragment timeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_visit_detail);
		visitPlan = (VisitPlan) getIntent().getSerializableExtra(EXTRA_VISIT_PLAN);
		initViews();
		bindData();
		// After recreation the manager already holds the old fragments, so they are found by tag;
		// without this, switchTab would add a second copy.
		if (savedInstanceState != null) {
			defaultFragment = (PicListFragment) getFragmentManager().findFragmentByTag("0");
			timeFragment = (PicListFragment) getFragmentManager().findFragmentByTag("1");
		}
		// The time tab (1) is selected when the screen opens.
		switchTab(1);
	}

	/**
	 * which is 0 for the default tab and anything else for the time tab. Styles both buttons,
	 * hides the other fragment if it exists and shows or adds the chosen one, all in one
	 * transaction.
	 */
	private void switchTab(int which) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (which == 0) {
			defaultTab.setBackground(getResources().getDrawable(R.drawable.left_press));
			timeTab.setBackground(getResources().getDrawable(R.drawable.right_normal));
			defaultTab.setTextColor(getResources().getColor(R.color.white));
			timeTab.setTextColor(getResources().getColor(R.color.gray_3));
			if(timeFragment != null){
				ft.hide(timeFragment);
			}
			if (defaultFragment == null) {
				defaultFragment = new PicListFragment(0, visitPlan);
				ft.add(R.id.f_content, defaultFragment, "0");
			} else {
				ft.show(defaultFragment);
			}
		} else {
			defaultTab.setBackground(getResources().getDrawable(R.drawable.left_normal));
			timeTab.setBackground(getResources().getDrawable(R.drawable.right_press));
			defaultTab.setTextColor(getResources().getColor(R.color.gray_3));
			timeTab.setTextColor(getResources().getColor(R.color.white));
			if(defaultFragment != null){
				ft.hide(defaultFragment);
			}
			if (timeFragment == null) {
				timeFragment = new PicListFragment(1, visitPlan);
				ft.add(R.id.f_content, timeFragment, "1");
			} else {
				ft.show(timeFragment);
			}
		}

		// commitAllowingStateLoss lets the transaction commit even after the activity's state has
		// been saved.
		ft.commitAllowingStateLoss();
	}

	private void bindData() {
		nameView.setText(visitPlan.name);
		imageLoader.displayImage(visitPlan.imageUrl, shopImage, options);
		// viewType 1 shows the play overlay on the image; any other value hides it.
		if (visitPlan.viewType == 1) {
			playIcon.setVisibility(View.VISIBLE);
		} else {
			playIcon.setVisibility(View.GONE);
		}

		// The shop count is the number of entries in orgnList, e.g. 3 entries fill the shop_count
		// format with 3.
		shopCountView.setText(String.format(getString(R.string.shop_count),visitPlan.orgnList.size()));

		if (visitPlan.status == 1) {
			statusView.setText(getString(R.string.status_open));
			statusView.setTextColor(getResources().getColor(R.color.text_green_1));
		} else {
			statusView.setText(getString(R.string.status_close));
			statusView.setTextColor(getResources().getColor(R.color.text_yellow));
		}

		// The listener is removed while the initial state is set, so binding the data does not
		// send a switch request.
		statusSwitch.setOnCheckedChangeListener(null);
		statusSwitch.setChecked(visitPlan.status == 1);
		statusSwitch.setOnCheckedChangeListener(new MyOnCheckedChangeListener());

		List<PlanTime> times = visitPlan.times;
		// Non-empty times are joined with single spaces, e.g. "09:30", "", "14:00" gives "09:30
		// 14:00". If every time is empty the prompt text is shown, and an empty list leaves the
		// view as laid out.
		if (!times.isEmpty()) {
			String timeStr = "";
			for (PlanTime time : times) {
				if (!TextUtils.isEmpty(time.time)) {
					timeStr = TextUtils.isEmpty(timeStr) ? time.time : timeStr
							+ " " + time.time;
				}
			}
			timeView.setText(TextUtils.isEmpty(timeStr) ? getString(R.string.select_visit_time) : timeStr);
		}
	}

	private void initViews() {
		ImageView leftIcon = (ImageView) findViewById(R.id.iv_inner_title_left);
		TextView titleView = (TextView) findViewById(R.id.tv_inner_title_center);
		leftIcon.setOnClickListener(this);

		titleView.setText(R.string.plan_detail);

		defaultTab = (TextView) findViewById(R.id.btn_default);
		timeTab = (TextView) findViewById(R.id.btn_time);

		defaultTab.setOnClickListener(this);
		timeTab.setOnClickListener(this);

		nameView = (TextView) findViewById(R.id.txt_name);
		shopImage = (ImageView) findViewById(R.id.img_shop);
		playIcon = (ImageView) findViewById(R.id.iv_play_icon);
		shopCountView = (TextView) findViewById(R.id.txt_shop_count);
		timeView = (TextView) findViewById(R.id.txt_time);
		statusView = (TextView) findViewById(R.id.txt_status);
		statusSwitch = (CheckBox) findViewById(R.id.switch_status);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_default:
			switchTab(0);
			break;

		case R.id.btn_time:
			switchTab(1);
			break;

		case R.id.iv_inner_title_left:
			finish();
			break;
		case R.id.iv_set_title_right:
			Intent intent = new Intent();
			intent.setClass(this, AddVisitPlanActivity.class);
			startActivity(intent);
			break;
		}
	}

	public class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			// b is the switch's new checked state and is sent as it is.
			new SwitchStatusTask(b).execute();
		}
	}

	/**
	 * Shows no loading dialog. On result 0 it updates the status label and visitPlan.status; on
	 * any other code or on any exception it resets the switch.
	 */
	private class SwitchStatusTask extends AsyncTask<Integer, Integer, String> {
		private boolean enabled;

		SwitchStatusTask(boolean enabled) {
			this.enabled = enabled;
		}

		@Override
		protected String doInBackground(Integer[] params) {
			return requestSwitch(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String requestSwitch(Integer[] params) {
			int userId = TgApplication.getCurrentUser().getId();
			return HttpUtil.switchPlan(userId, visitPlan.id, enabled ? 1 : 0);

		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			applySwitchResult(result);
		}

		private void applySwitchResult(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.optInt("result");
				String message = jsonObject.optString("message");
				if (code == 0) {
					if (enabled) {
						statusView.setText(getString(R.string.status_open));
						statusView.setTextColor(getResources().getColor(
								R.color.text_green_1));
						visitPlan.status = 1;
						ToolUtils
								.showTip(ShopVisitDetailActivity.this, R.string.open_success);
					} else {
						statusView.setText(getString(R.string.status_close));
						statusView.setTextColor(getResources().getColor(
								R.color.text_yellow));
						visitPlan.status = 0;
						ToolUtils
								.showTip(ShopVisitDetailActivity.this, R.string.close_success);
					}
					// let the plan list update this plan's status
					Intent intent = new Intent("com.tg.chainstore.REFRESH_LIST");
					// The action string equals ShopVisitActivity.ACTION_REFRESH_LIST. Only the
					// plan id is sent, because that receiver flips the status instead of reading
					// it.
					intent.putExtra(ShopVisitActivity.EXTRA_PLAN_ID, visitPlan.id);
					sendBroadcast(intent);
				} else {
					ToolUtils.showTip(ShopVisitDetailActivity.this, message, true);
					revertSwitch();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToolUtils.showTip(ShopVisitDetailActivity.this, R.string.network_exception);
				revertSwitch();
			}
		}

		// restore the switch without triggering the listener
		private void revertSwitch() {
			// Without detaching, setChecked would fire MyOnCheckedChangeListener and send the
			// reverted state as a new request.
			statusSwitch.setOnCheckedChangeListener(null);
			statusSwitch.setChecked(!enabled);
			statusSwitch
					.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		}
	}
}
