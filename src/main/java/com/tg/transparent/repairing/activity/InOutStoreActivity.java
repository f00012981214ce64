/*
 * Lists the cars that entered or left one organ in a given time window, paging through the
 * server's results with a footer pull. The intent extras fix the organ, direction and time window
 * once, in onCreate; only the plate query changes. The query is built from two prefix pickers and
 * a typed number. reloadList restarts at page 1 behind a loading dialog, and onFooterRefresh asks
 * for the next page. InOutCarTask's result then either appends rows to the shared items list or
 * rolls pageNum back, so the same page is requested again.
 */
package com.tg.transparent.repairing.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.adapter.InOutStoreAdapter;
import com.tg.transparent.repairing.entity.InOutCarInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.QueryInOrOutCarRequest;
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
 * Lists the cars driven into (status 0) or out of (status 1) one organ between the passed begin
 * and end times, filtered by a plate query. Pull-up on the footer loads the next page.
 */
public class InOutStoreActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    public static final String EXTRA_ORGN = "extra_orgn";
    public static final String EXTRA_STATUS = "extra_status";
    public static final String EXTRA_TIME_BEGIN = "extra_time_begin";
    public static final String EXTRA_TIME_END = "extra_time_end";

    private PullToRefreshView refreshView;
    private InOutStoreAdapter adapter;

    private LoadingDialog loadingDialog;
    private CheckBox plateCheck1;
    private CheckBox plateCheck2;
    private EditText plateInput1;
    private EditText plateInput2;
    private EditText numInput;
    private List<InOutCarInfo> items = new ArrayList<>();

    /**
     * organId and status come from extras that default to 0, so a missing EXTRA_STATUS is treated
     * as entering.
     */
    private int organId;
    private int status;
    /**
     * Number of the last page requested; requestPage increments it before sending, so the first
     * request asks for page 1.
     */
    private int pageNum = 0;
    /**
     * Makes initPlateTypes run only the first time the window gains focus.
     */
    boolean firstLoad = true;
    /**
     * The last searched plate text; it is kept so that footer pulls fetch further pages of the
     * same search.
     */
    private String query = "";
    private String timeBegin = "";
    private String timeEnd = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_out_store);

        organId = getIntent().getIntExtra(EXTRA_ORGN, 0);
        status = getIntent().getIntExtra(EXTRA_STATUS, 0);
        timeBegin = getIntent().getStringExtra(EXTRA_TIME_BEGIN);
        timeEnd = getIntent().getStringExtra(EXTRA_TIME_END);
        initViews();
        // This first load uses an empty query and runs before the pickers put their default texts
        // in the inputs, so it is not filtered by plate.
        reloadList(query);
    }

    private void initViews() {
        ImageView leftView = (ImageView) findViewById(R.id.iv_inner_title_left);
        leftView.setOnClickListener(this);

        TextView centerView = (TextView) findViewById(R.id.tv_inner_title_center);
        centerView.setText(status == 0 ? R.string.title_in_store : R.string.title_out_store);

        refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
        // Only the footer is wired; onHeaderRefresh stays empty.
        refreshView.setOnHeaderRefreshListener(null);
        refreshView.setOnFooterRefreshListener(this);

        MyListView listView = (MyListView) findViewById(R.id.lv_message);
        adapter = new InOutStoreAdapter(this, items);
        // The adapter gets the begin time and the direction to format its rows; the end time is
        // only sent to the server.
        adapter.setTypeTime(timeBegin);
        adapter.setTypeInOrOut(status);
        listView.setAdapter(adapter);

        View plateInputView = findViewById(R.id.sp_plate_number_1);
        plateInput1 = (EditText) plateInputView.findViewById(R.id.et_custom);
        plateCheck1 = (CheckBox) plateInputView.findViewById(R.id.cb_custom_spinner);

        View plateInputView2 = findViewById(R.id.sp_plate_number_2);
        plateInput2 = (EditText) plateInputView2.findViewById(R.id.et_custom);
        plateCheck2 = (CheckBox) plateInputView2.findViewById(R.id.cb_custom_spinner);

        numInput = (EditText) findViewById(R.id.et_num);
        findViewById(R.id.tv_search).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                finish();
                break;
            case R.id.tv_search:
                // Joins the two picker texts and the typed number with no separator; for example,
                // "A" and "B" plus "123" give "AB123".
                query = plateInput1.getText().toString() + plateInput2.getText().toString() + numInput.getText().toString();
                reloadList(query);
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Without the flag, later focus changes would re-create the pickers and reset both inputs
        // to their first entries.
        if (hasFocus && firstLoad) {
            firstLoad = false;
            initPlateTypes();
        }
    }

    private void initPlateTypes() {
        ArrayList<String> typeList = new ArrayList<>();
        Collections.addAll(typeList, getResources().getStringArray(R.array.car_plate_type));
        new ViewDialogUtil(getActivity(), plateInput1, plateCheck1, typeList).initPopupWindow();
        // Puts each array's first entry in its input as the default choice, so each array needs at
        // least one entry.
        plateInput1.setText(typeList.get(0));

        ArrayList<String> typeList2 = new ArrayList<>();
        Collections.addAll(typeList2, getResources().getStringArray(R.array.car_plate_type2));
        new ViewDialogUtil(getActivity(), plateInput2, plateCheck2, typeList2).initPopupWindow();
        plateInput2.setText(typeList2.get(0));
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // No loading dialog is shown here; the footer's own indicator shows progress and is
        // stopped in onPostExecute.
        requestPage(query);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

    }

    private void showLoading() {
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void reloadList(String query) {
        pageNum = 0;
        showLoading();
        requestPage(query);
    }

    private void requestPage(String query) {
        // Incremented before the request, so pageNum already names the page in flight;
        // onPostExecute uses pageNum == 1 to tell a fresh search from an appended page.
        pageNum++;
        QueryInOrOutCarRequest request = new QueryInOrOutCarRequest();
        request.accountId = TgApplication.getCurrentUser().getId();
        request.organId = organId;
        request.plateNo = query;
        // The request codes entering as 2 and leaving as 3.
        request.status = status + 2;
        request.beginTime = timeBegin;
        request.endTime = timeEnd;
        request.pageNum = pageNum;
        new InOutCarTask(request).execute();
    }

    class InOutCarTask extends AsyncTask<Void, Void, String> {

        QueryInOrOutCarRequest request;

        public InOutCarTask(QueryInOrOutCarRequest request) {
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return HttpUtil.queryInOrOutCarInfo(request);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissLoading();
            // Stopped before any parsing, so the footer stops spinning on every outcome, errors
            // included.
            refreshView.onFooterRefreshComplete();
            // A null or empty body is handled as a request error.
            if (result != null && !result.equals("")) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optString("result").equals("0")) {
                        JSONArray jsonArray = object.optJSONArray("recordList");
                        if (jsonArray != null) {
                            // Only the first page replaces the list; later pages append, so page 3
                            // of a search goes below pages 1 and 2.
                            if (pageNum == 1) {
                                items.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.optJSONObject(i);
                                InOutCarInfo item = new InOutCarInfo();
                                item.setCarnum(json.optString("carnum"));
                                item.setPhone(json.optString("phone"));
                                item.setDriver(json.optString("driver"));
                                item.setStrTime(json.optString("strTime"));
                                // optString and optInt fall back to "" and 0, so a row without
                                // "flag" gets flag 0.
                                item.setFlag(json.optInt("flag"));
                                item.setVideoUrl(json.optString("videoUrl"));
                                items.add(item);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The tip appears only when the whole list is empty, not when a later page
                        // adds nothing.
                        if (items.size() == 0) {
                            ToolUtils.showTip(InOutStoreActivity.this, R.string.no_data);
                        }
                    } else {
                        // Rolling pageNum back makes the next footer pull ask again for the failed
                        // page: a failed page 3 leaves pageNum at 2, and the retry requests 3. The
                        // guard keeps pageNum from going below 0.
                        if (pageNum > 0) {
                            pageNum--;
                        }
                        ToolUtils.showTip(InOutStoreActivity.this, object.optString("msg"), true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pageNum > 0) {
                        pageNum--;
                    }
                }
            } else {
                if (pageNum > 0) {
                    pageNum--;
                }
                ToolUtils.showTip(InOutStoreActivity.this, R.string.request_error);
            }
        }
    }
}
