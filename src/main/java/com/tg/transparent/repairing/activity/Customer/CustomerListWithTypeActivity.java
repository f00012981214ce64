/*
 * Shows a paged list of customers in one search mode picked by the launching intent. TYPE_NAME
 * searches by the passed text through the car-master query. Every other type value goes to the
 * task statistics query as reqType. Both modes share one customers list, one adapter and one
 * pageNum field. onResume always reloads page 1 behind a loading dialog, and a footer pull asks
 * for the next page. Both task classes parse recordList into CarMasterInfo rows on the main
 * thread, replace the list when their request was for page 1 and append otherwise, then update the
 * result count; failures step pageNum back so the same page is asked for again.
 */
package com.tg.transparent.repairing.activity.Customer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.adapter.CustomerManagerAdapter;
import com.tg.transparent.repairing.entity.CarMasterInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.GetTaskStatisticsRequest;
import com.tg.transparent.repairing.request.QueryCarMasterInfoRequest;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;
import com.tg.transparent.repairing.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerListWithTypeActivity extends BaseActivity  implements PullToRefreshView.OnFooterRefreshListener{
    private LinearLayout titleLayout;
    private LinearLayout resultLayout;
    private TextView searchNumText;
    private LoadingDialog loadingDialog;
    private PullToRefreshView refreshView;
    private MyListView listView;
    private CustomerManagerAdapter adapter;
    /**
     * Last page asked for. It is shared by both modes, but searchType is fixed in onCreate, so
     * only one mode ever changes it.
     */
    private  int pageNum = 0;
    private TextView nameText;
    private TextView timeText;
    /**
     * Backing list handed to the adapter. It is changed in place, by clearing and appending, so
     * the adapter sees new rows after notifyDataSetChanged.
     */
    private List<CarMasterInfo> customers = new ArrayList<>();
    public static final String EXTRA_SEARCH_TYPE ="extra_search_type";
    /**
     * Search-mode values read from EXTRA_SEARCH_TYPE. TYPE_NAME selects the name query; the values
     * 0 to 5 go unchanged to the statistics request as reqType.
     */
    public static final int TYPE_NAME = -1;
    public static final String EXTRA_SEARCH_TEXT ="extra_search_text";
    public static final int TYPE_YEAR_ORDER_MONEY = 0;
    public static final int TYPE_IN_NUM = 1;
    public static final int TYPE_WEEK_ADD = 2;
    public static final int TYPE_MONTH_ADD = 3;
    public static final int TYPE_ALL_NUM = 4;
    public static final int TYPE_SERVICE_NUM = 5;
    /**
     * Used when the intent carries no type.
     */
    private int searchType = TYPE_YEAR_ORDER_MONEY;
    private String searchText="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list_with_type);
        // Only a TYPE_NAME launch passes this extra. In the other modes getStringExtra returns
        // null, and searchText is then never read, because only loadCustomers uses it.
        searchText = getIntent().getStringExtra(EXTRA_SEARCH_TEXT);
        searchType = getIntent().getIntExtra(EXTRA_SEARCH_TYPE,TYPE_YEAR_ORDER_MONEY);
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(searchType == TYPE_NAME){
            loadFirstPage();
        }else {
            loadFirstStatisticsPage();
        }
    }

    private void initViews() {
        refreshView = findViewById(R.id.pull_to_refresh_view);
        refreshView.setOnFooterRefreshListener(this);
        listView = findViewById(R.id.lv_list);
        adapter = new CustomerManagerAdapter(this, customers, 1);
        listView.setAdapter(adapter);
        resultLayout = findViewById(R.id.ll_search_result);
        titleLayout = findViewById(R.id.ll_top_title);
        nameText = titleLayout.findViewById(R.id.tv_name) ;
        timeText= titleLayout.findViewById(R.id.tv_time) ;
        searchNumText = findViewById(R.id.tv_search_num);
        nameText.setText(R.string.name);
        timeText.setText(R.string.last_service_time);
    }


    private void initTitleBar() {
        ImageView backButton=findViewById(R.id.iv_inner_title_left);
        TextView  titleText =  findViewById(R.id.tv_inner_title_center);
        titleText.setText(R.string.title_search_customer);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }


    /**
     * Only first-page loads show the dialog; footer pulls rely on the pull view's footer instead.
     */
    private  void showLoading(){
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
    }
    /**
     * Null-guarded because it runs after every response, and loadingDialog stays null until
     * showLoading first runs.
     */
    private  void dismissLoading(){
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the name query for the given page from the logged-in user's id and the organ id in
     * TgApplication, then runs it off the main thread. searchType is sent as the type, which is
     * TYPE_NAME on this path.
     */
    private void loadCustomers(int pageNum){
        QueryCarMasterInfoRequest request = new QueryCarMasterInfoRequest();
        request.setName(searchText);
        request.setPageNum(pageNum);
        request.setFactoryId(TgApplication.getOrganId());
        request.setAccountId(TgApplication.getCurrentUser().getId());
        request.setType(searchType);
        new QueryCarMasterInfoTask(request).execute();
    }

    /**
     * The page is advanced before the response arrives and is rolled back if that request fails,
     * so the next pull asks for the same page again.
     */
    private void loadNextPage() {
        pageNum++;
        loadCustomers(pageNum);
    }
    private void loadFirstPage() {
        showLoading();
        // Resetting to 1 makes the response clear the list; an earlier pageNum of, say, 4 is
        // discarded.
        pageNum = 1;
        loadCustomers(pageNum);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if(searchType == TYPE_NAME){
            loadNextPage();
        }else {
            loadNextStatisticsPage();
        }
    }

    /**
     * Runs one name-query request. The request is kept so onPostExecute can check which page it
     * asked for.
     */
    class QueryCarMasterInfoTask extends AsyncTask<Void, Void, String> {
        QueryCarMasterInfoRequest request;

        public QueryCarMasterInfoTask(QueryCarMasterInfoRequest request) {
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpUtil.queryCarMasterInfo(request);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Ends the footer refresh first, on every outcome including the error paths below.
            if (refreshView != null) {
                refreshView.onFooterRefreshComplete();
            }
            dismissLoading();
            // A null or empty body counts as a failed request. For example, a pull moved pageNum
            // from 2 to 3; it is set back to 2, so the next pull asks for 3 again. pageNum is
            // never rolled back below 1.
            if (s == null || s.equals("")) {
                if (pageNum > 1) {
                    pageNum--;
                }
                ToolUtils.showTip(CustomerListWithTypeActivity.this,R.string.request_error);
                return;
            }
            try {
                JSONObject object = new JSONObject(s);
                // Only result "0" counts as success; any other value shows the server's message
                // and rolls the page back.
                if (object.optString("result").equals("0")) {
                    JSONArray array = object.optJSONArray("recordList");
                    if (array != null) {
                        // Uses the page stored in this request, not the shared field, so the clear
                        // decision matches the page this response answers. When recordList is
                        // absent, nothing is cleared or added and the earlier rows stay.
                        if (request.getPageNum() <= 1) {
                            customers.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject ob = array.optJSONObject(i);
                            CarMasterInfo customer = new CarMasterInfo();
                            // optInt and optString turn missing keys into 0 or an empty string, so
                            // a partial row still produces an entry.
                            customer.setId(ob.optInt("clientId"));
                            customer.setName(ob.optString("name"));
                            customer.setTime(ob.optString("taskTimeStr"));
                            customer.setCreatTime(ob.optString("createTimeStr"));
                            customer.setPlateNo(ob.optString("plateNo"));
                            customer.setSex(ob.optString("sex"));
                            customer.setPhone(ob.optString("phone"));
                            customer.setBrandModel(ob.optString("brandModel"));
                            customer.setRemark(ob.optString("remark"));
                            customer.setRemark(ob.optString("remark"));
                            customer.setFeature(ob.optString("feature"));
                            customer.setVehicleInformation(ob.optString("vehicleInformation"));
                            customers.add(customer);
                        }
                    }
                    JSONObject jsonObject = object.optJSONObject("pageBean");
                    // The shown count is the server's recordCount total, not customers.size(). It
                    // stays 0 when pageBean is missing.
                    int totalNum = 0;
                    if (jsonObject != null) {
                        totalNum = jsonObject.optInt("recordCount");
                    }

                    // The column header shows only while the list has rows. The result block is
                    // shown on every success, so a search with no matches still shows a count of
                    // 0.
                    if(customers.size()>0){
                        titleLayout.setVisibility(View.VISIBLE);
                    }else {
                        titleLayout.setVisibility(View.GONE);
                    }
                    resultLayout.setVisibility(View.VISIBLE);
                    searchNumText.setText("共找到" + totalNum + "位");
                    adapter.notifyDataSetChanged();
                }else {
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    String message = object.optString("message");
                    ToolUtils.showTip(CustomerListWithTypeActivity.this,message,true);
                }
            } catch (JSONException e) {
                // If the body cannot be parsed, the page is rolled back but no tip is shown.
                e.printStackTrace();
                if (pageNum > 1) {
                    pageNum--;
                }
            }
        }
    }
    /**
     * Builds the statistics query for the given page. reqType carries searchType, which selects
     * the list the server returns.
     */
    private void loadTaskStatistics(int pageNum){
        GetTaskStatisticsRequest request = new GetTaskStatisticsRequest();
        request.factoryId = TgApplication.getOrganId();
        request.pageNum = pageNum;
        request.accountId = TgApplication.getCurrentUser().getId();
        request.reqType = searchType;
        new TaskStatisticsTask(request).execute();
    }


    /**
     * Same advance-before-response rule as loadNextPage: a failed page is retried on the next pull.
     */
    private void loadNextStatisticsPage() {
        pageNum++;
        loadTaskStatistics(pageNum);
    }
    /**
     * Same reset as loadFirstPage, for the statistics query.
     */
    private void loadFirstStatisticsPage() {
        showLoading();
        pageNum = 1;
        loadTaskStatistics(pageNum);
    }

    /**
     * Handles the response exactly as QueryCarMasterInfoTask does; only the request class and the
     * HTTP call differ.
     */
    class TaskStatisticsTask extends AsyncTask<Void, Void, String> {
        GetTaskStatisticsRequest request;

        public TaskStatisticsTask(GetTaskStatisticsRequest request) {
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpUtil.getTaskStatistics(request);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (refreshView != null) {
                refreshView.onFooterRefreshComplete();
            }
            dismissLoading();
            if (s == null || s.equals("")) {
                if (pageNum > 1) {
                    pageNum--;
                }
                ToolUtils.showTip(CustomerListWithTypeActivity.this,R.string.request_error);
                return;
            }
            try {
                JSONObject object = new JSONObject(s);
                if (object.optString("result").equals("0")) {
                    JSONArray array = object.optJSONArray("recordList");
                    if (array != null) {
                        // request.pageNum is this request's own page, so page 1 replaces the rows
                        // and later pages append to them.
                        if (request.pageNum <= 1) {
                            customers.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject ob = array.optJSONObject(i);
                            CarMasterInfo customer = new CarMasterInfo();
                            customer.setId(ob.optInt("clientId"));
                            customer.setName(ob.optString("name"));
                            customer.setTime(ob.optString("taskTimeStr"));
                            customer.setCreatTime(ob.optString("createTimeStr"));
                            customer.setPlateNo(ob.optString("plateNo"));
                            customer.setSex(ob.optString("sex"));
                            customer.setPhone(ob.optString("phone"));
                            customer.setBrandModel(ob.optString("brandModel"));
                            customer.setRemark(ob.optString("remark"));
                            customer.setRemark(ob.optString("remark"));
                            customer.setFeature(ob.optString("feature"));
                            customer.setVehicleInformation(ob.optString("vehicleInformation"));
                            customers.add(customer);
                        }
                    }
                    JSONObject jsonObject = object.optJSONObject("pageBean");
                    int totalNum = 0;
                    if (jsonObject != null) {
                        totalNum = jsonObject.optInt("recordCount");
                    }
                    if(customers.size()>0){
                        titleLayout.setVisibility(View.VISIBLE);
                    }else {
                        titleLayout.setVisibility(View.GONE);
                    }
                    resultLayout.setVisibility(View.VISIBLE);
                    searchNumText.setText("共找到" + totalNum + "位");
                    adapter.notifyDataSetChanged();
                }else {
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    String message = object.optString("message");
                    ToolUtils.showTip(CustomerListWithTypeActivity.this,message,true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (pageNum > 1) {
                    pageNum--;
                }
            }
        }
    }
}
