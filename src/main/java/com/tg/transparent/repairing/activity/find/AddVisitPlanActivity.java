/*
 * Lets the user create an inspection plan from a name, a set of devices, a set of times and a
 * playback type, then submits it to the server. Devices and the playback type come back through
 * onActivityResult from ChooseEntranceStore and CloudTypeActivity. Times are exchanged through the
 * static allTimeList: onCreate fills it with ten entries, and onResume treats every entry with a
 * non-empty time as selected. On confirm, the selections are flattened into comma-separated
 * strings on an AddVisitPlanRequest. SubmitPlanTask sends the request in the background and closes
 * the screen with RESULT_OK on success.
 */
package com.tg.transparent.repairing.activity.find;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.activity.ChooseEntranceStore;
import com.tg.transparent.repairing.entity.OrganizeInfo2;
import com.tg.transparent.repairing.entity.PlanTime;
import com.tg.transparent.repairing.json.devicelist.DeviceInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.AddVisitPlanRequest;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 添加巡检计划
 */

public class AddVisitPlanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This list is static, so it is shared by every instance of this class and readable by other
     * classes in the package. It lives from onCreate, which appends ten entries, to onDestroy,
     * which clears it.
     */
    protected static List<PlanTime> allTimeList = new ArrayList<PlanTime>();
    private EditText planNameInput;
    private TextView deviceSelectView;
    private TextView timeSelectView;
    private TextView cloudTypeView;
    private List<OrganizeInfo2> selectedOrgans = new ArrayList<OrganizeInfo2>();
    private List<PlanTime> selectedTimes = new ArrayList<PlanTime>();
    /**
     * The value -1 means no playback type has been chosen yet, and it blocks submission. Otherwise
     * the value is whatever CloudTypeActivity returned: 0 for image and 1 for video.
     */
    private int cloudType = -1;
    private AddVisitPlanRequest visitPlanRequest;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_plan);
        initViews();
        // This builds entries with ids 1 to 10, each describe text formatted with its own index.
        // For example, the third entry gets id 3 and select_visit_time_2 formatted with 3. Their
        // time starts unset, so none counts as selected until it is filled in.
        for (int i = 0; i < 10; i++) {
            PlanTime planTime = new PlanTime();
            planTime.id = i + 1;
            planTime.describe = String.format(getString(R.string.select_visit_time_2), i + 1);
            allTimeList.add(planTime);
        }
    }

    private void initViews() {
        findViewById(R.id.iv_inner_title_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_inner_title_center)).setText(R.string.add_plan);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        planNameInput = (EditText) findViewById(R.id.et_plan_name);
        deviceSelectView = (TextView) findViewById(R.id.tv_select_device);
        deviceSelectView.setOnClickListener(this);
        timeSelectView = (TextView) findViewById(R.id.tv_select_time);
        timeSelectView.setOnClickListener(this);
        cloudTypeView = (TextView) findViewById(R.id.tv_select_cloud_type);
        cloudTypeView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared list here lets the next onCreate start again from ten fresh entries
        // instead of appending to the old ones.
        allTimeList.clear();
    }

    public void showDialog(String msg) {
        loadingDialog = LoadingDialog.getInstance(this, msg);
        loadingDialog.show();
    }

    public void dissmissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                AddVisitPlanActivity.this.finish();
                break;
            case R.id.tv_select_cloud_type:
                intent.setClass(this, CloudTypeActivity.class);
                // The chosen type comes back in onActivityResult under
                // CloudTypeActivity.RESULT_CODE_EXTRA.
                startActivityForResult(intent, CloudTypeActivity.REQUEST_CODE_SELECT_CLOUD_TYPE);
                break;
            case R.id.tv_select_device:
                intent.setClass(this, ChooseEntranceStore.class);
                intent.putExtra("choose_type", true);
                startActivityForResult(intent, ChooseEntranceStore.REQUEST_CODE_SELECT_STORE);
                break;
            case R.id.tv_select_time:
                intent.setClass(this, SetVisitPlanTimeActivity.class);
                // This screen is started without a result code. Time choices are picked up in
                // onResume from allTimeList when the user returns.
                startActivity(intent);
                break;
            case R.id.tv_sure:
                // The checks run in order: a missing name, device or time gives one tip, and a
                // missing playback type gives a separate tip. Only when both pass is the request
                // built and sent.
                if (TextUtils.isEmpty(planNameInput.getText().toString())
                        || selectedOrgans.isEmpty() || selectedTimes.isEmpty()) {
                    ToolUtils.showTip(this, R.string.complete_plan_info_tip);
                } else if (cloudType == -1) {
                    ToolUtils.showTip(this, R.string.complete_choose_cloud_type_tip);
                } else {
                    showDialog(getString(R.string.creating_plan));
                    visitPlanRequest = new AddVisitPlanRequest();
                    visitPlanRequest.accountId = TgApplication.getCurrentUser().getId();
                    visitPlanRequest.name = planNameInput.getText().toString();
                    for (int i = 0; i < selectedOrgans.size(); i++) {
                        OrganizeInfo2 organizeInfo2 = selectedOrgans.get(i);
                        // Only DeviceInfo entries add ids; the first device found starts the
                        // id lists.
                        if (organizeInfo2 instanceof DeviceInfo) {
                            DeviceInfo deviceInfo = (DeviceInfo) organizeInfo2;
                            // Each device adds its id, but its organisation id is added only if it
                            // is not already in the list. For example, devices (org 5, dev 11),
                            // (org 5, dev 12) and (org 7, dev 13) give orgnIds "5,7" and deviceIds
                            // "11,12,13". Entries that are not DeviceInfo add nothing.
                            if (visitPlanRequest.orgnIds == null) {
                                visitPlanRequest.orgnIds = deviceInfo.getOrgnId() + "";
                                visitPlanRequest.deviceIds = deviceInfo.getDeviceId() + "";
                            } else {//多个机构用逗号隔开
                                if (!Arrays.asList(visitPlanRequest.orgnIds.split(",")).contains(deviceInfo.getOrgnId() + "")) {
                                    visitPlanRequest.orgnIds += "," + deviceInfo.getOrgnId();
                                }
                                visitPlanRequest.deviceIds += "," + deviceInfo.getDeviceId();
                            }
                        }
                    }
                    // The label text is only a starting value. selectedTimes is non-empty here
                    // because of the check above, so the loop below always overwrites it.
                    visitPlanRequest.times = timeSelectView.getText().toString();
                    for (int i = 0; i < selectedTimes.size(); i++) {
                        PlanTime planTime = selectedTimes.get(i);
                        if (i == 0) {
                            // Each time gets ":00" appended and is joined with commas. For
                            // example, times "08:30" and "14:00" become "08:30:00,14:00:00".
                            visitPlanRequest.times = planTime.time + ":00";
                        } else {
                            visitPlanRequest.times += "," + planTime.time + ":00";
                        }
                    }
                    visitPlanRequest.viewType = cloudType;

                    SubmitPlanTask submitPlanTask = new SubmitPlanTask();
                    submitPlanTask.execute();
                }
                break;
            default:
                break;
        }
    }

    private class SubmitPlanTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestPlan(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String requestPlan(String... params) {
            return HttpUtil.addVisitPlan(visitPlanRequest);
        }

        /**
         * The response is parsed before the dialog is dismissed. On success, parseResult has
         * already called finish by the time the dialog closes.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            parseResult(result);
            dissmissDialog();
        }

        private void parseResult(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A result of 0 means success: the screen returns RESULT_OK to its caller and
                // closes. Any other code shows the server's message. A null or non-JSON response
                // throws, and the user sees the network-exception tip instead.
                int ret = jsonObject.optInt("result");
                String message = jsonObject.optString("message");
                if (ret == 0) {
                    ToolUtils.showTip(AddVisitPlanActivity.this, R.string.create_success);
                    AddVisitPlanActivity.this.setResult(RESULT_OK);
                    AddVisitPlanActivity.this.finish();
                } else {
                    ToolUtils.showTip(AddVisitPlanActivity.this, message, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToolUtils.showTip(AddVisitPlanActivity.this, R.string.network_exception);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The time selection is rebuilt on every resume from the shared list. Entries with a
        // non-empty time are collected in list order and shown comma-joined, or the default prompt
        // is shown if none is set.
        selectedTimes.clear();
        if (!allTimeList.isEmpty()) {
            String times = "";
            for (PlanTime time : allTimeList) {
                if (!TextUtils.isEmpty(time.time)) {
                    selectedTimes.add(time);
                    times = TextUtils.isEmpty(times) ? time.time : times + "," + time.time;
                }
            }
            timeSelectView.setText(TextUtils.isEmpty(times) ? getString(R.string.select_visit_time) : times);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChooseEntranceStore.REQUEST_CODE_SELECT_STORE && resultCode == RESULT_OK) {
            if (data != null) {
                // Each device result replaces the whole previous selection. Only DeviceInfo
                // entries appear in the label, separated by two spaces.
                selectedOrgans = (List<OrganizeInfo2>) data.getSerializableExtra("loi");
                StringBuilder deviceStr = new StringBuilder();
                for (OrganizeInfo2 organizeInfo2 : selectedOrgans) {
                    if (organizeInfo2 instanceof DeviceInfo) {
                        deviceStr.append(((DeviceInfo) organizeInfo2).getDeviceName()).append("  ");
                    }
                }
                deviceSelectView.setText(deviceStr.toString());
            }
        } else if (requestCode == CloudTypeActivity.REQUEST_CODE_SELECT_CLOUD_TYPE && resultCode == RESULT_OK) {
            if (data != null) {
                // If the extra is missing, the value defaults to 0, which is shown as the image
                // type. Only 1 is shown as video.
                cloudType = data.getIntExtra(CloudTypeActivity.RESULT_CODE_EXTRA, 0);
                if (cloudType == 1) {
                    cloudTypeView.setText(R.string.choose_cloud_type_video);
                } else {
                    cloudTypeView.setText(R.string.choose_cloud_type_image);
                }
            }
        }
    }
}
