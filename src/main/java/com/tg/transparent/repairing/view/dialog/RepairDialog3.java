/*
 * Shows a non-cancelable dialog for entering a beacon number and a plate number, whose layout,
 * button text and checks depend on one of three type constants. The constructors build the view
 * once, and the confirm button validates the inputs, passes them to the CallBack and dismisses the
 * dialog. For TYPE_GET_CAR, show() also starts a background query whose JSON reply fills
 * plateNoList and attaches a drop-down of those options to the beacon input, opened by ticking the
 * check box. Fields set in createContentView (the inputs, the check box and beaconHidden) are read
 * later by the click handler and the query task.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车牌 信标
 */
public class RepairDialog3 extends Dialog {
    private final int layoutId = R.layout.dialog_repair3;

    /**
     * Values for dialogType; createContentView treats any value other than 1 or 2 like
     * TYPE_OUT_FACTORY.
     */
    public static final int TYPE_GET_CAR = 1;
    public static final int TYPE_UNBOUND = 2;
    public static final int TYPE_OUT_FACTORY = 3;

    /**
     * Set only by the CallBack constructors, after the view is built; when the first constructor
     * is used it stays null and confirm just dismisses.
     */
    private CallBack callBack;
    private EditText plateNumInput;
    private EditText beaconNumInput;
    private LinearLayout beaconLayout,plateLayout;
    private TextView searchDetailText;
    private LayoutInflater inflater;
    private Context context;
    private CheckBox customCheckBox;
    private LoadingDialog loadingDialog = null;
    private int dialogType=TYPE_GET_CAR;
    /**
     * Records parsed from the query reply; each successful reply appends to it, and it is cleared
     * only when the request's page number is 1.
     */
    private List<DomeLightInfo> domeLightList = new ArrayList<DomeLightInfo>();
    /**
     * Options for the drop-down: a fixed first entry followed by the fid of each record whose
     * plateNo is empty.
     */
    private ArrayList<String> plateNoList = new ArrayList<>();
    /**
     * True when the constructor got a null beaconNum; then the beacon row is hidden and confirm
     * skips the empty-beacon check.
     */
    private boolean beaconHidden = false;
    /**
     * setCancelable(false) stops back-press and outside touches from closing the dialog, so only
     * the cancel controls or a successful confirm dismiss it. dialogType is assigned before
     * createContentView because that method reads it to pick the layout.
     */
    public RepairDialog3(Context context, String str, int theme, boolean cancle, int dialogType,String beaconNum,String plateNum) {
        super(context, theme);
        this.context = context;
        this.dialogType = dialogType;
        inflater = LayoutInflater.from(context);
        setCancelable(false);
        View contentView = this.createContentView(cancle, str,beaconNum,plateNum);
        setContentView(contentView);
    }

    /**
     * Passes empty beacon and plate strings, so both inputs start blank and editable and the
     * beacon row stays visible.
     */
    public RepairDialog3(Context context, String str, CallBack callBack, int dialogType) {
        this(context, str, R.style.DialogTheme, true,dialogType,"","");
        this.callBack = callBack;
    }

    public RepairDialog3(Context context, String str, CallBack callBack, int dialogType,String beaconNum,String plateNum) {
        this(context, str, R.style.DialogTheme, true,dialogType,beaconNum,plateNum);
        this.callBack = callBack;
    }

