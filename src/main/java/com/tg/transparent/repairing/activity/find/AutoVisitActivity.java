/*
 * Shows a batch of inspection pictures fetched from the server for the current user and lets the
 * user act on each one. LoadVisitPicsTask requests the batch, parses recordList into
 * VisitShopImage objects and hands the list to AutoVisitListAdapter. The title's right button
 * fetches a fresh batch the same way. The adapter reports clicks by index into imageList: a
 * picture click downloads the image and opens CreateVisitEventActivity, a play click opens live
 * video for the device, and a history click opens playback from the record's begin time.
 */
package com.tg.transparent.repairing.activity.find;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.activity.play.PlayVideoActivity;
import com.tg.transparent.repairing.activity.play.PlayVideoActivity3;
import com.tg.transparent.repairing.adapter.AutoVisitListAdapter;
import com.tg.transparent.repairing.entity.DeviceInfo2;
import com.tg.transparent.repairing.entity.OrganizeInfo2;
import com.tg.transparent.repairing.entity.VisitShopImage;
import com.tg.transparent.repairing.json.devicelist.DeviceInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.DownLoadUtil;
import com.tg.transparent.repairing.utils.FileUtils;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 巡检
 * 
 */
public class AutoVisitActivity extends BaseActivity implements View.OnClickListener ,AutoVisitListAdapter.OnItemButtonClickListener{

