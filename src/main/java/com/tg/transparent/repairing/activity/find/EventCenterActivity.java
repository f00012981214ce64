/*
 * Event centre screen with two tabs, each an EventListFragment in one container, switched by
 * hiding and showing. switchTab styles the segment buttons and adds each fragment lazily under tag
 * "1" or "0"; after recreation onCreate finds them again by tag. onActivityResult refreshes both
 * lists after an OK result, and REQUEST_REFRESH_LIST also moves to the second tab. Opening the
 * screen records the current time in preferences.
 */
package com.tg.transparent.repairing.activity.find;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.activity.LoginActivity;
import com.tg.transparent.repairing.utils.PreferencesHelper;
import com.tg.transparent.repairing.utils.TgApplication;
import com.zentalix.yuanjian.family.Utils.LogUtil;

/**
 * 事件中心
 */
public class EventCenterActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request codes after which onActivityResult refreshes both lists.
	 */
	public static final int REQUEST_REFRESH_LIST = 1003;
	public static final int REQUEST_DEAL_EVENT = 1004;
	private TextView unDealButton;
	private TextView myEventButton;
	private EventListFragment unDealFragment, myEventFragment;

	/**
	 * 0 shows the first tab and any other value the second; it is saved under "position".
	 */
	private int currentTab = 0;
	private PreferencesHelper preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_event_senter);
		initViews();
		if (savedInstanceState != null) {
			// After recreation the fragments already exist, so they are found by tag and switchTab
			// shows or hides them instead of adding duplicates.
			unDealFragment = (EventListFragment) getFragmentManager().findFragmentByTag("1");
			myEventFragment = (EventListFragment) getFragmentManager().findFragmentByTag("0");
		}
		// Always 0 here; a saved tab is applied later in onRestoreInstanceState.
		switchTab(currentTab);

		preferences = new PreferencesHelper(getActivity());
		// Stores the time the event centre was opened, in milliseconds.
		preferences.put("event_message_id_last_time", System.currentTimeMillis());
	}

	private void initViews() {
		((ImageView) findViewById(R.id.iv_inner_title_left)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_inner_title_center)).setText(R.string.event_center);
		((ImageView) findViewById(R.id.iv_set_title_right)).setOnClickListener(this);

		unDealButton = (TextView) findViewById(R.id.btn_un_deal);
		unDealButton.setOnClickListener(this);
		myEventButton = (TextView) findViewById(R.id.btn_my_event);
		myEventButton.setOnClickListener(this);
		// Role type 3 has no second tab, so its button is hidden.
		if (TgApplication.getCurrentUser().getRoleType() == 3) {//若选中规范普通人员隐去"我创建的事件"
			myEventButton.setVisibility(View.GONE);
		} else {
			myEventButton.setVisibility(View.VISIBLE);
		}

	}

	private void switchTab(int position) {
		currentTab = position;
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (position == 0) {
			unDealButton.setBackgroundResource(R.drawable.segment_left_press);
			unDealButton.setTextColor(getResources().getColor(R.color.white));
			myEventButton.setBackgroundResource(R.drawable.segment_right_normal);
			myEventButton.setTextColor(getResources().getColor(R.color.main_blue));
			if (TgApplication.getCurrentUser().getRoleType() == 3) {
				// With the right segment hidden, role type 3 gets a plain rounded background
				// instead of the left-segment shape.
				unDealButton.setBackgroundResource(R.drawable.btn_shap_blue_corner);
			}
			if (myEventFragment != null) {
				transaction.hide(myEventFragment);
			}
			if (unDealFragment == null) {
				unDealFragment = new EventListFragment(1);
				transaction.add(R.id.f_content, unDealFragment, "1");
			} else {
				transaction.show(unDealFragment);
			}

		} else {
			myEventButton.setBackgroundResource(R.drawable.segment_right_press);
			unDealButton.setTextColor(getResources().getColor(R.color.main_blue));
			unDealButton.setBackgroundResource(R.drawable.segment_left_normal);
			myEventButton.setTextColor(getResources().getColor(R.color.white));
			if (unDealFragment != null) {
				transaction.hide(unDealFragment);
			}
			if (myEventFragment == null) {
				myEventFragment = new EventListFragment(0);
				transaction.add(R.id.f_content, myEventFragment, "0");
			} else {
				transaction.show(myEventFragment);
			}
		}
		// Allowing state loss lets this commit run even after state has been saved, as can happen
		// from onActivityResult.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_inner_title_left:
			finish();
			break;
		case R.id.btn_un_deal:
			switchTab(0);
			break;
		case R.id.btn_my_event:
			switchTab(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("----------------------onActivityResult ");
		// A cancelled result skips any refresh.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		if ((requestCode == REQUEST_REFRESH_LIST || requestCode == REQUEST_DEAL_EVENT) && resultCode == RESULT_OK) {
			// 刷新列表
			if (unDealFragment != null) {
				unDealFragment.refreshListShowDialog();
			}
			if (myEventFragment != null) {
				myEventFragment.refreshListShowDialog();
			}
			if (requestCode == REQUEST_REFRESH_LIST) {
				// After a refresh with this request code, the second tab is shown.
				switchTab(1);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", currentTab);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so the views are set up again and the saved tab replaces the
		// default first tab.
		currentTab = savedInstanceState.getInt("position");
		initViews();
		switchTab(currentTab);

		// Sets LoginActivity's static login flag whenever saved state is restored.
		LoginActivity.isLoginSuccess = true;
		super.onRestoreInstanceState(savedInstanceState);
	}

}