    /**
     * 创建对话框视图
     */
    private View createContentView(boolean cancel, String str,String beaconNum,String plateNum) {
        View view = inflater.inflate(layoutId, null);
        plateNumInput = (EditText) view.findViewById(R.id.et_plate_num);
        beaconNumInput = (EditText) view.findViewById(R.id.et_beacon_num);
        customCheckBox = (CheckBox) view.findViewById(R.id.cb_custom);
        Button cancelButton = (Button) view.findViewById(R.id.dialog_btn_prompt_cancel);
        Button confirmButton = (Button) view.findViewById(R.id.dialog_btn_prompt_ensure);
        View line = view.findViewById(R.id.view_line);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // A false cancel flag hides both the cancel button and the divider beside it, but the
        // close icon keeps its listener and still dismisses.
        if (cancel) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        if (str != null) {
            tvTitle.setText(str);
        }
        ImageView cancelIV = (ImageView) view.findViewById(R.id.iv_cancel);
        cancelIV.setOnClickListener(clickListener);
        beaconLayout = (LinearLayout) view.findViewById(R.id.ll_beacon);
        plateLayout = (LinearLayout) view.findViewById(R.id.ll_plate);
        // TYPE_GET_CAR hides the plate row and shows the check box that opens the drop-down; the
        // other types keep the plate row and hide the check box.
        if(dialogType == TYPE_GET_CAR){
            confirmButton.setText(R.string.begin_sure);
            customCheckBox.setVisibility(View.VISIBLE);
            plateLayout.setVisibility(View.GONE);
        }else if(dialogType == TYPE_UNBOUND){
            confirmButton.setText(R.string.end_sure);
            customCheckBox.setVisibility(View.GONE);
        }else {
            confirmButton.setText(R.string.out_factory);
            customCheckBox.setVisibility(View.GONE);
        }

        // A null beaconNum hides the beacon row, an empty string leaves the input blank and
        // editable, and any other value is shown and locked; for example "" keeps the row editable
        // while "B12" fills it and disables editing.
        if(beaconNum != null) {
            beaconHidden = false;
            if(!beaconNum.equals("")) {
                beaconNumInput.setText(beaconNum);
                beaconNumInput.setEnabled(false);
            }
        }else{
            beaconHidden = true;
            beaconLayout.setVisibility(View.GONE);
        }
        // plateNum must not be null here, because equals is called on it; a non-empty value is
        // shown and locked.
        if(!plateNum.equals("")) {
            plateNumInput.setText(plateNum);
            plateNumInput.setEnabled(false);
        }
        searchDetailText = (TextView) view.findViewById(R.id.tv_search_repair_detail);
        searchDetailText.setOnClickListener(clickListener);
        return view;
    }