    private AutoVisitListAdapter adapter;
    /**
     * This holds the current batch. Adapter callbacks pass positions that index straight into it,
     * so it must match the list the adapter shows. The adapter receives this same list object.
     */
    private List<VisitShopImage> imageList=new ArrayList<VisitShopImage>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_auto_visit);
        initViews();
        // The first batch is requested as soon as the views exist. The progress dialog stays up
        // until the task's result handler dismisses it.
        loadVisitPics();
    }
    private void loadVisitPics(){
        showDialog(getString(R.string.get_visit_pic_tip));
        LoadVisitPicsTask loadVisitPicsTask=new LoadVisitPicsTask();
        loadVisitPicsTask.execute();
    }
    private void initViews() {
        ImageView backView = (ImageView) findViewById(R.id.iv_inner_title_left);
        backView.setOnClickListener(this);
        TextView infoView = (TextView) findViewById(R.id.tv_inner_title_center);
        infoView.setText(R.string.shake_to_visit);
        TextView okView = (TextView) findViewById(R.id.tv_inner_title_right);
        okView.setText(R.string.next_visits);
        okView.setOnClickListener(this);
        okView.setVisibility(View.VISIBLE);
        ListView lvPcb = (ListView) findViewById(R.id.mListView);
        adapter = new AutoVisitListAdapter(this, this);
        lvPcb.setAdapter(adapter);
    }

    public void showDialog(String msg){
        // The message is passed to the base class's progress dialog along with false and 40000L.
        showProgressDialog(false,msg,40000l);
    }
    
    public void dismissDialog(){
        closeProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_inner_title_left:
                AutoVisitActivity.this.finish();
                break;
            case R.id.tv_inner_title_right:
                loadVisitPics();
                break;
            default:
                break;
        }
    }
    private void downloadPic(final String path, final int index) {
        // The image is fetched from the record's imageUrl into the given path. The progress
        // callbacks are left empty, and only the end result is acted on.
        DownLoadUtil.download(imageList.get(index).imageUrl, path, new DownLoadUtil.DownloadCallback() {

            @Override
            public void onDownloadStart(int filesize) {

            }

            @Override
            public void onDownloadProgress(int progress) {

            }

            @Override
            public void onDownloadEnd(int result) {
                dismissDialog();
                // The end result is handled in three cases: -1 and 0 each show their own failure
                // tip, and any other value counts as success and opens the event screen.
                if (result == -1) {
                    ToolUtils.showTip(AutoVisitActivity.this,
                            R.string.create_event_tip_4);
                } else if (result == 0) {
                    ToolUtils.showTip(AutoVisitActivity.this,
                            R.string.create_event_tip_3);
                } else {// 图片下载成功，跳转
                    Intent intent = new Intent(AutoVisitActivity.this,
                            CreateVisitEventActivity.class);
                    // The extra carries the file path of the downloaded image. The shop is passed
                    // as an OrganizeInfo2 built from the record's organisation id and name, with
                    // type 0.
                    intent.putExtra("EXTRA_VISIT_SHOP_IMAGE_BITMAP", path);
                    OrganizeInfo2 org = new OrganizeInfo2();
                    org.setId(imageList.get(index).orgnId);
                    org.setOrgnName(imageList.get(index).orgnName);
                    intent.putExtra("EXTRA_VISIT_SHOP", org);
                    intent.putExtra("EXTRA_VISIT_SHOP_TYPE", 0);
                    startActivity(intent);
                }
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class LoadVisitPicsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestPics(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handlePicsResult(result);
        }

        protected String requestPics(String... params) {
            return HttpUtil.randomInspectionPicture(TgApplication.getCurrentUser().getId());
        }

        protected void handlePicsResult(String result) {
            // The dialog is closed before parsing, so it goes away whether parsing succeeds, fails
            // or throws.
            super.onPostExecute(result);
            dismissDialog();
            parsePics(result);
        }

        private void parsePics(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.optInt("result");
                String message = jsonObject.optString("message");
                if (ret == 0) {
                    List<VisitShopImage> images=new ArrayList<VisitShopImage>();
                    // getJSONArray throws when recordList is absent, so a success response without
                    // it shows the network-exception tip.
                    JSONArray jsonArray= jsonObject.getJSONArray("recordList");
                    for(int i=0;i<jsonArray.length();i++){
                        VisitShopImage image=new VisitShopImage();
                        JSONObject jsonTemp=jsonArray.getJSONObject(i);
                        image.id=jsonTemp.optInt("id");
                        image.service_id=jsonTemp.optInt("service_id");
                        image.size=jsonTemp.optInt("size");
                        image.device_name=jsonTemp.optString("deviceName");
                        image.serialNum=jsonTemp.optString("serialNum");
                        image.deviceId=jsonTemp.optInt("deviceId");
                        image.deviceNodeId=jsonTemp.optString("deviceNodeId");
                        image.begintime=jsonTemp.optString("begintime");
                        image.endtime=jsonTemp.optString("endtime");
                        image.recordType=jsonTemp.optInt("recordType");
                        image.fileName=jsonTemp.optString("fileName");
                        image.imageUrl=jsonTemp.optString("imageUrl");
                        image.videoUrl=jsonTemp.optString("videoUrl");
                        image.orgnName=jsonTemp.optString("orgnName");
                        image.orgnId=jsonTemp.optInt("orgnId");
                        images.add(image);
                    }
                    // The old batch is replaced only after every record has been parsed. If
                    // parsing throws midway, the previous list and adapter contents stay as they
                    // were.
                    imageList.clear();
                    imageList.addAll(images);
                    adapter.setImageList(imageList);
                    if(imageList.isEmpty()){
                        ToolUtils.showTip(AutoVisitActivity.this, R.string.no_data);
                    }
                }else{
                    ToolUtils.showTip(AutoVisitActivity.this, message, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToolUtils.showTip(AutoVisitActivity.this, R.string.network_exception);
            }
        }
    }

    @Override
    public void onClickPic(int index) {
        showDialog(getString(R.string.pic_buffering));
        // Every picture click writes to the same create_event.jpg in the user cache, so each
        // download overwrites the previous one.
        String imagePath = FileUtils.getUserCachePath(this) + "/create_event.jpg";
        downloadPic(imagePath,index);
    }

    @Override
    public void onClickPlay(int index) {
        VisitShopImage image=imageList.get(index);
        DeviceInfo2 device=new DeviceInfo2();
        device.setTaskStatus(0);
        long ipcId=0;
        try {
            // deviceNodeId is split on "_", with the first part as the IPC id and the second as
            // the channel. For example, "1234_2" gives ipcId 1234 and cId 2. A missing part or
            // non-numeric text leaves that value at 0.
            ipcId=Long.parseLong(image.deviceNodeId.split("_")[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int cId=0;
        try {
            cId=Integer.parseInt(image.deviceNodeId.split("_")[1]);
        } catch (Exception e) {
            e.printStackTrace();

        }
        device.setIpcId(ipcId);
        device.setcId(cId);
        // The device is marked online with task status 0 before live playback opens. No check is
        // made against the server.
        device.setOnline(true);
        device.setDeviceName(image.device_name);
        playVideo(device);
    }

    @Override
    public void onClickHistory(int index) {
        // History playback uses the list's DeviceInfo type, filled from the record's device id,
        // serial number, node id and name. The record's begintime is passed as the playback start
        // time.
        VisitShopImage image=imageList.get(index);
        DeviceInfo info=new DeviceInfo();
        info.setOnline("yes");
        info.setDeviceStatus("on");
        info.setDeviceId(image.deviceId);
        info.setSerialNum(image.serialNum);
        info.setNodeId(image.deviceNodeId);
        info.setDeviceName(image.device_name);
        Intent intent2=new Intent(getActivity(), PlayVideoActivity3.class);
        intent2.putExtra("device_info",info);
        intent2.putExtra("EXTRA_PLAY_START_TIME",image.begintime);
        startActivity(intent2);
    }

    private void playVideo(DeviceInfo2 device){
        Intent intent2=new Intent(AutoVisitActivity.this, PlayVideoActivity.class);
        intent2.putExtra("deviceInfo",device);
        startActivity(intent2);
    }

}
