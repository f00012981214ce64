/*
 * Lists the current user's visit plans in a pull-to-refresh swipe list, where the user can open,
 * delete, add or toggle each plan. Every load goes through requestVisitList, which starts a
 * LoadListTask. That task fetches the list over HTTP in the background, parses the JSON into
 * VisitPlan objects on the main thread and merges them into visitPlans. visitPlans is shared by
 * the adapter, the delete and switch tasks and the broadcast receiver. Swiping a row reveals a
 * delete item handled by DeleteTask, and toggling a row's switch reaches onSwitch and SwitchTask.
 * A RefreshReceiver flips a plan's status when another screen broadcasts that plan's id.
 */
package com.tg.transparent.repairing.activity.find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.adapter.ShopListAdapter;
import com.tg.transparent.repairing.entity.OrganizeInfo2;
import com.tg.transparent.repairing.entity.PlanTime;
import com.tg.transparent.repairing.entity.VisitPlan;
import com.tg.transparent.repairing.json.devicelist.DeviceInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.RefreshTime;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.pulltorefresh.interfaces.IXListViewListener;
import com.tg.transparent.repairing.view.swipemenu.MenuUtils;
import com.tg.transparent.repairing.view.swipemenu.PullToRefreshSwipeMenuListView;
import com.tg.transparent.repairing.view.swipemenu.bean.SwipeMenu;
import com.tg.transparent.repairing.view.swipemenu.bean.SwipeMenuItem;
import com.tg.transparent.repairing.view.swipemenu.interfaces.OnMenuItemClickListener;
import com.tg.transparent.repairing.view.swipemenu.interfaces.SwipeMenuCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopVisitActivity extends BaseActivity implements View.OnClickListener,
		ShopListAdapter.SwitchPlanListener, IXListViewListener {

	/**
	 * Action the detail screen broadcasts after it changes a plan's status; RefreshReceiver
	 * listens for it and reads the plan id from EXTRA_PLAN_ID.
	 */
	public static final String ACTION_REFRESH_LIST = "com.tg.chainstore.REFRESH_LIST";
	public static final String EXTRA_PLAN_ID = "EXTRA_PLAN_ID";
	/**
	 * Expected page size: a parsed response with exactly this many plans sets hasMoreData, and
	 * fewer clears it.
	 */
	public static final int PAGE_COUNT = 10;

	public static final int REQUEST_CODE_ADD_PLAN = 1000;
	private PullToRefreshSwipeMenuListView listView;

	/**
	 * Backing data for the adapter; item clicks, deletes and switches index into it by list
	 * position, so its order must match the rows shown.
	 */
	private List<VisitPlan> visitPlans = new ArrayList<VisitPlan>();
	private ShopListAdapter adapter;
	private View emptyView;
	private Handler handler;
	private LoadingDialog loadingDialog;
	/**
	 * Page being loaded; 0 means a fresh load, which replaces visitPlans instead of appending to
	 * it.
	 */
	private int pageIndex = 0;
	/**
	 * Starts false; it is set from the size of each parsed page and forced true on
	 * pull-to-refresh.
	 */
	private boolean hasMoreData;
	private RefreshReceiver refreshReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_visit);
		handler = new Handler();
		initViews();
		reloadList();
		
		// Registered here and unregistered in onDestroy; the two calls must stay paired or the
		// receiver outlives the activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_LIST);
		refreshReceiver = new RefreshReceiver();
		registerReceiver(refreshReceiver, filter);
	}

	/**
	 * Shows the loading dialog, then on a later main-loop turn resets to page 0, stores the
	 * refresh time and requests the list. hasMoreData is left as it is, but page 0 always passes
	 * the guard in requestVisitList.
	 */
	private void reloadList(){
		showDialog(null);
		listView.postDelayed(new Runnable() {

			@Override
			public void run() {
				pageIndex = 0;
				RefreshTime.setRefreshTime(getApplicationContext());
				requestVisitList();
			}
		}, 0);
	}

	private void initViews() {
		ImageView leftIcon = (ImageView) findViewById(R.id.iv_inner_title_left);
		TextView titleView = (TextView) findViewById(R.id.tv_inner_title_center);
		TextView rightView = (TextView) findViewById(R.id.tv_inner_title_right);
		rightView.setText("添加");

		leftIcon.setOnClickListener(this);
		rightView.setOnClickListener(this);

		rightView.setVisibility(View.VISIBLE);

		titleView.setText(R.string.shop_visit);
		// The activity is passed twice: as the context and as the SwitchPlanListener that receives
		// onSwitch.
		adapter = new ShopListAdapter(this, this);

		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.mListView);

		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		listView.setMenuCreator(creator);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ShopVisitActivity.this, ShopVisitDetailActivity.class);
				// The clicked list position is one higher than the visitPlans index, so position 1
				// opens visitPlans[0].
				intent.putExtra(ShopVisitDetailActivity.EXTRA_VISIT_PLAN, visitPlans.get(position - 1));
				startActivity(intent);
			}
		});
		listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					showDialog(null);
					new DeleteTask().execute(position);
					break;
				}
			}
		});

		emptyView = findViewById(R.id.view_empty);
		TextView tipView = (TextView) findViewById(R.id.tv_tip);
		tipView.setText(R.string.no_data_tip_1);
		// Tapping the empty-state tip retries with the current pageIndex and hasMoreData.
		tipView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialog(null);
				requestVisitList();
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_inner_title_left:
			finish();
			break;

		case R.id.tv_inner_title_right:
			Intent intent = new Intent();
			intent.setClass(this, AddVisitPlanActivity.class);
			startActivityForResult(intent, REQUEST_CODE_ADD_PLAN);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ADD_PLAN && resultCode == RESULT_OK) {
			reloadList();
		}
	}

	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageIndex = 0;
				hasMoreData = true;
				RefreshTime.setRefreshTime(getApplicationContext());
				requestVisitList();
			}
		}, 0);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (visitPlans.isEmpty()) {
					pageIndex = 0;
				}else{
					pageIndex++;
				}
				requestVisitList();
			}
		}, 0);
	}

	/**
	 * Single entry point for loading. For a later page with hasMoreData false, it shows the
	 * no-more-data tip and closes the indicators and dialog without a network call. Page 0 always
	 * loads.
	 */
	private void requestVisitList() {
		if (!hasMoreData && pageIndex != 0) {
			ToolUtils.showTip(this, R.string.no_more_data);
			finishLoading();
			return;
		}
		LoadListTask task = new LoadListTask();
		task.execute();
	}

	/**
	 * Called after every load or delete outcome, success or failure, so the header time, both list
	 * indicators and the dialog are always closed.
	 */
	private void finishLoading() {
		listView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		listView.stopRefresh();
		listView.stopLoadMore();
		dismissDialog();
	}

	/**
	 * The fetch runs in doInBackground off the main thread; parsing and every change to the UI or
	 * visitPlans happen in onPostExecute on the main thread.
	 */
	private class LoadListTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestVisitList(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String requestVisitList(String... params) {
			int userId = TgApplication.getCurrentUser().getId();
			return HttpUtil.getVisitList(userId);
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			parseVisitList(result);
			finishLoading();
		}

		/**
		 * Expects an object with result (0 for success), message and recordList. Each record's
		 * orgnList, deviceList and times are read with getString and reparsed, so a missing key
		 * throws JSONException. Plans are built in newList first, so a parse failure leaves
		 * visitPlans and the adapter untouched and only shows the network-exception tip.
		 */
		private void parseVisitList(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.optInt("result");
				String message = jsonObject.optString("message");
				if (code == 0) {
					List<VisitPlan> newList = new ArrayList<VisitPlan>();
					JSONArray jsonArray = jsonObject.getJSONArray("recordList");
					VisitPlan vp = null;
					for (int i = 0; i < jsonArray.length(); i++) {
						vp = new VisitPlan();
						JSONObject obj = jsonArray.getJSONObject(i);
						vp.id = obj.optInt("id");
						vp.name = obj.optString("name");
						vp.status = obj.optInt("status");
						vp.imageUrl = obj.optString("imageUrl");
						vp.viewType = obj.optInt("view_type");

						JSONArray orgnArray = new JSONArray(obj.getString("orgnList"));
						for(int j = 0; j < orgnArray.length(); j++){
							JSONObject orgnObj = orgnArray.getJSONObject(j);
							OrganizeInfo2 organizeInfo2 = new OrganizeInfo2();
							organizeInfo2.setId(orgnObj.optInt("id"));
							organizeInfo2.setOrgnName(orgnObj.optString("name"));
							vp.orgnList.add(organizeInfo2);
						}

						JSONArray deviceArray = new JSONArray(obj.getString("deviceList"));
						for(int j = 0; j < deviceArray.length(); j++) {
							JSONObject deviceObj = deviceArray.getJSONObject(j);
							DeviceInfo deviceInfo = new DeviceInfo();
							deviceInfo.setId(deviceObj.optInt("id"));
							deviceInfo.setDeviceName(deviceObj.optString("name"));
							// The node id joins nodeId and channel, e.g. nodeId "a1" with channel
							// 2 becomes "a1_2"; a missing channel reads as 0.
							deviceInfo.setNodeId(deviceObj.optString("nodeId") + "_" + deviceObj.optInt("channel"));
							vp.deviceList.add(deviceInfo);
						}
						
						JSONArray timeArray = new JSONArray(obj.getString("times"));
						for(int j = 0; j < timeArray.length(); j++){
							PlanTime planTime = new PlanTime();
							// Each time's id is its index in the times array.
							planTime.id = j;
							// keep only the "HH:mm" part of the time
							if(!TextUtils.isEmpty(timeArray.optString(j)) && timeArray.optString(j).length() > 5){
								planTime.time = timeArray.optString(j).substring(0, 5);
							}
							vp.times.add(planTime);
						}
						newList.add(vp);
					}
					// A full page of 10 plans means more may follow; e.g. 7 plans sets hasMoreData
					// false, so the next load-more stops in requestVisitList.
					hasMoreData = newList.size() == PAGE_COUNT;
					// Page 0 replaces the old list; later pages are appended in response order.
					if (pageIndex == 0) {
						visitPlans.clear();
					}
					visitPlans.addAll(newList);
					adapter.setVisitPlanList(visitPlans);
					emptyView.setVisibility(visitPlans.isEmpty() ? View.VISIBLE : View.GONE);
				} else {
					// A nonzero result code shows the server message and leaves the current list
					// as it is.
					ToolUtils.showTip(ShopVisitActivity.this, message, true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToolUtils.showTip(ShopVisitActivity.this, R.string.network_exception);
			}
		}
	}

	/**
	 * Keeps the dialog so dismissDialog can close it; every call in this file passes null for str.
	 */
	public void showDialog(String str) {
		loadingDialog = LoadingDialog.getInstance(this, str);
		loadingDialog.show();
	}

	/**
	 * The null check covers a dismiss that runs before showDialog was ever called.
	 */
	public void dismissDialog() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	/**
	 * Builds the single swipe item of each row: an 80dp delete button with an icon and title.
	 * onMenuItemClick switches on its place in the menu (index 0); the id 1 set here is not read
	 * in this file.
	 */
	public SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem openItem = new SwipeMenuItem(
					getApplicationContext());
			openItem.setBackground(new ColorDrawable(Color.rgb(0xFB, 0x44, 0x22)));
			openItem.setWidth(MenuUtils.dp2px(80,getActivity()));
			openItem.setIcon(R.drawable.icon_delete);
			openItem.setTitle(R.string.delete);
			openItem.setTitleSize(12);
			openItem.setTitleColor(Color.WHITE);
			openItem.setId(1);
			menu.addMenuItem(openItem);
		}
	};

	/**
	 * Deletes the plan at the swiped position. The position is saved in doInBackground and read
	 * again in onPostExecute, where visitPlans is trimmed only if the server returns result 0.
	 */
	private class DeleteTask extends AsyncTask<Integer, Integer, String> {

		int position;

		@Override
		protected String doInBackground(Integer[] params) {
			return requestDelete(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String requestDelete(Integer[] params) {
			position = params[0];
			int userId = TgApplication.getCurrentUser().getId();
			return HttpUtil.deletePlan(userId, visitPlans.get(position).id);
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			applyDeleteResult(result);
			finishLoading();
		}

		private void applyDeleteResult(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.optInt("result");
				String message = jsonObject.optString("message");
				if (code == 0) {
					// The plan at the saved position is removed and the adapter rebound; the
					// server message is shown on both outcomes.
					visitPlans.remove(visitPlans.get(position));
					adapter.setVisitPlanList(visitPlans);
					ToolUtils.showTip(ShopVisitActivity.this, message , true);
				}else{
					ToolUtils.showTip(ShopVisitActivity.this, message , true);
				}
				// Updated on both outcomes, so deleting the last plan shows the empty view.
				emptyView.setVisibility(visitPlans.isEmpty() ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
				ToolUtils.showTip(ShopVisitActivity.this, R.string.network_exception);
			}
		}
	}
	
	@Override
	public void onSwitch(ShopListAdapter.ViewHolder holder, int position, boolean enabled) {
		showDialog(null);
		SwitchTask task = new SwitchTask(holder, position, enabled);
		task.execute();
	}

	/**
	 * Sends the new state of the plan at position (1 on, 0 off). On result 0 it updates the row's
	 * status text, colour and the plan's status; otherwise it resets the switch. It closes only
	 * the dialog, because no list indicator was started.
	 */
	private class SwitchTask extends AsyncTask<Integer, Integer, String> {
		private ShopListAdapter.ViewHolder holder;
		private int position;
		private boolean enabled;

		SwitchTask(ShopListAdapter.ViewHolder holder, int position, boolean enabled) {
			this.holder = holder;
			this.position = position;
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
			return HttpUtil
					.switchPlan(userId, visitPlans.get(position).id, enabled ? 1 : 0);

		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			applySwitchResult(result);
			dismissDialog();
		}

		private void applySwitchResult(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.optInt("result");
				String message = jsonObject.optString("message");
				if (code == 0) {
					if (enabled) {
						holder.status.setText(getString(R.string.status_open));
						holder.status.setTextColor(getResources().getColor(
								R.color.text_green_1));
						visitPlans.get(position).status = 1;
						ToolUtils
								.showTip(ShopVisitActivity.this, R.string.open_success);
					} else {
						holder.status.setText(getString(R.string.status_close));
						holder.status.setTextColor(getResources().getColor(
								R.color.text_yellow));
						visitPlans.get(position).status = 0;
						ToolUtils
								.showTip(ShopVisitActivity.this, R.string.close_success);
					}
				} else {
					revertSwitchState();
					ToolUtils.showTip(ShopVisitActivity.this, message, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToolUtils.showTip(ShopVisitActivity.this, R.string.network_exception);
				revertSwitchState();
			}
		}

		// restore the switch without triggering the listener
		private void revertSwitchState() {
			// Without detaching first, setChecked would fire the adapter listener and start
			// another SwitchTask for the reverted value.
			holder.statusSwitch.setOnCheckedChangeListener(null);
			holder.statusSwitch.setChecked(!enabled);
			holder.statusSwitch
					.setOnCheckedChangeListener(new ShopListAdapter.MyOnCheckedChangeListener(
							holder, position));
		}
	}

	/**
	 * Only the plan id arrives, so the status is flipped rather than set: 0 becomes 1 and any
	 * other value becomes 0. If no plan in visitPlans has the id (0 when the extra is missing),
	 * nothing changes.
	 */
	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_REFRESH_LIST.equals(intent.getAction())) {
				int planId = intent.getIntExtra(EXTRA_PLAN_ID, 0);
				// toggle the status of the plan switched elsewhere
				for (VisitPlan plan: visitPlans){
					if (plan.id == planId){
						plan.status = plan.status == 0 ? 1 : 0;
						// Stops at the first match, and the adapter is rebound only when a plan
						// changed.
						adapter.setVisitPlanList(visitPlans);
						break;
					}
				}
			}
		}
	}
}
