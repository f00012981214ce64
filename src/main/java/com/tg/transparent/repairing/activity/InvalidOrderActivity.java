/*
 * Shows a paged list of invalid reservation records for one factory and time window, filtered by a
 * plate string built from two prefix pickers and a typed number. onCreate reads the factory id and
 * time bounds from the launching intent, builds the views and loads page 1; the search button
 * rebuilds the plate filter and reloads, and a footer pull fetches the next page with the last
 * searched filter. Each page request runs on an AsyncTask, and its reply is parsed on the UI
 * thread into the shared records list that backs the adapter. A successful result from a child
 * activity started with request code 1 removes a matching record after a one-second delay.
 */
package com.tg.transparent.repairing.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.adapter.InvalidOrderAdapter;
import com.tg.transparent.repairing.entity.PlateRecordInfo2;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.GetInvalidReservationRequest;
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

public class InvalidOrderActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    private MyListView listView;
    private InvalidOrderAdapter adapter;
    private PullToRefreshView refreshView;
    private LoadingDialog loadingDialog;
    private EditText plateNo1Edit;
    private CheckBox plateNo1Checkbox;
    private EditText plateNo2Edit;
    private CheckBox plateNo2Checkbox;
    private EditText numEdit;
    private TextView searchView;

    public final static String EXTRA_ORGN = "extra_orgn";
    public final static String EXTRA_STATUS = "extra_status";
    public final static String EXTRA_TIME = "extra_time";
    public final static String EXTRA_TIME_BEGIN = "extra_time_begin";
    public final static String EXTRA_TIME_END = "extra_time_end";

    private int factoryId;
    private List<PlateRecordInfo2> records = new ArrayList<PlateRecordInfo2>();
    private int pageNum = 0;

    boolean firstFocus = true;
    private String plateNo = "";
    private String removedPlateNo = "";
    private boolean searchRequested = true;
    private String beginTime = "";
    private String endTime = "";

    /**
     * Created on the main thread, so handleMessage runs there and may touch records and the
     * adapter directly; message 1 removes only the first record whose plate number equals
     * removedPlateNo, leaving any later duplicates in place.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    for (int i = 0; i < records.size(); i++) {
                        if (records.get(i).getPlateNo().equals(removedPlateNo)) {
                            records.remove(i);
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
        setContentView(R.layout.activity_invalid_order);

        // If an extra is missing, factoryId falls back to 0 and the time bounds become null,
        // replacing the empty-string defaults; these values go unchanged into every request, and
        // beginTime also goes to the adapter.
        factoryId = getIntent().getIntExtra(EXTRA_ORGN, 0);
        beginTime = getIntent().getStringExtra(EXTRA_TIME_BEGIN);
        endTime = getIntent().getStringExtra(EXTRA_TIME_END);

        initViews();
        // plateNo is still empty here, so the first request carries an empty plate filter.
        reload(plateNo);
    }

    private void initViews() {
        ImageView ivLeft = (ImageView) findViewById(R.id.iv_inner_title_left);
        ivLeft.setOnClickListener(this);

        TextView tvCenter = (TextView) findViewById(R.id.tv_inner_title_center);
        tvCenter.setText(R.string.title_invalid_order);

        refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
        // No header listener is registered, so only footer pulls reach this activity.
        refreshView.setOnHeaderRefreshListener(null);
        refreshView.setOnFooterRefreshListener(this);

        listView = (MyListView) findViewById(R.id.lv_message);
        // The adapter is given this same records list, so rows change by editing records in place
        // and calling notifyDataSetChanged; reassigning the field would detach the adapter from
        // later data.
        adapter = new InvalidOrderAdapter(this, records);
        adapter.setTypeTime(beginTime);
        listView.setAdapter(adapter);

        // Both prefix pickers reuse the same child ids, so each lookup is scoped to its container
        // view first.
        plateNo1Edit = (EditText) findViewById(R.id.sp_plate_number_1).findViewById(R.id.et_custom);
        plateNo1Checkbox = (CheckBox) findViewById(R.id.sp_plate_number_1).findViewById(R.id.cb_custom_spinner);
        plateNo2Edit = (EditText) findViewById(R.id.sp_plate_number_2).findViewById(R.id.et_custom);
        plateNo2Checkbox = (CheckBox) findViewById(R.id.sp_plate_number_2).findViewById(R.id.cb_custom_spinner);
        numEdit = (EditText) findViewById(R.id.et_num);
        searchView = (TextView) findViewById(R.id.tv_search);
        searchView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                finish();
                break;
            case R.id.tv_search: {
                searchRequested = true;
                search();
                break;
            }
        }
    }

    /**
     * 搜索
     */
    private void search() {
        // The filter is a plain concatenation, e.g. prefixes "A" and "B" with number "123" give
        // "AB123"; with an empty number the two prefixes alone are still sent.
        plateNo = plateNo1Edit.getText().toString() + plateNo2Edit.getText().toString() + numEdit.getText().toString();
        reload(plateNo);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The firstFocus flag makes the picker setup run once, so later focus changes do not
        // rebuild the popups or overwrite prefixes the user has chosen.
        if (hasFocus && firstFocus) {
            firstFocus = false;
            initPlateTypes();
        }
    }

    /**
     * Sets up the two plate prefix pickers and preselects their first entries.
     */
    private void initPlateTypes() {
        String[] plateProvinces1 = getResources().getStringArray(R.array.car_plate_type);
        ArrayList<String> plateProvinces1List = new ArrayList<String>();
        Collections.addAll(plateProvinces1List, plateProvinces1);
        ViewDialogUtil viewDialogUtil1 = new ViewDialogUtil(getActivity(), plateNo1Edit, plateNo1Checkbox, plateProvinces1List);
        viewDialogUtil1.initPopupWindow();
        // Both string arrays must be non-empty or get(0) throws; preselecting the first entries
        // means a search without touching the pickers still includes them.
        plateNo1Edit.setText(plateProvinces1List.get(0));

        String[] plateProvinces2 = getResources().getStringArray(R.array.car_plate_type2);
        ArrayList<String> plateProvincesList2 = new ArrayList<String>();
        Collections.addAll(plateProvincesList2, plateProvinces2);
        ViewDialogUtil viewDialogUtil2 = new ViewDialogUtil(getActivity(), plateNo2Edit, plateNo2Checkbox, plateProvincesList2);
        viewDialogUtil2.initPopupWindow();
        plateNo2Edit.setText(plateProvincesList2.get(0));
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Uses the plateNo saved by the last search, not the current field text, so editing the
        // fields without pressing search does not change the filter used for paging.
        fetchPage(plateNo);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

    }

    private void showLoading() {
        // The loading dialog is shown only by reload, not by footer pulls; hideLoading dismisses
        // whichever instance was stored last.
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK triggers removal, and the message is delayed by 1000
        // ms before the list is changed.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    private void reload(String plateNo) {
        // Resetting to 0 makes the next request page 1, which is also the page number at which
        // handleResponse clears the old rows.
        pageNum = 0;
        showLoading();
        fetchPage(plateNo);
    }

    private void fetchPage(String plateNo) {
        // The page number goes up before the request is sent, so reload's reset to 0 makes the
        // first request page 1. A failed or empty reply rolls it back, so the next footer pull
        // asks for the same page again.
        pageNum++;
        GetInvalidReservationRequest request = new GetInvalidReservationRequest();
        request.factoryId = factoryId;
        request.plateNo = plateNo;
        request.beginTime = beginTime;
        request.endTime = endTime;
        request.pageNum = pageNum;
        // Requires a current user to be set, since its id is read with no null check.
        request.accountId = TgApplication.getCurrentUser().getId();
        InvalidOrderQueryTask queryTask = new InvalidOrderQueryTask(request);
        queryTask.execute();
    }

    /**
     * A new task is made for each page because an AsyncTask instance can be executed only once; as
     * an inner class it reads and updates the activity's pageNum, records and views.
     */
    class InvalidOrderQueryTask extends AsyncTask<Void, String, String> {
        public InvalidOrderQueryTask(GetInvalidReservationRequest request) {
            this.request = request;
        }

        GetInvalidReservationRequest request;

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread; the reply body comes back as a string and goes to
            // onPostExecute.
            return requestInvalidReservations(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResponse(s);
        }

        protected String requestInvalidReservations(Void... params) {
            return HttpUtil.getInvalidReservation(request);
        }

        /**
         * Runs on the main thread; the footer spinner is stopped before the reply is checked, so
         * it ends whatever the outcome.
         */
        protected void handleResponse(String result) {
            super.onPostExecute(result);
            hideLoading();

            if (refreshView != null) {
                refreshView.onFooterRefreshComplete();
            }
            // A null or empty reply is treated as a request failure: the page number is rolled
            // back and a generic error tip is shown.
            if (result == null || result.equals("")) {
                if (pageNum > 0) {
                    pageNum--;
                }
                ToolUtils.showTip(InvalidOrderActivity.this, R.string.request_error);
                return;
            }

            try {
                JSONObject json = new JSONObject(result);
                if (json == null) {
                    return;
                }

                // optString turns a numeric 0 into "0", so success is detected whether the server
                // sends the code as a number or a string.
                if (json.optString("result").equals("0")) {
                    JSONArray jsonArray = json.optJSONArray("recordList");
                    // If recordList is absent, the rows and the page number are left as they are
                    // and the adapter is still notified.
                    if (jsonArray != null) {
                        // Rows are cleared only for page 1 and only after a successful reply, so a
                        // new search replaces old rows while a failed one leaves them visible;
                        // later pages append, e.g. page 2 adds its rows after page 1's.
                        if (pageNum == 1) {
                            records.clear();
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject recordJsonObject = jsonArray.optJSONObject(i);
                            PlateRecordInfo2 recordInfo = new PlateRecordInfo2();
                            // Missing fields become "" through optString and 0 through optInt.
                            recordInfo.setPlateNo(recordJsonObject.optString("plateNo"));
                            recordInfo.setDriver(recordJsonObject.optString("name"));
                            recordInfo.setPhoneNo(recordJsonObject.optString("phone"));
                            recordInfo.setStrReservationTime(recordJsonObject.optString("strReservationTime"));
                            recordInfo.setId(recordJsonObject.optInt("id"));
                            records.add(recordInfo);
                        }
                    }

                    adapter.notifyDataSetChanged();
                    // The no-data tip depends on the whole list, so an empty later page shows
                    // nothing and leaves pageNum advanced.
                    if (records.size() == 0) {
                        ToolUtils.showTip(InvalidOrderActivity.this, R.string.no_data);
                    }
                } else {
                    // A non-zero result code rolls the page back and shows the server's msg text.
                    if (pageNum > 0) {
                        pageNum--;
                    }
                    String msg = json.optString("msg");
                    ToolUtils.showTip(InvalidOrderActivity.this, msg, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure rolls the page back but shows no tip.
                if (pageNum > 0) {
                    pageNum--;
                }
            }
        }
    }
}
