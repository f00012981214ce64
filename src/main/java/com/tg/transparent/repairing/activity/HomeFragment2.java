/*
 * Home dashboard that fetches repair-task statistics for one repair centre, all centres or the
 * user's own records over a chosen time range, shows the counters, and opens detail screens from
 * taps. onCreateView binds the views, restores the store saved for the current account, derives
 * requestType, checkType and organId from the user's role type, then starts the first fetch. Each
 * fetch builds beginTime and endTime from dateType and runs a RepairStatTask, whose onPostExecute
 * rebuilds taskStat, the counter texts, the device-exception data and the process lists on the UI
 * thread. Click handlers read that shared state (organId, dateType, beginTime, endTime,
 * requestType, taskStat) to fill the extras of the activities they start. Store picks return
 * through onActivityResult with request code 1, and request code 3 with RESULT_OK triggers a
 * refetch.
 */
package com.tg.transparent.repairing.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.Customer.CustomerManagerActivity2;
import com.tg.transparent.repairing.activity.find.EventCenterActivity;
import com.tg.transparent.repairing.activity.getCar.GetCarActivity;
import com.tg.transparent.repairing.activity.getCar.PeccancySearchActivity;
import com.tg.transparent.repairing.db.DatabaseStore;
import com.tg.transparent.repairing.entity.ChooseStore;
import com.tg.transparent.repairing.entity.DevException;
import com.tg.transparent.repairing.entity.DeviceInfo2;
import com.tg.transparent.repairing.entity.OrgnProcessInfo;
import com.tg.transparent.repairing.entity.ProcessInfo;
import com.tg.transparent.repairing.entity.RepairTaskStat;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.DatePickerUtils;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyGridView;
import com.tg.transparent.repairing.view.PullToRefreshView;
import com.tg.transparent.repairing.view.dialog.MoreDataDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns both the statistics request cycle and the navigation from the dashboard. Its
 * fields carry the current query (scope, store, time range) between fetches and clicks, so any
 * change to how they are set alters what later screens receive.
 */
