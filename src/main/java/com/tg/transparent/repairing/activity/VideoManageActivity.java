/*
 * Shows a company's cameras as a two-column picture grid and opens the player for a tapped camera.
 * The device list comes from the launching intent; when that is absent or empty, CameraListTask
 * fetches it and fills deviceList in place. Handler message 1, or the title's refresh button,
 * joins the node ids of online devices and starts PictureListTask. Its parsed records go into
 * shopImageList, and applyImageUrls copies each matching fileUrl onto the device and refreshes the
 * grid. Both adapters are built on the same deviceList object, but only the grid is shown.
 */
package com.tg.transparent.repairing.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.play.PlayVideoActivity;
import com.tg.transparent.repairing.adapter.VideoManageAdapter;
import com.tg.transparent.repairing.adapter.VideoManagePicAdapter;
import com.tg.transparent.repairing.entity.DeviceInfo2;
import com.tg.transparent.repairing.entity.VisitShopImage;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyGridView;
import com.tg.transparent.repairing.view.MyListView;
import com.tg.transparent.repairing.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoManageActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Intent extra keys read in onCreate; IS_SEARCH carries the device list itself.
     */
    public static final String EXTRA_PLATE_NO = "plate_no";
    public final static String IS_SEARCH = "is_search";
    public static final String NAME = "name";
    private MyListView listView;
    private List<DeviceInfo2> deviceList = new ArrayList<>();
    private MyGridView gridView;
    /**
     * Both default to empty strings, but onCreate overwrites them with the intent extras, which
     * are null when absent.
     */
    private String title = "";
    private String plateNo = "";
    private LoadingDialog loadingDialog;
    private TextView rightButton;
    private VideoManageAdapter listAdapter;
    private VideoManagePicAdapter picAdapter;
    private TextView updateImageText;

    /**
     * The last successfully parsed picture records; PictureListTask replaces the contents as a
     * whole.
     */
    private List<VisitShopImage> shopImageList = new ArrayList<>();
    private PullToRefreshView refreshView;
    /**
     * Main-looper handler. Message 1 starts a picture request for the online devices and is sent
     * from initViews and after the camera list loads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Builds a comma-separated id list: online "A_1" and "C_3" with offline "B_2"
                    // give ",A_1,C_3", and dropping the first character leaves "A_1,C_3". With no
                    // online device the string stays empty and no request is made. Unlike
                    // refreshPictures, no loading dialog is shown.
                    String nodeIds = "";
                    if (deviceList.size() > 0) {
                        for (int i = 0; i < deviceList.size(); i++) {
                            DeviceInfo2 device = deviceList.get(i);
                            if (device.isOnline()) {
                                nodeIds += "," + device.getDeviceNodeid();
                            }
                        }
                        if (!nodeIds.equals("")) {
                            nodeIds = nodeIds.substring(1, nodeIds.length());
                            new PictureListTask(nodeIds).execute();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_manage);
        // The extra is cast unchecked to a device list. A missing extra gives null, which is
        // replaced below by an empty list so later size checks work.
        deviceList = (List<DeviceInfo2>) getIntent().getSerializableExtra(IS_SEARCH);
        plateNo = getIntent().getStringExtra(EXTRA_PLATE_NO);
        title = getIntent().getStringExtra(NAME);
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        initViews();
        // Only an empty list triggers the network load; a list passed in is shown as is.
        if (deviceList.size() == 0) {
            loadCameraList();
        }
    }


    private void initViews() {
        ImageView backButton = (ImageView) findViewById(R.id.iv_inner_title_left);
        backButton.setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.tv_inner_title_center);
        titleText.setText(title);
        rightButton = (TextView) findViewById(R.id.tv_inner_title_right);
        rightButton.setText(R.string.refresh);
        rightButton.setOnClickListener(this);
        // The refresh button is offered only when there are devices to request pictures for;
        // CameraListTask updates this after loading.
        if (deviceList.size() > 0) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
        refreshView = (PullToRefreshView) this.findViewById(R.id.pull_to_refresh_view);
        // Both pull listeners are set to null, so the pull view is not wired to this activity's
        // refresh callbacks.
        refreshView.setOnHeaderRefreshListener(null);
        refreshView.setOnFooterRefreshListener(null);
        listView = (MyListView) findViewById(R.id.lv_message);
        // The list adapter gets the same deviceList object as the grid adapter below; the list
        // view itself is hidden by showGridView.
        listAdapter = new VideoManageAdapter(VideoManageActivity.this, deviceList);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceInfo2 deviceInfo = deviceList.get(position);
                openPlayer(deviceInfo);
            }
        });

        gridView = (MyGridView) findViewById(R.id.lv_message_pic);
        gridView.setNumColumns(2);
        picAdapter = new VideoManagePicAdapter(VideoManageActivity.this, deviceList);
        gridView.setAdapter(picAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceInfo2 deviceInfo = deviceList.get(position);
                openPlayer(deviceInfo);
            }
        });
        updateImageText = (TextView) findViewById(R.id.tv_update_image);
        updateImageText.setVisibility(View.VISIBLE);
        showGridView();
        // Requests pictures right away. While deviceList is still empty pending CameraListTask,
        // the handler does nothing, and the task sends the message again later.
        handler.sendEmptyMessage(1);
    }

    private void openPlayer(DeviceInfo2 deviceInfo) {
        Intent intent = new Intent(VideoManageActivity.this, PlayVideoActivity.class);
        // The "plate_no" key has the same value as EXTRA_PLATE_NO, so the player receives the
        // plate number under the key this activity reads.
        intent.putExtra("deviceInfo", deviceInfo);
        intent.putExtra("plate_no", plateNo);
        startActivity(intent);
    }

    private void showGridView() {
        listView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                finish();
                break;
            case R.id.tv_inner_title_right:
                refreshPictures();
                break;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshView.onFooterRefreshComplete();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.onHeaderRefreshComplete();
    }

    /**
     * Same id join as handler message 1, but shows the loading dialog first; PictureListTask hides
     * it when done.
     */
    private void refreshPictures() {
        String nodeIds = "";
        if (deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                DeviceInfo2 device = deviceList.get(i);
                if (device.isOnline()) {
                    nodeIds += "," + device.getDeviceNodeid();
                }
            }
            if (!nodeIds.equals("")) {
                showLoading();
                nodeIds = nodeIds.substring(1, nodeIds.length());
                new PictureListTask(nodeIds).execute();
            }
        }
    }

    /**
     * Compares every device with every record by node id and stores any non-empty fileUrl. If
     * several records match one device the last one wins, and an empty fileUrl leaves the device's
     * previous URL. The grid is notified only when at least one URL was set.
     */
    private void applyImageUrls() {
        boolean isNeedNotify = false;
        for (int i = 0; i < deviceList.size(); i++) {
            for (int j = 0; j < shopImageList.size(); j++) {
                if (deviceList.get(i).getDeviceNodeid().equals(shopImageList.get(j).deviceNodeId) && !shopImageList.get(j).fileUrl.equals("")) {
                    deviceList.get(i).setUrl(shopImageList.get(j).fileUrl);
                    isNeedNotify = true;
                }
            }
        }
        if (isNeedNotify) {
            picAdapter.notifyDataSetChanged();
        }
    }

    private void showLoading() {
        // Kept in a field so hideLoading, called from the async tasks, can dismiss it.
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
    }

    private void hideLoading() {
        // Picture requests started by the handler also end here without a prior showLoading, so
        // loadingDialog may still be null.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    private void loadCameraList() {
        showLoading();
        new CameraListTask().execute();
    }

    class CameraListTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Runs on a background thread; the organisation id and the current user's id select
            // which cameras are returned.
            int organId = TgApplication.getOrganId();
            //通过公司ID和用户ID获得车机列表
            return HttpUtil.getCameraByOrganize(organId, TgApplication.getCurrentUser().getId());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread; the dialog is hidden whatever the outcome.
            hideLoading();
            // A null or empty response shows the generic request error, a non-zero "result" shows
            // the server's "message", and malformed JSON is only printed.
            if (result != null && !result.equals("")) {
                try {
                    JSONObject object = new JSONObject(result);
                    int resultCode = object.optInt("result");
                    if (resultCode == 0) {
                        JSONArray data = object.optJSONArray("recordList");
                        if (data != null) {
                            // deviceList is cleared and refilled in place rather than replaced, so
                            // it stays the object both adapters were built on in initViews. A
                            // missing "recordList" keeps the old entries.
                            deviceList.clear();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject info = data.optJSONObject(i);
                                DeviceInfo2 deviceInfo = parseDevice(info);
                                deviceList.add(deviceInfo);
                            }
                        }
                        picAdapter.notifyDataSetChanged();
                        // Button visibility follows the new list size, and message 1 then requests
                        // pictures for the online devices.
                        if (deviceList.size() > 0) {
                            rightButton.setVisibility(View.VISIBLE);
                        } else {
                            rightButton.setVisibility(View.GONE);
                        }
                        handler.sendEmptyMessage(1);
                    } else {
                        String message = object.optString("message");
                        ToolUtils.showTip(VideoManageActivity.this, message, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToolUtils.showTip(VideoManageActivity.this, R.string.request_error);
            }
        }
    }

    /**
     * Maps one record to a DeviceInfo2; missing fields get the opt defaults, 0 or an empty string.
     */
    private DeviceInfo2 parseDevice(JSONObject object) {
        DeviceInfo2 deviceInfo = new DeviceInfo2();
        deviceInfo.setDeviceId(object.optInt("deviceId"));
        deviceInfo.setDeviceName(object.optString("deviceName"));
        deviceInfo.setDeviceNodeid(object.optString("deviceNodeid"));
        // A node id with exactly one underscore, e.g. "123_4", sets ipcId 123 and cId 4; any other
        // count leaves both unset. A non-numeric part makes valueOf throw NumberFormatException.
        String[] nodeIds = deviceInfo.getDeviceNodeid().split("_");
        if (nodeIds.length == 2) {
            deviceInfo.setIpcId(Long.valueOf(nodeIds[0]));
            deviceInfo.setcId(Integer.valueOf(nodeIds[1]));
        }
        deviceInfo.setDeviceStatus(object.optString("deviceStatus"));
        deviceInfo.setDeviceType(object.optInt("deviceType"));
        deviceInfo.setManageAuth(object.optInt("manageAuth"));
        deviceInfo.setNodeId(object.optString("nodeId"));
        String online = object.optString("online");
        // Only the exact string "yes" marks the device online; a missing field gives "" and so
        // offline.
        deviceInfo.setOnline(online.equals("yes"));
        deviceInfo.setOrgnId(object.optInt("orgnId"));
        deviceInfo.setOrgnName(object.optString("orgnName"));
        deviceInfo.setResolution(object.optInt("resolution"));
        deviceInfo.setSerialNum(object.optString("serialNum"));
        deviceInfo.setTimingSwitch(object.optInt("timingSwitch"));
        deviceInfo.setImageUrl(object.optString("imageUrl"));
        return deviceInfo;
    }


    private class PictureListTask extends AsyncTask<String, Void, String> {
        /**
         * Node ids are taken from this field; the execute() varargs are not used.
         */
        String deviceNodeIds;

        public PictureListTask(String deviceNodeIds) {
            this.deviceNodeIds = deviceNodeIds;
        }

        @Override
        protected String doInBackground(String... params) {

            //获取视频图片地址
            return HttpUtil.randomInspectionPictureByNodeIds(deviceNodeIds);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses the loading dialog before parsing; a null or empty response changes
            // nothing else.
            hideLoading();
            if (result != null && !result.equals("")) {
                parseImages(result);
            }
        }

        private void parseImages(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int res = jsonObject.optInt("result");
                if (res == 0) {
                    // Records are collected into a fresh list and swapped into shopImageList only
                    // after the whole array parses. An exception partway through, such as
                    // getJSONArray throwing on a missing "recordList", leaves the previous records
                    // and device URLs as they were.
                    List<VisitShopImage> list = new ArrayList<>();
                    JSONArray array = jsonObject.getJSONArray("recordList");
                    for (int i = 0; i < array.length(); i++) {
                        VisitShopImage shopImage = new VisitShopImage();
                        JSONObject item = array.optJSONObject(i);
                        shopImage.id = item.optInt("id");
                        shopImage.service_id = item.optInt("service_id");
                        shopImage.size = item.optInt("size");
                        shopImage.device_name = item.optString("deviceName");
                        shopImage.deviceId = item.optInt("deviceId");
                        shopImage.deviceNodeId = item.optString("deviceNodeId");
                        shopImage.begintime = item.optString("begintime");
                        shopImage.endtime = item.optString("endtime");
                        shopImage.recordType = item.optInt("recordType");
                        shopImage.fileName = item.optString("fileName");
                        shopImage.fileUrl = item.optString("fileUrl");
                        shopImage.orgnName = item.optString("orgnName");
                        shopImage.orgnId = item.optInt("orgnId");
                        list.add(shopImage);
                    }
                    // Clearing and refilling keeps the same shopImageList object.
                    shopImageList.clear();
                    shopImageList.addAll(list);
                    applyImageUrls();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
