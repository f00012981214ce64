/*
 * Shows overdue records for one factory in a paged list and opens a record's full details when its
 * row is tapped. onCreate reads the factory id and time range, wires the views and loads the first
 * page. requestPage builds an OverdueRequest from pageNum, the query and the time range and runs
 * OverdueListTask, whose onPostExecute replaces or appends rows. A tap starts RepairTaskTask,
 * which fetches that record's repair task, builds a full PlateRecordInfo2 from it and opens
 * PlateRepairDetailActivity2. Both tasks share the one loading dialog field, and only the list
 * task changes pageNum.
 */
package com.tg.transparent.repairing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.search.PlateRepairDetailActivity2;
import com.tg.transparent.repairing.adapter.OverdueAdapter;
import com.tg.transparent.repairing.entity.PlateRecordInfo2;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.OverdueRequest;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;
import com.tg.transparent.repairing.view.PullToRefreshView;
import com.tg.transparent.repairing.view.dialog.ViewDialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request sends the factory id and time range taken from the starting intent, together with
 * the current search text and page number.
 */
public class OverdueActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    public static final String EXTRA_ORGN = "extra_orgn";
    public static final String EXTRA_TIME = "extra_time";
    public static final String EXTRA_TIME_BEGIN = "extra_time_begin";
    public static final String EXTRA_TIME_END = "extra_time_end";

    public static final int TYPE_IN_STORE = 0;
    public static final int TYPE_OUT_STORE = 1;

    private MyListView listView;
    private PullToRefreshView refreshView;
    private OverdueAdapter adapter;

    private LoadingDialog loadingDialog;
    private CheckBox plateCheck1;
    private CheckBox plateCheck2;
    private EditText plateInput1;
    private EditText plateInput2;
    private EditText numInput;
    private TextView searchView;
    private List<PlateRecordInfo2> items = new ArrayList<>();

    /**
     * Read from the EXTRA_ORGN extra; it is 0 when the caller does not supply it.
     */
    private int factoryId;
    /**
     * The last page requested, moved back by one if that request fails. It is 0 before the first
     * request and 1 after a reload.
     */
    private int pageNum = 0;
    /**
     * Cleared on the first window focus so that the plate popups are built only once.
     */
    boolean firstLoad = true;
    /**
     * Text of the last search. Footer loads reuse it so that later pages keep the same filter.
     */
    private String query = "";

    private int timeType = 0;
    private String pendingPlateNo = "";
    private boolean fromSearch = true;
    /**
     * Both time bounds come from the intent and are sent with every page request. getStringExtra
     * returns null when an extra is missing.
     */
    private String timeBegin = "";
    private String timeEnd = "";

    /**
     * Message 1 removes the first row whose plate equals pendingPlateNo and redraws the list.
     * Breaking after one removal means at most one row goes and the shifted indexes are never
     * read.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    for(int i = 0; i < items.size(); i++) {
                        if(items.get(i).getPlateNo().equals(pendingPlateNo)) {
                            items.remove(i);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overdue);

        factoryId = getIntent().getIntExtra(EXTRA_ORGN, 0);
        timeType = getIntent().getIntExtra(EXTRA_TIME, 0);
        timeBegin = getIntent().getStringExtra(EXTRA_TIME_BEGIN);
        timeEnd = getIntent().getStringExtra(EXTRA_TIME_END);
        initViews();
        // The first load runs with the initial empty query.
        reloadList(query);
    }


    private void initViews() {
        ImageView leftView = (ImageView) findViewById(R.id.iv_inner_title_left);
        leftView.setOnClickListener(this);

        TextView centerView = (TextView) findViewById(R.id.tv_inner_title_center);
        centerView.setText(R.string.title_overdue);

        refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
        // Pull-down refresh is turned off by clearing its listener; only the footer pull loads
        // more rows.
        refreshView.setOnHeaderRefreshListener(null);
        refreshView.setOnFooterRefreshListener(this);

        listView = (MyListView) findViewById(R.id.lv_message);
        adapter = new OverdueAdapter(this, items);
        // The adapter is given the start of the time range passed in the intent.
        adapter.setTypeTime(timeBegin);
        listView.setAdapter(adapter);
        // A tap takes the id of the row at that position and fetches its full repair task before
        // opening the detail screen, so the list rows only need the few fields OverdueListTask
        // fills.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                loadRepairTask(items.get(i).getId());
            }
        });
        // Both plate pickers use the same child ids, so each lookup is scoped to its own container
        // view.
        View plateInputView = findViewById(R.id.sp_plate_number_1);
        plateInput1 = (EditText) plateInputView.findViewById(R.id.et_custom);
        plateCheck1 = (CheckBox) plateInputView.findViewById(R.id.cb_custom_spinner);

        View plateInputView2 = findViewById(R.id.sp_plate_number_2);
        plateInput2 = (EditText) plateInputView2.findViewById(R.id.et_custom);
        plateCheck2 = (CheckBox) plateInputView2.findViewById(R.id.cb_custom_spinner);

        numInput = (EditText) findViewById(R.id.et_num);
        searchView = (TextView) findViewById(R.id.tv_search);
        searchView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                finish();
                break;
            case R.id.tv_search:
                fromSearch = true;
                search();
                break;
        }

    }

    private void search() {
        String plateNo = plateInput1.getText().toString();
        String plateNo2 = plateInput2.getText().toString();
        String num = numInput.getText().toString();
        // The three inputs are joined with no separator. For example, "A", "B" and "12345" give
        // "AB12345". reloadList then starts again from page 1.
        query = plateNo + plateNo2 + num;
        reloadList(query);
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first focus, so later focus changes do not reset values the user has
        // picked.
        if(hasFocus && firstLoad) {
            firstLoad = false;
            initPlateTypes();
        }
    }

    /**
     * Attaches a popup list from each of the two string arrays to its input and preselects the
     * first entry. get(0) requires each array to have at least one entry.
     */
    private void initPlateTypes() {
        String[] typeArray = getResources().getStringArray(R.array.car_plate_type);
        ArrayList<String> typeList = new ArrayList<>();
        Collections.addAll(typeList, typeArray);
        new ViewDialogUtil(getActivity(), plateInput1, plateCheck1, typeList).initPopupWindow();
        plateInput1.setText(typeList.get(0));

        String[] typeArray2 = getResources().getStringArray(R.array.car_plate_type2);
        ArrayList<String> typeList2 = new ArrayList<>();
        Collections.addAll(typeList2, typeArray2);
        new ViewDialogUtil(getActivity(), plateInput2, plateCheck2, typeList2).initPopupWindow();
        plateInput2.setText(typeList2.get(0));

    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Requests the page after pageNum with the saved query. No loading dialog is shown;
        // OverdueListTask ends the footer indicator.
        requestPage(query);
    }


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

    }


    private void showLoading() {
        // The instance is kept so that dismissLoading, called by either task, can close it.
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
    }


    private void dismissLoading() {
        // The null check allows dismissLoading to be called before showLoading has ever run.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 with RESULT_OK posts message 1 after 1000 ms to remove the
        // pending plate's row.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            messageHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }


    private void reloadList(String query) {
        // Resetting to 0 makes requestPage ask for page 1, and page 1 makes OverdueListTask clear
        // the old rows first.
        pageNum = 0;
        showLoading();
        requestPage(query);
    }


    private void requestPage(String query) {
        // The counter is raised before the request is sent. The task lowers it on failure, so the
        // same page is asked for again on the next pull.
        pageNum++;
        OverdueRequest request = new OverdueRequest();
        request.factoryId = factoryId;
        request.plateNo = query;
        request.beginTime = timeBegin;
        request.endTime = timeEnd;
        // Unlike the page number, no page size is set on this request.
        request.pageNum = pageNum;
        request.accountId = TgApplication.getCurrentUser().getId();
        new OverdueListTask(request).execute();
    }


    private void loadRepairTask(int id) {
        // The dialog stays up until RepairTaskTask finishes, whether or not the detail screen
        // opens.
        showLoading();
        new RepairTaskTask(id).execute();
    }


    /**
     * The whole record goes into the intent as an extra. putExtra accepts an object only as
     * Serializable or Parcelable, so PlateRecordInfo2 must be one of these.
     */
    private void openRepairDetail(Context context, PlateRecordInfo2 item) {
        Intent intent = new Intent(context, PlateRepairDetailActivity2.class);
        intent.putExtra("extra_plate_no", item.getPlateNo());
        intent.putExtra("extra_record_list", item);
        intent.putExtra("extra_status", item.getTaskStatus());
        context.startActivity(intent);
    }


    /**
     * Loads one page of overdue records. onPostExecute reads pageNum after the response arrives to
     * decide between replacing and appending rows.
     */
    class OverdueListTask extends AsyncTask<Void, Void, String> {

        OverdueRequest request;

        public OverdueListTask(OverdueRequest request) {
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the main thread and returns the raw body, which may be null or empty.
            return HttpUtil.getOverdueUnfinishedInfo(request);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog and the footer indicator are closed before parsing, so they end on both
            // success and failure.
            dismissLoading();
            if(refreshView != null) {
                refreshView.onFooterRefreshComplete();
            }
            if (result != null && !result.equals("")) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object != null) {
                        String codeStr = object.optString("result");
                        if (codeStr.equals("0")) {
                            JSONArray jsonArray = object.optJSONArray("recordList");
                            if(jsonArray != null) {

                                // Page 1 replaces the rows and later pages append. If recordList
                                // is absent, the current rows stay as they are.
                                if(pageNum == 1) {
                                    items.clear();
                                }

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each list row keeps only plate, driver, phone, planned
                                    // completion time and id. The id is what a tap later uses to
                                    // fetch the full record.
                                    JSONObject json = jsonArray.optJSONObject(i);
                                    PlateRecordInfo2 item = new PlateRecordInfo2();
                                    item.setPlateNo(json.optString("plateNo"));
                                    item.setDriver(json.optString("driver"));
                                    item.setPhoneNo(json.optString("phoneNo"));
                                    item.setPlanCompletedTime(json.optString("strPlanCompletedTime"));
                                    item.setId(json.optInt("id"));
                                    items.add(item);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // The no-data tip is based on the whole list, not this page. An empty
                            // later page after rows already shown shows no tip.
                            if(items.size() == 0) {
                                ToolUtils.showTip(OverdueActivity.this, R.string.no_data);
                            }
                        } else {
                            // The > 0 guard keeps the counter from going below 0 on each failure
                            // path. For example, a failed page 1 goes back to 0, so the next
                            // footer pull asks for page 1 again.
                            if (pageNum > 0) {
                                pageNum--;
                            }
                            String msg = object.optString("msg");
                            ToolUtils.showTip(OverdueActivity.this, msg, true);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON rolls the page back without showing a tip.
                    e.printStackTrace();
                    if (pageNum > 0) {
                        pageNum--;
                    }
                }
            } else {
                if (pageNum > 0) {
                    pageNum--;
                }
                // A null or empty response shows the generic request error after the rollback.
                ToolUtils.showTip(OverdueActivity.this, R.string.request_error);
            }
        }
    }


    /**
     * Fetches one repair task by id and, when it exists, opens the detail screen with a record
     * built from it. This task does not touch pageNum or the list.
     */
    class RepairTaskTask extends AsyncTask<Void, Void, String> {

        int taskId;

        public RepairTaskTask(int taskId) {
            this.taskId = taskId;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return HttpUtil.getRepairTaskById(taskId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog opened by loadRepairTask is closed first, so it ends on every outcome.
            dismissLoading();
            if (result != null && !result.equals("")) {
                try {
                    JSONObject object = new JSONObject(result);
                    String codeStr = object.optString("result");
                    // "0" means success. A missing repairTask object shows the no-data tip, and
                    // any other result shows the server's msg.
                    if (codeStr.equals("0")) {
                        JSONObject json = object.optJSONObject("repairTask");
                        if(json != null) {
                            PlateRecordInfo2 item = new PlateRecordInfo2();
                            // optString, optInt and optDouble return "", 0 and NaN for absent
                            // keys, so missing fields leave default values instead of throwing.
                            item.setPickUpImageUrl(json.optString("pickUpImageUrl"));
                            item.setPickUpVideoUrl(json.optString("pickUpVideoUrl"));
                            item.setPickUpScreenshotsUrl(json.optString("pickUpScreenshotsUrl"));
                            item.setPickUpSignatureUrl(json.optString("pickUpSignatureUrl"));
                            item.setTakeSignatureUrl(json.optString("takeSignatureUrl"));
                            item.setTakeVideoUrl(json.optString("takeVideoUrl"));
                            item.setTakeScreenshotsUrl(json.optString("takeScreenshotsUrl"));
                            item.setTakeImageUrl(json.optString("takeImageUrl"));
                            item.setBeginTime(json.optString("strBeginTime"));
                            item.setEndTime(json.optString("strEndTime"));
                            item.setDriver(json.optString("driver"));
                            item.setPhoneNo(json.optString("phoneNo"));
                            item.setTakeCarPhone(json.optString("takeCarPhone"));
                            item.setTakeCarName(json.optString("takeCarName"));
                            item.setOrganName(json.optString("organName"));
                            item.setContactPerson(json.optString("contactPerson"));
                            item.setRoleName(json.optString("roleName"));
                            item.setThenCarDesc(json.optString("thenCarDesc"));
                            item.setFinishedCarDesc(json.optString("finishedCarDesc"));
                            item.setVideoPlayback(json.optInt("videoPlayback"));
                            item.setTaskStatus(json.optInt("taskStatus"));
                            item.setPlateNo(json.optString("plateNo"));
                            item.setId(json.optInt("id"));
                            item.setMileageUrl(json.optString("mileageUrl"));
                            item.setFuelUrl(json.optString("fuelUrl"));
                            item.setCost(json.optDouble("cost"));
                            item.setPlanCompletedTime(json.optString("strPlanCompletedTime"));
                            item.setTaskResult(json.optString("taskResult"));
                            item.setFid(json.optString("fid"));
                            item.setBrandModel(json.optString("brandModel"));
                            item.setServiceItems(json.optString("serviceItems"));
                            item.setReservationName(json.optString("reservationName"));
                            item.setReservationPhone(json.optString("reservationPhone"));
                            item.setStrReservationTime(json.optString("strReservationTime"));
                            item.setStrCompletedTime(json.optString("strCompletedTime"));
                            item.setDevName(json.optString("devName"));
                            // The online flag is set when isOnline equals 0.
                            item.setOnline(json.optInt("isOnline") == 0);
                            String nodeId = json.optString("nodeId");
                            // nodeId holds two parts joined by an underscore. For example, "123_4"
                            // sets an ipcId of 123 and a cId of 4. Any other number of parts
                            // leaves both unset.
                            String[] nodes = nodeId.split("_");
                            if(nodes.length == 2) {
                                item.setIpcId(Long.valueOf(nodes[0]));
                                item.setcId(Integer.valueOf(nodes[1]));
                            }
                            // The detail screen is started from the activity context with the
                            // freshly built record, not with the list row.
                            openRepairDetail(OverdueActivity.this, item);
                        } else {
                            ToolUtils.showTip(OverdueActivity.this, R.string.no_data);
                        }
                    } else {
                        String msg = object.optString("msg");
                        ToolUtils.showTip(OverdueActivity.this, msg, true);
                    }
                } catch (JSONException e) {
                    // A parse failure only prints the stack trace; no tip is shown and no screen
                    // opens.
                    e.printStackTrace();
                }
            } else {
                ToolUtils.showTip(OverdueActivity.this, R.string.request_error);
            }
        }
    }


}
