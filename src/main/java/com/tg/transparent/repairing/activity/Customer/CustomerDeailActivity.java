/*
 * Shows one customer's vehicle records, fetched page by page from the server, and opens a repair
 * task's detail screen when a row is tapped. onCreate reads the customer name from the launching
 * intent, builds the title bar and list, then requests page 1 behind a loading dialog. Pulling the
 * list footer requests the next page through the same background task, which appends rows to the
 * shared carList behind the adapter. Tapping a row runs a second background task that fetches that
 * task by id, builds a PlateRecordInfo2 from the JSON and starts PlateRepairDetailActivity2 with
 * it.
 */
package com.tg.transparent.repairing.activity.Customer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.activity.search.PlateRepairDetailActivity2;
import com.tg.transparent.repairing.adapter.CustomerDetailAdapter;
import com.tg.transparent.repairing.entity.CarMasterInfo;
import com.tg.transparent.repairing.entity.PlateRecordInfo2;
import com.tg.transparent.repairing.net.HttpUtil;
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

public class CustomerDeailActivity extends BaseActivity implements
	PullToRefreshView.OnFooterRefreshListener
{
	/**
	 * Intent extra key under which the launching screen passes the customer name used both in the
	 * title and as the query filter.
	 */
	public final static String EXTRA_NAME = "name";

	private MyListView listView;
	/**
	 * Backing list shared with the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged instead of being replaced.
	 */
	private List<CarMasterInfo> carList = new ArrayList<CarMasterInfo>();
	private CustomerDetailAdapter adapter;
	private PullToRefreshView refreshView;
	private LoadingDialog loadingDialog;
	private LinearLayout topTitleLayout;

	/**
	 * One-based page index of the most recent request; it stays 0 until loadFirstPage sets it to
	 * 1.
	 */
	private int pageNum = 0;
	private String customerName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_detail);

		customerName = getIntent().getStringExtra(EXTRA_NAME);

		// The title is built from customerName, so the extra must be read first; views must exist
		// before loadFirstPage because its result callback touches the adapter, header layout and
		// refresh view.
		initTitleBar();
		initViews();
		loadFirstPage();
	}

	private void initViews()
	{
		refreshView = (PullToRefreshView)findViewById(R.id.pull_to_refresh_view);
		refreshView.setOnFooterRefreshListener(this);

		listView = (MyListView)findViewById(R.id.lv_list);
		adapter = new CustomerDetailAdapter(this, carList);
		listView.setAdapter(adapter);

		topTitleLayout = (LinearLayout)findViewById(R.id.ll_top_title);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Position indexes carList directly, and the tapped row's id is sent as the repair
				// task id.
				CarMasterInfo carInfo = carList.get(position);
				loadRepairTask(carInfo.getId());
			}
		});
	}

	private void initTitleBar()
	{
		ImageView backImageView = (ImageView)findViewById(R.id.iv_inner_title_left);
		TextView titleTextView = (TextView)findViewById(R.id.tv_inner_title_center);

		String title = customerName + "-"
				+ getString(R.string.title_search_record);
		titleTextView.setText(title);

		backImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	// 请求数据

	private void showLoading()
	{
		// A dialog reference is fetched on every show, and hideLoading dismisses whichever one was
		// fetched last.
		loadingDialog = LoadingDialog.getInstance(this);
		loadingDialog.show();
	}

	private void hideLoading()
	{
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		loadNextPage();
	}

	private void loadRecords(int pageNum)
	{
		// The query carries the customer name, page number, organization id and the current user's
		// id.
		CarMasterInfo queryInfo = new CarMasterInfo();
		queryInfo.setName(customerName);
		queryInfo.setPageNum(pageNum);
		queryInfo.setFactoryId(TgApplication.getOrganId());
		queryInfo.setAccountId(TgApplication.getCurrentUser().getId());

		LoadCustomerRecordsTask task = new LoadCustomerRecordsTask(queryInfo);
		task.execute();
	}

	private void loadNextPage()
	{
		// The page number advances before the request is sent and is rolled back if that footer
		// load fails, so the next pull asks for the same page again.
		this.pageNum += 1;
		loadRecords(this.pageNum);
	}

	private void rollBackPage(int failedPage)
	{
		// Example: a footer pull moves pageNum from 1 to 2; if page 2 fails, pageNum returns to 1
		// so the next pull asks for page 2 again. Page 1 is never rolled back, and if pageNum has
		// moved on since the request started, it is left alone.
		if (failedPage > 1 && this.pageNum == failedPage)
		{
			this.pageNum = failedPage - 1;
		}
	}

	private void loadFirstPage()
	{
		showLoading();
		// Resetting to 1 makes the result handler clear carList instead of appending.
		pageNum = 1;
		loadRecords(this.pageNum);
	}

	private void loadRepairTask(int repairTaskId)
	{
		showLoading();
		LoadRepairTaskTask task = new LoadRepairTaskTask(repairTaskId);
		task.execute();
	}

	private void openRecordDetail(Context context, PlateRecordInfo2 info)
	{
		Intent intent = new Intent(context, PlateRepairDetailActivity2.class);
		intent.putExtra("extra_plate_no",
				info.getPlateNo());
		// The whole record travels as an extra alongside the plate number and status, so
		// PlateRecordInfo2 must be Serializable or Parcelable for this putExtra overload to apply.
		intent.putExtra("extra_record_list", info);
		intent.putExtra("extra_status",
				info.getTaskStatus());

		context.startActivity(intent);
	}

	private class LoadCustomerRecordsTask extends AsyncTask<Void, Void, String>
	{
		CarMasterInfo queryInfo;

		public LoadCustomerRecordsTask(CarMasterInfo queryInfo)
		{
			this.queryInfo = queryInfo;
		}

		@Override
		protected String doInBackground(Void... params)
		{
			// Runs on a worker thread; the returned raw response string is handled on the UI
			// thread in onPostExecute.
			return HttpUtil.queryRepairTaskByDriver(queryInfo);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			if (refreshView != null)
			{
				// Called for every result, including the first-page load, so a footer spinner
				// never stays stuck.
				refreshView.onFooterRefreshComplete();
			}
			hideLoading();

			// A null or empty response counts as a network failure: the page advance is undone and
			// a generic error tip is shown.
			if (result == null || result.equals(""))
			{
				rollBackPage(this.queryInfo.getPageNum());
				ToolUtils.showTip(CustomerDeailActivity.this,
						R.string.request_error);
				return;
			}

			try
			{
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.optString("result");
				// A "result" code of "0" marks success; any other code leads to the server's "msg"
				// text being shown and the page being rolled back.
				if (code.equals("0"))
				{
					JSONArray itemsArray = jsonObject.optJSONArray("recordList");

					if (itemsArray != null)
					{
						// Page 1 replaces the list and later pages append, e.g. page 1 with 10
						// rows then page 2 with 10 rows leaves 20 rows.
						if (this.queryInfo.getPageNum() <= 1)
						{
							carList.clear();
						}

						int itemsCount = itemsArray.length();
						for (int i = 0; i < itemsCount; i++)
						{
							JSONObject item = itemsArray.optJSONObject(i);

							CarMasterInfo carMasterInfo = new CarMasterInfo();

							carMasterInfo.setId(item.optInt("id"));
							carMasterInfo.setName(item.optString("name"));
							carMasterInfo.setTime(item.optString("strBeginTime"));
							carMasterInfo.setPlateNo(item.optString("plateNo"));
							carMasterInfo.setPhone(item.optString("phone"));
							carMasterInfo.setTaskStatus(item.optInt("taskStatus"));
							carList.add(carMasterInfo);

						}
					}

					// The check is on the whole list, not on this page, so an empty later page
					// keeps the header visible and shows no no-data tip when earlier rows exist.
					if (carList.size() > 0)
					{
						topTitleLayout.setVisibility(View.VISIBLE);
					}
					else
					{
						ToolUtils.showTip(CustomerDeailActivity.this,
								R.string.no_data);
						topTitleLayout.setVisibility(View.GONE);
					}

					adapter.notifyDataSetChanged();
				}
				else
				{
					rollBackPage(this.queryInfo.getPageNum());
					String msg = jsonObject.optString("msg");
					ToolUtils.showTip(CustomerDeailActivity.this, msg, true);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	private class LoadRepairTaskTask extends AsyncTask<Void, Void, String>
	{
		int repairTaskId;

		public LoadRepairTaskTask(int repairTaskId)
		{
			this.repairTaskId = repairTaskId;
		}

		@Override
		protected String doInBackground(Void... params)
		{
			return HttpUtil.getRepairTaskById(this.repairTaskId);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Unlike the list task, there is no footer to reset here, only the dialog opened by
			// loadRepairTask.
			hideLoading();

			if (result == null || result.equals(""))
			{
				ToolUtils.showTip(CustomerDeailActivity.this,
						R.string.request_error);
				return;
			}

			try
			{
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.optString("result");
				// Only a "0" code with a non-null "repairTask" object opens the detail screen;
				// otherwise a no-data tip or the server message is shown.
				if (code.equals("0"))
				{
					JSONObject repairTaskObjecct = jsonObject.optJSONObject("repairTask");
					if (repairTaskObjecct != null)
					{
						PlateRecordInfo2 record = new PlateRecordInfo2();
						record.setPickUpImageUrl(repairTaskObjecct.optString("pickUpImageUrl"));
						record.setPickUpVideoUrl(repairTaskObjecct.optString("pickUpVideoUrl"));
						record.setPickUpScreenshotsUrl(repairTaskObjecct.optString("pickUpScreenshotsUrl"));

						record.setPickUpSignatureUrl(repairTaskObjecct.optString("pickUpSignatureUrl"));
						record.setTakeSignatureUrl(repairTaskObjecct.optString("takeSignatureUrl"));
						record.setTakeVideoUrl(repairTaskObjecct.optString("takeVideoUrl"));
						record.setTakeScreenshotsUrl(repairTaskObjecct.optString("takeScreenshotsUrl"));
						record.setTakeImageUrl(repairTaskObjecct.optString("takeImageUrl"));
						record.setBeginTime(repairTaskObjecct.optString("strBeginTime"));
						record.setEndTime(repairTaskObjecct.optString("strEndTime"));
						record.setDriver(repairTaskObjecct.optString("driver"));
						record.setPhoneNo(repairTaskObjecct.optString("phoneNo"));
						record.setTakeCarPhone(repairTaskObjecct.optString("takeCarPhone"));
						record.setTakeCarName(repairTaskObjecct.optString("takeCarName"));
						record.setOrganName(repairTaskObjecct.optString("organName"));
						record.setContactPerson(repairTaskObjecct.optString("contactPerson"));
						record.setRoleName(repairTaskObjecct.optString("roleName"));
						record.setThenCarDesc(repairTaskObjecct.optString("thenCarDesc"));
						record.setFinishedCarDesc(repairTaskObjecct.optString("finishedCarDesc"));
						record.setVideoPlayback(repairTaskObjecct.optInt("videoPlayback"));
						record.setTaskStatus(repairTaskObjecct.optInt("taskStatus"));
						record.setPlateNo(repairTaskObjecct.optString("plateNo"));
						record.setId(repairTaskObjecct.optInt("id"));
						record.setMileageUrl(repairTaskObjecct.optString("mileageUrl"));
						record.setFuelUrl(repairTaskObjecct.optString("fuelUrl"));
						record.setCost(repairTaskObjecct.optDouble("cost"));
						record.setPlanCompletedTime(repairTaskObjecct.optString("strPlanCompletedTime"));
						record.setTaskResult(repairTaskObjecct.optString("taskResult"));
						record.setFid(repairTaskObjecct.optString("fid"));
						record.setBrandModel(repairTaskObjecct.optString("brandModel"));
						record.setServiceItems(repairTaskObjecct.optString("serviceItems"));
						record.setReservationName(repairTaskObjecct.optString("reservationName"));
						record.setReservationPhone(repairTaskObjecct.optString("reservationPhone"));
						record.setStrReservationTime(repairTaskObjecct.optString("strReservationTime"));
						record.setStrCompletedTime(repairTaskObjecct.optString("strCompletedTime"));
						record.setDevName(repairTaskObjecct.optString("devName"));
						// The online flag is true when "isOnline" is 0; because optInt yields 0
						// for a missing field, a response without that field also marks the device
						// online.
						record.setOnline(repairTaskObjecct.optInt("isOnline") == 0);
						String nodeId = repairTaskObjecct.optString("nodeId");

						/** IPC_ID_C_ID * */
						String[] nodeIdArray = nodeId.split("_");
						// For example "123_4" sets ipcId to 123 and cId to 4; a nodeId with no
						// underscore or more than one, including a missing field, leaves both ids
						// unset.
						if (nodeIdArray.length == 2)
						{
							record.setIpcId(Long.valueOf(nodeIdArray[0]));
							record.setcId(Integer.valueOf(nodeIdArray[1]));
						}

						// The detail screen is started only after every field is copied, so it
						// receives the complete record in one extra.
						openRecordDetail(CustomerDeailActivity.this, record);
					}
					else
					{
						ToolUtils.showTip(CustomerDeailActivity.this,
								R.string.no_data);
					}
				}
				else
				{
					String msg = jsonObject.optString("msg");
					ToolUtils.showTip(CustomerDeailActivity.this, msg, true);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
}
