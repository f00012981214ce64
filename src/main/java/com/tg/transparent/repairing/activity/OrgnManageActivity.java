/*
 * Shows the current user's stores as a list, where each store holds a tree of child stores and its
 * own devices, and shows a device total in the title bar. initViews wires the views, hands
 * orgnList to the adapter and starts a header refresh. onHeaderRefresh launches OrgnDataTask,
 * which fetches a JSON string off the main thread for the current user's id. Back on the main
 * thread, onPostExecute rebuilds orgnList through parseOrgn, parseOrgnTree, parseDevices and
 * parseDevice, then notifies the adapter and updates the count. The task changes orgnList only in
 * onPostExecute, which runs on the main thread.
 */
package com.tg.transparent.repairing.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.adapter.OrgnManageAdapter;
import com.tg.transparent.repairing.entity.DeviceInfo2;
import com.tg.transparent.repairing.entity.OrgnInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;
import com.tg.transparent.repairing.view.PullToRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgnManageActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener {

    private MyListView orgnListView;
    private OrgnManageAdapter adapter;
    private PullToRefreshView refreshView;
    /**
     * Cleared and refilled in place on each successful load and never reassigned; it is the same
     * instance passed to the adapter in initViews.
     */
    private ArrayList<OrgnInfo> orgnList = new ArrayList<OrgnInfo>();
    /**
     * Title-bar text that shows the summed devCount of the top-level stores; it is made visible
     * only after a load returns at least one store.
     */
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orgn_manage);
        initViews();
    }

    private void initViews() {
        ImageView backBtn = (ImageView) findViewById(R.id.iv_inner_title_left);
        backBtn.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_inner_title_center);
        titleView.setText("门店列表");
        countView = (TextView) findViewById(R.id.tv_inner_title_right);

        refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        // Only pull-down refresh is used, so the footer listener is cleared.
        refreshView.setOnFooterRefreshListener(null);

        orgnListView = (MyListView) findViewById(R.id.lv_orgn);
        adapter = new OrgnManageAdapter(this, orgnList);
        orgnListView.setAdapter(adapter);

        // Puts the view into its header-refresh state at start-up; data loading itself begins in
        // onHeaderRefresh.
        refreshView.headerRefreshing();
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
    public void onHeaderRefresh(PullToRefreshView view) {
        // Reads the current user's id at the moment of the pull and passes it to a new task; an
        // AsyncTask can run only once, so each refresh needs a fresh instance.
        new OrgnDataTask(TgApplication.getCurrentUser().getId()).execute();
    }

    /**
     * Fetches store and device data for one account id in the background, then rebuilds the list
     * from the reply on the main thread.
     */
    class OrgnDataTask extends AsyncTask<Void, Void, String> {
        long accountId;

        public OrgnDataTask(long accountId) {
            this.accountId = accountId;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread; the returned string goes to onPostExecute, where an empty
            // reply is treated as a request error.
            return HttpUtil.getOrgnDevData(accountId);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Ends the refresh animation before any parsing, so the header stops whether the reply
            // is good, an error or unparsable.
            refreshView.onHeaderRefreshComplete();
            if (!s.equals("")) {
                try {
                    JSONObject jobj = new JSONObject(s);
                    if (jobj != null) {
                        int result = jobj.optInt("result");
                        // optInt returns 0 when "result" is absent or not a number, so a reply
                        // without that key takes the success branch.
                        if (result == 0) {
                            // Clearing happens only on success, so an error reply or a
                            // JSONException keeps the previous list on screen.
                            orgnList.clear();
                            JSONArray array = jobj.optJSONArray("recordList");
                            // A result of 0 with no "recordList" array leaves the list empty.
                            for (int i = 0; array != null && i < array.length(); i++) {
                                JSONObject obj = array.optJSONObject(i);
                                OrgnInfo info = parseOrgn(obj);
                                // Top-level stores are built inline: their direct children are
                                // parsed here, and each child's own subtree goes through
                                // parseOrgnTree.
                                ArrayList<OrgnInfo> childOrgns = new ArrayList<OrgnInfo>();
                                // A missing "child" or "orgnDev" array at any level is treated
                                // as empty.
                                JSONArray childArray = obj.optJSONArray("child");
                                if (childArray != null) {
                                    for (int j = 0; j < childArray.length(); j++) {
                                        OrgnInfo childInfo = parseOrgn(childArray.optJSONObject(j));
                                        // parseOrgnTree handles every level below the first child;
                                        // for store, child and grandchild, the grandchild and
                                        // anything under it come from this call.
                                        childInfo.setChildOrgn(parseOrgnTree(childArray.optJSONObject(j)));
                                        childInfo.setDeviceInfos(parseDevices(childArray.optJSONObject(j)
                                                .optJSONArray("orgnDev")));
                                        childOrgns.add(childInfo);
                                    }
                                }
                                // Devices attached directly to a top-level store are parsed here;
                                // children get theirs through parseDevices.
                                ArrayList<DeviceInfo2> deviceInfos = new ArrayList<DeviceInfo2>();
                                JSONArray deviceArray = obj.optJSONArray("orgnDev");
                                if (deviceArray != null) {
                                    for (int j = 0; j < deviceArray.length(); j++) {
                                        deviceInfos.add(parseDevice(deviceArray.optJSONObject(j)));
                                    }
                                }
                                info.setChildOrgn(childOrgns);
                                info.setDeviceInfos(deviceInfos);
                                orgnList.add(info);
                            }
                            // Redraws the list even when it came back empty, since the old rows
                            // were cleared above.
                            adapter.notifyDataSetChanged();
                            // With an empty list, the count view keeps its prior visibility and
                            // text.
                            if(orgnList.size() > 0) {
                                countView.setVisibility(View.VISIBLE);
                                int count = 0;
                                for(int i=0;i < orgnList.size(); i++) {
                                    // Only the top-level devCount values are summed, taken as the
                                    // server reports them rather than counted from the parsed
                                    // device lists; for stores with devCount 3 and 5 the text
                                    // becomes "8".
                                    count += orgnList.get(i).getDevCount();
                                }
                                countView.setText(""+count);
                            }
                        } else {
                            // Reads the error text from the "messag" key; if that key is absent,
                            // optString yields an empty string for the tip.
                            String msg = jobj.optString("messag");
                            ToolUtils.showTip(OrgnManageActivity.this, msg, true);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged: no tip is shown and the list keeps its
                    // earlier contents.
                    e.printStackTrace();
                }
            } else {
                // An empty reply string shows the generic request-error tip.
                ToolUtils.showTip(OrgnManageActivity.this,R.string.request_error);
            }
        }
    }

    /**
     * Recurses once per nesting level. A node without a "child" array yields an empty list.
     * Null entries in "child" are skipped.
     */
    private ArrayList<OrgnInfo> parseOrgnTree(JSONObject jobj) {
        ArrayList<OrgnInfo> orgnInfos = new ArrayList<OrgnInfo>();
        JSONArray childArray = jobj.optJSONArray("child");
        if (childArray == null) {
            return orgnInfos;
        }
        for (int i = 0; i < childArray.length(); i++) {
            JSONObject obj = childArray.optJSONObject(i);
            if (obj != null) {
                OrgnInfo info = parseOrgn(obj);
                info.setChildOrgn(parseOrgnTree(obj));
                info.setDeviceInfos(parseDevices(obj.optJSONArray("orgnDev")));
                orgnInfos.add(info);
            }
        }
        return orgnInfos;
    }

    /**
     * A null array yields an empty list, and a null entry reaches parseDevice and throws there.
     */
    private ArrayList<DeviceInfo2> parseDevices(JSONArray array) {
        ArrayList<DeviceInfo2> deviceInfos = new ArrayList<DeviceInfo2>();
        if (array == null) {
            return deviceInfos;
        }
        for (int i = 0; i < array.length(); i++) {
            DeviceInfo2 info2 = parseDevice(array.optJSONObject(i));
            deviceInfos.add(info2);
        }
        return deviceInfos;
    }

    /**
     * Copies the flat fields of one store node, with absent keys becoming 0 or an empty string
     * through optInt and optString; the "child" and "orgnDev" arrays are left to the callers.
     */
    private OrgnInfo parseOrgn(JSONObject obj) {
        OrgnInfo info = new OrgnInfo();
        info.setId(obj.optInt("id"));
        info.setOrgnName(obj.optString("orgnName"));
        info.setOrgnParent(obj.optInt("orgnParent"));
        info.setOrgnType(obj.optInt("orgnType"));
        info.setAccountId(obj.optInt("accountId"));
        info.setOrgnDesc(obj.optString("orgnDesc"));
        info.setOrderAccName(obj.optString("orderAccName"));
        info.setHaveDeviceNum(obj.optInt("haveDeviceNum"));
        info.setContactPerson(obj.optString("contactPerson"));
        info.setContactPhone(obj.optString("contactPhone"));
        info.setServicePhone(obj.optString("servicePhone"));
        info.setPolicePhone(obj.optString("policePhone"));
        info.setGovernmentPhone(obj.optString("governmentPhone"));
        info.setOrgnLalo(obj.optString("orgnLalo"));
        info.setOrgnLevel(obj.optInt("orgnLevel"));
        info.setDevCount(obj.optInt("devCount"));
        info.setOrganTotalCount(obj.optInt("organTotalCount"));
        info.setLevel(obj.optInt("level"));
        return info;
    }

    /**
     * Builds one device from its JSON node and also derives the two numeric ids packed into
     * deviceNodeid.
     */
    private DeviceInfo2 parseDevice(JSONObject obj) {
        DeviceInfo2 info2 = new DeviceInfo2();
        info2.setDeviceId(obj.optInt("deviceId"));
        info2.setDeviceName(obj.optString("deviceName"));
        info2.setDeviceNodeid(obj.optString("deviceNodeid"));
        // node id has the form "<ipcId>_<cId>"
        String[] idstr = info2.getDeviceNodeid().split("_");
        // Both ids are set only when the node id has exactly one underscore: "12_3" gives ipcId 12
        // and cId 3, while "12" or "1_2_3" sets neither. A non-numeric part makes valueOf throw
        // NumberFormatException.
        if (idstr.length == 2) {
            info2.setIpcId(Long.valueOf(idstr[0]));
            info2.setcId(Integer.valueOf(idstr[1]));
        }
        info2.setDeviceStatus(obj.optString("deviceStatus"));
        info2.setDeviceType(obj.optInt("deviceType"));
        info2.setManageAuth(obj.optInt("manageAuth"));
        info2.setNodeId(obj.optString("nodeId"));
        // online is true only for the exact string "yes"; a missing key or any other value, such
        // as "Yes", gives false.
        info2.setOnline(obj.optString("online").equals("yes"));
        info2.setOrgnId(obj.optInt("orgnId"));
        info2.setOrgnName(obj.optString("orgnName"));
        info2.setResolution(obj.optInt("resolution"));
        info2.setSerialNum(obj.optString("serialNum"));
        info2.setTimingSwitch(obj.optInt("timingSwitch"));
        info2.setImageUrl(obj.optString("imageUrl"));
        return info2;
    }
}
