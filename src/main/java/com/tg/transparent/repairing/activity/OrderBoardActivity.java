/*
 * Shows a list of organizations, each with its nested sub-organizations and devices, fetched for
 * the current user. onCreate passes the time range from the intent to the adapter, attaches it,
 * then calls loadData, which shows a dialog and starts OrgnLoadTask. The task fetches the raw
 * response on a worker thread; onPostExecute then dismisses the dialog and, on result 0, refills
 * orgnList and notifies the adapter. Parsing walks the "child" arrays recursively through
 * parseOrgnTree, and each level's "orgnDev" array becomes a DeviceInfo2 list.
 */
package com.tg.transparent.repairing.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.adapter.OrgnOrderBoardAdapter;
import com.tg.transparent.repairing.entity.DeviceInfo2;
import com.tg.transparent.repairing.entity.OrgnInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderBoardActivity extends BaseActivity {

    private ListView listView;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place; assigning a
     * new list here would leave the adapter showing the old one.
     */
    private ArrayList<OrgnInfo> orgnList = new ArrayList<>();
    private OrgnOrderBoardAdapter adapter;
    private int pageIndex = 0;
    private LoadingDialog loadingDialog;
    private String beginTime = "";
    private String endTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_board);
        // These extras are null when the caller does not supply them. Both values only go to the
        // adapter; this screen never sends them to the server.
        beginTime = getIntent().getStringExtra("extra_time_begin");
        endTime = getIntent().getStringExtra("extra_time_end");
        listView = (ListView) findViewById(R.id.lv_orgn);
        adapter = new OrgnOrderBoardAdapter(this, orgnList);
        adapter.setBeginTime(beginTime);
        adapter.setEndTime(endTime);
        listView.setAdapter(adapter);
        initTitleBar();
        // The adapter is attached before loading starts, so notifyDataSetChanged in onPostExecute
        // always has a list view to refresh.
        loadData();
    }

    private void initTitleBar() {
        ImageView ivBack = findViewById(R.id.iv_inner_title_left);
        TextView tvTitle = findViewById(R.id.tv_inner_title_center);
        tvTitle.setText(R.string.order_board);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showLoading()
    {
        // The instance is kept in a field so that hideLoading can dismiss the same dialog.
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
    }
    private void hideLoading()
    {
        // Guards against a hide call arriving before any dialog was shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void loadData() {
        showLoading();
        OrgnLoadTask orgnLoadTask = new OrgnLoadTask();
        orgnLoadTask.execute();
    }

    class OrgnLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on a worker thread. The user id is the only request input, and an empty string
            // is treated as a failed request in onPostExecute.
            return HttpUtil.getOrganData(TgApplication.getCurrentUser().getId());
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute runs on the UI thread, which is why it may touch the adapter and the
            // dialog directly.
            super.onPostExecute(s);
            hideLoading();
            if (!s.equals("")) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object != null) {
                        int result = object.optInt("result");
                        // Zero means success; any other code shows the server's text as a tip and
                        // leaves the list unchanged.
                        if (result == 0) {
                            // Clearing first keeps a repeated load from appending duplicates.
                            orgnList.clear();
                            JSONArray recordArr = object.optJSONArray("recordList");
                            // With no "recordList" the loop never runs, so the list ends up empty
                            // and the adapter is still notified.
                            for (int i = 0; recordArr != null && i < recordArr.length(); i++) {
                                JSONObject organJson = recordArr.optJSONObject(i);
                                OrgnInfo firstRecord = parseOrgn(organJson);
                                ArrayList<OrgnInfo> secondUnits = new ArrayList<>();
                                // Second-level units are parsed here and their deeper levels by
                                // parseOrgnTree. For example, a record with child [A], where A has
                                // child [B], gives record.childOrgn=[A], A.childOrgn=[B] and
                                // B.childOrgn=[].
                                JSONArray secondArr = organJson.optJSONArray("child");
                                if (secondArr != null) {
                                    for (int j = 0; j < secondArr.length(); j++) {
                                        OrgnInfo second = parseOrgn(secondArr.optJSONObject(j));
                                        second.setChildOrgn(parseOrgnTree(secondArr.optJSONObject(j)));
                                        second.setDeviceInfos(parseDeviceList(secondArr.optJSONObject(j).optJSONArray("orgnDev")));
                                        secondUnits.add(second);
                                    }
                                }

                                // Devices attached directly to the top-level organization, as
                                // opposed to those of its children.
                                ArrayList<DeviceInfo2> firstDevices = new ArrayList<>();
                                JSONArray firstDeviceArray = organJson.optJSONArray("orgnDev");
                                if (firstDeviceArray != null) {
                                    for (int j = 0; j < firstDeviceArray.length(); j++) {
                                        firstDevices.add(parseDevice(firstDeviceArray.optJSONObject(j)));
                                    }
                                }
                                firstRecord.setChildOrgn(secondUnits);
                                firstRecord.setDeviceInfos(firstDevices);
                                orgnList.add(firstRecord);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            String message = object.optString("messag");
                            ToolUtils.showTip(OrderBoardActivity.this, message, true);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, and no tip is shown.
                    e.printStackTrace();
                }
            } else {
                ToolUtils.showTip(OrderBoardActivity.this, R.string.request_error);
            }
        }
    }

    /**
     * Recurses once per nesting level and skips entries that are not objects. It returns an empty
     * list, never null, when "child" is missing.
     */
    private ArrayList<OrgnInfo> parseOrgnTree(JSONObject input) {
        ArrayList<OrgnInfo> childOrgns = new ArrayList<>();
        JSONArray jsonArray = input.optJSONArray("child");
        if (jsonArray == null) {
            return childOrgns;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject childJson = jsonArray.optJSONObject(i);
            if (childJson != null) {
                OrgnInfo childOrgn = parseOrgn(childJson);
                ArrayList<OrgnInfo> children = parseOrgnTree(childJson);
                childOrgn.setChildOrgn(children);
                ArrayList<DeviceInfo2> devices = parseDeviceList(childJson.optJSONArray("orgnDev"));
                childOrgn.setDeviceInfos(devices);
                childOrgns.add(childOrgn);
            }
        }
        return childOrgns;
    }

    /**
     * A null array, meaning the key is absent, gives an empty list, so callers can always set the
     * result.
     */
    private ArrayList<DeviceInfo2> parseDeviceList(JSONArray json) {
        ArrayList<DeviceInfo2> arrayList = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                arrayList.add(parseDevice(json.optJSONObject(i)));
            }
        }
        return arrayList;
    }

    private OrgnInfo parseOrgn(JSONObject json) {
        // optInt yields 0 and optString yields "" for a missing key, so absent fields never throw
        // here.
        OrgnInfo info = new OrgnInfo();
        info.setId(json.optInt("id"));
        info.setOrgnName(json.optString("orgnName"));
        info.setOrgnParent(json.optInt("orgnParent"));
        info.setOrgnType(json.optInt("orgnType"));
        info.setAccountId(json.optInt("accountId"));
        info.setOrgnDesc(json.optString("orgnDesc"));
        info.setOrderAccName(json.optString("orderAccName"));
        info.setHaveDeviceNum(json.optInt("haveDeviceNum"));
        info.setContactPerson(json.optString("contactPerson"));
        info.setContactPhone(json.optString("contactPhone"));
        info.setServicePhone(json.optString("servicePhone"));
        info.setPolicePhone(json.optString("policePhone"));
        info.setGovernmentPhone(json.optString("governmentPhone"));
        info.setOrgnLalo(json.optString("orgnLalo"));
        info.setOrgnLevel(json.optInt("orgnLevel"));
        info.setDevCount(json.optInt("devCount"));
        info.setOrganTotalCount(json.optInt("organTotalCount"));
        info.setLevel(json.optInt("level"));
        return info;
    }

    private DeviceInfo2 parseDevice(JSONObject json) {
        DeviceInfo2 deviceInfo = new DeviceInfo2();
        deviceInfo.setDeviceId(json.optInt("deviceId"));
        deviceInfo.setDeviceName(json.optString("deviceName"));
        deviceInfo.setDeviceNodeid(json.optString("deviceNodeid"));
        // The node id is expected as "<ipc>_<c>". For example, "1024_3" gives ipcId 1024 and cId
        // 3. Any string that does not split into exactly two parts, including "", leaves both
        // unset. Non-numeric parts make valueOf throw NumberFormatException.
        String[] ids = deviceInfo.getDeviceNodeid().split("_");
        if (ids.length == 2) {
            deviceInfo.setIpcId(Long.valueOf(ids[0]));
            deviceInfo.setcId(Integer.valueOf(ids[1]));
        }
        deviceInfo.setDeviceStatus(json.optString("deviceStatus"));
        deviceInfo.setDeviceType(json.optInt("deviceType"));
        deviceInfo.setManageAuth(json.optInt("manageAuth"));
        deviceInfo.setNodeId(json.optString("nodeId"));
        // True only for the exact, case-sensitive text "yes"; a missing key gives "", which counts
        // as offline.
        deviceInfo.setOnline((json.optString("online").equals("yes")) ? true : false);
        deviceInfo.setOrgnId(json.optInt("orgnId"));
        deviceInfo.setOrgnName(json.optString("orgnName"));
        deviceInfo.setResolution(json.optInt("resolution"));
        deviceInfo.setSerialNum(json.optString("serialNum"));
        deviceInfo.setTimingSwitch(json.optInt("timingSwitch"));
        deviceInfo.setImageUrl(json.optString("imageUrl"));
        return deviceInfo;
    }
}
