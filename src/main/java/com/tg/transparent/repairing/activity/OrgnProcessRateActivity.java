/*
 * Shows process utilization for one organization over a time window chosen by the caller. onCreate
 * reads the window type and organization id from the intent and turns the type into beginTime and
 * endTime with setTypeTime. loadData then shows a loading dialog and starts ProcessStatisticsTask
 * with those values. onPostExecute parses the reply into orgnList through parseOrgn, parseOrgnTree
 * and parseProcesses, falls back to a flat resultList in processList when no nodes arrive, and
 * refreshes the adapter. setTypeTime must run before loadData, or the request would go out with
 * the empty initial times.
 */
package com.tg.transparent.repairing.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.adapter.OrgnProcessRateAdapter;
import com.tg.transparent.repairing.entity.OrgnProcessInfo;
import com.tg.transparent.repairing.entity.ProcessInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;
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

public class OrgnProcessRateActivity extends BaseActivity implements View.OnClickListener {

    private LoadingDialog loadingDialog;
    private MyListView orgnListView;
    private OrgnProcessRateAdapter adapter;
    /**
     * Cleared and refilled in place on each successful reply; the same instance is given to the
     * adapter in initViews.
     */
    private ArrayList<OrgnProcessInfo> orgnList = new ArrayList<OrgnProcessInfo>();
    private List<ProcessInfo> processList = new ArrayList<ProcessInfo>();
    private boolean typeSet = false;
    public static final String TYPE_SET = "type_set";
    /**
     * Intent key for the window type read into timeType; setTypeTime maps its values to a range.
     */
    public static final String EXTRA_TIME = "extra_time";
    /**
     * Intent key for the organization id sent with the request; if it is absent, the id defaults
     * to 0.
     */
    public static final String EXTRA_ORGANID = "organId";
    private String statTitle = "";
    /**
     * Window bounds held as a year-month-day date plus a fixed time, set by setTypeTime and copied
     * into each task.
     */
    private String beginTime = "";
    private String endTime = "";
    private int timeType = 0;
    private int organId;
    private int pendingCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orgn_process);

        typeSet = getIntent().getBooleanExtra(TYPE_SET, false);
        timeType = getIntent().getIntExtra(EXTRA_TIME, 0);
        organId = getIntent().getIntExtra(EXTRA_ORGANID,0);
        initViews();
        setTypeTime(timeType);
        loadData();
    }

    private void initViews() {
        ImageView backBtn = (ImageView) findViewById(R.id.iv_inner_title_left);
        backBtn.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_inner_title_center);
        titleView.setText(R.string.station_use_rate);

        orgnListView = (MyListView) findViewById(R.id.lv_orgn);
        adapter = new OrgnProcessRateAdapter(this, orgnList);
        orgnListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_inner_title_left:
                finish();
                break;
        }
    }

    // type 0: today, 1: from the first of this month to today, otherwise: from one month ago to today
    public void setTypeTime(int type) {
        // Dates are formatted as year-month-day and then given a fixed start-of-day or end-of-day
        // time, so each window covers whole days.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        if (type == 0) {
            Calendar calendar = Calendar.getInstance();
            beginTime =format.format(calendar.getTime())+" 00:00:00";
            endTime = format.format(calendar.getTime())+" 23:59:59";
        } else if (type == 1) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, 0);
            // Moves to day 1 of the current month: on the 15th, the window runs from the 1st at
            // 00:00:00 to the 15th at 23:59:59.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            beginTime = format.format(calendar.getTime())+" 00:00:00";
            Calendar ca = Calendar.getInstance();
            ca.setTime(new Date());
            endTime = format.format(ca.getTime())+" 23:59:59";
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Calendar clamps to the last valid day, so on the 31st after a 30-day month the
            // window begins on that month's 30th.
            calendar.add(Calendar.MONTH, -1);
            beginTime = format.format(calendar.getTime())+" 00:00:00";
            // Resets to the current time, so the window ends today.
            calendar.setTime(new Date());
            endTime =  format.format(calendar.getTime())+" 23:59:59";
        }
    }

    private void showLoading() {
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Captures the organization id and window at construction, so later changes to the activity's
     * fields do not alter a running request.
     */
    class ProcessStatisticsTask extends AsyncTask<Void, Void, String> {
        private int organId;
        private String beginTime;
        private String endTime;

        public ProcessStatisticsTask(int organId, String beginTime, String endTime) {
            this.organId = organId;
            this.beginTime = beginTime;
            this.endTime = endTime;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The current user's id is read here, on the background thread, when the request runs.
            return HttpUtil.getProcessStatistics(TgApplication.getCurrentUser().getId(), organId, beginTime, endTime);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismisses the dialog before any parsing, so it closes whatever the outcome.
            hideLoading();
            // A null reply and an empty reply both go to the request-error tip below.
            if(s!= null && !s.equals("")) {
                try {
                    JSONObject jobj = new JSONObject(s);
                    String result = jobj.optString("result");
                    // "result" must be the string "0"; a missing key reads as an empty string and
                    // shows the error tip.
                    if (result.equals("0")) {
                        // A missing "recordList" throws JSONException, caught below.
                        JSONObject obj = jobj.getJSONObject("recordList");
                        // Lists are cleared only after recordList is found, so an error reply or a
                        // missing recordList keeps the previous rows.
                        processList.clear();
                        orgnList.clear();
                        OrgnProcessInfo orgnProcessInfo = null;
                        JSONArray array = obj.optJSONArray("processOrganData");
                        if(array != null) {
                            orgnList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                orgnProcessInfo = parseOrgn(array.optJSONObject(i));
                                orgnProcessInfo.setChildOrgn(parseOrgnTree(array.optJSONObject(i)));
                                orgnProcessInfo.setDeviceInfos(parseProcesses(array.optJSONObject(i).optJSONArray("orgnDev")));

                                orgnList.add(orgnProcessInfo);
                            }
                        }
                        LogUtil.d("orgnProcessInfoList---- " + orgnList.size());
                        // resultList is read only when processOrganData was missing or empty.
                        if (orgnList.size() == 0) {
                            JSONArray dArray = obj.optJSONArray("resultList");
                            if (dArray != null) {
                                for (int i = 0; i < dArray.length(); i++) {
                                    JSONObject tempObj = dArray.optJSONObject(i);
                                    ProcessInfo processInfo = new ProcessInfo();
                                    processInfo.setProcess(tempObj.optString("processName"));
                                    processInfo.setPercentage(tempObj.optString("percentage"));

                                    processList.add(processInfo);
                                }
                            }
                        }
                        // Redraws even when nothing was parsed, since the lists were cleared
                        // above.
                        adapter.notifyDataSetChanged();
                    } else {
                        String msg = jobj.optString("msg");
                        ToolUtils.showTip(OrgnProcessRateActivity.this, msg, true);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and no tip is shown.
                    e.printStackTrace();
                }
            }else {
                ToolUtils.showTip(OrgnProcessRateActivity.this,R.string.request_error);
            }
        }
    }

    private void loadData() {
        showLoading();
        new ProcessStatisticsTask(organId, beginTime, endTime).execute();
    }

    /**
     * Builds the nodes below one organization depth-first: each non-null child gets its own
     * subtree and its "orgnDev" rows, and a node with no "child" array yields an empty list.
     */
    private ArrayList<OrgnProcessInfo> parseOrgnTree(JSONObject jobj) {
        ArrayList<OrgnProcessInfo> orgnInfos = new ArrayList<OrgnProcessInfo>();
        JSONArray childArray = jobj.optJSONArray("child");
        if (childArray == null) {
            return orgnInfos;
        }
        for (int i = 0; i < childArray.length(); i++) {
            JSONObject obj = childArray.optJSONObject(i);
            if (obj != null) {
                OrgnProcessInfo info = parseOrgn(obj);
                info.setChildOrgn(parseOrgnTree(obj));
                info.setDeviceInfos(parseProcesses(obj.optJSONArray("orgnDev")));
                orgnInfos.add(info);
            }
        }
        return orgnInfos;
    }

    /**
     * Only name, total utilization, device count and level are read; "level" is stored as the
     * floor, and absent keys give 0 or an empty string.
     */
    private OrgnProcessInfo parseOrgn(JSONObject obj) {
        OrgnProcessInfo info = new OrgnProcessInfo();
        info.setOrgnName(obj.optString("orgnName"));
        info.setTotalUtilization(obj.optString("totalUtilization"));
        info.setDevCount(obj.optInt("devCount"));
        info.setFloor(obj.optInt("level"));
        return info;
    }

    /**
     * A null array yields an empty list, and entries keep the server's order.
     */
    private ArrayList<ProcessInfo> parseProcesses(JSONArray array) {
        ArrayList<ProcessInfo> deviceInfos = new ArrayList<>();
        if (array == null) {
            return deviceInfos;
        }
        for (int i = 0; i < array.length(); i++) {
            ProcessInfo processInfo = parseProcess(array.optJSONObject(i));
            deviceInfos.add(processInfo);
        }
        return deviceInfos;
    }

    private ProcessInfo parseProcess(JSONObject obj) {
        ProcessInfo info = new ProcessInfo();
        // The device name serves as both the process label and the device name.
        info.setProcess(obj.optString("deviceName"));
        info.setDeviceName(obj.optString("deviceName"));
        info.setPercentage(obj.optString("percentage"));
        info.setDeviceNodeid(obj.optString("deviceNodeid"));
        return info;
    }
}
