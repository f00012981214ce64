/*
 * Shows the paged results of a customer search against the server. onCreate reads the search text
 * and mode from the intent; every onResume reloads page 1 behind a loading dialog, and pulling the
 * list footer fetches the next page. Each page is fetched by a QueryCarMasterInfoTask, whose
 * onPostExecute parses the JSON. It clears customerList for page 1, appends the records and
 * updates the count header. The adapter shares customerList, so rows change in place. pageNum is
 * moved forward before a request and moved back by the failure paths.
 */
package com.tg.transparent.repairing.activity.search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.adapter.CustomerManagerAdapter;
import com.tg.transparent.repairing.entity.CarMasterInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.QueryCarMasterInfoRequest;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;
import com.tg.transparent.repairing.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索客户结果页面
 */
public class SearchCustomerListActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView refreshView;
	private LoadingDialog loadingDialog;
	private MyListView listView;
	private CustomerManagerAdapter adapter;
	
	private LinearLayout resultLayout;
	private LinearLayout topTitleLayout;
	private TextView nameTitleText;
	private TextView timeTitleText;
	private TextView searchNumText;
	private TextView typeText;
	private TextView searchTextView;
	
	/**
	 * Last page requested; it is set to 1 on refresh, raised before each next-page request and
	 * lowered on failure, never below 1.
	 */
	private int pageNum = 0;
	/**
	 * The adapter holds this same list instance, so it is changed in place and must not be
	 * reassigned.
	 */
	private List<CarMasterInfo> customerList = new ArrayList<CarMasterInfo>();
	private int searchType = 0;
	private String searchText = "";
	
	public static final String EXTRA_SEARCH_TYPE = "extra_search_type";
	public static final String EXTRA_SEARCH_TEXT = "extra_search_text";
	
	public static final int TYPE_NAME = 1;
	public static final int TYPE_PLANTE_NO = 2;
	public static final int TYPE_PHONE = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_customer_list);
		
		// getStringExtra returns null when the extra is absent; initViews guards the display, but
		// loadPage passes the value on as it is.
		searchText = getIntent().getStringExtra(EXTRA_SEARCH_TEXT);
		// With the default 0 no mode branch below or in loadPage matches, so no header labels or
		// search field are set.
		searchType = getIntent().getIntExtra(EXTRA_SEARCH_TYPE, 0);
		initTitleBar();
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here means that coming back from another screen starts again at page 1 and
		// replaces the rows.
		refreshList();
	}
	
	private void initViews() {
		refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
		refreshView.setOnFooterRefreshListener(this);
		listView = (MyListView) findViewById(R.id.lv_list);
		adapter = new CustomerManagerAdapter(this, customerList, searchType);
		listView.setAdapter(adapter);
		
		resultLayout = (LinearLayout) findViewById(R.id.ll_search_result);
		topTitleLayout = (LinearLayout) findViewById(R.id.ll_top_title);
		nameTitleText = (TextView) topTitleLayout.findViewById(R.id.tv_name);
		timeTitleText = (TextView) topTitleLayout.findViewById(R.id.tv_time);
		searchNumText = (TextView) findViewById(R.id.tv_search_num);
		typeText = (TextView) findViewById(R.id.tv_type);
		// Name searches label the second column with the last service time; plate and phone
		// searches label it with the customer name.
		if(searchType == TYPE_NAME){
			// 按姓名搜索
			typeText.setText("【" + getString(R.string.name) + "】");
			nameTitleText.setText(R.string.name);
			timeTitleText.setText(R.string.last_service_time);
		}else if(searchType == TYPE_PLANTE_NO){
			// 按车牌号码搜索
			typeText.setText("【" + getString(R.string.plate_num) + "】");
			nameTitleText.setText(R.string.plate_num);
			timeTitleText.setText(R.string.customer_name);
		}else if(searchType == TYPE_PHONE){
			// 按手机号码搜索
			typeText.setText("【" + getString(R.string.phone2) + "】");
			nameTitleText.setText(R.string.phone2);
			timeTitleText.setText(R.string.customer_name);
		}
		searchTextView = (TextView) findViewById(R.id.tv_search_text);
		if(searchText != null){
			searchTextView.setText(searchText);
		}
	}
	
	private void initTitleBar() {
		ImageView leftImg = (ImageView) findViewById(R.id.iv_inner_title_left);
		// 居中标题
		TextView contentText = (TextView) findViewById(R.id.tv_inner_title_center);
		contentText.setText(R.string.title_search_customer);
		leftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回
				SearchCustomerListActivity.this.finish();
			}
		});
	}
	
	private void showLoading() {
		// A dialog is fetched on each refresh; dismissLoading closes whichever one was stored
		// last.
		loadingDialog = LoadingDialog.getInstance(this);
		loadingDialog.show();
	}

	private void dismissLoading() {
		// Footer loads never show the dialog, yet onPostExecute always calls this, so the null
		// check covers a footer load finishing before any refresh.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * 根据页码加载页面
	 * @param page
	 */
	private void loadPage(int page){
		QueryCarMasterInfoRequest request = new QueryCarMasterInfoRequest();
		if(searchType == TYPE_NAME){
			// 按姓名搜索
			request.setName(searchText);
		}else if(searchType == TYPE_PLANTE_NO){
			// 按车牌号码搜索
			request.setPlateNo(searchText);
		}else if(searchType == TYPE_PHONE){
			// 按手机号码搜索
			request.setPhone(searchText);
		}
		// The page is kept in the request so onPostExecute can read back which page this response
		// is for, independent of later changes to pageNum.
		request.setPageNum(page);
		request.setFactoryId(TgApplication.getOrganId());
		request.setAccountId(TgApplication.getCurrentUser().getId());
		request.setType(searchType);
		QueryCarMasterInfoTask task = new QueryCarMasterInfoTask(request);
		// A new task is built per load because an AsyncTask instance can be executed only once.
		task.execute();
	}
	
	/**
	 * Moves the page forward before the request is sent; a failed request moves pageNum back, so
	 * the next pull asks for the same page.
	 */
	private void loadNextPage() {
		pageNum++;
		loadPage(pageNum);
	}
	
	/**
	 * 刷新列表
	 */
	private void refreshList() {
		showLoading();
		// 加载首页
		pageNum = 1;
		loadPage(pageNum);
	}
	
	class QueryCarMasterInfoTask extends AsyncTask<Void, Void, String> {

		QueryCarMasterInfoRequest request;

		public QueryCarMasterInfoTask(QueryCarMasterInfoRequest request) {
			this.request = request;
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpUtil.queryCarMasterInfo(request);
		}

		@Override
		protected void onPostExecute(String responseStr) {
			super.onPostExecute(responseStr);
			if (refreshView != null) {
				// The footer spinner is stopped before the response is checked, so it ends on
				// success and on every failure path.
				refreshView.onFooterRefreshComplete();
			}
			dismissLoading();
			// A null or empty response is treated as a network error.
			if (responseStr != null && !responseStr.equals("")) {
				try {
					JSONObject responseJson = new JSONObject(responseStr);
					String result = responseJson.optString("result");
					// A result of "0" means success; anything else shows the server's message.
					if (result.equals("0")) {
						// 查询成功
						JSONArray recordList = responseJson.optJSONArray("recordList");
						// If recordList is missing, the old rows stay even for page 1, while the
						// count and visibility below are still updated.
						if(recordList != null){
							// A response for page 1 or below replaces the list; later pages append
							// to it.
							if (request.getPageNum() <= 1) {
								customerList.clear();
							}
							for (int i = 0; i < recordList.length(); i++) {
								JSONObject obj = recordList.optJSONObject(i);
								CarMasterInfo carMasterInfo = new CarMasterInfo();
								// optInt and optString give 0 and an empty string for missing
								// keys, so absent fields never throw.
								carMasterInfo.setId(obj.optInt("clientId"));
								carMasterInfo.setName(obj.optString("name"));
								carMasterInfo.setTime(obj.optString("taskTimeStr"));
								carMasterInfo.setCreatTime(obj.optString("createTimeStr"));
								carMasterInfo.setPlateNo(obj.optString("plateNo"));
								carMasterInfo.setSex(obj.optString("sex"));
								carMasterInfo.setPhone(obj.optString("phone"));
								carMasterInfo.setBrandModel(obj.optString("brandModel"));
								carMasterInfo.setRemark(obj.optString("remark"));
								carMasterInfo.setRemark(obj.optString("remark"));
								carMasterInfo.setFeature(obj.optString("feature"));
								carMasterInfo.setVehicleInformation(obj.optString("vehicleInformation"));
								customerList.add(carMasterInfo);
							}
						}
						JSONObject pageBean = responseJson.optJSONObject("pageBean");
						int searchCount = 0;
						if(pageBean != null){
							// recordCount is the server's total over all pages, not
							// customerList.size(); it stays 0 when pageBean is absent.
							searchCount = pageBean.optInt("recordCount");
						}
						// The column header is hidden when there are no rows, while the result
						// count line is always shown.
						if(customerList.size() > 0){
							topTitleLayout.setVisibility(View.VISIBLE);
						}else{
							topTitleLayout.setVisibility(View.GONE);
						}
						resultLayout.setVisibility(View.VISIBLE);
						searchNumText.setText("共找到" + searchCount + "条查询结果");
						adapter.notifyDataSetChanged();
					} else {
						// 查询失败
						if (pageNum > 1) {
							pageNum--;
						}
						String message = responseJson.optString("message");
						ToolUtils.showTip(SearchCustomerListActivity.this,
								message, true);
					}
				} catch (JSONException e) {
					// A parse error rolls the page back like the other failures but shows no tip.
					e.printStackTrace();
					if (pageNum > 1) {
						pageNum--;
					}
				}
			} else {
				if (pageNum > 1) {
					pageNum--;
				}
				ToolUtils.showTip(SearchCustomerListActivity.this,
						R.string.request_error);
			}

		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 加载下一页
		loadNextPage();
	}
	
}
