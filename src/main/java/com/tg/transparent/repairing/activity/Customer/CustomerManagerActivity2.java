/*
 * Customer dashboard showing six counts for the current user and organ. The counts are fetched in
 * onCreate and again after AddCustomerActivity returns RESULT_OK. Each count tile is a layout
 * wired to onClick, which maps its view id to one CustomerListWithTypeActivity type and opens that
 * list. The search button opens the same list in TYPE_NAME mode with the typed text.
 * StatisticsTask fetches the counts off the main thread and writes them into the six text views,
 * and the loading dialog stays up from loadStatistics until the response arrives.
 */
package com.tg.transparent.repairing.activity.Customer;

import android.app.Activity;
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
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerManagerActivity2 extends BaseActivity implements View.OnClickListener {
    private EditText searchEditText;
    private TextView searchButton;
    private LoadingDialog loadingDialog;
    private TextView yearOrderText;
    private TextView yearInNumText;
    private TextView weekAddText;
    private TextView monthAddText;
    private TextView allNumText;
    private TextView serviceNumText;
    private LinearLayout serviceLayout;
    private LinearLayout allNumLayout;
    private LinearLayout monthAddLayout;
    private LinearLayout weekAddLayout;
    private LinearLayout yearInLayout;
    private LinearLayout yearOrderLayout;
    private int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_manager2);
        initTitleBar();
        initViews();
        // The views are bound before the load starts because onPostExecute writes into them.
        loadStatistics();
    }

    private void initViews() {
        searchEditText = findViewById(R.id.et_customer_name);
        searchButton = findViewById(R.id.tv_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the field's text as it is at tap time. The list screen runs the name
                // query with that text on every resume.
                Intent intent = new Intent(CustomerManagerActivity2.this,CustomerListWithTypeActivity.class);
                intent.putExtra(CustomerListWithTypeActivity.EXTRA_SEARCH_TEXT, searchEditText.getText().toString());
                intent.putExtra(CustomerListWithTypeActivity.EXTRA_SEARCH_TYPE, CustomerListWithTypeActivity.TYPE_NAME);
                startActivity(intent);
            }
        });

        yearOrderText = findViewById(R.id.tv_this_year_order);
        yearInNumText = findViewById(R.id.tv_this_year_in_num);
        weekAddText = findViewById(R.id.tv_this_week_new_add_customer);
        monthAddText = findViewById(R.id.tv_this_month_new_add_customer);
        allNumText = findViewById(R.id.tv_customer_all_num);
        serviceNumText = findViewById(R.id.tv_service_customer_num);
        yearOrderLayout = findViewById(R.id.ll_this_year_order);
        yearOrderLayout.setOnClickListener(this);
        yearInLayout = findViewById(R.id.ll_this_year_in_num);
        yearInLayout.setOnClickListener(this);
        weekAddLayout = findViewById(R.id.ll_week_add);
        weekAddLayout.setOnClickListener(this);
        monthAddLayout = findViewById(R.id.ll_month_add);
        monthAddLayout.setOnClickListener(this);
        allNumLayout = findViewById(R.id.ll_customer_all_num);
        allNumLayout.setOnClickListener(this);
        serviceLayout = findViewById(R.id.ll_service_customer_num);
        serviceLayout.setOnClickListener(this);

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

        TextView newAddButton = findViewById(R.id.tv_inner_title_right);
        newAddButton.setVisibility(View.VISIBLE);
        newAddButton.setText(R.string.new_add);
        newAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerManagerActivity2.this, AddCustomerActivity.class);
                // onActivityResult matches request code 1 to fetch the counts again after a
                // customer is added.
                startActivityForResult(intent,1);
            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code leaves the counts unchanged.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            loadStatistics();
        }
    }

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
     * Shows the dialog and starts a fresh task. onCreate and onActivityResult are the only
     * callers.
     */
    private void loadStatistics() {
        showLoading();
        new StatisticsTask().execute();
    }

    class StatisticsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Runs on the background thread and reads the current user and organ from
            // TgApplication there.
            return HttpUtil.carMasterStatistics(TgApplication.getCurrentUser().getId(),TgApplication.getOrganId());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dismissLoading();
            // For a null or empty body only a tip is shown, and the six texts keep their previous
            // values.
            if (s == null || s.equals("")) {
                ToolUtils.showTip(CustomerManagerActivity2.this,R.string.request_error);
                return;
            }
            try {
                JSONObject object = new JSONObject(s);
                if (object.optString("result").equals("0")) {
                    // optInt gives 0 for a missing or non-numeric key, so a partial response shows
                    // 0 on that tile instead of failing.
                    int yearOrderNum = object.optInt("taskAmountCount");
                    int inNum = object.optInt("inShopNumCount");
                    int weekAddNum = object.optInt("weekClientNumCount");
                    int monthAddNum = object.optInt("monthClientNumCount");
                    int allNum = object.optInt("allClientNumCount");
                    int serviceCustomerNum = object.optInt("serviceClientNumCount");
                    // Each count gets the same suffix; for example, 12 becomes "12位".
                    yearOrderText.setText(yearOrderNum+"位");
                    yearInNumText.setText(inNum+"位");
                    weekAddText.setText(weekAddNum+"位");
                    monthAddText.setText(monthAddNum+"位");
                    allNumText.setText(allNum+"位");
                    serviceNumText.setText(serviceCustomerNum+"位");
                }else {
                    // Error text is read from "msg".
                    String message = object.optString("msg");
                    ToolUtils.showTip(CustomerManagerActivity2.this,message,true);
                }
            } catch (JSONException e) {
                // Parse errors are only logged: no tip is shown and the counts do not change.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_this_year_order:
                openCustomerList(CustomerListWithTypeActivity.TYPE_YEAR_ORDER_MONEY);
                break;
            case R.id.ll_this_year_in_num:
                openCustomerList(CustomerListWithTypeActivity.TYPE_IN_NUM);
                break;
            case R.id.ll_week_add:
                openCustomerList(CustomerListWithTypeActivity.TYPE_WEEK_ADD);
                break;
            case R.id.ll_month_add:
                openCustomerList(CustomerListWithTypeActivity.TYPE_MONTH_ADD);
                break;
            case R.id.ll_customer_all_num:
                openCustomerList(CustomerListWithTypeActivity.TYPE_ALL_NUM);
                break;
            case R.id.ll_service_customer_num:
                openCustomerList(CustomerListWithTypeActivity.TYPE_SERVICE_NUM);
                break;

        }
    }

    /**
     * No search text is passed, and every caller here passes a type other than TYPE_NAME, so the
     * list screen takes its statistics path keyed by this type.
     */
    private void openCustomerList(int type) {
        Intent intent = new Intent(CustomerManagerActivity2.this,CustomerListWithTypeActivity.class);
        intent.putExtra(CustomerListWithTypeActivity.EXTRA_SEARCH_TYPE, type);
        startActivity(intent);
    }
}
