/*
 * Lists the cameras of the current organization in a two-column grid and opens PlayVideoActivity
 * for a tapped camera. onCreateView starts CameraListTask, which fetches the camera list over
 * HTTP, rebuilds deviceList and then starts PictureListTask with the node ids of the online
 * cameras. PictureListTask sets each camera's picture URL from its newest matching record and
 * refreshes the adapter, which shares deviceList with the fragment. A pull on the header reruns
 * the whole chain.
 */
package com.tg.transparent.repairing.activity.store;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.play.PlayVideoActivity;
import com.tg.transparent.repairing.adapter.VideoManagePicAdapter;
import com.tg.transparent.repairing.entity.DeviceInfo2;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyGridView;
import com.tg.transparent.repairing.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shop tab for a single store: the current organ's cameras as a two-column picture grid with their
 * latest snapshots, as VideoManageActivity shows them. Pulling down reloads; a tap opens the player.
 */
public class VideoManageFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener {

    /**
     * Shared by reference with picAdapter, so it is cleared and refilled in place, never replaced.
     * Changes show after notifyDataSetChanged.
     */
    private List<DeviceInfo2> deviceList = new ArrayList<>();
    private VideoManagePicAdapter picAdapter;
    private PullToRefreshView refreshView;
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_manage, container, false);
        refreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        // Only the header refreshes; a null footer listener means no loading of more items.
        refreshView.setOnFooterRefreshListener(null);
        MyGridView gridView = (MyGridView) view.findViewById(R.id.lv_message_pic);
        gridView.setNumColumns(2);
        picAdapter = new VideoManagePicAdapter(getActivity(), deviceList);
        gridView.setAdapter(picAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                // The position indexes deviceList directly, because the adapter was built on this
                // same list.
                intent.putExtra(PlayVideoActivity.EXTRA_DEVICEINFO, deviceList.get(position));
                startActivity(intent);
            }
        });
        // The dialog is shown only for the first load, but every CameraListTask dismisses it,
        // including those started by a pull.
        loadingDialog = LoadingDialog.getInstance(getActivity());
        loadingDialog.show();
        new CameraListTask().execute();
        return view;
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        new CameraListTask().execute();
    }

    /**
     * Uses opt getters, so an absent key gives 0 or an empty string instead of an exception. A
     * deviceNodeid such as "123_4" is split into ipcId 123 and cId 4; any other shape leaves both
     * unset. online is true only for the string "yes".
     */
    private DeviceInfo2 parseDevice(JSONObject object) {
        DeviceInfo2 deviceInfo = new DeviceInfo2();
        deviceInfo.setDeviceId(object.optInt("deviceId"));
        deviceInfo.setDeviceName(object.optString("deviceName"));
        deviceInfo.setDeviceNodeid(object.optString("deviceNodeid"));
        String[] nodeIds = deviceInfo.getDeviceNodeid().split("_");
        if (nodeIds.length == 2) {
            deviceInfo.setIpcId(Long.valueOf(nodeIds[0]));
            deviceInfo.setcId(Integer.valueOf(nodeIds[1]));
        }
        deviceInfo.setDeviceStatus(object.optString("deviceStatus"));
        deviceInfo.setDeviceType(object.optInt("deviceType"));
        deviceInfo.setManageAuth(object.optInt("manageAuth"));
        deviceInfo.setNodeId(object.optString("nodeId"));
        deviceInfo.setOnline(object.optString("online").equals("yes"));
        deviceInfo.setOrgnId(object.optInt("orgnId"));
        deviceInfo.setOrgnName(object.optString("orgnName"));
        deviceInfo.setResolution(object.optInt("resolution"));
        deviceInfo.setSerialNum(object.optString("serialNum"));
        deviceInfo.setTimingSwitch(object.optInt("timingSwitch"));
        deviceInfo.setImageUrl(object.optString("imageUrl"));
        return deviceInfo;
    }

    class CameraListTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return HttpUtil.getCameraByOrganize(TgApplication.getOrganId(), TgApplication.getCurrentUser().getId());
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before the isAdded check so the dialog never stays up after the fragment
            // has left.
            loadingDialog.dismiss();
            if (!isAdded()) {
                return;
            }
            refreshView.onHeaderRefreshComplete();
            // A null or empty response means the request failed.
            if (result == null || result.equals("")) {
                ToolUtils.showTip(getActivity(), R.string.request_error);
                return;
            }
            try {
                JSONObject object = new JSONObject(result);
                // A nonzero result shows the server's message, and the grid keeps its old
                // contents.
                if (object.optInt("result") != 0) {
                    ToolUtils.showTip(getActivity(), object.optString("message"), true);
                    return;
                }
                JSONArray data = object.optJSONArray("recordList");
                // A missing recordList leaves the previous cameras in place.
                if (data != null) {
                    deviceList.clear();
                    for (int i = 0; i < data.length(); i++) {
                        deviceList.add(parseDevice(data.optJSONObject(i)));
                    }
                }
                picAdapter.notifyDataSetChanged();
                // Builds ",a,b", and substring(1) drops the leading comma: online cameras "a_1"
                // and "b_2" give "a_1,b_2". With no online camera, no picture request is made and
                // earlier URLs stay.
                String nodeIds = "";
                for (DeviceInfo2 device : deviceList) {
                    if (device.isOnline()) {
                        nodeIds += "," + device.getDeviceNodeid();
                    }
                }
                if (!nodeIds.equals("")) {
                    new PictureListTask().execute(nodeIds.substring(1));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts each camera's newest picture (by begintime, matched by node id) on its grid cell; a video
     * record (recordType 4) gives its imageUrl.
     */
    class PictureListTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return HttpUtil.randomInspectionPictureByNodeIds(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Failures here are silent; the grid keeps the pictures it had.
            if (!isAdded() || result == null || result.equals("")) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("result") != 0) {
                    return;
                }
                // getJSONArray throws when recordList is missing, and the catch below handles it.
                JSONArray array = jsonObject.getJSONArray("recordList");
                Map<String, String> newest = new HashMap<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // A video record (type 4) takes its picture from imageUrl; every other record
                    // uses fileUrl.
                    String fileUrl = item.optString(item.optInt("recordType") == 4 ? "imageUrl" : "fileUrl");
                    String nodeId = item.optString("deviceNodeId"), begin = item.optString("begintime");
                    // begintime values are compared as strings. A record older than the one
                    // already applied for this node is skipped; an equal or later one overwrites
                    // it.
                    if (newest.containsKey(nodeId) && begin.compareTo(newest.get(nodeId)) < 0) {
                        continue;
                    }
                    for (DeviceInfo2 device : deviceList) {
                        if (device.getDeviceNodeid().equals(nodeId) && !fileUrl.equals("")) {
                            device.setUrl(fileUrl);
                            // The time is stored only when a camera took the URL, so a record with
                            // an empty URL cannot block an older record that has a picture.
                            newest.put(nodeId, begin);
                        }
                    }
                }
                picAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
