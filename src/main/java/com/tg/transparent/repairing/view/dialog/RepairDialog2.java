/*
 * Collects a beacon number and a plate number, plus a name and phone in TYPE_GET_CAR, then passes
 * them to a callback after validation. The type given at construction shapes the form in
 * createView and decides which checks run on ensure. The plate-type pickers are attached the first
 * time the window gains focus. In TYPE_GET_CAR, show() also starts a background request whose
 * reply fills a picker on the beacon field with dome-light ids that have no plate. Back presses do
 * not close the dialog; the cancel button and the close icon do.
 */
package com.tg.transparent.repairing.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.DomeLightInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.QueryDomeLightVoListRequest;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairDialog2 extends Dialog {
    /**
     * The three modes. TYPE_UNBOUND and TYPE_OUT_FACTORY differ only in the ensure button's text,
     * and any value other than TYPE_GET_CAR or TYPE_UNBOUND is laid out like TYPE_OUT_FACTORY.
     */
    public static final int TYPE_GET_CAR = 1;
    public static final int TYPE_UNBOUND = 2;
    public static final int TYPE_OUT_FACTORY = 3;

    public static interface CallBack {
        /**
         * Arguments are the fields' text; fields hidden in the current mode are still read and
         * passed as they stand.
         */
        void onCallBack(String beaconNum, String plateNum, String phoneNum, String name);
    }

    private Context context;
    private LayoutInflater inflater;
    private final int layoutId = R.layout.dialog_repair2;

    private EditText plateNumEdit;
    private EditText phoneEdit;
    private EditText nameEdit;
    private EditText beaconEdit;
    private CallBack callBack;
    private LinearLayout phoneLayout;
    private LinearLayout nameLayout;
    private LinearLayout beaconLayout;
    private LinearLayout spinnerPlateLayout;
    private LinearLayout plateLayout;
    private EditText customPlateEdit1;
    private CheckBox customPlateCheck1;
    private EditText customPlateEdit2;
    private CheckBox customPlateCheck2;
    private EditText numEdit;

    private int type = TYPE_GET_CAR;
    /**
     * domeLightList holds the records parsed from the query; fidList holds the choices offered for
     * the beacon field.
     */
    private List<DomeLightInfo> domeLightList = new ArrayList<>();
    private ArrayList<String> fidList = new ArrayList<>();
    private LoadingDialog loadingDialog;
    private CheckBox customCheck;
    /**
     * True when no beacon number was passed in; the beacon row is then hidden and its empty check
     * is skipped.
     */
    private boolean beaconAuto = false;

    public RepairDialog2(Context context, String title, CallBack callBack, int type) {
        // Empty strings leave both the beacon and plate fields editable.
        this(context, title, R.style.DialogTheme, true, type, "", "");
        this.callBack = callBack;
    }

    public RepairDialog2(Context context, String title, CallBack callBack, int type, String beaconNum, String plateNum) {
        this(context, title, R.style.DialogTheme, true, type, beaconNum, plateNum);
        this.callBack = callBack;
    }

    /**
     * beaconNum may be null, which hides the beacon row; plateNum is compared with equals, so
     * callers pass a string rather than null.
     */
    public RepairDialog2(Context context, String title, int themeResId, boolean showCancel, int type, String beaconNum, String plateNum) {
        super(context, themeResId);
        this.context = context;
        this.type = type;
        inflater = LayoutInflater.from(context);
        setCancelable(false);
        setContentView(createView(showCancel, title, beaconNum, plateNum));
    }

    private View createView(boolean showCancel, String title, String beaconNum, String plateNum) {
        View view = inflater.inflate(layoutId, null);

        // 车牌
        plateNumEdit = (EditText) view.findViewById(R.id.et_plate_num);

        // 电话
        phoneEdit = (EditText) view.findViewById(R.id.et_phone_num);

        // 姓名
        nameEdit = (EditText) view.findViewById(R.id.et_name);

        // 蓝牙
        beaconEdit = (EditText) view.findViewById(R.id.et_beacon_num);

        customCheck = (CheckBox) view.findViewById(R.id.cb_custom);

        Button cancelButton = (Button) view
                .findViewById(R.id.dialog_btn_prompt_cancel);
        Button ensureButton = (Button) view
                .findViewById(R.id.dialog_btn_prompt_ensure);

        View lineView = view.findViewById(R.id.view_line);

        ensureButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        if (showCancel) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        if (title != null) {
            titleView.setText(title);
        }

        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        iv_cancel.setOnClickListener(clickListener);

        // 车牌spinner
        View plateNumber1 = view.findViewById(R.id.sp_plate_number_1);
        customPlateEdit1 = (EditText) plateNumber1.findViewById(R.id.et_custom);
        customPlateCheck1 = (CheckBox) plateNumber1.findViewById(R.id.cb_custom_spinner);

        View plateNumber2 = view.findViewById(R.id.sp_plate_number_2);
        customPlateEdit2 = (EditText) plateNumber2.findViewById(R.id.et_custom);
        customPlateCheck2 = (CheckBox) plateNumber2.findViewById(R.id.cb_custom_spinner);

        // 车牌号内容输入
        numEdit = (EditText) view.findViewById(R.id.et_num);

        phoneLayout = (LinearLayout) view.findViewById(R.id.ll_phone);
        nameLayout = (LinearLayout) view.findViewById(R.id.ll_name);

        beaconLayout = (LinearLayout) view.findViewById(R.id.ll_beacon);
        spinnerPlateLayout = (LinearLayout) view.findViewById(R.id.ll_spinner_plate);
        plateLayout = (LinearLayout) view.findViewById(R.id.ll_plate);
        // TYPE_GET_CAR builds the plate from two pickers plus a typed remainder, so it shows the
        // picker row and hides the single plate field. The other modes leave those two rows as the
        // layout defines them.
        if (type == TYPE_GET_CAR) {
            ensureButton.setText(R.string.begin_sure);
            phoneLayout.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.VISIBLE);
            customCheck.setVisibility(View.VISIBLE);
            spinnerPlateLayout.setVisibility(View.VISIBLE);
            plateLayout.setVisibility(View.GONE);
        } else if (type == TYPE_UNBOUND) {
            ensureButton.setText(R.string.end_sure);
            phoneLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            customCheck.setVisibility(View.GONE);
        } else {
            ensureButton.setText(R.string.out_factory);
            phoneLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            customCheck.setVisibility(View.GONE);
        }

        // Three cases. null hides the row and turns beaconAuto on. A non-empty value is shown and
        // locked. An empty string leaves the field editable, for typing or, in TYPE_GET_CAR, for
        // the query reply to fill.
        if (beaconNum != null) {
            beaconAuto = false;
            if (!beaconNum.equals("")) {
                beaconEdit.setText(beaconNum);
                beaconEdit.setEnabled(false);
            }
        } else {
            beaconAuto = true;
            beaconLayout.setVisibility(View.GONE);
        }

        // A given plate is shown and locked so it cannot be changed.
        if (!plateNum.equals("")) {
            plateNumEdit.setText(plateNum);
            plateNumEdit.setEnabled(false);
        }

        return view;
    }

    /**
     * Guards initPlateTypes so it runs only on the first focus gain, not on every later refocus.
     */
    boolean pendingPlateInit = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && pendingPlateInit) {
            pendingPlateInit = false;
            initPlateTypes();
        }
    }

    /**
     * Binds each plate picker to its string array and preselects the first entry, so each array
     * must hold at least one item.
     */
    private void initPlateTypes() {
        String[] plateType = context.getResources().getStringArray(R.array.car_plate_type);
        ArrayList<String> types = new ArrayList<String>();
        Collections.addAll(types, plateType);
        new ViewDialogUtil(context, customPlateEdit1, customPlateCheck1, types).initPopupWindow2();
        customPlateEdit1.setText(types.get(0));

        plateType = context.getResources().getStringArray(R.array.car_plate_type2);
        types = new ArrayList<>();
        Collections.addAll(types, plateType);
        new ViewDialogUtil(context, customPlateEdit2, customPlateCheck2, types).initPopupWindow2();
        customPlateEdit2.setText(types.get(0));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_btn_prompt_ensure:// 确定
                    // Checks run top to bottom and stop at the first failure with one tip. The
                    // plate checks depend on the mode: TYPE_GET_CAR checks the typed remainder and
                    // then the composed plate, while other modes check the single plate field.
                    // Name and phone are checked only in TYPE_GET_CAR.
                    if (!beaconAuto && TextUtils.isEmpty(beaconEdit.getText())) {
                        ToolUtils.showTip(context, R.string.beacon_num_null);
                    } else if (type != TYPE_GET_CAR && TextUtils.isEmpty(plateNumEdit.getText())) {
                        ToolUtils.showTip(context, R.string.plate_num_null);
                    } else if (type == TYPE_GET_CAR && TextUtils.isEmpty(numEdit.getText())) {
                        ToolUtils.showTip(context, R.string.plate_num_null);
                    } else if (type == TYPE_GET_CAR && !ToolUtils.isCarNum(customPlateEdit1.getText().toString()
                            + customPlateEdit2.getText().toString()
                            + numEdit.getText().toString())) {
                        ToolUtils.showTip(context, R.string.error_car_num);
                    } else if (type != TYPE_GET_CAR && !ToolUtils.isCarNum(plateNumEdit.getText().toString())) {
                        ToolUtils.showTip(context, R.string.error_car_num);
                    } else if (type == TYPE_GET_CAR && TextUtils.isEmpty(nameEdit.getText())) {
                        ToolUtils.showTip(context, R.string.name_null);
                    } else if (type == TYPE_GET_CAR && TextUtils.isEmpty(phoneEdit.getText())) {
                        ToolUtils.showTip(context, R.string.phone_num_null);
                    } else if (type == TYPE_GET_CAR && !ToolUtils.isPhone(phoneEdit.getText().toString())) {
                        ToolUtils.showTipLong(context, R.string.error_telephone);
                    } else {
                        String plateNum = "";
                        if (type == TYPE_GET_CAR) {
                            // The same composition as in the check above, so the callback gets
                            // exactly the string that passed; e.g. pickers showing A and B with
                            // 12345 typed give AB12345.
                            plateNum = customPlateEdit1.getText().toString()
                                    + customPlateEdit2.getText().toString()
                                    + numEdit.getText().toString();
                        } else {
                            plateNum = plateNumEdit.getText().toString();
                        }
                        if (callBack != null) {
                            callBack.onCallBack(beaconEdit.getText().toString(),
                                    plateNum,
                                    phoneEdit.getText().toString(),
                                    nameEdit.getText().toString());
                        }
                        // Closing happens only on success; any failed check keeps the dialog open.
                        confirmYes();
                    }
                    break;
                case R.id.dialog_btn_prompt_cancel:// 取消
                // The close icon shares the cancel path and only dismisses, without calling the
                // callback.
                case R.id.iv_cancel:
                    dismiss();
                    break;
            }
        }
    };

    public void confirmYes() {
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Only TYPE_GET_CAR fetches dome lights, and it does so each time the dialog is shown.
        if (type == TYPE_GET_CAR) {
            queryDomeLights(0);
        }
    }

    /**
     * 显示加载Loading
     */
    private void showLoading() {
        // The instance is kept in a field so hideLoading can close it later.
        loadingDialog = LoadingDialog.getInstance(context);
        loadingDialog.show();
    }

    /**
     * 关闭加载Loading
     */
    private void hideLoading() {
        // Still null if showLoading has not run.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the spinner, builds the request from the current user's account id with page number
     * and size both 0, and runs the HTTP call off the main thread through QueryDomeLightTask.
     */
    private void queryDomeLights(int pageNum) {
        showLoading();
        QueryDomeLightVoListRequest request = new QueryDomeLightVoListRequest();
        request.setAccountId(TgApplication.getCurrentUser().getId());

        request.setPageNum(0);
        request.setPageSize(0);

        new QueryDomeLightTask(request).execute();
    }

    /**
     * Runs queryDomeLightVoList in doInBackground and handles the reply on the main thread in
     * onPostExecute, where it is allowed to update the dialog's views.
     */
    class QueryDomeLightTask extends AsyncTask<Void, Integer, String> {

        QueryDomeLightVoListRequest request;

        public QueryDomeLightTask(QueryDomeLightVoListRequest request) {
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... strings) {
            return HttpUtil.queryDomeLightVoList(request);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The spinner is closed before parsing, so it goes away on every outcome, including a
            // parse error.
            hideLoading();
            if (!s.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject != null) {
                        // A result of 0 is treated as success; any other value shows the load
                        // error tip.
                        if (jsonObject.optInt("result") == 0) {
                            if (request.getPageNum() == 1) {
                                domeLightList.clear();
                            }
                            JSONObject datas = jsonObject.optJSONObject("datas");
                            if (datas != null) {
                                JSONArray records = datas.optJSONArray("recordList");
                                // A missing recordList inside datas adds nothing.
                                for (int i = 0; records != null && i < records.length(); i++) {
                                    // Each record keeps only its plateNo and fid; optString yields
                                    // an empty string for a missing key, so a record without
                                    // plateNo counts as unbound below.
                                    JSONObject record = records.optJSONObject(i);
                                    DomeLightInfo info = new DomeLightInfo();
                                    info.setPlateNo(record.optString("plateNo"));
                                    info.setFid(record.optString("fid"));
                                    domeLightList.add(info);
                                }
                            }

                            // only dome lights not yet bound to a plate are offered
                            for (int i = 0; i < domeLightList.size(); i++) {
                                if (domeLightList.get(i).getPlateNo().equals("")) {
                                    fidList.add(domeLightList.get(i).getFid());
                                }
                            }
                            // A fixed label is placed at index 0, ahead of the ids, so it becomes
                            // the first choice; e.g. unbound records f1 and f2 give the list
                            // [label, f1, f2].
                            fidList.add(0, "车牌识别");

                            if (fidList.size() > 0) {
                                new ViewDialogUtil(
                                        context,
                                        beaconEdit,
                                        customCheck,
                                        fidList).initPopupWindow2();
                                // The beacon field starts out showing the first entry, which is
                                // the fixed label.
                                beaconEdit.setText(fidList.get(0));
                            }
                        } else {
                            ToolUtils.showTip(context, R.string.loading_dome_light_error);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged. The spinner is already hidden, and no tip
                    // is shown.
                    e.printStackTrace();
                }
            } else {
                // An empty reply counts as a failed load.
                ToolUtils.showTip(context, R.string.loading_dome_light_error);
            }
        }
    }
}
