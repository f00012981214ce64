/*
 * Shows per-process usage rates for one organization over a time window, plus an overall rate.
 * onCreate reads a prefilled list, the window type, the organization id and the total from the
 * Intent, then computes startTime and endTime through setTypeTime. Only when no rows were passed
 * does it start StationManageRateTask. The task fetches JSON off the main thread, then on the main
 * thread refills processList in place and refreshes the adapter, which holds that same list
 * object. A loading dialog is shown before the request and dismissed when the result arrives.
 */
package com.tg.transparent.repairing.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
 * 撑台使用率
 */
public class StationManageRateActivity extends BaseActivity implements View.OnClickListener {

    private MyListView listView;
    private StationManageRateAdapter adapter;
    private TextView stationNumView;
    private LoadingDialog loadingDialog;
    private boolean clickable;
    /**
     * Shared by reference with the adapter, so after initViews it must be changed in place (clear
     * and add) and never reassigned, or the list view stops seeing updates.
     */
    private List<ProcessInfo> processList = new ArrayList<ProcessInfo>();
    /**
     * Set by setTypeTime in the form "yyyy-MM-dd HH:mm:ss". They stay empty until it runs, so it
     * has to run before loadData.
     */
    private String startTime = "", endTime = "";
    /**
     * Comes from the Intent. A successful load replaces it on screen with the server's
     * totalUtilization.
     */
    private String allRate = "";
    public static final String EXTRA_CLICK = "extra_click";
    public static final String EXTRA_LIST = "extra_list";
    public static final String EXTRA_TIME = "extra_time";
    public static final String EXTRA_ALL_RATE = "extra_all_rate";
    public static final String EXTRA_ORGANID = "organId";
    public static final int REQUESTCODE = 1;
    public static final int RESULTCODE = 2;
    /**
     * 0 means today, 1 means this month so far, and any other value means the last month up to
     * today.
     */
    private int timeType = 0;
    /**
     * Defaults to 0 when the Intent has no EXTRA_ORGANID, and is sent unchanged with the request.
     */
    private int organId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_manage_rate);
        clickable = getIntent().getBooleanExtra(EXTRA_CLICK, true);
        // Unchecked cast: the extra must be a serialized List of ProcessInfo. A missing extra
        // yields null, which is handled just below.
        processList = (List<ProcessInfo>) getIntent().getSerializableExtra(EXTRA_LIST);
        timeType = getIntent().getIntExtra(EXTRA_TIME, 0);
        organId = getIntent().getIntExtra(EXTRA_ORGANID, 0);
        allRate = getIntent().getStringExtra(EXTRA_ALL_RATE);
        if (processList == null) {
            processList = new ArrayList<ProcessInfo>();
        }
        // initViews hands processList to the adapter, so the null replacement above has to happen
        // first.
        initViews();
        setTypeTime(timeType);
        // A caller that already passed rows skips the network request, and the header keeps the
        // passed allRate.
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
        adapter = new StationManageRateAdapter(processList, this);
        listView.setAdapter(adapter);
        stationNumView = (TextView) findViewById(R.id.tv_station_num);
        stationNumView.setText(allRate);
    }

    /**
     * Both bounds use the device's current date in its default time zone, with whole-day clock
     * times appended as text.
     */
    public void setTypeTime(int typeTime) {
        SimpleDateFormat Sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        if (typeTime == 0) {//day
            Calendar calendar = Calendar.getInstance(); //得到日历
            this.startTime = Sdf.format(calendar.getTime()) + " 00:00:00";
            this.endTime = Sdf.format(calendar.getTime()) + " 23:59:59";
        } else if (typeTime == 1) {//this month
            Calendar calendar = Calendar.getInstance(); //得到日历
            calendar.add(Calendar.MONTH, 0);//当月
            // Day 1 of the current month makes the range run from the month's first day through
            // today.
            calendar.set(Calendar.DAY_OF_MONTH, 1);//设置为1号,当前日期既为本月第一天
            this.startTime = Sdf.format(calendar.getTime()) + " 00:00:00";
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(new Date());
            this.endTime = Sdf.format(calendar2.getTime()) + " 23:59:59";
        } else {//最近一个月
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(new Date());
            // Calendar clamps the day when the previous month is shorter. For example, on day 31
            // the start becomes day 30 when the previous month has 30 days.
            calendar2.add(Calendar.MONTH, -1);
            this.startTime = Sdf.format(calendar2.getTime()) + " 00:00:00";
            // Resets to now so that the end bound is today and not the shifted date.
            calendar2.setTime(new Date());
            this.endTime = Sdf.format(calendar2.getTime()) + " 23:59:59";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                finish();
                break;
        }
    }

    private void showLoading() {
        // Keeps the dialog in a field so that dismissLoading closes the instance shown here.
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
    }

    private void dismissLoading() {
        // The null check covers a dismiss before any showLoading call.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Relies on startTime and endTime already being set by setTypeTime. The dialog stays up until
     * handleResult runs.
     */
    private void loadData() {
        showLoading();
        new StationManageRateTask(organId, startTime, endTime).execute();
    }

    /**
     * Copies its parameters at construction, so the request uses the window in force when loadData
     * ran.
     */
    class StationManageRateTask extends AsyncTask<Void, Void, String> {

        int organId;
        String startTime;
        String endTime;

        public StationManageRateTask(int organId, String startTime, String endTime) {
            super();
            this.organId = organId;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestStatistics(params);
        }

        protected String requestStatistics(Void... params) {
            // Runs on the background thread. The user id comes from TgApplication.getCurrentUser()
            // at request time.
            return HttpUtil.getProcessStatistics(TgApplication.getCurrentUser().getId(), organId, startTime, endTime);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Runs on the main thread through onPostExecute, so it may touch processList, the adapter
         * and the views.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            dismissLoading();
            // A null or empty response is treated as a failed request and shown as a generic error
            // tip.
            if (result == null || result.equals("")) {//请求出错
                ToolUtils.showTip(StationManageRateActivity.this, R.string.request_error);
            } else {
                try {
                    JSONObject resObj = new JSONObject(result);
                    String resultCode = resObj.optString("result");
                    // Success needs the "result" field to be the string "0". Because optString
                    // gives an empty string for a missing field, a missing result takes the error
                    // branch and shows "msg".
                    if (resultCode.equals("0")) {//请求成功
                        // getJSONObject throws when "recordList" is missing. The catch below then
                        // only logs, so no tip appears, although the dialog is already closed.
                        JSONObject recordObj = resObj.getJSONObject("recordList");
                        String totalUtilization = recordObj.optString("totalUtilization");
                        JSONArray recordArray = recordObj.optJSONArray("resultList");
                        // When "resultList" is absent, the old rows and the old header text are
                        // kept unchanged.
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

                            // An empty array still clears the list. The no-data tip then explains
                            // the blank screen.
                            if (processList.size() == 0) {
                                ToolUtils.showTip(StationManageRateActivity.this, R.string.no_data);
                            }
                        }
                    } else {
                        String msg = resObj.optString("msg");
                        ToolUtils.showTip(StationManageRateActivity.this, msg, true);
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
    class StationManageRateAdapter extends BaseAdapter {

        private List<ProcessInfo> processes;
        private Context context;

        public StationManageRateAdapter(List<ProcessInfo> processes, Context context) {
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
            RateItemViewHolder holder;
            if (convertView == null) {
                // A new row gets a holder stored as its tag, so recycled rows skip the
                // findViewById lookups.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_station_use_rate, null);
                holder = new RateItemViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.rateView = (TextView) convertView.findViewById(R.id.tv_rate);
                convertView.setTag(holder);
            } else {
                holder = (RateItemViewHolder) convertView.getTag();
            }

            holder.nameView.setText(processes.get(position).getProcess());
            holder.rateView.setText(processes.get(position).getPercentage());
            return convertView;
        }

        class RateItemViewHolder {
            private TextView nameView, rateView;
        }
    }

}
