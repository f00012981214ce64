/*
 * Lists the cameras of one organization, whose id and title arrive as intent extras, and starts
 * live video for a tapped camera that is online. Each pull-down runs a new LoadDevicesTask. The
 * task fetches the list for the organization and current user in the background, then on the main
 * thread closes the header, parses the reply with Gson and swaps the new list into the adapter.
 * Tapping an online camera first saves a recent-viewing record to the local database, then opens
 * PlayVideoActivity with a DeviceInfo2 built from the row.
 */
package com.tg.transparent.repairing.activity.store;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.activity.play.PlayVideoActivity;
import com.tg.transparent.repairing.adapter.DeviceAdapter;
import com.tg.transparent.repairing.db.DatabaseHelper;
import com.tg.transparent.repairing.db.RecentDao;
import com.tg.transparent.repairing.entity.DeviceInfo2;
import com.tg.transparent.repairing.entity.RecentInfo;
import com.tg.transparent.repairing.json.devicelist.DeviceInfo;
import com.tg.transparent.repairing.json.devicelist.GsonDeviceRoot;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.TimeFormat;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;
import com.tg.transparent.repairing.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceListActivity extends BaseActivity implements
        PullToRefreshView.OnHeaderRefreshListener {

    /**
     * Keys callers use: EXTRA_ORGAN_ID for an int and EXTRA_TITLE for the title text.
     */
    public final static String EXTRA_ORGAN_ID = "EXTRA_ORGAN_ID";
    public final static String EXTRA_TITLE = "EXTRA_TITLE";

    private int organId;
    private View emptyView;
    private PullToRefreshView pullToRefreshView;
    private DeviceAdapter deviceAdapter;
    /**
     * showDevices replaces this field and hands the same list to the adapter in the same step. The
     * click listener reads the field at click time, so a position indexes the list the adapter
     * shows.
     */
    private List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        emptyView = findViewById(R.id.view_empty);
        ((TextView) findViewById(R.id.tv_tip)).setText(R.string.no_data_tip_2);

        Intent intent = getIntent();
        // A missing extra gives organization id 0, which is still sent in the request.
        organId = intent.getIntExtra(EXTRA_ORGAN_ID, 0);

        // initListView must run before headerRefreshing here, because it assigns
        // pullToRefreshView.
        initTitle();
        initListView();
        pullToRefreshView.headerRefreshing();
    }

    public void initTitle() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_inner_title_left);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleTextView = (TextView) findViewById(R.id.tv_inner_title_center);
        Intent intent = getIntent();
        titleTextView.setText(intent.getStringExtra(EXTRA_TITLE));
    }

    private void initListView() {
        MyListView listView = (MyListView) findViewById(R.id.mListView);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullView);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.headerRefreshing();

        deviceAdapter = new DeviceAdapter(getActivity(), deviceList);
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                DeviceInfo di = deviceList.get(position);
                // Only an online value of exactly "yes" counts. Any other value, null included,
                // shows the camera_offline tip and nothing is recorded or played.
                if ("yes".equals(di.getOnline())) {
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity());
                    RecentInfo recentInfo = new RecentInfo();
                    recentInfo.setName(di.getDeviceName());
                    // The time is stored as text in yyyy-MM-dd HH:mm:ss form, and the record also
                    // carries the current account name.
                    recentInfo.setTime(TimeFormat.formatDate("yyyy-MM-dd HH:mm:ss", new Date()));
                    recentInfo.setParentId(di.getOrgnId());
                    recentInfo.setNid(di.getNid());
                    recentInfo.setCid(di.getCid());
                    recentInfo.setAccount(TgApplication.getCurrentUser().getAccName());
                    // The recent record is written on the main thread before the player is
                    // started.
                    RecentDao.addRecentStore(databaseHelper, recentInfo);
                    DeviceInfo2 deviceInfo = new DeviceInfo2();
                    // The player gets task status 0, the camera's nid as ipcId, its cid, and an
                    // online flag that is true in this branch.
                    deviceInfo.setTaskStatus(0);
                    deviceInfo.setIpcId(di.getNid());
                    deviceInfo.setcId(di.getCid());
                    deviceInfo.setOnline("yes".equals(di.getOnline()));
                    deviceInfo.setDeviceName(di.getDeviceName());
                    playDevice(deviceInfo);
                } else {
                    ToolUtils.showTip(getActivity(), R.string.camera_offline);
                }
            }
        });
    }

    private void playDevice(DeviceInfo2 device) {
        Intent it = new Intent(getActivity(), PlayVideoActivity.class);
        // putExtra accepts DeviceInfo2 under "deviceInfo" only as a Serializable or Parcelable, so
        // it must stay one of those.
        it.putExtra("deviceInfo", device);
        startActivity(it);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A fresh task is needed for each refresh, because an AsyncTask instance can be executed
        // only once.
        LoadDevicesTask task = new LoadDevicesTask();
        task.execute();
    }

    class LoadDevicesTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread, where the blocking HTTP call is made.
            return fetchDevices(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so showDevices may touch views and the adapter.
            showDevices(result);
        }

        protected String fetchDevices(String[] params) {
            return HttpUtil.getCameraByOrganize(organId, TgApplication.getCurrentUser().getId());
        }

        protected void showDevices(String result) {
            super.onPostExecute(result);
            // The header is closed before parsing, so it closes even when the reply is null or
            // broken.
            pullToRefreshView.onHeaderRefreshComplete();
            deviceList = parseDevices(result);
            deviceAdapter.setLdi(deviceList);

            emptyView.setVisibility(deviceList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        /**
         * Any parse failure, such as a null or broken response, gives an empty list, so the empty
         * view shows. A valid reply with no recordList also gives an empty list.
         */
        private List<DeviceInfo> parseDevices(String result) {
            List<DeviceInfo> devices = null;
            try {
                Gson gson = new Gson();
                GsonDeviceRoot root = gson.fromJson(result,
                        GsonDeviceRoot.class);
                devices = root.getRecordList();
                if (devices == null) {
                    devices = new ArrayList<DeviceInfo>();
                }
            } catch (Exception e) {
                e.printStackTrace();
                devices = new ArrayList<DeviceInfo>();
            }
            return devices;
        }
    }
}
