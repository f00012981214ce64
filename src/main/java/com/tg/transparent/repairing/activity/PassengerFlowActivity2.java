/*
 * Shows two pie charts of repair-task statistics for a single chosen day, one grouped by status
 * and one by score. The chosen day is kept in calendar, which starts as today and can be changed
 * through a calendar screen opened for a result. Loading runs LoadStatTask, which asks the server
 * for that day's range and fills both charts from the parsed ChartData. The first load and each
 * reload after a new date are both started by requesting a header refresh.
 */
package com.tg.transparent.repairing.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.calendar.CaldroidSampleActivity;
import com.tg.transparent.repairing.entity.ChartData;
import com.tg.transparent.repairing.inject.InjectManager;
import com.tg.transparent.repairing.inject.InjectView;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.DataUtils;
import com.tg.transparent.repairing.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 维修任务统计图表（按状态、按评分）
 */
public class PassengerFlowActivity2 extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Static and shared, used on the UI thread for the date label.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	@InjectView(R.id.iv_inner_title_left) private ImageView backButton;
	@InjectView(R.id.tv_inner_title_center) private TextView titleView;
	@InjectView(R.id.iv_day) private ImageView dayButton;
	@InjectView(R.id.tv_time) private TextView timeView;
	@InjectView(R.id.chart1) private PieChart statusChart;
	@InjectView(R.id.chart2) private PieChart scoreChart;
	@InjectView(R.id.mPullToRefreshView) private PullToRefreshView refreshView;
	/**
	 * Shared with each LoadStatTask by reference, so a change in onActivityResult also changes the
	 * day that any task not yet run will query.
	 */
	private Calendar calendar;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_flow2);
		InjectManager.getInstance().injectView(this);
		// Starts at the current day.
		calendar = Calendar.getInstance();
		initViews();
		refreshView.headerRefreshing();
	}

	private void initViews() {
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_inner_title_center);
		titleView.setText(R.string.chart_1);
		dayButton.setOnClickListener(this);
		timeView.setText(sdf.format(calendar.getTime()));
		// Applies the common chart setup once; the task sets the data later.
		DataUtils.setPieChart(statusChart);
		DataUtils.setPieChart(scoreChart);
		refreshView.setOnHeaderRefreshListener(this);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_day:
				Intent intent = new Intent(this, CaldroidSampleActivity.class);
				// Request code 0 is not checked in onActivityResult; only the result code is.
				startActivityForResult(intent, 0);
				break;
			case R.id.iv_inner_title_left:
				this.finish();
				break;
		}
	}

	@Override public void onHeaderRefresh(PullToRefreshView arg0) {
		new LoadStatTask(calendar).execute();
	}

	class LoadStatTask extends AsyncTask<String, Void, String> {
		Calendar date;

		LoadStatTask(Calendar date) {
			this.date = date;
		}

		@Override protected String doInBackground(String... params) {
			// Builds its own formatter because SimpleDateFormat is not thread-safe and this code
			// runs off the UI thread.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			// Covers the whole chosen day, from yyyy-MM-dd 00:00:00 to yyyy-MM-dd 23:59:59 of the
			// same date.
			return HttpUtil.getRepairTaskAnalysisStat(sdf.format(date.getTime()) + " 00:00:00", sdf.format(date.getTime()) + " 23:59:59");
		}

		@Override protected void onPostExecute(String result) {
			super.onPostExecute(result);
			refreshView.onHeaderRefreshComplete();
			ChartData data = DataUtils.parseJson(result, BaseActivity.getActivity());
			// A null parse result leaves both charts showing their previous data.
			if (data != null) {
				DataUtils.setStatusData(data.statByStatus, statusChart);
				// The same setter fills both charts, each with its own part of the parsed data.
				DataUtils.setStatusData(data.statByScore, scoreChart);
			}
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_DATE carries the picked date in the DATE extra; any other result keeps the
		// current date.
		if (resultCode == CaldroidSampleActivity.RESULT_DATE) {
			Date date = (Date) data.getExtras().getSerializable("DATE");
			if (date != null) {
				calendar.setTime(date);
				timeView.setText(sdf.format(calendar.getTime()));
				// Reloads so the charts match the newly shown date.
				refreshView.headerRefreshing();
			}
		}
	}
}