    /**
     * Receives the beacon text and the plate text on a valid confirm; this dialog passes empty
     * strings for the last two arguments.
     */
    public interface CallBack {
        public void onCallBack(String beaconNO, String plateNo, String productSn, String tagMacId);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_cancel:
                case R.id.dialog_btn_prompt_cancel:
                    dismiss();
                    break;
                case R.id.dialog_btn_prompt_ensure:
                    // Checks run in this order and stop at the first failure with a tip, leaving
                    // the dialog open: the beacon must be present unless hidden, then, for types
                    // other than TYPE_GET_CAR, the plate must be present and accepted by
                    // ToolUtils.isCarNum.
                    if(!beaconHidden && TextUtils.isEmpty(beaconNumInput.getText())){
                        ToolUtils.showTip(context, R.string.beacon_num_null);
                        return;
                    }
                    if(dialogType != TYPE_GET_CAR && TextUtils.isEmpty(plateNumInput.getText())){
                        ToolUtils.showTip(context, R.string.plate_num_null);
                        return;
                    }
                    // Stays empty for TYPE_GET_CAR, whose plate row is hidden, so the callback
                    // gets "" as the plate.
                    String carNum = "";
                    if(dialogType != TYPE_GET_CAR) {
                         carNum = plateNumInput.getText().toString();
                        if(!ToolUtils.isCarNum(carNum)){
                            ToolUtils.showTip(context, R.string.error_car_num);
                            return;
                        }
                    }
                    // The callback runs before dismissal and gets the beacon text even when the
                    // beacon row is hidden.
                    if (callBack != null) {
                        callBack.onCallBack(beaconNumInput.getText().toString(), carNum, "", "");
                    }
                    confirmYes();
                    break;
                case R.id.tv_search_repair_detail:
                    searchRepairDetail();
                    break;

            }
        }
    };

    /**
     * 点击确认
     */
    public void confirmYes() {
        this.dismiss();
    }

    /**
     * 点击查看维修票
     */
    public void searchRepairDetail() {
        this.dismiss();
    }

    @Override
    public void show() {
        // The query starts only after the dialog is showing, and only for TYPE_GET_CAR, so the
        // loading dialog appears above it; each call to show() sends a new query.
        super.show();
        if (dialogType == TYPE_GET_CAR) {
            queryDomeLightList(0);
        }
    }

    private void showLoading(){
        // The reference is kept so hideLoading can dismiss it; hideLoading does nothing if
        // showLoading never ran.
        loadingDialog = LoadingDialog.getInstance(context);
        loadingDialog.show();
    }

    private void hideLoading(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    boolean ready = true;

    private void queryDomeLightList(int page) {
        showLoading();
        // The request carries the current user's id, with page number and page size both set to 0.
        QueryDomeLightVoListRequest request = new QueryDomeLightVoListRequest();
        request.setAccountId(TgApplication.getCurrentUser().getId());
        request.setPageNum(0);
        request.setPageSize(0);
        new QueryDomeLightTask(request).execute();
    }

    /**
     * doInBackground makes the HTTP call off the UI thread, and onPostExecute handles the reply on
     * the UI thread, which is why handleResult can touch views and show dialogs.
     */
    class QueryDomeLightTask extends AsyncTask<Void, Integer, String> {

        QueryDomeLightVoListRequest  request;
        public QueryDomeLightTask(QueryDomeLightVoListRequest request) {
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... params) {
            return queryDomeLights(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String queryDomeLights(Void... params) {
            return HttpUtil.queryDomeLightVoList(request);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            hideLoading();
            // An empty reply and a reply whose "result" is not 0 both show the load-error tip,
            // while a parse failure only prints the stack trace; in every case hideLoading has
            // already run.
            if (!result.equals("")) {
                try {
                    JSONObject resultInfo = new JSONObject(result);
                    if (resultInfo != null) {
                        if (resultInfo.optInt("result") == 0) {
                            if (request.getPageNum() == 1) {
                                domeLightList.clear();
                            }
                            JSONObject data = resultInfo.optJSONObject("datas");
                            if (data != null) {
                                JSONArray recordList = data.optJSONArray("recordList");
                                // A missing "recordList" array gives null and adds nothing.
                                for (int i = 0; recordList != null && i < recordList.length(); i++) {
                                    JSONObject domeLightInfo = recordList.optJSONObject(i);
                                    DomeLightInfo info = new DomeLightInfo();
                                    // optString gives "" for a missing key, so a record without
                                    // plateNo counts as having an empty plate below.
                                    info.setPlateNo(domeLightInfo.optString("plateNo"));
                                    info.setFid(domeLightInfo.optString("fid"));
                                    domeLightList.add(info);
                                }
                            }
                            // Only records with an empty plateNo contribute, and they contribute
                            // their fid. For example records {plateNo:"A1",fid:"7"} and
                            // {plateNo:"",fid:"9"} add just "9", giving the options [fixed entry,
                            // "9"] after the insert below.
                            for(int i = 0;i < domeLightList.size();i++){
                                if(domeLightList.get(i).getPlateNo().equals("")){
                                    plateNoList.add(domeLightList.get(i).getFid());
                                }
                            }
                            plateNoList.add(0,"车牌识别");
                            if(plateNoList.size() > 0) {
                                   // The helper wires the check box to open the drop-down under
                                   // the beacon input, and initPopupWindow2 builds that window;
                                   // the beacon input is then preset to the fixed first entry.
                                   new ViewDialogUtil(context,beaconNumInput,customCheckBox,plateNoList).initPopupWindow2();
                                  beaconNumInput.setText(plateNoList.get(0));
                            }
                        } else {
                            ToolUtils.showTip(context, R.string.loading_dome_light_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToolUtils.showTip(context, R.string.loading_dome_light_error);
            }
        }

    }


}
