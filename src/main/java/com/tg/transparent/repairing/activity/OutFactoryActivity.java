/*
 * Lists plate recognition records for one organ a page at a time, and lets the user filter them by
 * a plate text built from two pickers and a number field. onCreate reads the intent extras, wires
 * the views and starts the first load. reloadList resets the page counter and shows the loading
 * dialog, requestPage advances the counter and starts a SelectPlateTask, and the task's
 * onPostExecute parses the JSON into items and refreshes the adapter. pageNum is shared between
 * these steps: the task reads it after the response arrives to decide whether to replace or
 * append, and moves it back when the page fails.
 */
package com.tg.transparent.repairing.activity;

import android.app.Activity;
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
import com.tg.transparent.repairing.adapter.OutFactoryAdapter;
import com.tg.transparent.repairing.entity.DomeLightInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.SelectPlateRequest;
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

public class OutFactoryActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    public static final String EXTRA_ORGN = "extra_orgn";
    public static final String EXTRA_TIME = "extra_time";
    public static final String EXTRA_TIME_BEGIN = "extra_time_begin";
    public static final String EXTRA_TIME_END = "extra_time_end";
    /**
     * Key of the request type that is copied into every SelectPlateRequest; onCreate uses
     * TYPE_IN_STORE when the extra is absent.
     */
    public static final String EXTRA_REQ_TYPE = "extra_req_type";

    public static final int TYPE_IN_STORE = 0;
    public static final int TYPE_OUT_STORE = 1;

    private MyListView listView;
    private PullToRefreshView refreshView;
    private OutFactoryAdapter adapter;

    private LoadingDialog loadingDialog;
    private CheckBox plateCheck1;
    private CheckBox plateCheck2;
    private EditText plateInput1;
    private EditText plateInput2;
    private EditText numInput;
    private TextView searchView;
    private List<DomeLightInfo> items = new ArrayList<>();

    private int organId;
    /**
     * Number of the last page requested. It is 0 before any request, 1 after a reload, and is
     * moved back by one when a response fails or cannot be parsed.
     */
    private int pageNum = 0;
    /**
     * Cleared on the first window focus so that initPlateTypes runs only once.
     */
    boolean firstLoad = true;
    private int reqType = 0;
    /**
     * Sent unchanged as plateNoType with every request; nothing in this class assigns it again.
     */
    private int plateNoType = 2;
    /**
     * Text of the last search. Footer loads reuse it, so later pages follow the same filter as
     * page 1.
     */
    private String query = "";

    private int timeType = 0;
    private String pendingPlateNo = "";
    private boolean fromSearch = true;
    private String timeBegin = "";
    private String timeEnd = "";

    /**
     * Message 1 removes the first item whose plate equals pendingPlateNo and redraws the list. The
     * loop stops after one removal, so at most one row goes and the shifted indexes are never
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
        setContentView(R.layout.activity_out_factory);

        organId = getIntent().getIntExtra(EXTRA_ORGN, 0);
        timeType = getIntent().getIntExtra(EXTRA_TIME, 0);
        // getStringExtra returns null when the extra is absent, so this can replace the "" default
        // with null.
        timeBegin = getIntent().getStringExtra(EXTRA_TIME_BEGIN);
        timeEnd = getIntent().getStringExtra(EXTRA_TIME_END);
        reqType = getIntent().getIntExtra(EXTRA_REQ_TYPE, TYPE_IN_STORE);
        initViews();
        // The first load uses the initial empty query and a plateNoType of 2.
        reloadList(query, plateNoType);
    }


    private void initViews() {
        ImageView leftView = (ImageView) findViewById(R.id.iv_inner_title_left);
        leftView.setOnClickListener(this);

        TextView centerView = (TextView) findViewById(R.id.tv_inner_title_center);
        centerView.setText(R.string.title_out_factory);

        refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
        // Clearing the header listener turns off pull-down refresh; only the footer pull loads
        // more, and it appends the next page.
        refreshView.setOnHeaderRefreshListener(null);
        refreshView.setOnFooterRefreshListener(this);

        listView = (MyListView) findViewById(R.id.lv_message);
        adapter = new OutFactoryAdapter(this, items);
        adapter.setTypeTime(timeBegin);
        listView.setAdapter(adapter);
        // Row taps are given an empty handler, so tapping a row does nothing here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        // Both plate pickers use the same child ids, so each lookup is scoped to its own container
        // view to get the right EditText and CheckBox.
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
        // "AB12345", and an empty field adds nothing.
        query = plateNo + plateNo2 + num;
        reloadList(query, plateNoType);
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first focus, so later focus changes do not rebuild the popups or
        // overwrite plate values the user has picked.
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
        // Loads the next page with the saved query. No loading dialog is shown; onPostExecute ends
        // the footer indicator.
        requestPage(query, plateNoType);
    }


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

    }


    private void showLoading() {
        // The instance is kept in the field so that dismissLoading can close it when the task
        // finishes.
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
        // A result for request code 1 with RESULT_OK posts message 1 after 1000 ms. The handler
        // then removes the row whose plate is pendingPlateNo.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            messageHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }


    private void reloadList(String query, int plateNoType) {
        // Resetting to 0 makes requestPage ask for page 1, and page 1 tells onPostExecute to clear
        // the old rows before it adds new ones.
        pageNum = 0;
        showLoading();
        requestPage(query, plateNoType);
    }


    private void requestPage(String query, int plateNoType) {
        // The counter is raised before the request is built. onPostExecute lowers it again on
        // failure, so the next footer pull asks for the same page again.
        pageNum ++;

        SelectPlateRequest selectPlateRequest = new SelectPlateRequest();
        selectPlateRequest.accountId = TgApplication.getCurrentUser().getId();
        selectPlateRequest.organId = organId;
        selectPlateRequest.plateNo = query;
        selectPlateRequest.plateNoType = plateNoType;
        // The status is fixed at 1, the time range is sent empty rather than timeBegin and
        // timeEnd, and pages hold 20 rows.
        selectPlateRequest.status = 1;
        selectPlateRequest.reqType = reqType;
        selectPlateRequest.beginTime = "";
        selectPlateRequest.endTime = "";
        selectPlateRequest.pageNum = pageNum;
        selectPlateRequest.pageSize = 20;

        new SelectPlateTask(selectPlateRequest).execute();
    }



    class SelectPlateTask extends AsyncTask<Void, Void, String> {

        SelectPlateRequest request;

        public SelectPlateTask(SelectPlateRequest request) {
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the main thread and returns the raw response body, which onPostExecute
            // checks for null or empty.
            return HttpUtil.selectPlateRecognitionService(request);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog and the footer indicator are closed before parsing, so they end whether
            // the page succeeds or fails.
            dismissLoading();
            if(refreshView != null) {
                refreshView.onFooterRefreshComplete();
            }
            if (result != null && !result.equals("")) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object != null) {
                        String codeStr = object.optString("result");
                        // "0" in result means success. Any other value shows the server's msg and
                        // rolls pageNum back.
                        if (codeStr.equals("0")) {
                            JSONArray jsonArray = object.optJSONArray("plateRecognitionList");
                            if(jsonArray != null) {

                                // Page 1 replaces the list and later pages append to it. If
                                // plateRecognitionList is absent, the current rows stay and the
                                // adapter is still notified.
                                if(pageNum == 1) {
                                    items.clear();
                                }

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // optString yields "" and optInt yields 0 for keys missing
                                    // from a record, so absent fields never throw here.
                                    JSONObject json = jsonArray.optJSONObject(i);
                                    DomeLightInfo item = new DomeLightInfo();
                                    item.setPlateNo(json.optString("plateNo"));
                                    item.setFid(json.optString("fid"));
                                    item.setTaskStatus(json.optInt("taskStatus"));
                                    item.setDriver(json.optString("driver"));
                                    item.setPhoneNo(json.optString("phoneNo"));
                                    item.setBeginTime(json.optString("strBeginTime"));
                                    item.setOrganName(json.optString("organName"));
                                    item.setContactPerson(json.optString("contactPerson"));
                                    item.setRoleName(json.optString("roleName"));
                                    item.setPickUpSignatureUrl(json.optString("pickUpSignatureUrl"));
                                    item.setPickUpImageUrl(json.optString("pickUpImageUrl"));
                                    item.setPickUpVideoUrl(json.optString("pickUpVideoUrl"));
                                    item.setPickUpScreenshotsUrl(json.optString("pickUpScreenshotsUrl"));
                                    item.setId(json.optInt("id"));
                                    item.setThenCarDesc(json.optString("thenCarDesc"));
                                    // The server's brandModel field is stored as the car type.
                                    item.setCarType(json.optString("brandModel"));
                                    item.setEndTime(json.optString("strEndTime"));
                                    items.add(item);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            String msg = object.optString("msg");
                            pageNum --;
                            ToolUtils.showTip(OutFactoryActivity.this, msg, true);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON rolls the page back without showing a tip.
                    pageNum --;
                    e.printStackTrace();
                }
            } else {
                // An empty or null response rolls the page back and shows the generic request
                // error. A failed reload returns pageNum to 0.
                pageNum --;
                ToolUtils.showTip(OutFactoryActivity.this, R.string.request_error);
            }
        }
    }


}
