/*
 * Customer search screen: the user types a name and taps search to load page 1, then pulls the
 * list footer to load further pages. search and loadNextPage both go through loadCustomers, which
 * sends a car-master query and runs it in QueryCarMasterInfoTask. That task's onPostExecute
 * replaces the shared customers list for page 1 or appends for later pages, updates the total and
 * header, and notifies the adapter. Nothing loads until search is tapped, and a failed request
 * moves pageNum back by one so the same page is retried.
 */
package com.tg.transparent.repairing.activity.Customer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.adapter.CustomerManagerAdapter;
import com.tg.transparent.repairing.entity.CarMasterInfo;
import com.tg.transparent.repairing.net.HttpUtil;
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

public class CustomerManagerActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener {
    private EditText searchEditText;
    private TextView searchButton;
    private LoadingDialog loadingDialog;
    private PullToRefreshView refreshView;
    private MyListView listView;
    private CustomerManagerAdapter adapter;
    /**
     * Stays 0 until the first request; search sets it to 1, and each footer pull adds one before
     * sending.
     */
    private  int pageNum = 0;
    /**
     * Owned by this activity and shared with the adapter, which reads it after
     * notifyDataSetChanged.
     */
    private List<CarMasterInfo> customers = new ArrayList<>();
    private LinearLayout resultLayout;
    private LinearLayout titleLayout;
    private TextView searchNumText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_manager);
        initTitleBar();
        initViews();
    }

    private void initViews() {
        searchEditText = findViewById(R.id.et_customer_name);
        searchButton = findViewById(R.id.tv_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        refreshView = findViewById(R.id.pull_to_refresh_view);
        refreshView.setOnFooterRefreshListener(this);
        listView = findViewById(R.id.lv_list);
        adapter = new CustomerManagerAdapter(this, customers);
        listView.setAdapter(adapter);
        resultLayout = findViewById(R.id.ll_search_result);
        titleLayout = findViewById(R.id.ll_top_title);
        searchNumText = findViewById(R.id.tv_search_num);


    }


    private void initTitleBar() {
        ImageView backButton=findViewById(R.id.iv_inner_title_left);
        TextView  titleText =  findViewById(R.id.tv_inner_title_center);
        titleText.setText(R.string.title_customer_manager);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        // Opens AddCustomerActivity without waiting for a result, and this screen has no onResume
        // reload, so a new search is needed to see an added customer.
        ImageView addButton = findViewById(R.id.iv_set_title_right);
        addButton.setVisibility(View.VISIBLE);
        addButton.setImageResource(R.drawable.icon_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerManagerActivity.this, AddCustomerActivity.class);
                startActivity(intent);
            }
        });

    }


    /**
     * Only search shows the dialog; footer pulls do not.
     */
    private  void showLoading(){
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
    }
    private  void dismissLoading(){
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }

    /**
     * Reads the name from the field on every call, so a footer pull sends whatever text is in the
     * box at that moment. No type is set on this request.
     */
    private void loadCustomers(int pageNum){

        QueryCarMasterInfoRequest request = new QueryCarMasterInfoRequest();
        request.setName(searchEditText.getText().toString());
        request.setPageNum(pageNum);
        request.setFactoryId(TgApplication.getOrganId());
        request.setAccountId(TgApplication.getCurrentUser().getId());
        new QueryCarMasterInfoTask(request).execute();

    }

    /**
     * The page is increased before the request and decreased again if that request fails, so a
     * failed page is fetched again.
     */
    private void loadNextPage() {
        pageNum++;
        loadCustomers(pageNum);
    }
    private void search() {
        showLoading();
        pageNum = 1;
        loadCustomers(pageNum);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadNextPage();
    }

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
            // Ends the footer refresh on every outcome, including the error paths below.
            if (refreshView != null) {
                refreshView.onFooterRefreshComplete();
            }
            dismissLoading();
            // On failure the page is stepped back. For example, a pull moved pageNum from 2 to 3;
            // it is set back to 2, so the next pull requests 3 again. At 1 it stays 1.
            if (s == null || s.equals("")) {
                if (pageNum > 1) {
                    pageNum--;
                }
                ToolUtils.showTip(CustomerManagerActivity.this,R.string.request_error);
                return;
            }
            try {
                JSONObject object = new JSONObject(s);
                if (object.optString("result").equals("0")) {
                    JSONArray array = object.optJSONArray("recordList");
                    if (array != null) {
                        // Checks the page carried by this request: page 1 replaces the old rows
                        // and later pages append. If recordList is absent, the old rows stay.
                        if (request.getPageNum() <= 1) {
                            customers.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject ob = array.optJSONObject(i);
                            CarMasterInfo customer = new CarMasterInfo();
                            // This endpoint's rows are keyed by "id", while
                            // CustomerListWithTypeActivity reads "clientId".
                            customer.setId(ob.optInt("id"));
                            customer.setName(ob.optString("name"));
                            customer.setTime(ob.optString("taskTimeStr"));
                            customer.setCreatTime(ob.optString("createTimeStr"));
                            customer.setPlateNo(ob.optString("plateNo"));
                            customer.setSex(ob.optString("sex"));
                            customer.setPhone(ob.optString("phone"));
                            customer.setBrandModel(ob.optString("brandModel"));
                            customer.setRemark(ob.optString("remark"));
                            customers.add(customer);
                        }
                    }
                    JSONObject jsonObject = object.optJSONObject("pageBean");
                    // The total comes from pageBean.recordCount, defaults to 0 when pageBean is
                    // missing, and is the server's total rather than the number of rows loaded.
                    int totalNum = 0;
                    if (jsonObject != null) {
                        totalNum = jsonObject.optInt("recordCount");
                    }

                    // The header shows only when there are rows, but the result block shows on
                    // every success, so a search with no matches shows a total of 0.
                    if(customers.size()>0){
                        titleLayout.setVisibility(View.VISIBLE);
                    }else {
                        titleLayout.setVisibility(View.GONE);
                    }
                    resultLayout.setVisibility(View.VISIBLE);
                    searchNumText.setText("共" + totalNum + "条");
                    adapter.notifyDataSetChanged();
                }else {
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    // Error text is read from "msg" here.
                    String message = object.optString("msg");
                    ToolUtils.showTip(CustomerManagerActivity.this,message,true);
                }
            } catch (JSONException e) {
                // A parse failure rolls the page back without showing a tip.
                e.printStackTrace();
                if (pageNum > 1) {
                    pageNum--;
                }
            }
        }
    }
}
