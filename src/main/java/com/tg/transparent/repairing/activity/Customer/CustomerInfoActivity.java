/*
 * Shows one customer record handed in through the launching intent and lets the user edit it, save
 * it, or delete it. Stored vehicle text is split into one inflated row per car, and each row's
 * plate is split into two picker fields plus a number field. A single edit button toggles view and
 * edit mode through the editing flag, and a save has to pass validation first. Saving and deleting
 * both build a CarMasterInfo and send it through UpdateCarMasterTask. The task reports the server
 * result and closes the screen after a delete.
 */
package com.tg.transparent.repairing.activity.Customer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.entity.CarMasterInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.DensityUtils;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.dialog.ConfirmDialog;
import com.tg.transparent.repairing.view.dialog.ViewDialogUtil;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView addCarText;
    private TextView titleText,createTimeText;
    private Button editButton,deleteButton;
    /**
     * True while the screen is in edit mode. addCarItem reads it so that rows added later match
     * the mode, and onClick flips it only once a save or edit click passes every check.
     */
    private boolean editing;
    private EditText nameEdit;
    private TextView sexText;
    private EditText phoneEdit;
    private EditText featureEdit;
    /**
     * Points to the plate pickers of the row inflated last. Each call to addCarItem reassigns
     * these fields, so they must not be used to reach earlier rows.
     */
    private EditText plateEdit1;
    private EditText plateEdit2;
    private Button recordButton;
    private RadioGroup sexGroup;
    private RadioButton femaleRadio,maleRadio;
    /**
     * Set by validateCarInfo. plateNumber ends up holding the plate of the last row checked.
     * carInfoText holds the joined vehicle string that a save sends to the server.
     */
    private String plateNumber,carInfoText;
    private CarMasterInfo masterInfo;
    public static final String EXTRA_MASTER_INFO = "master_info";
    private LoadingDialog loadingDialog;
    private LinearLayout carInfoLayout;
    private CheckBox plateCheckBox1,plateCheckBox2;
    private Context context;
    /**
     * Both lists are replaced with fresh copies of the resource arrays on every addCarItem call,
     * so each row's popup keeps its own list.
     */
    ArrayList<String> plateTypes1 = new ArrayList<>();
    ArrayList<String> plateTypes2 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_info);
        context = this;
        // The rest of setup dereferences masterInfo without a null check, so the caller must
        // supply this extra.
        masterInfo = (CarMasterInfo) getIntent().getSerializableExtra(EXTRA_MASTER_INFO);
        initTitleBar();
        initViews();
    }

    /**
     * Fills the fields from masterInfo and builds the car rows. Then it decides whether delete and
     * service-record actions are available from the record's time and the user's role.
     */
    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.tv_name);
        nameEdit.setText(masterInfo.getName());
        createTimeText = (TextView) findViewById(R.id.tv_create_time);
        createTimeText.setText(masterInfo.getCreatTime());
        sexText = (TextView) findViewById(R.id.tv_sex);
        sexText.setText(masterInfo.getSex());
        phoneEdit = (EditText) findViewById(R.id.tv_phone);
        phoneEdit.setText(masterInfo.getPhone());
        featureEdit = (EditText) findViewById(R.id.tv_other_info);
        featureEdit.setText(masterInfo.getFeature());
        deleteButton = (Button) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        carInfoLayout = (LinearLayout) findViewById(R.id.ll_car_info);
        // Stored format is comma-separated entries of "plate#model#brandModel". For
        // "P1#model#M1,P2#model#M2", two rows are created with plate P1, model M1 and plate P2,
        // model M2.
        if(masterInfo.getVehicleInformation() != null && !masterInfo.getVehicleInformation().equals("")){
            String split[] = masterInfo.getVehicleInformation().split(",");
            for(int i=0;i<split.length;i++){
                String split2[] = split[i].split("#model#");
                if(split2.length == 2){
                    // A full entry gives two parts, a plate with nothing after the marker gives
                    // one, and an entry of just the marker gives none because split drops the
                    // trailing empty parts. Rows are added with textEnable false since the screen
                    // starts read-only.
                    addCarItem(split2[1],split2[0],false);
                }else if(split2.length == 1){
                    addCarItem("",split2[0],false);
                }else{
                    addCarItem("","",false);
                }
            }
        }else{
            // With no stored list, a single row is built from the older single brand and plate
            // fields.
            addCarItem(masterInfo.getBrandModel(),masterInfo.getPlateNo(),false);
        }
        editButton = (Button) findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);
        sexGroup = (RadioGroup) findViewById(R.id.rg_sex);
        maleRadio = (RadioButton) findViewById(R.id.rb_male);
        femaleRadio = (RadioButton) findViewById(R.id.rb_female);
        addCarText = (TextView) findViewById(R.id.tv_add_car);
        addCarText.setOnClickListener(this);
        recordButton = (Button) findViewById(R.id.btn_server_record);
        recordButton.setOnClickListener(this);
        // A record with no time value has no service history. Its record button is disabled, and
        // delete is offered to every role except type 3.
        if(masterInfo.getTime() == null || masterInfo.getTime().equals("")) {
            if(TgApplication.getCurrentUser().getRoleType()!=3){
                deleteButton.setVisibility(View.VISIBLE);
            }else{
                deleteButton.setVisibility(View.GONE);
            }
            recordButton.setText(R.string.server_record_null);
            recordButton.setEnabled(false);
        }else{
            recordButton.setText(R.string.server_record);
            recordButton.setEnabled(true);
        }

    }

    private void initTitleBar() {
        ImageView leftIcon = (ImageView) findViewById(R.id.iv_inner_title_left);
        titleText = (TextView) findViewById(R.id.tv_inner_title_center);
        titleText.setText(R.string.title_customer_info);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Inflates one car row and appends it to carInfoLayout. Its label number is the current child
     * count plus one, so it must be read before addView. textEnable decides only whether the
     * remove control shows on rows after the first.
     */
    private void addCarItem(String brandModel,String plateNumber,boolean textEnable){
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_add_car_info,null);
        TextView indexText = (TextView) itemView.findViewById(R.id.tv_index);
        indexText.setText("车辆信息"+(carInfoLayout.getChildCount()+1));
        TextView cancelText = (TextView) itemView.findViewById(R.id.iv_cancel);
        TextView addText = (TextView) itemView.findViewById(R.id.iv_add);
        EditText volumeText = (EditText) itemView.findViewById(R.id.et_car_model);
        volumeText.setText(brandModel);
        EditText numText = (EditText) itemView.findViewById(R.id.et_num);
        numText.setText(brandModel);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first row never shows add or remove here, so there is always at least one row. Later
        // rows also get a 5dp top margin.
        if(carInfoLayout.getChildCount() == 0){
            cancelText.setVisibility(View.GONE);
            addText.setVisibility(View.GONE);
        }else{
            addText.setVisibility(View.GONE);
            if(textEnable) {
                cancelText.setVisibility(View.VISIBLE);
            }else{
                cancelText.setVisibility(View.GONE);
            }
            layoutParams.topMargin = DensityUtils.dp2px(context,5);
        }
        carInfoLayout.addView(itemView,layoutParams);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a removal the remaining rows are renumbered from 1, so removing row 2 of 3
                // turns row 3 into row 2.
                try {
                    carInfoLayout.removeView(itemView);
                    for (int i = 0; i < carInfoLayout.getChildCount(); i++) {
                        View childView = carInfoLayout.getChildAt(i);
                        TextView indexText = (TextView) childView.findViewById(R.id.tv_index);
                        indexText.setText("车辆信息" + (i + 1));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Added rows start blank and removable.
                addCarItem("","",true);
            }
        });
        final View plateNumberView1 = itemView.findViewById(R.id.sp_plate_number_1);
        plateEdit1 = (EditText) plateNumberView1.findViewById(R.id.et_custom);
        plateCheckBox1 = (CheckBox) plateNumberView1.findViewById(R.id.cb_custom_spinner);
        final View plateNumberView2 = itemView.findViewById(R.id.sp_plate_number_2);
        plateEdit2 = (EditText) plateNumberView2.findViewById(R.id.et_custom);
        plateCheckBox2 = (CheckBox) plateNumberView2.findViewById(R.id.cb_custom_spinner);
        // Rows added while editing are enabled at once, and rows built in view mode start
        // disabled.
        if (editing) {
            plateCheckBox1.setEnabled(true);
            plateCheckBox2.setEnabled(true);
            numText.setEnabled(true);
            volumeText.setEnabled(true);
        } else {
            plateCheckBox1.setEnabled(false);
            plateCheckBox2.setEnabled(false);
            numText.setEnabled(false);
            volumeText.setEnabled(false);
        }


        String[] array1 = context.getResources().getStringArray(R.array.car_plate_type);
        plateTypes1 = new ArrayList<>();
        Collections.addAll(plateTypes1, array1);
        String[] array2 = context.getResources().getStringArray(R.array.car_plate_type2);
        plateTypes2 = new ArrayList<>();
        Collections.addAll(plateTypes2, array2);
        // A plate longer than three characters is split as first character, second character, and
        // the rest. For example, "XY12345" gives "X", "Y" and "12345". Shorter or null plates
        // leave the number field as set above and default both pickers to the first entry of their
        // resource arrays.
        if(plateNumber != null && plateNumber.length() > 3) {
            String s1 = plateNumber.substring(0, 1);
            String s2 = plateNumber.substring(1, 2);
            String s3 = plateNumber.substring(2, plateNumber.length());
            LogUtil.d("s1 = " + s1 + ",s2 = " + s2 + ",s3 = " + s3);
            plateEdit1.setText(s1);
            plateEdit2.setText(s2);
            numText.setText(s3);
        }else{
            plateEdit1.setText(plateTypes1.get(0));
            plateEdit2.setText(plateTypes2.get(0));
        }

        // These finals capture this row's views and lists. The shared fields would point at a
        // newer row by the time the layout callback runs.
        final EditText rowPlateEdit1 = plateEdit1;
        final EditText rowPlateEdit2 = plateEdit2;
        final CheckBox rowPlateCheckBox1 = plateCheckBox1;
        final CheckBox rowPlateCheckBox2 = plateCheckBox2;
        final ArrayList<String> rowPlateTypes1 = plateTypes1;
        final ArrayList<String> rowPlateTypes2 = plateTypes2;
        // The listener stays registered, so a new pair of ViewDialogUtil popups is set up for this
        // row on each global layout pass of the row.
        itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                new ViewDialogUtil(context,rowPlateEdit1,rowPlateCheckBox1,rowPlateTypes1).initPopupWindow2();
                new ViewDialogUtil(context,rowPlateEdit2,rowPlateCheckBox2,rowPlateTypes2).initPopupWindow2();
            }
        });
    }

    /**
     * Returns true when any row fails and stops at the first failing row. A blank model or number
     * fails with no tip of its own, while a plate rejected by ToolUtils.isCarNum shows its own tip
     * first. On success it leaves carInfoText in the stored format.
     */
    private boolean validateCarInfo(){
        boolean empty = false;
        carInfoText = "";
        for(int i=0;i<carInfoLayout.getChildCount();i++){
            View childView = carInfoLayout.getChildAt(i);
            EditText volumeText = (EditText) childView.findViewById(R.id.et_car_model);
            EditText numText = (EditText) childView.findViewById(R.id.et_num);
            View plateNumberView1 = childView.findViewById(R.id.sp_plate_number_1);
            EditText plateEdit1 = (EditText) plateNumberView1.findViewById(R.id.et_custom);
            View plateNumberView2 = childView.findViewById(R.id.sp_plate_number_2);
            EditText plateEdit2 = (EditText) plateNumberView2.findViewById(R.id.et_custom);
            if(volumeText.getText().toString().equals("") || numText.getText().toString().equals("") ){
                empty = true;
                return empty;
            }else{
                // The plate is rebuilt as picker 1 plus picker 2 plus the number field, which
                // reverses the split done in addCarItem.
                plateNumber = plateEdit1.getText().toString() + plateEdit2.getText().toString() + numText.getText().toString();
                if (!ToolUtils.isCarNum(plateNumber)) {
                    ToolUtils.showTip(context, R.string.error_car_num);
                    empty = true;
                    return empty;
                }
                carInfoText += ","+plateNumber + "#model#" + volumeText.getText().toString();
            }
        }
        if(!TextUtils.isEmpty(carInfoText)){
            // Each entry was written with a leading comma, so the first character is dropped. For
            // example, ",P1#model#M1,P2#model#M2" becomes "P1#model#M1,P2#model#M2".
            carInfoText = carInfoText.substring(1,carInfoText.length());
        }
        LogUtil.d("car info--- "+carInfoText);
        return empty;
    }

    /**
     * Recomputes the controls of every existing row for the given mode. Row 0 can show only the
     * add control and later rows only remove. Each row's enabled state ends as the editable value,
     * because the final block overrides the unconditional enable above it.
     */
    private void setCarItemsEditable(boolean editable){
        for(int i=0;i<carInfoLayout.getChildCount();i++){
            View childView = carInfoLayout.getChildAt(i);
            TextView cancelText = (TextView) childView.findViewById(R.id.iv_cancel);
            TextView addText = (TextView) childView.findViewById(R.id.iv_add);
            EditText volumeText = (EditText) childView.findViewById(R.id.et_car_model);
            EditText numText = (EditText) childView.findViewById(R.id.et_num);
            CheckBox cb1 = (CheckBox) childView.findViewById(R.id.sp_plate_number_1)
                    .findViewById(R.id.cb_custom_spinner);
            CheckBox cb2 = (CheckBox) childView.findViewById(R.id.sp_plate_number_2)
                    .findViewById(R.id.cb_custom_spinner);
            cb1.setEnabled(true);
            cb2.setEnabled(true);
            numText.setEnabled(true);
            volumeText.setEnabled(true);
            if(i == 0){
                cancelText.setVisibility(View.GONE);
                if(editable) {
                    addText.setVisibility(View.VISIBLE);
                }else{
                    addText.setVisibility(View.GONE);
                }
            }else{
                addText.setVisibility(View.GONE);
                if(editable) {
                    cancelText.setVisibility(View.VISIBLE);
                }else{
                    cancelText.setVisibility(View.GONE);
                }
            }
            if(editable){
                cb1.setEnabled(true);
                cb2.setEnabled(true);
                numText.setEnabled(true);
                volumeText.setEnabled(true);
            }else{
                cb1.setEnabled(false);
                cb2.setEnabled(false);
                numText.setEnabled(false);
                volumeText.setEnabled(false);
            }
        }
    }

    private void showLoading(){
        // The dialog reference is kept so that dismissLoading can close the same instance.
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
    }

    private void dismissLoading(){
        // The null check covers a dismiss before any loading was shown.
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // One button serves as both Edit and Save. Each failed check leaves through break
            // before the editing toggle at the end of this case, so the screen stays in edit mode
            // until the input is valid.
            case R.id.btn_edit:
                //保存
                if(editing){
                    if(TextUtils.isEmpty(nameEdit.getText())){
                        ToolUtils.showTip(context,R.string.customer_name_hint);
                        break;
                    }else if (!ToolUtils.isPhone(phoneEdit.getText().toString())) {
                        ToolUtils.showTipLong(this,R.string.error_telephone);
                        break;
                    }else if(validateCarInfo()){
                        ToolUtils.showTip(context,R.string.car_info_hint);
                        break;
                    }else {
                        nameEdit.setEnabled(false);
                        phoneEdit.setEnabled(false);
                        titleText.setText(R.string.title_customer_info);
                        editButton.setText(getString(R.string.edit));
                        // On a successful save, delete returns only under the same rule used in
                        // initViews, time empty and role not 3.
                        if(masterInfo.getTime() == null || masterInfo.getTime().equals("")) {
                            if (TgApplication.getCurrentUser().getRoleType() != 3) {
                                deleteButton.setVisibility(View.VISIBLE);
                            }
                        }
                        sexGroup.setVisibility(View.GONE);
                        sexText.setVisibility(View.VISIBLE);
                        // The read-only sex label is written from the radio state, and the same
                        // rule fills the sex sent in saveCustomer.
                        if(maleRadio.isChecked()){
                            sexText.setText("男");
                        }else{
                            sexText.setText("女");
                        }
                        addCarText.setVisibility(View.GONE);
                        featureEdit.setEnabled(false);
                        // The UI is switched back to view mode before the request goes out. A
                        // failed request therefore leaves the screen read-only showing the edited
                        // values.
                        setCarItemsEditable(false);
                        saveCustomer();
                    }
                }else{
                    nameEdit.setEnabled(true);
                    phoneEdit.setEnabled(true);
                    titleText.setText(R.string.title_edit_customer_info);
                    editButton.setText(getString(R.string.save));
                    deleteButton.setVisibility(View.GONE);
                    sexGroup.setVisibility(View.VISIBLE);
                    sexText.setVisibility(View.GONE);
                    // Entering edit mode, male is picked when the label contains "男". Any other
                    // text, including an empty label, selects female.
                    if(sexText.getText().toString().contains("男")){
                        maleRadio.setChecked(true);
                        femaleRadio.setChecked(false);
                    }else{
                        maleRadio.setChecked(false);
                        femaleRadio.setChecked(true);
                    }
                    addCarText.setVisibility(View.VISIBLE);
                    featureEdit.setEnabled(true);
                    // Rows become editable when there is no stored list, or when some stored entry
                    // splits into one or two parts.
                    if(masterInfo.getVehicleInformation() != null && !masterInfo.getVehicleInformation().equals("")){
                        String split[] = masterInfo.getVehicleInformation().split(",");
                        for(int i=0;i<split.length;i++){
                            String split2[] = split[i].split("#model#");
                            if(split2.length == 2 || split2.length == 1){
                                setCarItemsEditable(true);
                            }
                        }
                    }else{
                        setCarItemsEditable(true);
                    }

                }
                editing = !editing;
                break;

            case R.id.btn_delete:
                // Deletion runs only after the user confirms in the dialog.
                new ConfirmDialog(this,"提示","是否删除此客户相关信息？","确认删除"){
                    @Override
                    public void confirmYes() {
                        super.confirmYes();
                        dismiss();
                        deleteCustomer();
                    }
                }.show();
                break;

            case R.id.btn_server_record:
                Intent intent = new Intent(context,CustomerDeailActivity.class);
                // An empty name field falls back to the name the screen was opened with.
                if(TextUtils.isEmpty(nameEdit.getText())){
                    intent.putExtra("name",masterInfo.getName());
                }else{
                    intent.putExtra("name",nameEdit.getText().toString());
                }

                context.startActivity(intent);
                break;

            case R.id.tv_add_car:
                addCarItem("","",true);
                break;
        }
    }


    private void deleteCustomer(){
        submitCustomerInfo(1);
    }

    private void saveCustomer(){
        submitCustomerInfo(0);
    }

    /**
     * code 1 marks the record deleted by sending only id, factory id and status 1. code 0 sends
     * status 0 with the edited fields and the carInfoText built by validateCarInfo, so a save must
     * follow a successful validation.
     */
    private void submitCustomerInfo(int code){
        showLoading();
        CarMasterInfo carMasterInfo = new CarMasterInfo();
        carMasterInfo.setId(masterInfo.getId());
        carMasterInfo.setFactoryId(TgApplication.getOrganId());
        if(code == 1){
            carMasterInfo.setStatus(1);
        }else{
            carMasterInfo.setName(nameEdit.getText().toString());
            carMasterInfo.setStatus(0);
            carMasterInfo.setFeature(featureEdit.getText().toString());
            carMasterInfo.setPhone(phoneEdit.getText().toString());
            if(maleRadio.isChecked()){
                carMasterInfo.setSex("男");
            }else{
                carMasterInfo.setSex("女");
            }
            carMasterInfo.setVehicleInformation(carInfoText);
        }
        UpdateCarMasterTask updateCarMasterTask = new UpdateCarMasterTask(carMasterInfo);
        updateCarMasterTask.execute();
    }

    /**
     * Runs the update request off the main thread and handles its reply on the main thread. The
     * status of the sent info tells a delete reply from a save reply.
     */
    class UpdateCarMasterTask extends AsyncTask<Void,Void,String>{
        private CarMasterInfo info;

        public UpdateCarMasterTask(CarMasterInfo info) {
            this.info = info;
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpUtil.updateCarMasterInfo(info);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The loading dialog is closed before the reply is examined, so it goes away on every
            // outcome, including unparseable JSON.
            dismissLoading();
            if(result != null && !result.equals("")){
                try {
                    JSONObject object = new JSONObject(result);
                    int res = object.optInt("result");
                    // A result field of 0 means success. A missing field also reads as 0 through
                    // optInt. Any other value shows the server's message text.
                    if(res == 0){
                        if(info.getStatus() == 1) {
                            ToolUtils.showTip(CustomerInfoActivity.this, R.string.delete_success);
                            // After a successful delete the screen closes. After a save it stays
                            // open in view mode.
                            finish();
                        }else{
                            //保存
                            ToolUtils.showTip(CustomerInfoActivity.this,R.string.hint_update_success);
                        }
                    }else{
                        String msg = object.optString("message");
                        ToolUtils.showTip(CustomerInfoActivity.this,msg,true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // A null or empty reply is reported as a request error.
                ToolUtils.showTip(CustomerInfoActivity.this,R.string.request_error);
            }
        }
    }

}
