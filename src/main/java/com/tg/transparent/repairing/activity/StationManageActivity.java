/*
 * Lets the user view and change each work station's available hours and three on/off settings. The
 * station list either arrives ready in the EXTRA_LIST extra or, when that extra is null, is
 * fetched for the organ by ProcessInfoTask, which walks the organ tree through addStations. Each
 * row's save link builds an UpdateProcessRequest from the row's current inputs and sends it with
 * UpdateProcessTask. The shared ProcessInfo changes only after the server reports success, and
 * that success also sets RESULT_OK for the caller. EXTRA_CLICK decides whether the save links are
 * shown.
 */
package com.tg.transparent.repairing.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.ProcessInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.UpdateProcessRequest;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工位管理: edits each station's available hours and switches. A saved change sets RESULT_OK so
 * OrgnProcessActivity reloads.
 */
public class StationManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys; when absent, EXTRA_CLICK defaults to true, EXTRA_LIST to null and
     * EXTRA_ORGAN_ID to 0.
     */
    public static final String EXTRA_CLICK = "extra_click";
    public static final String EXTRA_LIST = "extra_list";
    public static final String EXTRA_ORGAN_ID = "extra_organ_id";

    private StationManageAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * When false, the rows are read-only in effect: their save links are hidden, though the inputs
     * are still shown.
     */
    private boolean clickable;
    /**
     * Also the adapter's backing list, so whatever is cleared or added here is what the list shows
     * after notifyDataSetChanged.
     */
    private List<ProcessInfo> processList;
    private int organId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_manage);
        clickable = getIntent().getBooleanExtra(EXTRA_CLICK, true);
        // Unchecked cast, so the extra must hold a List of ProcessInfo.
        processList = (List<ProcessInfo>) getIntent().getSerializableExtra(EXTRA_LIST);
        organId = getIntent().getIntExtra(EXTRA_ORGAN_ID, 0);
        // Opened from settings there is no list, so the organ's stations are fetched.
        boolean load = processList == null;
        if (load) {
            processList = new ArrayList<>();
        }
        // initViews runs before the fetch so that the adapter is bound to the same list the task
        // fills later.
        initViews();
        if (load) {
            showLoading();
            new ProcessInfoTask().execute();
        }
    }

    private void initViews() {
        ImageView backImageView = (ImageView) findViewById(R.id.iv_inner_title_left);
        backImageView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_inner_title_center);
        titleView.setText(R.string.station_manage);
        MyListView listView = (MyListView) findViewById(R.id.lv_station);
        adapter = new StationManageAdapter(processList, this);
        listView.setAdapter(adapter);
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
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Collects the stations (orgnDev) of every organ in the tree, children included.
     */
    private void addStations(JSONArray organs) {
        // The null check sits in the loop condition, so a missing array, such as an organ without
        // "child", just ends the loop.
        for (int i = 0; organs != null && i < organs.length(); i++) {
            JSONObject organ = organs.optJSONObject(i);
            JSONArray devs = organ.optJSONArray("orgnDev");
            for (int j = 0; devs != null && j < devs.length(); j++) {
                JSONObject obj = devs.optJSONObject(j);
                ProcessInfo info = new ProcessInfo();
                info.setDeviceName(obj.optString("deviceName"));
                info.setDeviceNodeid(obj.optString("deviceNodeid"));
                info.setId(obj.optInt("id"));
                info.setAvailableHours(obj.optInt("availableHours"));
                info.setDeviceSwitch(obj.optInt("deviceSwitch"));
                info.setUtilizationStatu(obj.optInt("utilizationStatu"));
                info.setHtmlDevStatu(obj.optInt("htmlDevStatu"));
                processList.add(info);
            }
            // Recursion adds a parent's stations before its children's: an organ A with child B
            // yields A's stations, then B's.
            addStations(organ.optJSONArray("child"));
        }
    }

    class ProcessInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return HttpUtil.getProcessInfo(TgApplication.getCurrentUser().getId(), organId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissLoading();
            if (result == null || result.equals("")) {
                ToolUtils.showTip(StationManageActivity.this, R.string.request_error);
                return;
            }
            try {
                // Only this constructor can throw, and it runs before the clear, so a malformed
                // body leaves the list untouched and shows no tip.
                JSONObject resObj = new JSONObject(result);
                if (resObj.optString("result").equals("0")) {
                    // Cleared only on a "0" result, so a failed fetch keeps whatever the list
                    // held.
                    processList.clear();
                    // In this reply recordList is an object holding "processOrganData", not an
                    // array.
                    JSONObject recordObj = resObj.optJSONObject("recordList");
                    if (recordObj != null) {
                        addStations(recordObj.optJSONArray("processOrganData"));
                    }
                    adapter.notifyDataSetChanged();
                    if (processList.size() == 0) {
                        ToolUtils.showTip(StationManageActivity.this, R.string.no_data);
                    }
                } else {
                    ToolUtils.showTip(StationManageActivity.this, resObj.optString("msg"), true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The station's values are written back only once the server accepts them.
     */
    class UpdateProcessTask extends AsyncTask<Void, Void, String> {

        ProcessInfo info;
        UpdateProcessRequest request;

        public UpdateProcessTask(ProcessInfo info, UpdateProcessRequest request) {
            this.info = info;
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpUtil.updateProcess(request);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissLoading();
            if (result == null || result.equals("")) {
                ToolUtils.showTip(StationManageActivity.this, R.string.request_error);
                return;
            }
            try {
                JSONObject resObj = new JSONObject(result);
                if (resObj.optString("result").equals("0")) {
                    // Copies the sent values into the row's ProcessInfo so a later rebind shows
                    // them; on failure the object keeps its old values, and the row shows those
                    // the next time it is bound.
                    info.setAvailableHours(request.getAvailableHours());
                    info.setUtilizationStatu(request.getIsUtilization());
                    info.setHtmlDevStatu(request.getClientSwitch());
                    info.setDeviceSwitch(request.getDevSwitch());
                    // Set on every successful save, so leaving afterwards hands RESULT_OK to the
                    // opener.
                    setResult(RESULT_OK);
                    ToolUtils.showTip(StationManageActivity.this, R.string.save_success);
                } else {
                    ToolUtils.showTip(StationManageActivity.this, resObj.optString("message"), true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void save(ProcessInfo info, StationViewHolder holder) {
        // Reads the row's views at click time, so the request carries what the user typed and
        // ticked, not the values stored in info.
        String hours = holder.hoursEdit.getText().toString();
        UpdateProcessRequest request = new UpdateProcessRequest();
        request.setNodeId(info.getDeviceNodeid());
        // Empty hours are sent as 0; "8" is sent as 8.
        request.setAvailableHours(TextUtils.isEmpty(hours) ? 0 : Integer.parseInt(hours));
        request.setDevSwitch(holder.switchCheck.isChecked() ? 1 : 0);
        // accSwitch always carries the same value as devSwitch, as the string "1" or "0".
        request.setAccSwitch("" + request.getDevSwitch());
        request.setIsUtilization(holder.utilizationCheck.isChecked() ? 1 : 0);
        request.setClientSwitch(holder.htmlCheck.isChecked() ? 1 : 0);
        request.setAccountId(TgApplication.getCurrentUser().getId());
        request.setFactoryId(organId);
        // Each save shows the dialog, and UpdateProcessTask dismisses it whatever the result.
        showLoading();
        new UpdateProcessTask(info, request).execute();
    }

    class StationManageAdapter extends BaseAdapter {

        private List<ProcessInfo> processes;
        private Context context;

        public StationManageAdapter(List<ProcessInfo> processes, Context context) {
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
            final StationViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_station_manage, null);
                holder = new StationViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.hoursEdit = (EditText) convertView.findViewById(R.id.et_hours);
                holder.switchCheck = (CheckBox) convertView.findViewById(R.id.cb_switch);
                holder.utilizationCheck = (CheckBox) convertView.findViewById(R.id.cb_utilization);
                holder.htmlCheck = (CheckBox) convertView.findViewById(R.id.cb_html);
                holder.saveView = (TextView) convertView.findViewById(R.id.tv_save);
                convertView.setTag(holder);
            } else {
                holder = (StationViewHolder) convertView.getTag();
            }
            // info is looked up again on every bind and captured together with the holder, so a
            // recycled row's listener saves the station the row shows now.
            final ProcessInfo info = processes.get(position);
            holder.nameView.setText(info.getDeviceName());
            // Rebinding writes the stored values into the row, replacing any unsaved edits, for
            // example after the row scrolls out and back.
            holder.hoursEdit.setText("" + info.getAvailableHours());
            holder.switchCheck.setChecked(info.getDeviceSwitch() == 1);
            holder.utilizationCheck.setChecked(info.getUtilizationStatu() == 1);
            holder.htmlCheck.setChecked(info.getHtmlDevStatu() == 1);
            holder.saveView.setVisibility(clickable ? View.VISIBLE : View.GONE);
            // Replaced on every bind because convertView is reused across positions.
            holder.saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save(info, holder);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds one row's views and is stored as the row's tag, so recycled rows skip findViewById.
     */
    class StationViewHolder {
        TextView nameView, saveView;
        EditText hoursEdit;
        CheckBox switchCheck, utilizationCheck, htmlCheck;
    }
}
