/*
 * Shows per-process usage rates and an overall rate for one organization, and lets the user switch
 * between today, this month so far and the last month. onCreate reads the organization id, the
 * window type and an optional prefilled list from the Intent, and calls loadData only if no rows
 * were passed. Each button press updates dateType, then loadData turns it into a date range and
 * starts StationUseRateTask. The task fetches JSON off the main thread, then on the main thread
 * refills processList in place and sets the total text. The day/month button's tag records which
 * of those two windows is active.
 */
package com.tg.transparent.repairing.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.ProcessInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;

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
 * 使用率统计页面
 */
public class StationUseRateActivity extends BaseActivity implements View.OnClickListener {
    private MyListView listView;
    private StationUseRateAdapter adapter;
    private TextView stationNumView;
    private LoadingDialog loadingDialog;
    private Button dayMonthButton, month30Button;

    /**
     * Shared by reference with the adapter, so after initViews it must be changed in place and
     * never reassigned, or the list view stops seeing updates.
     */
    private List<ProcessInfo> processList = new ArrayList<ProcessInfo>();
    private int organId;
    /**
     * Holds one of the TYPE_DATE_* values. loadData treats any value other than MONTH and MONTH_30
     * as today.
     */
    private int dateType;
    /**
     * Holds the last total received from the server. It is only written to stationNumView.
     */
    private String totalUtilization = "";
    public static final String EXTRA_TYPE_DATE = "type_date";//显示的时间类型
    public static final String EXTRA_TYPE_PROCESS_LIST = "type_process_list";//进程列表
    public static final String EXTRA_ORGANID = "organId";//站点id
    public static final int TYPE_DATE_DAY = 0;//显示日
    public static final int TYPE_DATE_MONTH = 1;//显示月
    public static final int TYPE_DATE_MONTH_30 = 2;//显示近一个月

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_use_rate);
        // Defaults to 0 when missing, and is sent unchanged with each request.
        organId = getIntent().getIntExtra(EXTRA_ORGANID, 0);
        dateType = getIntent().getIntExtra(EXTRA_TYPE_DATE, TYPE_DATE_DAY);
        // Unchecked cast. A missing extra gives null, which is replaced by an empty list before
        // initViews shares it with the adapter.
        processList = (List<ProcessInfo>) getIntent().getSerializableExtra(EXTRA_TYPE_PROCESS_LIST);
        if (processList == null) {
            processList = new ArrayList<ProcessInfo>();
        }
        initViews();
        // Must come after initViews, which looks up the button. onClick reads the tag back as an
        // Integer. With TYPE_DATE_MONTH_30 the tag is 2, so the first press of this button
        // switches to the month window.
        dayMonthButton.setTag(dateType);
        // The label names the mode a press will switch to, so while the month window is active it
        // offers the daily rate.
        dayMonthButton.setText(dateType == TYPE_DATE_MONTH ? R.string.day_rate : R.string.month_rate);
        // When rows were passed in, the first request is skipped and the total header keeps its
        // layout text until a button loads data.
        if (processList.size() == 0) {
            loadData();
        }
    }

    private void initViews() {
        ImageView backImageView = (ImageView) findViewById(R.id.iv_inner_title_left);
        backImageView.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.tv_inner_title_center);
        titleView.setText(R.string.station_use_rate);
        listView = (MyListView) findViewById(R.id.lv_station);
        adapter = new StationUseRateAdapter(processList, this);
        listView.setAdapter(adapter);
        stationNumView = (TextView) findViewById(R.id.tv_station_num);

        dayMonthButton = (Button) findViewById(R.id.btn_day_month);
        dayMonthButton.setOnClickListener(this);
        month30Button = (Button) findViewById(R.id.btn_month_30);
        month30Button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_day_month:
                // Tag 1 means the month window is active, so a press switches to today. Any other
                // tag (0 or 2) switches to the month window. The tag must always hold an Integer
                // for this unboxing.
                if ((Integer) dayMonthButton.getTag() == 1) {//按月
                    dateType = TYPE_DATE_DAY;
                    dayMonthButton.setTag(0);
                    dayMonthButton.setText(R.string.month_rate);
                } else {//按日
                    dateType = TYPE_DATE_MONTH;
                    dayMonthButton.setTag(1);
                    dayMonthButton.setText(R.string.day_rate);
                }
                loadData();
                break;
            case R.id.btn_month_30:
                // Leaves the day/month tag and label unchanged. For example, if the month window
                // was active before this press, the next day/month press still switches to today.
                dateType = TYPE_DATE_MONTH_30;
                loadData();
                break;
            case R.id.iv_inner_title_left:
                finish();
                break;
        }
    }

    private void showLoading() {
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the range from dateType at call time and passes it to a new task. Each call starts
     * its own request, and each result clears and refills the rows as it arrives.
     */
    private void loadData() {
        showLoading();
        String startDate, endDate;
        SimpleDateFormat Sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        if (dateType == TYPE_DATE_MONTH) {//当月,每天使用率统计
            Calendar calendar = Calendar.getInstance(); //得到日历
            calendar.add(Calendar.MONTH, 0);//当月
            // Day 1 of the current month makes the range run from the month's first day through
            // today.
            calendar.set(Calendar.DAY_OF_MONTH, 1);//设置为1号,当前日期既为本月第一天
            startDate = Sdf.format(calendar.getTime()) + " 00:00:00";
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(new Date());
            endDate = Sdf.format(calendar2.getTime()) + " 23:59:59";
        } else if (dateType == TYPE_DATE_MONTH_30) {//近一个月
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(new Date());
            // Calendar clamps the day when the previous month is shorter. For example, on day 31
            // the start becomes day 30 when the previous month has 30 days.
            calendar2.add(Calendar.MONTH, -1);
            startDate = Sdf.format(calendar2.getTime()) + " 00:00:00";
            // Resets to now so that the end bound is today and not the shifted date.
            calendar2.setTime(new Date());
            endDate = Sdf.format(calendar2.getTime()) + " 23:59:59";
        } else {//当天
            // Also covers any unexpected dateType: the range is the whole of the current day.
            Calendar calendar = Calendar.getInstance(); //得到日历
            startDate = Sdf.format(calendar.getTime()) + " 00:00:00";
            endDate = Sdf.format(calendar.getTime()) + " 23:59:59";
        }
        new StationUseRateTask(organId, startDate, endDate).execute();
    }

    /**
     * Keeps its own copies of the range, so a later button press cannot change a request already
     * started.
     */
    class StationUseRateTask extends AsyncTask<Void, Void, String> {
        int organId;
        String startDate;
        String endDate;

        public StationUseRateTask(int organId, String startDate, String endDate) {
            super();
            this.organId = organId;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestStatistics(params);
        }

        protected String requestStatistics(Void... params) {
            // Runs on the background thread. The user id comes from TgApplication.getCurrentUser()
            // at request time.
            return HttpUtil.getProcessStatistics(TgApplication.getCurrentUser().getId(), organId, startDate, endDate);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Runs on the main thread through onPostExecute, so it may update the list, the adapter
         * and the views.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            dismissLoading();
            // A null or empty response is treated as a failed request and shown as a generic error
            // tip.
            if (result == null || result.equals("")) {//请求出错
                ToolUtils.showTip(StationUseRateActivity.this, R.string.request_error);
            } else {
                try {
                    JSONObject resObj = new JSONObject(result);
                    String resultCode = resObj.optString("result");
                    // Success needs "result" to equal "0". A missing field reads as an empty
                    // string, so it falls through to showing "msg".
                    if (resultCode.equals("0")) {//请求成功
                        // getJSONObject throws when "recordList" is missing. The catch only logs,
                        // so no tip appears, although the dialog is already closed.
                        JSONObject recordObj = resObj.getJSONObject("recordList");
                        // The field is updated even when the rows below are not, but it reaches
                        // the screen only inside the resultList branch.
                        totalUtilization = recordObj.optString("totalUtilization");
                        JSONArray recordArray = recordObj.optJSONArray("resultList");
                        // Without "resultList", the previous rows and the previous header text
                        // stay on screen.
                        if (recordArray != null) {
                            processList.clear();
                            for (int i = 0; i < recordArray.length(); i++) {
                                JSONObject elementObj = recordArray.optJSONObject(i);
                                ProcessInfo tmpProcess = new ProcessInfo();
                                tmpProcess.setProcess(elementObj.optString("processName"));
                                tmpProcess.setPercentage(elementObj.optString("percentage"));
                                processList.add(tmpProcess);
                            }
                            // The adapter shares processList, so this refresh is what makes the
                            // new rows appear.
                            adapter.notifyDataSetChanged();
                            stationNumView.setText(totalUtilization);

                            // An empty array still clears the old rows. The tip explains the blank
                            // list.
                            if (processList.size() == 0) {
                                ToolUtils.showTip(StationUseRateActivity.this, R.string.no_data);
                            }
                        }
                    } else {
                        String msg = resObj.optString("msg");
                        ToolUtils.showTip(StationUseRateActivity.this, msg, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads rows directly from the list it is given and keeps no copy. Positions double as item
     * ids.
     */
    class StationUseRateAdapter extends BaseAdapter {

        private List<ProcessInfo> processes;
        private Context context;

        public StationUseRateAdapter(List<ProcessInfo> processes, Context context) {
            super();
            this.processes = processes;
            this.context = context;
        }

        @Override
        public int getCount() {
            return processes.size();
        }

        @Override
        public Object getItem(int position) {
            return processes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UseRateItemViewHolder holder;
            // A new row gets a holder stored as its tag, so recycled rows reuse it without
            // repeating the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_station_use_rate, null);
                holder = new UseRateItemViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.rateView = (TextView) convertView.findViewById(R.id.tv_rate);
                convertView.setTag(holder);
            } else {
                holder = (UseRateItemViewHolder) convertView.getTag();
            }

            holder.nameView.setText(processes.get(position).getProcess());
            holder.rateView.setText(processes.get(position).getPercentage());
            return convertView;
        }

        class UseRateItemViewHolder {
            private TextView nameView, rateView;
        }
    }
}