public class HomeFragment2 extends TabFragment implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private MyGridView gridView;
	private HomeGridAdapter gridAdapter;
	private TextView chosenStoreView;// 展示的维修中心名
	private TextView dayTab, monthTab, last30DaysTab;
	// 本维修中心的本单位、所属、全部
	public static final int TYPE_CHECK_OWN = 0;// 查本单位（只看本维修点）
	public static final int TYPE_CHECK_ALL = 1;// 查所有维修点
	public static final int TYPE_CHECK_ONE_STORE = 2;// 查询某一个单位
	// 时间
	public static final int TYPE_DATE_DAY = 0, TYPE_DATE_WEEK = 1,
			TYPE_DATE_DAY_30 = 2;// 当天、本周、自定义时间段

	/**
	 * 0 means no single store is selected. selectAllStoreMode, openStationRate, the order-board
	 * click and the device-exception parsing in onPostExecute all branch on this value. It can be
	 * replaced by a store pick or by the organ id in a response.
	 */
	private int organId = 0;// 当前维修点的id，初始为0
	/**
	 * Filled only when organId is 0, as a tree of centres. It is passed as "dev_list" when it is
	 * non-empty.
	 */
	private ArrayList<DevException> devExceptions = new ArrayList<>();
	/**
	 * Filled only when organId is not 0, as a flat device list. It is passed as "dev_exception"
	 * when devExceptions is empty.
	 */
	private ArrayList<DeviceInfo2> deviceInfos = new ArrayList<>();
	/**
	 * Flat process list, read from "resultList" only when the per-organ tree in orgnProcessInfos
	 * comes back empty.
	 */
	private ArrayList<ProcessInfo> processInfos = new ArrayList<>();
	private ArrayList<OrgnProcessInfo> orgnProcessInfos = new ArrayList<>();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	/**
	 * Decides how fetchRepairTaskStat builds the range: day, week-to-date or the custom picker
	 * texts. It is also forwarded unchanged as "extra_time" to the detail screens.
	 */
	private int dateType = TYPE_DATE_DAY;// 默认调用时间单位是天
	/**
	 * Replaced by a new object on each successful response, so every field defaults to 0 or empty
	 * until the first one arrives. Click handlers read organsCount, allOrgansCount and organName
	 * from it.
	 */
	private RepairTaskStat taskStat = new RepairTaskStat();// 维修数据统计
	/**
	 * Scope of the next request. The tab clicks, onActivityResult and onCreateView set it, and
	 * each fetch passes it along.
	 */
	private int checkType = TYPE_CHECK_OWN;// 查询类型为当前维修点
	// 自定义时间布局
	private LinearLayout customTimeLayout;
	private TextView customBeginText, customEndText;// 自定义时间的开始时间和结束时间
	private ImageView timeResetIcon;// 自定义时间的重置符号
	// 选择时间布局
	private LinearLayout chooseTimeLayout;
	private TextView beginTimeText, endTimeText;// 自定义的开始和结束时间
	private Button searchButton;// 查询按钮
	/**
	 * Last dates the pickers accepted. They stay null until a choice passes validation, and each
	 * picker checks the other one's value to keep begin strictly before end.
	 */
	private Date beginDate, endDate;
	// 展示数据布局
	private LinearLayout dataLayout;
	private TextView repairingNumView, outFactoryNumView, finishedNumView,
			inNumView, outNumView, overdueNumView;// 维修中，已返厂，已完成,进库，出库，超期未修的个数
	private RelativeLayout repairingLayout, repairFinishLayout, outNumLayout,
			inStoreLayout, outStoreLayout;// 维修中、已完成、返厂、入库、出库的容器
	private LinearLayout getCarButton;// 取车按钮
	private RelativeLayout overdueLayout;// 超期布局
	private Context context;
	private TextView storeNameTab;// 切换到所在维修中心的页签
	private TextView ownTab;// 仅自己的页签
	private PullToRefreshView refreshView;// 刷新控件
	private LoadingDialog loadingDialog;
	private MoreDataDialog moreDataDialog;
	private final int typeOne = 1, typeTwo = 2, typeThree = 3;
	/**
	 * Badge count for the grid cell at position 3. getView shows it and the event-center tap
	 * clears it.
	 */
	private int messageNum;
	/**
	 * Store saved in DatabaseStore for the current account. It is null when nothing has been
	 * saved, and onActivityResult writes it.
	 */
	private ChooseStore chosenStore;
	/**
	 * Range of the most recent fetch, rebuilt on every call. The detail screens receive these
	 * strings, so they always reflect the last request, not a pending tab change.
	 */
	private String beginTime = "", endTime = "";// 查询的开始和结束时间
	/**
	 * itemIcons, itemTitles and itemIntents are parallel lists indexed by grid position. initData
	 * must keep all three the same length and in the same order.
	 */
	private List<Integer> itemIcons = new ArrayList<>();
	private List<Integer> itemTitles = new ArrayList<>();
	private List<Intent> itemIntents = new ArrayList<>();// 各条目对应的intent
	/**
	 * Forwarded as "extra_req_type" to the return-to-factory and repair-status screens.
	 * selectOwnMode sets it to 0 and selectAllStoreMode sets it to 1.
	 */
	private int requestType = 0;// 0是本维修中心（本人提交和所属），1是全部维修中心的

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * When the fragment becomes visible again, the grid is re-bound so the date cell and the
	 * message badge show current values.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (null != gridAdapter) {
				gridAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// context must be set before initData runs at the call below, because the Intents it
		// builds take this context.
		this.context = getActivity();
		View mFragmentView = inflater.inflate(R.layout.fragment_home2, null);
		//布局开始
		chosenStore = DatabaseStore.getInstance(getActivity()).getChooseStoreId(
				TgApplication.getCurrentUser().getAccount());

		refreshView = (PullToRefreshView) mFragmentView
				.findViewById(R.id.pull_to_refresh_view);

		// The fragment implements OnHeaderRefreshListener but registers null here, so this view
		// does not call onHeaderRefresh.
		refreshView.setOnHeaderRefreshListener(null);
		refreshView.setOnFooterRefreshListener(null);
		// Runs before the adapter is created so getCount already sees the full item lists.
		initData();
		gridView = (MyGridView)mFragmentView.findViewById(R.id.gv_item);
		gridAdapter = new HomeGridAdapter();
		gridView.setAdapter(gridAdapter);

		chosenStoreView = (TextView) mFragmentView
				.findViewById(R.id.tv_choosed_store);
		chosenStoreView.setOnClickListener(this);

		dayTab = (TextView) mFragmentView.findViewById(R.id.tv_type_day);
		dayTab.setOnClickListener(this);
		monthTab = (TextView) mFragmentView.findViewById(R.id.tv_type_month);
		monthTab.setOnClickListener(this);
		last30DaysTab = (TextView) mFragmentView
				.findViewById(R.id.tv_type_30_day);
		last30DaysTab.setOnClickListener(this);

		storeNameTab = (TextView) mFragmentView
				.findViewById(R.id.tv_store_name);
		storeNameTab.setOnClickListener(this);
		ownTab = (TextView) mFragmentView.findViewById(R.id.tv_own);
		ownTab.setOnClickListener(this);

		customTimeLayout = (LinearLayout) mFragmentView
				.findViewById(R.id.ll_show_custom_time);

		customBeginText = (TextView) mFragmentView
				.findViewById(R.id.tv_custom_begin_time);
		customEndText = (TextView) mFragmentView
				.findViewById(R.id.tv_custom_end_time);
		timeResetIcon = (ImageView) mFragmentView
				.findViewById(R.id.iv_time_reset);
		timeResetIcon.setOnClickListener(this);

		chooseTimeLayout = (LinearLayout) mFragmentView
				.findViewById(R.id.ll_choose_custom_time);
		dataLayout = (LinearLayout) mFragmentView
				.findViewById(R.id.ll_show_data);

		beginTimeText = (TextView) mFragmentView
				.findViewById(R.id.et_choose_begin_time);
		beginTimeText.setOnClickListener(this);
		endTimeText = (TextView) mFragmentView
				.findViewById(R.id.et_choose_end_time);
		endTimeText.setOnClickListener(this);

		searchButton = (Button) mFragmentView
				.findViewById(R.id.btn_begin_search);
		searchButton.setOnClickListener(this);

		inNumView = (TextView) mFragmentView.findViewById(R.id.tv_in_num);
		inNumView.setOnClickListener(this);
		outNumView = (TextView) mFragmentView.findViewById(R.id.tv_out_num);
		outNumView.setOnClickListener(this);
		outFactoryNumView = (TextView) mFragmentView
				.findViewById(R.id.tv_out_factory_num);
		repairingNumView = (TextView) mFragmentView
				.findViewById(R.id.tv_repairing_num);
		finishedNumView = (TextView) mFragmentView
				.findViewById(R.id.tv_finished_num);
		overdueNumView = (TextView) mFragmentView
				.findViewById(R.id.tv_overdue_num);
		repairingLayout = (RelativeLayout) mFragmentView
				.findViewById(R.id.ll_repairing);
		repairingLayout.setOnClickListener(this);
		repairFinishLayout = (RelativeLayout) mFragmentView
				.findViewById(R.id.ll_repair_finish);
		repairFinishLayout.setOnClickListener(this);
		outNumLayout = (RelativeLayout) mFragmentView
				.findViewById(R.id.ll_out_num);
		outNumLayout.setOnClickListener(this);
		inStoreLayout = (RelativeLayout) mFragmentView
				.findViewById(R.id.ll_in_store);
		inStoreLayout.setOnClickListener(this);
		outStoreLayout = (RelativeLayout) mFragmentView
				.findViewById(R.id.ll_out_store);
		outStoreLayout.setOnClickListener(this);

		getCarButton = (LinearLayout) mFragmentView
				.findViewById(R.id.btn_get_car);
		getCarButton.setOnClickListener(this);

		overdueLayout = (RelativeLayout) mFragmentView
				.findViewById(R.id.ll_overdue);
		overdueLayout.setOnClickListener(this);
		// Views with no field of their own just get this fragment as click listener, and onClick
		// tells them apart by id.
		for (int id : new int[]{R.id.ll_camera_error, R.id.iv_customer_manage, R.id.iv_order_board,
				R.id.btn_peccancy_search, R.id.btn_station_detail, R.id.rl_all_store, R.id.rl_own})
			mFragmentView.findViewById(id).setOnClickListener(this);

		// Role type 20 starts in the all-stores scope with the store tab highlighted. A saved
		// store with a non-zero id narrows the scope to that one store, and anything else queries
		// all stores.
		if (TgApplication.getCurrentUser().getRoleType() == 20) {
			requestType = 1;
			ownTab.setTextColor(getResources().getColor(R.color.main_yellow));
			ownTab.setBackgroundResource(R.drawable.shap_white_corner_yellow_edge);

			storeNameTab
					.setTextColor(getResources().getColor(R.color.white));
			storeNameTab
					.setBackgroundResource(R.drawable.shap_yellow_corner_no_edge);
			if (chosenStore != null) {
				checkType = TYPE_CHECK_ONE_STORE;
				organId = chosenStore.getId();
				TgApplication.setOrganId(organId);
				chosenStoreView.setText(chosenStore.getName());
				storeNameTab.setText(chosenStore.getName());

				// A saved entry whose id is 0 still counts as the all-stores scope.
				if (organId == 0)
					checkType = TYPE_CHECK_ALL;
			} else {
				//默认控件选择
				checkType = TYPE_CHECK_ALL;
				storeNameTab.setText(R.string.type_all_store);
			}
		} else if (TgApplication.getCurrentUser().getRoleType() != 2) {
			requestType = 0;
			checkType = TYPE_CHECK_OWN;
			chosenStoreView.setEnabled(false);
			ownTab.setTextColor(getResources().getColor(R.color.white));
			ownTab.setBackgroundResource(R.drawable.shap_yellow_corner_no_edge);

			storeNameTab
					.setTextColor(getResources().getColor(R.color.main_yellow));
			storeNameTab
					.setBackgroundResource(R.drawable.shap_white_corner_yellow_edge);
			storeNameTab.setText(R.string.type_this_store);

			if (chosenStore != null) {
				organId = chosenStore.getId();
				TgApplication.setOrganId(organId);
				chosenStoreView.setText(chosenStore.getName());
			}
		} else {
			// Role type 2 follows the same scope rules as role type 20 but labels the store tab as
			// "this store" even when no store is saved.
			requestType = 1;
			if (chosenStore != null) {
				checkType = TYPE_CHECK_ONE_STORE;
				organId = chosenStore.getId();
				TgApplication.setOrganId(organId);
				chosenStoreView.setText(chosenStore.getName());

				if (organId == 0)
					checkType = TYPE_CHECK_ALL;
			} else
				checkType = TYPE_CHECK_ALL;
			ownTab.setTextColor(getResources().getColor(R.color.main_yellow));
			ownTab.setBackgroundResource(R.drawable.shap_white_corner_yellow_edge);

			storeNameTab.setTextColor(getResources().getColor(R.color.white));
			storeNameTab
					.setBackgroundResource(R.drawable.shap_yellow_corner_no_edge);
			storeNameTab.setText(R.string.type_this_store);
		}

		refreshStoreViews();

		// First load always uses the day range, because dateType starts as TYPE_DATE_DAY, and it
		// shows the loading dialog.
		fetchStatWithDialog(checkType);
		return mFragmentView;
	}

	/**
	 * Builds the grid entries in display order. The adapter hard-codes position 0 as the date
	 * cell, which is why its intent is null, and position 3 as the badge cell, which here is the
	 * event-center entry. Inserting or reordering entries moves both special cases.
	 */
	public void initData() {
		itemIcons.clear();
		itemTitles.clear();
		itemIntents.clear();
		//展示的布局的，icon图标，标题，和其intent，第一项展示日期，其intent为null
		itemIcons.add(R.drawable.item_order_manager);
		itemTitles.add(R.string.current_date);
		itemIntents.add(null);

		itemIcons.add(R.drawable.item_order_manager);
		itemTitles.add(R.string.order_manager);
		itemIntents.add(new Intent(context, OrderBoardActivity.class));

		itemIcons.add(R.drawable.item_customer_manager);
		itemTitles.add(R.string.title_customer_manager);
		itemIntents.add(new Intent(context, CustomerManagerActivity2.class));

		itemIcons.add(R.drawable.item_event_center);
		itemTitles.add(R.string.event_center);
		itemIntents.add(new Intent(context, EventCenterActivity.class));

		itemIcons.add(R.drawable.item_peccancy);
		itemTitles.add(R.string.peccancy_search);
		itemIntents.add(new Intent(context, PeccancySearchActivity.class));

		itemIcons.add(R.drawable.item_station_use_rate);
		itemTitles.add(R.string.station_use_rate);
		itemIntents.add(new Intent(context, OrgnProcessRateActivity.class));
	}

	private void refreshStoreViews() {
	}

	/**
	 * Paints all three time tabs as unselected. Each time-tab click calls this first and then
	 * highlights its own tab.
	 */
	private void resetTimeTabs() {
		dayTab.setTextColor(getResources().getColor(R.color.main_blue));
		dayTab.setBackgroundResource(R.drawable.shap_white_corner_blue_edge);
		monthTab.setTextColor(getResources().getColor(R.color.main_blue));
		monthTab.setBackgroundResource(R.drawable.shap_white_corner_blue_edge);
		last30DaysTab.setTextColor(getResources().getColor(R.color.main_blue));
		last30DaysTab
				.setBackgroundResource(R.drawable.shap_white_corner_blue_edge);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 comes from the store picker started on tv_choosed_store. A missing
		// "orgnId" extra becomes 0. The pick is saved per account so the next onCreateView
		// restores it.
		if (requestCode == 1 && data != null) {
			organId = data.getIntExtra("orgnId", 0);

			String organName = data.getStringExtra("entrance_store");
			DatabaseStore.getInstance(getActivity()).addStore(
					TgApplication.getCurrentUser().getAccount(), organId,
					organName);
			chosenStoreView.setText(organName);
			// Scope resolution: start from one store, switch to all when more than one organ
			// exists and the returned name equals the all_store string, then force own scope when
			// requestType is 0. For example, with requestType 0 the result is always
			// TYPE_CHECK_OWN.
			checkType = TYPE_CHECK_ONE_STORE;
			// allOrgansCount comes from the last response, so before any response arrives the name
			// check is skipped and the scope stays one store.
			if (taskStat.allOrgansCount > 1) {
				if (organName.equals(getString(R.string.all_store))) {
					storeNameTab.setText(R.string.type_all_store);
					checkType = TYPE_CHECK_ALL;
				} else
					storeNameTab.setText(R.string.type_this_store);
			}
			if (requestType == 0)
				checkType = TYPE_CHECK_OWN;
			TgApplication.setOrganId(organId);
			refreshStoreViews();
			fetchStatWithDialog(checkType);
			// The listener is told about the new store right after the request starts, before its
			// result arrives.
			if (chooseOrgnListener != null) {
				chooseOrgnListener.onChooseOrgn();
			}
		} else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			fetchStatWithDialog(checkType);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both the tab text and its container switch to the store scope. selectAllStoreMode
			// then picks one-store or all-stores from organId.
			case R.id.rl_all_store: // 切换到所在维修点
			case R.id.tv_store_name:
				storeNameTab.setTextColor(getResources().getColor(R.color.white));
				storeNameTab
						.setBackgroundResource(R.drawable.shap_yellow_corner_no_edge);
				ownTab.setTextColor(getResources().getColor(R.color.main_yellow));
				ownTab.setBackgroundResource(R.drawable.shap_white_corner_yellow_edge);
				selectAllStoreMode();
				break;
			case R.id.iv_customer_manage:
				startActivity(new Intent(context, CustomerManagerActivity2.class));
				break;
			case R.id.iv_order_board:
				// With more than one organ (taskStat.organsCount) and no store selected, this
				// opens the overall board. Otherwise it opens the detail board for organId,
				// labelled with the name from the last response.
				if (taskStat.organsCount > 1 && organId == 0) {
					startActivity(new Intent(context, OrderBoardActivity.class));

				} else {
					Intent intent = new Intent(context,
							OrderBoardDetailActivity.class);
					intent.putExtra("factoryId", organId);
					intent.putExtra("name",
							taskStat.organName);
					startActivity(intent);
				}
				break;
			case R.id.rl_own:
			case R.id.tv_own:
				ownTab.setTextColor(getResources().getColor(R.color.white));
				ownTab.setBackgroundResource(R.drawable.shap_yellow_corner_no_edge);

				storeNameTab
						.setTextColor(getResources().getColor(R.color.main_yellow));
				storeNameTab
						.setBackgroundResource(R.drawable.shap_white_corner_yellow_edge);
				selectOwnMode();
				break;
			// Both picker texts must be non-empty. Then the custom range is shown, the data area
			// reappears, and the fetch uses the picker texts as its range.
			case R.id.btn_begin_search:
				if (TextUtils.isEmpty(beginTimeText.getText())) {
					ToolUtils.showTip(context, R.string.choose_begin_time);
				} else {
					if (TextUtils.isEmpty(endTimeText.getText())) {
						ToolUtils.showTip(context, R.string.choose_end_time);
					} else {
						customTimeLayout.setVisibility(View.VISIBLE);
						customBeginText.setText(beginTimeText.getText()
								.toString());
						customEndText.setText(endTimeText.getText().toString());
						dataLayout.setVisibility(View.VISIBLE);
						chooseTimeLayout.setVisibility(View.GONE);
						dateType = TYPE_DATE_DAY_30;
						fetchStatWithDialog(checkType);
					}
				}
				break;
			case R.id.tv_type_day:

				resetTimeTabs();
				dayTab.setTextColor(getResources().getColor(R.color.white));
				dayTab.setBackgroundResource(R.drawable.shap_blue_corner_no_edge);

				dataLayout.setVisibility(View.VISIBLE);
				chooseTimeLayout.setVisibility(View.GONE);
				customTimeLayout.setVisibility(View.GONE);
				dateType = TYPE_DATE_DAY;
				fetchStatWithDialog(checkType);
				break;
			case R.id.tv_type_month:
				resetTimeTabs();
				monthTab.setTextColor(getResources().getColor(R.color.white));
				monthTab.setBackgroundResource(R.drawable.shap_blue_corner_no_edge);

				dataLayout.setVisibility(View.VISIBLE);
				chooseTimeLayout.setVisibility(View.GONE);
				customTimeLayout.setVisibility(View.GONE);
				dateType = TYPE_DATE_WEEK;
				fetchStatWithDialog(checkType);
				break;
			// Until a custom-range fetch has run, this tab only opens the range chooser and hides
			// the data. After that, it refetches with the picker texts already in place.
			case R.id.tv_type_30_day:
				resetTimeTabs();
				last30DaysTab.setTextColor(getResources().getColor(R.color.white));
				last30DaysTab
						.setBackgroundResource(R.drawable.shap_blue_corner_no_edge);

				if (!customRangeChosen) {
					dataLayout.setVisibility(View.INVISIBLE);
					chooseTimeLayout.setVisibility(View.VISIBLE);
				} else {
					customTimeLayout.setVisibility(View.VISIBLE);
					dateType = TYPE_DATE_DAY_30;
					fetchStatWithDialog(checkType);
				}
				break;
			// Reopens the range chooser. dateType and the previous picker texts stay as they are
			// until the search button starts a new fetch.
			case R.id.iv_time_reset:
				dataLayout.setVisibility(View.INVISIBLE);
				chooseTimeLayout.setVisibility(View.VISIBLE);
				break;
			// The result comes back through onActivityResult with request code 1.
			case R.id.tv_choosed_store:
				Intent intent = new Intent(context, ChooseEntranceStore.class);
				intent.putExtra("choose_type", false);
				startActivityForResult(intent, 1);
				break;

			// All-stores responses fill devExceptions as a tree, and single-store responses fill
			// deviceInfos as a flat list. Whichever was filled by the last response decides which
			// screen opens.
			case R.id.ll_camera_error:// 设备异常
				if (devExceptions.size() > 0) {
					Intent intent1 = new Intent(context,
							DevExecptoinActivity.class);
					intent1.putExtra("dev_list", devExceptions);
					startActivity(intent1);
				} else {
					Intent intent1 = new Intent(context,
							DevExceptionListActivity.class);
					intent1.putExtra("dev_exception", deviceInfos);
					startActivity(intent1);
				}
				break;
			case R.id.et_choose_begin_time:
				showBeginDatePicker();
				break;
			case R.id.et_choose_end_time:
				showEndDatePicker();
				break;
			// "extra_status" 0 opens the in-store list and 1 opens the out-store list. Both get
			// the store, the range type and the last fetched range strings.
			case R.id.ll_in_store:
			case R.id.tv_in_num://跳转到入库窗口
				Intent intent2 = new Intent(context, InOutStoreActivity.class);
				intent2.putExtra("extra_orgn", organId);
				intent2.putExtra("extra_status", 0);
				intent2.putExtra("extra_time", dateType);
				intent2.putExtra("extra_time_begin", beginTime);
				intent2.putExtra("extra_time_end", endTime);
				startActivity(intent2);
				break;
			case R.id.ll_out_store:
			case R.id.tv_out_num:
				Intent intent3 = new Intent(context, InOutStoreActivity.class);
				intent3.putExtra("extra_orgn", organId);
				intent3.putExtra("extra_status", 1);
				intent3.putExtra("extra_time", dateType);
				intent3.putExtra("extra_time_begin", beginTime);
				intent3.putExtra("extra_time_end", endTime);
				startActivity(intent3);
				break;
			case R.id.ll_out_num:// 跳转到返厂窗口
				Intent intent4 = new Intent(context, OutFactoryActivity.class);
				intent4.putExtra("extra_orgn", organId);
				intent4.putExtra("extra_time", dateType);
				intent4.putExtra("extra_req_type", requestType);
				intent4.putExtra("extra_time_begin", beginTime);
				intent4.putExtra("extra_time_end", endTime);
				startActivity(intent4);
				break;
			// Getting a car needs a store id stored in TgApplication. Request code 3 makes a
			// successful return reload the counts.
			case R.id.btn_get_car:
				if (TgApplication.getOrganId() != 0)
					startActivityForResult(new Intent(context, GetCarActivity.class), 3);
				else
					ToolUtils.showTip(context, R.string.hint_no_orgnid);
				break;
			case R.id.ll_overdue:// 跳转到超期未修的界面
				Intent intent7 = new Intent(context, OverdueActivity.class);
				intent7.putExtra("extra_orgn", organId);
				intent7.putExtra("extra_time", dateType);
				intent7.putExtra("extra_time_begin", beginTime);
				intent7.putExtra("extra_time_end", endTime);
				startActivity(intent7);
				break;
			// Started for result with code 3 so that finishing with RESULT_OK refreshes the
			// dashboard counts.
			case R.id.ll_repairing:// 跳转到维修中的界面
				Intent intent8 = new Intent(context, DomeLightActivity.class);
				intent8.putExtra("extra_orgn", organId);
				intent8.putExtra("extra_status", DomeLightActivity.TYPE_REPAIRING);
				intent8.putExtra("extra_time", dateType);
				intent8.putExtra("extra_req_type", requestType);
				intent8.putExtra("extra_time_begin", beginTime);
				intent8.putExtra("extra_time_end", endTime);
				startActivityForResult(intent8, 3);
				break;
			case R.id.ll_repair_finish:// 跳转到已完成界面
				Intent intent9 = new Intent(context, DomeLightActivity.class);
				intent9.putExtra("extra_orgn", organId);
				intent9.putExtra("extra_status", DomeLightActivity.TYPE_REPAIR_FINISH);
				intent9.putExtra("extra_time", dateType);
				intent9.putExtra("extra_req_type", requestType);
				intent9.putExtra("extra_time_begin", beginTime);
				intent9.putExtra("extra_time_end", endTime);
				startActivityForResult(intent9, 3);
				break;
			case R.id.btn_peccancy_search://违章查询
				startActivity(new Intent(context, PeccancySearchActivity.class));
				break;
			case R.id.btn_station_detail://工位使用率
				openStationRate(context);
				break;
			default:
				break;
		}

	}

	/**
	 * Opens a picker that starts at the last accepted begin date. A choice is accepted only if it
	 * is not after now and, when an end date exists, strictly before it. Rejected choices show a
	 * tip and leave the text and beginDate unchanged.
	 */
	private void showBeginDatePicker() {
		DatePickerUtils.getInstance(context).datetimePicker(beginDate,
				getString(R.string.set_start_time),
				new DatePickerUtils.OnDatetimeSetListener() {

					@Override
					public void onDatetimeSet(String fullTime, Date beginDate) {
						// The parameter beginDate shadows the field, so the field is reached as
						// HomeFragment2.this.beginDate.
						if (beginDate.compareTo(new Date()) <= 0) {// 判断选择的时间是否在当前时间以前
							if (HomeFragment2.this.endDate != null) {
								if (beginDate.compareTo(HomeFragment2.this.endDate) >= 0) {// 如果开始时间大于等于结束时间
									ToolUtils.showTip(context,
											R.string.start_less_end);
								} else {
									// Drops the last three characters of fullTime.
									// fetchRepairTaskStat later appends ":00", so the value sent
									// has the same length as fullTime.
									fullTime = fullTime.substring(0,
											fullTime.length() - 3);
									beginTimeText.setText(fullTime);
									HomeFragment2.this.beginDate = beginDate;
								}
							} else {
								fullTime = fullTime.substring(0,
										fullTime.length() - 3);
								beginTimeText.setText(fullTime);
								HomeFragment2.this.beginDate = beginDate;
							}

						} else {
							ToolUtils.showTip(context,
									R.string.time_former_now);
						}
					}
				}, true);
	}

	/**
	 * Mirror of showBeginDatePicker: the end must not be after now and, when a begin date exists,
	 * must be strictly after it. Equal begin and end is rejected by both pickers.
	 */
	private void showEndDatePicker() {
		DatePickerUtils.getInstance(context).datetimePicker(endDate,
				getString(R.string.set_end_time), new DatePickerUtils.OnDatetimeSetListener() {
					@Override
					public void onDatetimeSet(String fullTime, Date endDate) {
						if (endDate.compareTo(new Date()) <= 0) {// 判断选择的时间是否在当前时间以前
							if (HomeFragment2.this.beginDate != null) {
								if (endDate.compareTo(HomeFragment2.this.beginDate) <= 0) {
									ToolUtils.showTip(context,
											R.string.end_more_start);
								} else {
									fullTime = fullTime.substring(0,
											fullTime.length() - 3);
									endTimeText.setText(fullTime);
									HomeFragment2.this.endDate = endDate;
								}

							} else {
								fullTime = fullTime.substring(0,
										fullTime.length() - 3);
								endTimeText.setText(fullTime);
								HomeFragment2.this.endDate = endDate;
							}

						} else {
							ToolUtils.showTip(context,
									R.string.time_former_now);
						}
					}
				}, true);
	}

	/**
	 * Switches to own scope but keeps organId, so the request still carries the current store id.
	 */
	private void selectOwnMode() {
		requestType = 0;
		checkType = TYPE_CHECK_OWN;
		fetchStatWithDialog(checkType);
	}

	/**
	 * Picks the scope from organId: 0 queries all stores, and any other value queries that single
	 * store.
	 */
	private void selectAllStoreMode() {
		requestType = 1;
		// 选中了某个维修点则只查该维修点，否则查全部
		if (organId != 0) {
			checkType = TYPE_CHECK_ONE_STORE;
		} else {
			checkType = TYPE_CHECK_ALL;
		}
		fetchStatWithDialog(checkType);
	}

	/**
	 * With more than one organ overall and no store selected, this opens the per-organ utilisation
	 * list. Otherwise it opens the station page for organId with the current dateType. It uses the
	 * given context to start the activity.
	 */
	private void openStationRate(Context context) {
		if (taskStat.allOrgansCount > 1
				&& organId == 0) {
			context.startActivity(new Intent(context,
					OrgnProcessRateActivity.class));
		} else {
			Intent intent = new Intent(context, StationManageRateActivity.class);
			intent.putExtra("extra_click", false);
			intent.putExtra("extra_time", dateType);
			intent.putExtra("organId", organId);
			context.startActivity(intent);
		}
	}

	/**
	 * Keeps the dialog reference so hideLoading can dismiss it when the task finishes.
	 */
	private void showLoading() {
		loadingDialog = LoadingDialog.getInstance(context);
		loadingDialog.show();
	}

	/**
	 * The null check covers a task that finishes before showLoading has ever run, as happens when
	 * the first fetch goes through getRepairTaskAnalysisStat or onHeaderRefresh.
	 */
	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Public entry point that reloads with the current scope and shows the loading dialog.
	 * getRepairTaskAnalysisStat below does the same without the dialog.
	 */
	public void getRepairTaskAnalysisStatWithDialog() {
		fetchStatWithDialog(checkType);
	}

	public void getRepairTaskAnalysisStat() {
		fetchRepairTaskStat(checkType);
	}

	private void fetchStatWithDialog(int checkType) {
		showLoading();
		fetchRepairTaskStat(checkType);
	}

	/**
	 * Becomes true the first time fetchRepairTaskStat takes the custom-range branch. Nothing in
	 * this class sets it back to false, and the 30-day tab click reads it.
	 */
	private boolean customRangeChosen;

	/**
	 * Builds beginTime and endTime from dateType and starts a RepairStatTask. Day gives today
	 * 00:00:00 to 23:59:59. Week goes back DAY_OF_WEEK - 1 days to midnight and ends today at
	 * 23:59:59. Custom appends ":00" to each picker text. Formatting uses Locale.CHINA and a fresh
	 * format object on each call.
	 */
	private void fetchRepairTaskStat(int checkType) {
		long userId = TgApplication.getCurrentUser().getId();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		if (dateType == TYPE_DATE_DAY) {// 查询当天的数据
			Calendar calendar = Calendar.getInstance();
			beginTime = df.format(calendar.getTime()) + " 00:00:00";
			endTime = df.format(calendar.getTime()) + " 23:59:59";
		} else if (dateType == TYPE_DATE_WEEK) {// 查询本周的数据
			Calendar calendar = Calendar.getInstance();
			// Calendar.DAY_OF_WEEK is 1 for Sunday, so the week starts on Sunday. For example,
			// Wednesday is 4, which steps back 3 days, and Sunday steps back 0 days.
			int day_of_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			LogUtil.d("day_of_week " + day_of_week);
			calendar.add(Calendar.DATE, -day_of_week);
			beginTime = df.format(calendar.getTime()) + " 00:00:00";
			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTime(new Date());
			endTime = df.format(calendar2.getTime()) + " 23:59:59";
		} else {// 查询自定义的数据
			beginTime = beginTimeText.getText().toString() + ":00";
			endTime = endTimeText.getText().toString() + ":00";
			customRangeChosen = true;
		}
		// The task copies userId, the range, the scope and the current organId now, so changes
		// made after this call do not affect this request.
		new RepairStatTask(userId, beginTime, endTime, checkType, organId).execute();
	}

	/**
	 * Reloads without the loading dialog. onPostExecute ends the refresh animation through
	 * onHeaderRefreshComplete.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		fetchRepairTaskStat(checkType);
	}

	/**
	 * Shows MoreDataDialog when any of the six checked counters exceeds 999999. For example, an
	 * inCount of 1000000 triggers it. Any dialog still open is dismissed first so only one is
	 * shown.
	 */
	private void checkDataOverflow(RepairTaskStat taskStat) {
		if (taskStat.inCount > 999999
				|| taskStat.outCount > 999999
				|| taskStat.pickupCount > 999999
				|| taskStat.repairedCount > 999999
				|| taskStat.repairingCount > 999999
				|| taskStat.completedCount > 999999) {

			if (moreDataDialog != null)
				moreDataDialog.dismiss();

			moreDataDialog = new MoreDataDialog(context);
			moreDataDialog.show();
		}
	}

	/**
	 * Walks the "child" arrays recursively, one DevException per node, each holding its own
	 * sub-centres and its "orgnDev" devices. Null entries in "child" are skipped. A level without
	 * a "child" array yields an empty list.
	 */
	private ArrayList<DevException> parseDevExceptions(JSONObject obj) {
		ArrayList<DevException> devs;
		devs = new ArrayList<>();

		JSONArray childJsonArray = obj.optJSONArray("child");
		if (childJsonArray == null) {
			return devs;
		}

		// Recursion goes one level deeper for each nested "child" array, so the depth of the
		// result follows the nesting of the JSON.
		for (int ii = 0; ii < childJsonArray.length(); ii++) {
			JSONObject entranceStatJson = childJsonArray.optJSONObject(ii);
			if (null != entranceStatJson) {
				DevException dev = parseDevException(entranceStatJson);
				dev.setChildOrgn(parseDevExceptions(entranceStatJson));
				dev.setDeviceInfos(parseDeviceInfos(entranceStatJson
						.optJSONArray("orgnDev")));

				devs.add(dev);
			}
		}
		return devs;
	}

	/**
	 * Copies the node fields with opt* getters, so a missing key yields 0 or an empty string.
	 */
	private DevException parseDevException(JSONObject json) {
		DevException dev;
		dev = new DevException();
		dev.setId(json.optInt("id"));
		dev.setOrgnName(json.optString("orgnName"));
		dev.setDevCount(json.optInt("devCount"));
		dev.setLevel(json.optInt("level"));
		return dev;
	}

	/**
	 * A null array yields an empty list. Otherwise it returns one DeviceInfo2 per array element,
	 * in array order.
	 */
	private ArrayList<DeviceInfo2> parseDeviceInfos(JSONArray array) {
		ArrayList<DeviceInfo2> devs;
		devs = new ArrayList<>();
		if (array == null) {
			return devs;
		}

		for (int ii = 0; ii < array.length(); ii++) {
			JSONObject entranceStatJson = array.optJSONObject(ii);
			DeviceInfo2 dev = parseDeviceInfo(entranceStatJson);
			devs.add(dev);
		}
		return devs;
	}

	/**
	 * Missing keys become empty strings through optString.
	 */
	private DeviceInfo2 parseDeviceInfo(JSONObject json) {
		DeviceInfo2 dev;
		dev = new DeviceInfo2();
		dev.setDeviceName(json.optString("deviceName"));
		dev.setOrgnName(json.optString("orgnName"));
		return dev;
	}

	/**
	 * Same recursive shape as parseDevExceptions, but each node is an OrgnProcessInfo with its
	 * utilisation, and its "orgnDev" entries are parsed as ProcessInfo items.
	 */
	private ArrayList<OrgnProcessInfo> parseOrgnProcessInfos(JSONObject obj) {
		ArrayList<OrgnProcessInfo> processInfos;
		processInfos = new ArrayList<>();

		JSONArray childJsonArray = obj.optJSONArray("child");
		if (childJsonArray == null) {
			return processInfos;
		}

		for (int ii = 0; ii < childJsonArray.length(); ii++) {
			JSONObject entranceStatJson = childJsonArray.optJSONObject(ii);
			if (null != entranceStatJson) {
				OrgnProcessInfo dev = parseOrgnProcessInfo(entranceStatJson);
				dev.setChildOrgn(parseOrgnProcessInfos(entranceStatJson));
				dev.setDeviceInfos(parseProcessInfos(entranceStatJson
						.optJSONArray("orgnDev")));

				processInfos.add(dev);
			}
		}
		return processInfos;
	}

	/**
	 * Only the name and the "totalUtilization" string are taken from each node. The child list and
	 * the device list are attached by the caller.
	 */
	private OrgnProcessInfo parseOrgnProcessInfo(JSONObject json) {
		OrgnProcessInfo dev;
		dev = new OrgnProcessInfo();
		dev.setOrgnName(json.optString("orgnName"));
		dev.setTotalUtilization(json.optString("totalUtilization"));
		return dev;
	}

	/**
	 * A null array yields an empty list. Otherwise it returns one ProcessInfo per array element,
	 * in array order.
	 */
	private ArrayList<ProcessInfo> parseProcessInfos(JSONArray array) {
		ArrayList<ProcessInfo> devs;
		devs = new ArrayList<>();
		if (array == null) {
			return devs;
		}

		for (int ii = 0; ii < array.length(); ii++) {
			JSONObject entranceStatJson = array.optJSONObject(ii);
			ProcessInfo dev = parseProcessInfo(entranceStatJson);
			devs.add(dev);
		}
		return devs;
	}

	/**
	 * Within "orgnDev", the process name is read from "deviceName". The flat "resultList" branch
	 * in onPostExecute reads "processName" instead.
	 */
	private ProcessInfo parseProcessInfo(JSONObject json) {
		ProcessInfo dev;
		dev = new ProcessInfo();
		dev.setProcess(json.optString("deviceName"));
		dev.setPercentage(json.optString("percentage"));
		return dev;
	}

	/**
	 * Notified when a store is picked, and when a response ties the view to a single organ.
	 */
	private OnChooseOrgnListener chooseOrgnListener = null;

	/**
	 * Replaces any earlier listener and returns the one passed in.
	 */
	public OnChooseOrgnListener setOnChooseOrgnListener(
			OnChooseOrgnListener listener) {
		this.chooseOrgnListener = listener;
		return listener;
	}

	public interface OnChooseOrgnListener {
		void onChooseOrgn();
	}

	/**
	 * Stores the badge count. The grid is re-bound here only for positive values, so a count of 0
	 * appears on the next rebind, such as onHiddenChanged or an event-center tap.
	 */
	public void setMessageNum(int i) {
		LogUtil.d("homeFragemnt message num  " + i);
		messageNum = i;
		if (i > 0 && gridAdapter != null)
			gridAdapter.notifyDataSetChanged();
	}

	// GridView适配器
	class HomeGridAdapter extends BaseAdapter {

		/**
		 * One cell per title. The icon and intent lists are indexed the same way.
		 */
		@Override
		public int getCount() {
			return itemTitles.size();
		}

		/**
		 * Returns null for every position. Clicks work directly from the position and the parallel
		 * lists.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint({"InflateParams", "ViewHolder"})
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridItemHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.grid_item_home, null);
				holder = new GridItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (GridItemHolder) convertView.getTag();
			}
			if (position == 0) {
				holder.timeLayout.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.GONE);
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				String monthStr = String.format("%02d", month);
				holder.yearMonthText.setText(year + "-" + monthStr);
				String dayStr = String.format("%02d", day);
				holder.dayText.setText("" + dayStr);
			} else {
				holder.timeLayout.setVisibility(View.GONE);
				holder.icon.setVisibility(View.VISIBLE);
			}
			// Only position 3 shows a badge: counts 1 to 5 show the number, 6 or more show an
			// empty badge, and 0 hides it. Every other position hides it explicitly.
			if (position == 3) {
				if (messageNum > 0) {
					holder.messageNumText.setVisibility(View.VISIBLE);
					if (messageNum < 6)
						holder.messageNumText.setText("" + messageNum);
					else
						holder.messageNumText.setText("");
				} else {
					holder.messageNumText.setVisibility(View.GONE);
				}
			} else {
				holder.messageNumText.setVisibility(View.GONE);
			}
			holder.icon.setImageResource(itemIcons.get(position));//设置图标
			holder.title.setText(getString(itemTitles.get(position)));//设置标题
			holder.itemLayout.setClickable(true);//item点击
			// A new listener is set on each bind to capture this position. Actions are chosen by
			// title resource, not by position, so the order-manager and station-rate entries
			// ignore their prepared intents.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.e("click position " + position);
					// itemTitles holds Integer objects, so equals compares the stored id with the
					// boxed resource id.
					if (itemTitles.get(position).equals(R.string.order_manager)) {//订单管理
						// This branch checks allOrgansCount, not organsCount as the order-board
						// button does. It passes the current range so the board shows the same
						// period as the dashboard.
						if (taskStat.allOrgansCount > 1
								&& organId == 0) {
							Intent intent = new Intent(context,
									OrderBoardActivity.class);
							intent.putExtra("extra_time", dateType);
							intent.putExtra("extra_time_begin", beginTime);
							intent.putExtra("extra_time_end", endTime);
							startActivity(intent);

						} else {
							Intent intent = new Intent(context,
									OrderBoardDetailActivity.class);
							intent.putExtra("factoryId",
									organId);
							intent.putExtra("name",
									taskStat.organName);
							intent.putExtra("extra_time", dateType);
							intent.putExtra("extra_time_begin", beginTime);
							intent.putExtra("extra_time_end", endTime);
							startActivity(intent);
						}
					} else if (itemTitles.get(position).equals(R.string.station_use_rate)) {//工位使用率
						openStationRate(context);
					} else {
						if (itemIntents.get(position) != null) {
							if (itemTitles.get(position).equals(R.string.event_center)) {//事件中心
								// Opening the event center clears the badge and re-binds the grid
								// before the activity starts.
								if (messageNum != 0) {
									messageNum = 0;
									notifyDataSetChanged();
								}
							}
							//其余条目点击
							startActivity(itemIntents.get(position));
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's child views once per inflated row so getView does not look them up
		 * again on recycling.
		 */
		class GridItemHolder {
			ImageView icon;
			TextView title;
			View itemLayout;
			LinearLayout timeLayout;
			TextView yearMonthText, dayText;
			TextView messageNumText;

			GridItemHolder(View item) {
				icon = item.findViewById(R.id.grid_item_iv_more_icon);
				title = item.findViewById(R.id.grid_item_tv_more_label);
				itemLayout = item.findViewById(R.id.grid_item_ll);
				timeLayout = item.findViewById(R.id.ll_time);
				yearMonthText = item.findViewById(R.id.tv_year_month);
				dayText = item.findViewById(R.id.tv_day);
				messageNumText = item.findViewById(R.id.tv_message_num);
			}
		}
	}

	/**
	 * Fetches the statistics off the main thread and applies them on the UI thread. All request
	 * parameters are fixed in the constructor.
	 */
	class RepairStatTask extends AsyncTask<String, String, String> {

		Calendar calendar;
		long userId;
		String beginTime;
		String endTime;
		int checkType;
		int organId;

		RepairStatTask(long userId, String beginTime, String endTime,
					   int checkType, int organId) {
			this.userId = userId;
			this.beginTime = beginTime;
			this.endTime = endTime;
			this.checkType = checkType;
			this.organId = organId;
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread. onPostExecute treats an empty string as a failed request.
			return HttpUtil.getNewRepairTaskStat(userId, beginTime, endTime,
					checkType, organId);
		}

		@Override
		protected void onPostExecute(String _json) {
			super.onPostExecute(_json);
			// The loading dialog and the pull animation are closed before parsing, so they end
			// whether the response succeeds, fails or cannot be parsed.
			hideLoading();
			if (refreshView != null)
				refreshView.onHeaderRefreshComplete();

			// An empty body shows request_error. Otherwise, "result" 0 means success and any other
			// value shows the server's "message". A JSONException is only printed, and the views
			// keep their previous values.
			if (!_json.equals("")) {
				try {
					JSONObject _mainObj = new JSONObject(_json);
					int result = _mainObj.optInt("result");
					if (result == 0) {
						JSONObject dataJson = _mainObj.optJSONObject("datas");
						if (null != dataJson) {

							// A fresh object means click handlers only ever see this response's
							// values. Keys missing from "datas" become 0 or an empty string.
							taskStat = new RepairTaskStat();
							taskStat.organId = dataJson.optInt("organId");
							taskStat.pickupCount = dataJson.optInt("pickupCount");
							taskStat.repairedCount = dataJson
									.optInt("repairedCount");
							taskStat.repairingCount = dataJson
									.optInt("repairingCount");

							taskStat.completedCount = dataJson
									.optInt("completedCount");
							taskStat.processCount = dataJson
									.optInt("processCount");

							taskStat.devTotal = dataJson.optInt("devTotal");
							taskStat.devOnlineCount = dataJson
									.optInt("devOnlineCount");

							taskStat.organsCount = dataJson
									.optInt("organsCount");
							taskStat.devExceptionCount = dataJson
									.optInt("devExceptionCount");

							// The in and out counters are read from "newInCount" and
							// "newOutCount".
							taskStat.inCount = dataJson.optInt("newInCount");
							taskStat.outCount = dataJson.optInt("newOutCount");
							taskStat.organName = dataJson
									.optString("organName");
							taskStat.allOrgansCount = dataJson
									.optInt("allOrgansCount");
							taskStat.invalidReservationCount = dataJson
									.optInt("invalidReservationCount");
							taskStat.overdueUnfinishedCount = dataJson
									.optInt("overdueUnfinishedCount");

							// For role type 3, or when exactly one organ is returned, the
							// response's organ replaces the current store: name, organId field and
							// TgApplication are all updated and the listener is notified. Later
							// requests and the parsing below use this new organId.
							if (TgApplication.getCurrentUser().getRoleType() == 3
									|| taskStat.organsCount == 1) {
								// 只对应一个维修点时的处理
								chosenStoreView.setText(taskStat.organName);
								TgApplication.setOrganId(taskStat.organId);
								HomeFragment2.this.organId = taskStat.organId;
								refreshStoreViews();
								if (chooseOrgnListener != null) {// 通知主页当前的维修中心
									chooseOrgnListener.onChooseOrgn();
								}
							}
							TgApplication
									.setOrgansCount(taskStat.allOrgansCount);
							// The tab label follows the text currently shown in the store view. It
							// says "all stores" only when more than one organ exists and that text
							// equals the all_store string.
							if (taskStat.allOrgansCount > 1
									&& chosenStoreView
									.getText()
									.toString()
									.equals(context.getString(R.string.all_store))) {
								storeNameTab.setText(R.string.type_all_store);
							} else {
								storeNameTab.setText(R.string.type_this_store);
							}
							// outFactoryNumView shows repairedCount, and overdueNumView shows
							// overdueUnfinishedCount.
							repairingNumView.setText(taskStat.repairingCount + "");
							outFactoryNumView.setText(taskStat.repairedCount + "");
							finishedNumView.setText(taskStat.completedCount + "");
							inNumView.setText(taskStat.inCount + "");
							outNumView.setText(taskStat.outCount + "");
							overdueNumView
									.setText(taskStat.overdueUnfinishedCount + "");

							// Both lists are emptied, then only one is refilled: a tree from
							// "devExceptionOrganData" when organId is 0, otherwise a flat list
							// from "devExceptionList". Which one is non-empty decides the screen
							// opened from ll_camera_error.
							devExceptions.clear();
							deviceInfos.clear();
							if (HomeFragment2.this.organId == 0) {// 如果看的是全部维修点
								JSONArray devExceptionOrganData = dataJson
										.optJSONArray("devExceptionOrganData");
								if (devExceptionOrganData != null) {

									for (int ii = 0; ii < devExceptionOrganData
											.length(); ii++) {
										// Each top-level entry becomes a node whose children come
										// from its own "child" array and whose devices come from
										// its "orgnDev" array.
										DevException devException = parseDevException(devExceptionOrganData
												.optJSONObject(ii));
										devException
												.setChildOrgn(parseDevExceptions(devExceptionOrganData
														.optJSONObject(ii)));
										devException
												.setDeviceInfos(parseDeviceInfos(devExceptionOrganData
														.optJSONObject(ii)
														.optJSONArray("orgnDev")));
										devExceptions.add(devException);
									}

								}

								LogUtil.d("devExceptionsOrganList---- "
										+ devExceptions.size());
							} else {
								JSONArray devExceptionsList = dataJson
										.optJSONArray("devExceptionList");
								if (devExceptionsList != null) {
									deviceInfos
											.addAll(parseDeviceInfos(devExceptionsList));
								}

							}

							// The process lists are cleared only when "processStatistics" is
							// present. Without it, both keep their values from the previous
							// response.
							JSONObject processStatistics = dataJson
									.optJSONObject("processStatistics");
							if (processStatistics != null) {
								processInfos.clear();
								orgnProcessInfos.clear();
								JSONArray processOrganData = processStatistics
										.optJSONArray("processOrganData");
								if (processOrganData != null) {
									orgnProcessInfos.clear();
									for (int ii = 0; ii < processOrganData
											.length(); ii++) {
										OrgnProcessInfo orgnProcessInfo = parseOrgnProcessInfo(processOrganData
												.optJSONObject(ii));
										orgnProcessInfo
												.setChildOrgn(parseOrgnProcessInfos(processOrganData
														.optJSONObject(ii)));
										orgnProcessInfo
												.setDeviceInfos(parseProcessInfos(processOrganData
														.optJSONObject(ii)
														.optJSONArray("orgnDev")));
										orgnProcessInfos
												.add(orgnProcessInfo);
									}
								}

								LogUtil.d("orgnProcessInfoList---- "
										+ orgnProcessInfos.size());

								// The flat "resultList" is read only when the per-organ tree came
								// back empty, so at most one of the two lists is filled from a
								// given response.
								if (orgnProcessInfos.size() == 0) {
									JSONArray processList = processStatistics
											.optJSONArray("resultList");
									if (processList != null) {

										for (int ii = 0; ii < processList
												.length(); ii++) {
											JSONObject jsonObject = processList
													.optJSONObject(ii);
											ProcessInfo processInfo = new ProcessInfo();
											processInfo
													.setProcess(jsonObject
															.optString("processName"));
											processInfo
													.setPercentage(jsonObject
															.optString("percentage"));
											processInfos.add(processInfo);
										}
									}
								}

							}

						}
						// Runs on every result-0 response. When "datas" is absent, taskStat still
						// holds the previous response's values, so the check uses those.
						checkDataOverflow(taskStat);

					} else {
						String resultStr = _mainObj.optString("message");
						ToolUtils.showTip(context, resultStr, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToolUtils.showTip(context, R.string.request_error);
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};

}
