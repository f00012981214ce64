/*
 * Collects a new customer (name, sex, phone, free-text notes) plus one or more vehicle rows,
 * checks them, and posts them to the server as a CarMasterInfo. Vehicle rows are inflated into
 * carInfoContainer by addCarInfoItem, and each row's two plate-prefix pickers get popups through
 * ViewDialogUtil. On submit, onClick checks name and phone, then validateCarInfo walks every row
 * and writes the shared vehicleInfo string. submitCustomer reads that string, so validation must
 * run first. SaveCustomerTask then sends the request off the main thread and, on a zero result
 * code, sets RESULT_OK and closes the screen.
 */
package com.tg.transparent.repairing.activity.Customer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.entity.CarMasterInfo;
import com.tg.transparent.repairing.entity.PlateInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.dialog.ViewDialogUtil;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCustomerActivity extends BaseActivity implements View.OnClickListener {
    private Context context;

    private EditText nameEdit;

    private RadioButton maleRadio;
    private RadioButton femaleRadio;

    private EditText phoneEdit;

    private EditText otherInfoEdit;

    private Button submitButton;

    private TextView addCarView;

    private LinearLayout carInfoContainer;

    /**
     * These four fields point at the plate pickers of the most recently inflated row only, because
     * every addCarInfoItem call overwrites them. initPlateDropdowns therefore binds popups to that
     * row's pickers, while validateCarInfo looks each row's pickers up again by id.
     */
    private EditText plateEdit1;
    private CheckBox plateCheck1;
    private EditText plateEdit2;
    private CheckBox plateCheck2;
    /**
     * Both lists are rebuilt from the string-array resources on each row add. Their first entry
     * becomes the default text of the matching picker.
     */
    ArrayList<String> plateTypes1 = new ArrayList<>();
    ArrayList<String> plateTypes2 = new ArrayList<>();
    private ArrayList<PlateInfo> plateInfos = new ArrayList<>();


    private LoadingDialog loadingDialog;
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customer);
        context = this;
        initTitleBar();
        bindViews();
    }

    private void bindViews() {
        nameEdit = (EditText) findViewById(R.id.et_customer_name);
        maleRadio = (RadioButton) findViewById(R.id.rb_male);
        femaleRadio = (RadioButton) findViewById(R.id.rb_female);
        phoneEdit = (EditText) findViewById(R.id.et_phone_num);
        otherInfoEdit = (EditText) findViewById(R.id.et_other_info);
        submitButton = (Button) findViewById(R.id.btn_sure);
        submitButton.setOnClickListener(this);

        addCarView = (TextView) findViewById(R.id.tv_add_car);
        addCarView.setOnClickListener(this);

        carInfoContainer = (LinearLayout) findViewById(R.id.ll_car_info);
        addCarInfoItem();
    }

    private void initTitleBar() {
        ImageView ivLeft = (ImageView) findViewById(R.id.iv_inner_title_left);

        TextView tvCenter = (TextView) findViewById(R.id.tv_inner_title_center);
        tvCenter.setText(R.string.title_add_customer);

        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Inflates one vehicle row, numbers it, appends it to carInfoContainer and wires its add or
     * remove control. It then fills both plate pickers with their first resource entry and defers
     * popup setup until the row has been laid out.
     */
    private void addCarInfoItem() {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_add_car_info, null);
        TextView indexView = (TextView) itemView.findViewById(R.id.tv_index);
        // The label uses the count before insertion, so with two rows already present the new row
        // reads 车辆信息3.
        int index = carInfoContainer.getChildCount() + 1;
        indexView.setText("车辆信息" + index);
        final TextView toolsView = (TextView) itemView.findViewById(R.id.iv_cancel);
        final TextView addView = (TextView) itemView.findViewById(R.id.iv_add);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the very first row shows the add control and hides its cancel control; later rows
        // show cancel only. The first row therefore cannot be removed, and the container always
        // keeps at least one row for validateCarInfo to check.
        if (carInfoContainer.getChildCount() == 0) {
            toolsView.setVisibility(View.GONE);
            addView.setVisibility(View.VISIBLE);
        } else {
            toolsView.setVisibility(View.VISIBLE);
            addView.setVisibility(View.GONE);
        }
        carInfoContainer.addView(itemView, layoutParams);
        // After a removal, every remaining label is renumbered from 1. For example, removing row 2
        // of rows 1, 2, 3 turns the old row 3 into 车辆信息2.
        toolsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    carInfoContainer.removeView(itemView);
                    int childCount = carInfoContainer.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        TextView indexView = (TextView) carInfoContainer.getChildAt(i).findViewById(R.id.tv_index);
                        int index = i + 1;
                        indexView.setText("车辆信息" + index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCarInfoItem();
            }
        });

        View plate1 = itemView.findViewById(R.id.sp_plate_number_1);
        plateEdit1 = (EditText) plate1.findViewById(R.id.et_custom);
        plateCheck1 = (CheckBox) plate1.findViewById(R.id.cb_custom_spinner);

        View plate2 = itemView.findViewById(R.id.sp_plate_number_2);
        plateEdit2 = (EditText) plate2.findViewById(R.id.et_custom);
        plateCheck2 = (CheckBox) plate2.findViewById(R.id.cb_custom_spinner);


        String[] plates1 = context.getResources().getStringArray(R.array.car_plate_type);
        plateTypes1 = new ArrayList<>();
        Collections.addAll(plateTypes1, plates1);
        plateEdit1.setText(plateTypes1.get(0));


        String[] plates2 = context.getResources().getStringArray(R.array.car_plate_type2);
        plateTypes2 = new ArrayList<String>();
        Collections.addAll(plateTypes2, plates2);
        plateEdit2.setText(plateTypes2.get(0));
        // The listener is never removed, so it fires again on later layout passes of the row. Each
        // time it builds new ViewDialogUtil popups for whatever plateEdit1 and plateEdit2
        // currently point at.
        itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initPlateDropdowns();
            }
        });

    }

    /**
     * vehicleInfo is written by validateCarInfo and read by submitCustomer. It holds stale or
     * partial data if submit runs without a successful validation first.
     */
    private String currentPlate;
    private String vehicleInfo;

    /**
     * Returns true when the input is unusable and false when every row passes, which is the
     * reverse of what the name suggests. A row fails if its model or number is empty, or if the
     * joined plate fails ToolUtils.isCarNum. The first failing row stops the loop, and vehicleInfo
     * is left partly built.
     */
    private boolean validateCarInfo() {
        vehicleInfo = "";
        for (int i = 0; i < carInfoContainer.getChildCount(); i++) {
            View child = carInfoContainer.getChildAt(i);

            EditText carModelEdit = (EditText) child.findViewById(R.id.et_car_model);

            EditText carNumEdit = (EditText) child.findViewById(R.id.et_num);
            View plate1 = child.findViewById(R.id.sp_plate_number_1);
            EditText plateEdit1 = (EditText) plate1.findViewById(R.id.et_custom);
            View plate2 = child.findViewById(R.id.sp_plate_number_2);
            EditText palteEdit2 = (EditText) plate2.findViewById(R.id.et_custom);

            // An empty field returns without a tip of its own; onClick then shows car_info_hint. A
            // bad plate shows error_car_num here, and onClick adds car_info_hint after it.
            if (carModelEdit.getText().toString().equals("") || carNumEdit.getText().toString().equals("")) {
                return true;
            }

            // The full plate is the first picker text, then the second picker text, then the typed
            // number. For example, P1, P2 and 12345 give P1P212345.
            currentPlate = plateEdit1.getText().toString() + palteEdit2.getText().toString() + carNumEdit.getText().toString();
            if (!ToolUtils.isCarNum(currentPlate)) {
                ToolUtils.showTip(context, R.string.error_car_num);
                return true;
            }
            // Each row adds ",plate#model#model-text", and the leading comma is cut below. For
            // example, two rows give "P1P212345#model#X,P1P267890#model#Y".
            vehicleInfo += "," + currentPlate + "#model#" + carModelEdit.getText().toString();
        }
        if (!TextUtils.isEmpty(vehicleInfo)) {
            vehicleInfo = vehicleInfo.substring(1, vehicleInfo.length());
        }
        LogUtil.d("car info--- " + vehicleInfo);
        return false;
    }

    private void initPlateDropdowns() {
        new ViewDialogUtil(context, plateEdit1, plateCheck1, plateTypes1).initPopupWindow2();
        new ViewDialogUtil(context, plateEdit2, plateCheck2, plateTypes2).initPopupWindow2();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * The dialog comes from LoadingDialog.getInstance and is kept in a field, so hideLoading can
     * dismiss it from the task callback.
     */
    private void showLoading() {
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The submit checks run in order: name, then phone via ToolUtils.isPhone, then the vehicle
     * rows. The first failure shows a tip and stops, so no request is sent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                if (TextUtils.isEmpty(nameEdit.getText())) {
                    ToolUtils.showTip(context, R.string.customer_name_hint);
                    return;
                }
                if (!ToolUtils.isPhone(phoneEdit.getText().toString())) {
                    ToolUtils.showTipLong(context, R.string.error_telephone);
                    return;
                }
                if (!validateCarInfo()) {
                    submitCustomer();
                } else {
                    ToolUtils.showTip(context, R.string.car_info_hint);
                }
                break;
            case R.id.tv_add_car:
                addCarInfoItem();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading dialog, then copies the form into a CarMasterInfo. Sex is the male label
     * when maleRadio is checked and the female label otherwise, including when neither button is
     * checked. The factory id comes from TgApplication.getOrganId.
     */
    private void submitCustomer() {
        showLoading();
        CarMasterInfo carMasterInfo = new CarMasterInfo();
        carMasterInfo.setName(nameEdit.getText().toString());
        if (maleRadio.isChecked()) {
            carMasterInfo.setSex("男");
        } else {
            carMasterInfo.setSex("女");
        }
        carMasterInfo.setPhone(phoneEdit.getText().toString());
        carMasterInfo.setFactoryId(TgApplication.getOrganId());
        carMasterInfo.setVehicleInformation(vehicleInfo);
        carMasterInfo.setFeature(otherInfoEdit.getText().toString());
        new SaveCustomerTask(carMasterInfo).execute();
    }

    /**
     * Runs HttpUtil.addCarMasterInfo in doInBackground, off the main thread. The response string
     * then comes back through onPostExecute on the main thread.
     */
    class SaveCustomerTask extends AsyncTask<Void, Void, String> {
        CarMasterInfo carInfo;

        public SaveCustomerTask(CarMasterInfo carMasterInfo) {
            carInfo = carMasterInfo;
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestAddCustomer(params);
        }

        protected String requestAddCustomer(Void... params) {
            return HttpUtil.addCarMasterInfo(carInfo);
        }

        @Override
        protected void onPostExecute(String result) {
            onRequestResult(result);
        }

        /**
         * A null or empty response shows request_error. Otherwise the body is parsed as JSON, and
         * a JSONException is only printed, with the loading dialog already hidden.
         */
        protected void onRequestResult(String result) {
            super.onPostExecute(result);
            hideLoading();
            if (result == null || result.equals("")) {
                ToolUtils.showTip(AddCustomerActivity.this, R.string.request_error);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when the key is missing, so a response without "result" is
                    // also treated as success. Any other value shows the server's "message" text.
                    int res = jsonObject.optInt("result");
                    if (res == 0) {
                        ToolUtils.showTip(context, R.string.add_success);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        String msg = jsonObject.optString("message");
                        ToolUtils.showTip(context, msg, true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
