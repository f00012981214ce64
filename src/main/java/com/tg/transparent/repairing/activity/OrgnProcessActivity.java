/*
 * Shows a list of organization nodes loaded for the current user, each holding child nodes and a
 * list of per-device process rows. onCreate builds the views and calls loadData, which shows a
 * loading dialog and starts ProcessInfoTask. onPostExecute hides the dialog, parses the reply into
 * orgnList through parseOrgn, parseOrgnTree and parseProcesses, and refreshes the adapter. The
 * task changes orgnList and processList only in onPostExecute, on the main thread. Returning from
 * a screen started with REQUESTCODE with RESULT_OK repeats the whole load.
 */
package com.tg.transparent.repairing.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.adapter.OrgnProcessAdapter;
import com.tg.transparent.repairing.entity.OrgnProcessInfo;
import com.tg.transparent.repairing.entity.ProcessInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgnProcessActivity extends BaseActivity implements View.OnClickListener {

    private LoadingDialog loadingDialog;
    private MyListView orgnListView;
    private OrgnProcessAdapter adapter;
    /**
     * Cleared and refilled in place on each successful reply; it is the instance passed to the
     * adapter in initViews.
     */
    private ArrayList<OrgnProcessInfo> orgnList = new ArrayList<>();
    /**
     * Filled from "resultList" only when a reply yields no organization nodes.
     */
    private List<ProcessInfo> processList = new ArrayList<>();
    private boolean typeSet = false;
    public static final String TYPE_SET = "type_set";
    /**
     * Request code checked in onActivityResult; only a result under this code triggers a reload.
     */
    public static final int REQUESTCODE = 1;
    public static final String DEV_LIST ="dev_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orgn_process);

        typeSet = getIntent().getBooleanExtra(TYPE_SET, false);
        initViews();
        loadData();
    }

    private void initViews() {
        ImageView backBtn = (ImageView) findViewById(R.id.iv_inner_title_left);
        backBtn.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_inner_title_center);
        titleView.setText(R.string.station_manage);

        orgnListView = (MyListView) findViewById(R.id.lv_orgn);
        adapter = new OrgnProcessAdapter(this, orgnList);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUESTCODE && resultCode == RESULT_OK) {
            // Reloads everything; other request codes and cancelled results leave the list as it
            // is.
            loadData();
        }
    }

    private void showLoading() {
        // Fetches the dialog from LoadingDialog.getInstance each time and keeps it, so hideLoading
        // can dismiss the one last shown.
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
    }

    private void hideLoading() {
        // Guards against hiding before any dialog has been shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Fetches process data in the background for the id given at construction; loadData passes the
     * current user's id.
     */
    class ProcessInfoTask extends AsyncTask<Void, Void, String> {
        private long orgnId;

        public ProcessInfoTask(long orgnId) {
            this.orgnId = orgnId;
        }

        @Override
        protected String doInBackground(Void... param) {
            // Sends the constructor's id together with the organization id held by TgApplication.
            return HttpUtil.getProcessInfo(orgnId,TgApplication.getOrganId());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismisses the dialog first, so it closes on success, error and parse failure alike.
            hideLoading();
            if (!s.equals("")) {
                try {
                    JSONObject jobj = new JSONObject(s);
                    String result = jobj.optString("result");
                    // "result" is read as a string and must equal "0". A numeric 0 also reads as
                    // "0", but a missing key gives an empty string and takes the error branch.
                    if (result.equals("0")) {
                        // A missing "recordList" throws JSONException, caught below.
                        JSONObject obj = jobj.getJSONObject("recordList");
                        // Clearing comes after recordList is fetched, so a reply without it keeps
                        // the previous rows.
                        processList.clear();
                        orgnList.clear();
                        OrgnProcessInfo orgnProcessInfo = null;
                        JSONArray array = obj.optJSONArray("processOrganData");
                        if (array != null){
                            orgnList.clear();
                            for (int i=0;i<array.length();i++){
                                // Each top-level node gets its subtree from parseOrgnTree and its
                                // process rows from its own "orgnDev" array.
                                orgnProcessInfo = parseOrgn(array.optJSONObject(i));
                                orgnProcessInfo.setChildOrgn(parseOrgnTree(array.optJSONObject(i)));
                                orgnProcessInfo.setDeviceInfos(parseProcesses(array.optJSONObject(i).optJSONArray("orgnDev")));

                                orgnList.add(orgnProcessInfo);
                            }
                        }
                        LogUtil.d("orgnProcessInfoList---- "+orgnList.size());
                        // The flat resultList is read only as a fallback, when processOrganData
                        // produced no nodes because it was missing or empty.
                        if (orgnList.size() == 0){
                            JSONArray dArray = obj.optJSONArray("resultList");
                            if (dArray != null){
                                for (int i=0;i<dArray.length();i++){
                                    JSONObject tempObj = dArray.optJSONObject(i);
                                    ProcessInfo processInfo = new ProcessInfo();
                                    processInfo.setProcess(tempObj.optString("processName"));
                                    processInfo.setPercentage(tempObj.optString("percentage"));

                                    processList.add(processInfo);
                                }
                            }
                        }
                        // Runs even when nothing was parsed, since both lists were cleared above.
                        adapter.notifyDataSetChanged();
                    } else {
                        // The error text comes from "msg"; an absent key yields an empty tip.
                        String msg = jobj.optString("msg");
                        ToolUtils.showTip(OrgnProcessActivity.this, msg, true);
                    }
                } catch (JSONException e) {
                    // A JSONException can only come from parsing the reply or looking up
                    // recordList, both before the lists are cleared, so the old rows stay and no
                    // tip is shown.
                    e.printStackTrace();
                }
            } else {
                // An empty reply shows the generic request-error tip.
                ToolUtils.showTip(OrgnProcessActivity.this, R.string.request_error);
            }
        }
    }

    private void loadData(){
        showLoading();
        new ProcessInfoTask(TgApplication.getCurrentUser().getId()).execute();
    }

    /**
     * A node without a "child" array yields an empty list, and a child without an "orgnDev"
     * array gets an empty device list.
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
     * Reads only five fields: "level" is stored as the floor and "id" as the organ id, and absent
     * keys default to 0 or an empty string.
     */
    private OrgnProcessInfo parseOrgn(JSONObject obj) {
        OrgnProcessInfo info = new OrgnProcessInfo();
        info.setOrgnName(obj.optString("orgnName"));
        info.setTotalUtilization(obj.optString("totalUtilization"));
        info.setDevCount(obj.optInt("devCount"));
        info.setFloor(obj.optInt("level"));
        info.setOrganId(obj.optInt("id"));
        return info;
    }

    /**
     * A null array gives an empty list; entries are passed to parseProcess in order, so rows
     * follow the server's array order, and a null entry reaches parseProcess and throws there.
     */
    private ArrayList<ProcessInfo> parseProcesses(JSONArray array) {
        ArrayList<ProcessInfo> deviceInfos = new ArrayList<ProcessInfo>();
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
        // The device name fills both the process label and the device name.
        info.setProcess(obj.optString("deviceName"));
        info.setDeviceName(obj.optString("deviceName"));
        info.setPercentage(obj.optString("percentage"));
        info.setDeviceNodeid(obj.optString("deviceNodeid"));
        info.setId(obj.optInt("id"));
        info.setAvailableHours(obj.optInt("availableHours"));
        info.setDeviceSwitch(obj.optInt("deviceSwitch"));
        info.setUtilizationStatu(obj.optInt("utilizationStatu"));
        info.setHtmlDevStatu(obj.optInt("htmlDevStatu"));
        return info;
    }
}
