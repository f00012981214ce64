/*
 * Shows one vehicle repair record passed in through the intent and lets the user edit parts of it,
 * depending on its task status. onCreate reads the status, record and plate-number extras.
 * initViews binds the fields and builds the problem rows, then the two media loaders fill the
 * pickup and handover thumbnail lists. Taps go through onClick to helpers that build a partial
 * PlateRecordInfo2 or DomeLightInfo and send it on an AsyncTask, whose callback locks the edited
 * section again. Problem rows exist only as child views of problemLayout, so totals, validation
 * and the saved description all come from walking those children.
 */
package com.tg.transparent.repairing.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.activity.ImageDetailActivity;
import com.tg.transparent.repairing.activity.RepairFinishActivity;
import com.tg.transparent.repairing.activity.play.PlayMP4VideoActivity;
import com.tg.transparent.repairing.activity.play.PlayVideoActivity;
import com.tg.transparent.repairing.entity.DeviceInfo2;
import com.tg.transparent.repairing.entity.DomeLightInfo;
import com.tg.transparent.repairing.entity.PlateRecordInfo2;
import com.tg.transparent.repairing.entity.ProblemResultInfo;
import com.tg.transparent.repairing.entity.VideoImageInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.DatePickerUtils;
import com.tg.transparent.repairing.utils.DensityUtils;
import com.tg.transparent.repairing.utils.DisplayImageOptionsBuilder;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlateRepairDetailActivity2 extends BaseActivity implements OnClickListener {
    /**
     * Intent extra keys the caller fills. EXTRA_RECORD_LIST carries a single serialized
     * PlateRecordInfo2, which initViews and the loaders read without a null check, so the caller
     * must always supply it.
     */
    public static final String EXTRA_STATUS = "extra_status";
    public static final String EXTRA_RECORD_LIST = "extra_record_list";
    public static final String EXTRA_PLATE_NO = "extra_plate_no";

    private ArrayList<ProblemResultInfo> problemResults = new ArrayList<ProblemResultInfo>();
    private TextView getCarTimeText;
    private TextView outTimeText;
    private ImageView getCarSignatureImage;
    private ImageView outSignatureImage;
    private EditText repairNameEdit;
    private EditText repairPhoneEdit;
    private Button repairFinishButton;
    private Button repairOutButton;
    private TextView problemResultLabel;
    private EditText problemResultEdit;
    private ImageView odometerImage;
    private ImageView fuelGaugeImage;
    private TextView getCarPeopleText;
    private TextView pickUpNameText;
    private TextView pickUpPhoneText;
    private TextView organNameText;
    private LinearLayout repairVideoLayout;
    private TextView repairVideoText;
    private TextView appointmentTimeLabel;
    private TextView appointmentTimeText;
    private LinearLayout signatureInLayout;
    private LinearLayout inVideoLayout;
    private LinearLayout problemLayout;
    /**
     * Pickup-time videos and photos shown in problemListView. loadPickUpMedia fills this list, and
     * problemAdapter holds the same list object, so adding here and notifying the adapter is
     * enough to refresh it.
     */
    private ArrayList<VideoImageInfo> problemImages = new ArrayList<VideoImageInfo>();
    private VideoImageAdapter problemAdapter;
    private MyListView problemListView;
    private TextView problemDescText;
    private TextView modifyNameButton;
    private TextView modifyPhoneButton;
    private TextView totalMoneyText;
    private TextView problemSaveText;
    private TextView addProblemText;
    private TextView problemModifyText;
    private LinearLayout pickUpPhoneLayout;
    private LinearLayout pickUpNameLayout;
    private LinearLayout outFactoryEndTimeLayout;
    private LinearLayout serviceInfoLayout;
    private TextView serviceItemText;
    private TextView serviceTimeText;
    private TextView serviceNameText;
    private TextView servicePhoneText;
    private TextView completedTimeText;
    private LinearLayout completedTimeLayout;

    private LinearLayout outSignatureLayout;
    private LinearLayout outVideoLayout;
    private MyListView outVideoListView;
    /**
     * Handover-time videos and photos. loadTakeMedia fills this list, and outVideoAdapter shares
     * the same list object in the same way.
     */
    private ArrayList<VideoImageInfo> outVideoImages = new ArrayList<VideoImageInfo>();
    private VideoImageAdapter outVideoAdapter;
    private FrameLayout odometerFrame;
    private FrameLayout fuelGaugeFrame;
    private TextView odometerTitle;
    private TextView fuelGaugeTitle;

    /**
     * showLoading replaces this with a fresh LoadingDialog.getInstance result each time, and
     * hideLoading dismisses whichever instance was stored last.
     */
    private LoadingDialog loadingDialog;
    private Context context;
    private PlateRecordInfo2 recordInfo;
    /**
     * Comma-joined rows in the form "description#money#amount", rebuilt by hasEmptyProblem and
     * sent by saveProblems. It is complete only right after hasEmptyProblem has returned false.
     */
    private String problemDesc;
    /**
     * 0 makes the driver, phone, problems and result editable. 2 adds the handover button. Any
     * other value shows the pickup and service details read-only. The intent default is 0.
     */
    private int taskStatus;
    /**
     * In the shown code this is used only as the plate_no extra for PlayVideoActivity; the title
     * reads the plate from recordInfo instead.
     */
    private String plateNo;
    /**
     * Null until the appointment picker is first opened. After that it holds the last accepted
     * time, so the picker reopens on it.
     */
    private Date appointmentDate;

    /**
     * Order matters here. recordInfo must be read from the intent before initViews. initViews must
     * run before the two media loaders, because they use the layouts, image views and adapters it
     * binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plate_repair_record_detail2);
        context = this;
        taskStatus = getIntent().getIntExtra(EXTRA_STATUS, 0);
        recordInfo = (PlateRecordInfo2) getIntent().getSerializableExtra(EXTRA_RECORD_LIST);
        plateNo = getIntent().getStringExtra(EXTRA_PLATE_NO);
        initViews();
        initTitleBar();
        loadPickUpMedia();
        loadTakeMedia();
    }

    private void initViews() {
        getCarTimeText = (TextView) findViewById(R.id.tv_get_car_time);
        getCarTimeText.setText(recordInfo.getBeginTime());

        repairNameEdit = (EditText) findViewById(R.id.tv_repair_name);
        repairNameEdit.setText(recordInfo.getDriver());

        repairPhoneEdit = (EditText) findViewById(R.id.tv_repair_phone);
        repairPhoneEdit.setText(recordInfo.getPhoneNo());

        outTimeText = (TextView) findViewById(R.id.tv_out_time);
        outTimeText.setText(recordInfo.getEndTime());

        pickUpNameText = (TextView) findViewById(R.id.tv_pick_up_name);
        pickUpNameText.setText(recordInfo.getTakeCarName());

        pickUpPhoneText = (TextView) findViewById(R.id.tv_pick_up_phone);
        pickUpPhoneText.setText(recordInfo.getTakeCarPhone());
        organNameText = (TextView) findViewById(R.id.tv_orgn_name);
        organNameText.setText(recordInfo.getOrganName());

        problemListView = (MyListView) findViewById(R.id.lv_problem);
        problemAdapter = new VideoImageAdapter(problemImages);
        problemListView.setAdapter(problemAdapter);

        getCarSignatureImage = (ImageView) findViewById(R.id.iv_get_car_signature);
        getCarPeopleText = (TextView) findViewById(R.id.tv_get_car_people);
        // Role name and contact person are joined with one space; a null part is printed as the
        // text "null" by string concatenation.
        getCarPeopleText.setText(recordInfo.getRoleName() + " " + recordInfo.getContactPerson());

        outVideoListView = (MyListView) findViewById(R.id.lv_out_video_image);
        outVideoAdapter = new VideoImageAdapter(outVideoImages);
        outVideoListView.setAdapter(outVideoAdapter);

        outSignatureImage = (ImageView) findViewById(R.id.iv_out_signature);

        outSignatureLayout = (LinearLayout) findViewById(R.id.ll_out_signature);
        outVideoLayout = (LinearLayout) findViewById(R.id.ll_out_video_image);
        repairVideoText = (TextView) findViewById(R.id.btn_repair_video);
        repairVideoLayout = (LinearLayout) findViewById(R.id.ll_repair_video);
        // A playback value of 0 shows an active video row, 2 shows the row disabled with a message
        // that recording has not started, and any other value hides the row.
        if (recordInfo.getVideoPlayback() == 0) {
            repairVideoLayout.setVisibility(View.VISIBLE);
        } else if (recordInfo.getVideoPlayback() == 2) {
            repairVideoLayout.setVisibility(View.VISIBLE);
            repairVideoText.setText("暂未开始录像，无法查看视频");
            repairVideoLayout.setEnabled(false);
        } else {
            repairVideoLayout.setVisibility(View.GONE);
        }
        repairVideoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the camera identifiers, online flag and device name of the record, plus
                // this screen's task status, into a DeviceInfo2 for the live player.
                DeviceInfo2 deviceInfo = new DeviceInfo2();
                deviceInfo.setTaskStatus(taskStatus);
                deviceInfo.setIpcId(recordInfo.getIpcId());
                deviceInfo.setcId(recordInfo.getcId());
                deviceInfo.setOnline(recordInfo.isOnline());
                deviceInfo.setDeviceName(recordInfo.getDevName());
                openPlayVideo(deviceInfo);
            }
        });
        inVideoLayout = (LinearLayout) findViewById(R.id.ll_in_video_image);
        signatureInLayout = (LinearLayout) findViewById(R.id.ll_signature_in);
        pickUpPhoneLayout = (LinearLayout) findViewById(R.id.ll_pick_up_phone);
        pickUpNameLayout = (LinearLayout) findViewById(R.id.ll_pick_up_name);
        outFactoryEndTimeLayout = (LinearLayout) findViewById(R.id.ll_out_factory_end_time);

        modifyPhoneButton = (TextView) findViewById(R.id.btn_modify_phone);
        modifyPhoneButton.setOnClickListener(this);
        modifyNameButton = (TextView) findViewById(R.id.btn_modify_name);
        modifyNameButton.setOnClickListener(this);

        odometerImage = (ImageView) findViewById(R.id.iv_odometer_num);
        odometerImage.setOnClickListener(this);
        fuelGaugeImage = (ImageView) findViewById(R.id.iv_fuel_gauge_num);
        fuelGaugeImage.setOnClickListener(this);
        odometerTitle = (TextView) findViewById(R.id.tv_odometer_title);
        odometerFrame = (FrameLayout) findViewById(R.id.fl_odometer_num);
        // The odometer photo and its title appear only when a URL is present; TextUtils.isEmpty
        // treats both null and "" as missing. Tapping the photo opens it full size through
        // onClick.
        if (!TextUtils.isEmpty(recordInfo.getMileageUrl())) {
            odometerFrame.setVisibility(View.VISIBLE);
            odometerTitle.setVisibility(View.VISIBLE);
            imageLoader.displayImage(recordInfo.getMileageUrl(), odometerImage, DisplayImageOptionsBuilder.getDefaultOptions());
        } else {
            odometerFrame.setVisibility(View.GONE);
            odometerTitle.setVisibility(View.GONE);
        }
        fuelGaugeFrame = (FrameLayout) findViewById(R.id.fl_fuel_gauge_num);
        fuelGaugeTitle = (TextView) findViewById(R.id.tv_fuel_gauge_title);
        // The fuel gauge photo follows the same rule as the odometer photo above.
        if (!TextUtils.isEmpty(recordInfo.getFuelUrl())) {
            fuelGaugeFrame.setVisibility(View.VISIBLE);
            fuelGaugeTitle.setVisibility(View.VISIBLE);
            imageLoader.displayImage(recordInfo.getFuelUrl(), fuelGaugeImage, DisplayImageOptionsBuilder.getDefaultOptions());
        } else {
            fuelGaugeFrame.setVisibility(View.GONE);
            fuelGaugeTitle.setVisibility(View.GONE);
        }

        problemLayout = (LinearLayout) findViewById(R.id.ll_problem);
        totalMoneyText = (TextView) findViewById(R.id.tv_all_order_money);
        // loadProblems must come after problemLayout and totalMoneyText are bound, because
        // addProblemView appends rows to the first and its watchers write into the second.
        loadProblems();
        // The first total shown is the stored cost, not a sum of the rows. For example, 150
        // becomes "150.00" and 0 becomes "0.00". Each row's amount is set before its watcher is
        // attached, so building the rows does not overwrite this value.
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        String money = decimalFormat.format(recordInfo.getCost());
        totalMoneyText.setText(money);

        problemSaveText = (TextView) findViewById(R.id.tv_problem_save);
        problemSaveText.setOnClickListener(this);
        addProblemText = (TextView) findViewById(R.id.tv_add_problem);
        addProblemText.setOnClickListener(this);
        problemModifyText = (TextView) findViewById(R.id.tv_problem_modify);
        problemModifyText.setOnClickListener(this);

        appointmentTimeText = (TextView) findViewById(R.id.et_appointment_time);
        appointmentTimeText.setOnClickListener(this);
        appointmentTimeText.setText(recordInfo.getPlanCompletedTime());

        problemResultEdit = (EditText) findViewById(R.id.et_problem_result);
        problemResultEdit.setText(recordInfo.getTaskResult());

        appointmentTimeLabel = (TextView) findViewById(R.id.tv_appointment_time);
        problemResultLabel = (TextView) findViewById(R.id.tv_problem_result);
        problemDescText = (TextView) findViewById(R.id.tv_problem_desc);

        repairFinishButton = (Button) findViewById(R.id.btn_repair_finish);
        repairFinishButton.setOnClickListener(this);
        repairOutButton = (Button) findViewById(R.id.btn_repair_out);
        repairOutButton.setOnClickListener(this);

        serviceItemText = (TextView) findViewById(R.id.tv_service_item);
        serviceTimeText = (TextView) findViewById(R.id.tv_service_time);
        serviceNameText = (TextView) findViewById(R.id.tv_service_name);
        servicePhoneText = (TextView) findViewById(R.id.tv_service_phone);
        serviceInfoLayout = (LinearLayout) findViewById(R.id.ll_service_info);

        //待办完成信息
        completedTimeLayout = (LinearLayout) findViewById(R.id.ll_completed_time);
        completedTimeText = (TextView) findViewById(R.id.tv_completed_time);

        // Status 0 shows the modify links and the finish button and enables the result field.
        // Every other status hides those controls, shows the completion time and locks the result
        // field.
        if (taskStatus == 0) {
            problemDescText.setText(R.string.problem_description_must);
            problemModifyText.setVisibility(View.VISIBLE);
            modifyPhoneButton.setVisibility(View.VISIBLE);
            modifyNameButton.setVisibility(View.VISIBLE);
            repairFinishButton.setVisibility(View.VISIBLE);
            problemResultEdit.setEnabled(true);
        } else {
            problemDescText.setText(R.string.problem_description);
            problemModifyText.setVisibility(View.GONE);
            modifyPhoneButton.setVisibility(View.GONE);
            modifyNameButton.setVisibility(View.GONE);
            repairFinishButton.setVisibility(View.GONE);
            completedTimeLayout.setVisibility(View.VISIBLE);
            completedTimeText.setText(recordInfo.getStrCompletedTime());

            // Only status 2 shows the handover button. Other non-zero statuses show the pickup
            // name and phone and the end-time row instead.
            if (taskStatus == 2) {
                repairOutButton.setVisibility(View.VISIBLE);
            } else {
                pickUpPhoneLayout.setVisibility(View.VISIBLE);
                pickUpNameLayout.setVisibility(View.VISIBLE);
                outFactoryEndTimeLayout.setVisibility(View.VISIBLE);

                // The service block is shown only when the record lists service items; equals is
                // called on the value directly, so it must not be null here.
                if (!recordInfo.getServiceItems().equals("")) {
                    serviceInfoLayout.setVisibility(View.VISIBLE);
                    serviceItemText.setText(recordInfo.getServiceItems());
                    serviceTimeText.setText(recordInfo.getStrReservationTime());
                    serviceNameText.setText(recordInfo.getReservationName());
                    servicePhoneText.setText(recordInfo.getReservationPhone());
                }
            }
            problemResultEdit.setEnabled(false);
        }
    }

    /**
     * Set only after a successful repair submission. Both exit paths then report RESULT_OK so the
     * caller knows to refresh.
     */
    private boolean resultChanged = false;

    /**
     * Titles the screen with the plate number. The left icon behaves like the back key: it
     * finishes, adding RESULT_OK when resultChanged is set.
     */
    private void initTitleBar() {
        ImageView titleLeftImage = (ImageView) findViewById(R.id.iv_inner_title_left);
        TextView centerText = (TextView) findViewById(R.id.tv_inner_title_center);
        centerText.setText(getString(R.string.title_search_detail) + "-" + recordInfo.getPlateNo());
        titleLeftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultChanged) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before finish, because the caller receives whatever result is set when
        // the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (resultChanged) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds read-only problem rows from the first object of the thenCarDesc JSON array. Its
     * receptionistContent holds comma-separated rows of "description#money#amount". For example,
     * "brake#money#120,wipers" gives ("brake","120") and ("wipers","0.00"). A part containing two
     * separators is skipped. Invalid JSON is only logged and leaves no rows. An empty string skips
     * parsing entirely.
     */
    private void loadProblems() {
        String thenCarDesc = recordInfo.getThenCarDesc();
        if (!thenCarDesc.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(thenCarDesc);
                if (jsonArray != null && jsonArray.optJSONObject(0) != null) {
                    JSONObject jsonObject = jsonArray.optJSONObject(0);
                    String problemDesc = jsonObject.optString("receptionistContent");
                    String[] problems = problemDesc.split(",");
                    if (problems != null) {
                        for (int i = 0; i < problems.length; i++) {
                            String[] pairProblems = problems[i].split("#money#");
                            if (pairProblems.length == 2) {
                                addProblemView(pairProblems[0], pairProblems[1], false);
                            } else if (pairProblems.length == 1) {
                                addProblemView(pairProblems[0], "0.00", false);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends one problem row to problemLayout. Its number is the child count before insertion
     * plus one, so the third row added shows "3.". The editable flag decides whether the fields
     * are enabled and whether the cancel control shows.
     */
    private void addProblemView(String problem, String money, final boolean editable) {
        final View row = LayoutInflater.from(context).inflate(R.layout.item_add_problem, null);
        TextView indexText = (TextView) row.findViewById(R.id.tv_index);
        indexText.setText((problemLayout.getChildCount() + 1) + ".");

        final TextView cancelText = (TextView) row.findViewById(R.id.iv_cancel);
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtils.dp2px(context, 5f);
        problemLayout.addView(row, lp);
        // Removing a row renumbers the remaining rows from 1 and recomputes the total, so the
        // numbers stay contiguous and the total leaves out the removed amount.
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    problemLayout.removeView(row);
                    for (int i = 0; i < problemLayout.getChildCount(); i++) {
                        View view = problemLayout.getChildAt(i);
                        TextView indexText = (TextView) view.findViewById(R.id.tv_index);
                        indexText.setText((i + 1) + ".");
                    }
                    totalMoneyText.setText("" + calculateTotalMoney());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        final EditText problemEdit = (EditText) row.findViewById(R.id.et_problem);
        problemEdit.setText(problem);
        final EditText moneyEdit = (EditText) row.findViewById(R.id.et_problem_money);
        moneyEdit.setText(money);
        // The watcher is attached after the amount text is set. It recomputes the total from every
        // row on each edit of this amount.
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.d("onTextChanged");
                totalMoneyText.setText("" + calculateTotalMoney());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A new editable row hides its cancel control only when it is the first child, so one row
        // always stays and cannot be removed. Read-only rows never show cancel.
        if (editable) {
            problemEdit.setEnabled(true);
            moneyEdit.setEnabled(true);
            if (problemLayout.getChildCount() == 0) {
                cancelText.setVisibility(View.GONE);
            } else {
                cancelText.setVisibility(View.VISIBLE);
            }
        } else {
            problemEdit.setEnabled(false);
            moneyEdit.setEnabled(false);
            cancelText.setVisibility(View.GONE);
        }
    }

    /**
     * Sums the amount fields of all rows. Fields that are empty or start with "." are skipped. For
     * example, "12.5" and "3" give "15.50", while ".5" adds nothing until it is typed as "0.5".
     * The result is formatted with "#0.00".
     */
    private String calculateTotalMoney() {
        double total = 0;
        for (int i = 0; i < problemLayout.getChildCount(); i++) {
            View childView = problemLayout.getChildAt(i);
            EditText moneyEdit = (EditText) childView.findViewById(R.id.et_problem_money);
            if (!moneyEdit.getText().toString().equals("") && !moneyEdit.getText().toString().startsWith(".")) {
                total += Double.valueOf(moneyEdit.getText().toString());
            }
        }
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        String money = decimalFormat.format(total);
        LogUtil.d("problem money--- " + total);
        return money;
    }

    /**
     * Returns true at the first row whose description or amount is empty, leaving problemDesc with
     * only the earlier rows. Otherwise it rebuilds problemDesc from all rows. For example,
     * ("brake","100") and ("oil","20") give "brake#money#100,oil#money#20", the format
     * loadProblems reads back.
     */
    private boolean hasEmptyProblem() {
        boolean isEmpty = false;
        problemDesc = "";
        for (int i = 0; i < problemLayout.getChildCount(); i++) {
            View childView = problemLayout.getChildAt(i);
            EditText problemEdit = (EditText) childView.findViewById(R.id.et_problem);
            EditText moneyEdit = (EditText) childView.findViewById(R.id.et_problem_money);
            if (problemEdit.getText().toString().equals("") || moneyEdit.getText().toString().equals("")) {
                isEmpty = true;
                return isEmpty;
            }
            problemDesc = problemDesc + "," + problemEdit.getText().toString() + "#money#"
                    + moneyEdit.getText().toString();
        }
        // Drops the leading comma that the loop puts before every row. With no rows, problemDesc
        // stays "".
        if (!TextUtils.isEmpty(problemDesc)) {
            problemDesc = problemDesc.substring(1, problemDesc.length());
        }
        LogUtil.d("problem--- " + problemDesc);
        return isEmpty;
    }

    /**
     * Switches all existing rows between edit and read-only mode. The first row never shows
     * cancel. Later rows show it only while editing, so at least one row always remains.
     */
    private void setProblemEditable(boolean editable) {
        for (int i = 0; i < problemLayout.getChildCount(); i++) {
            View childView = problemLayout.getChildAt(i);

            final TextView cancelText = (TextView) childView.findViewById(R.id.iv_cancel);
            EditText problemEdit = (EditText) childView.findViewById(R.id.et_problem);
            EditText moneyEdit = (EditText) childView.findViewById(R.id.et_problem_money);
            if (i == 0) {
                cancelText.setVisibility(View.GONE);
            } else if (editable) {
                cancelText.setVisibility(View.VISIBLE);
            } else {
                cancelText.setVisibility(View.GONE);
            }
            if (editable) {
                problemEdit.setEnabled(true);
                moneyEdit.setEnabled(true);
            } else {
                problemEdit.setEnabled(false);
                moneyEdit.setEnabled(false);
            }
        }
    }


    /**
     * Opens the live player with the device built from the record and the plate number from the
     * intent.
     */
    private void openPlayVideo(DeviceInfo2 deviceInfo) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("deviceInfo", deviceInfo);
        intent.putExtra("plate_no", plateNo);
        startActivity(intent);
    }

    /**
     * Pairs with hideLoading, which each async task calls first in onPostExecute, whatever the
     * response.
     */
    private void showLoading() {
        loadingDialog = LoadingDialog.getInstance(context);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Single click handler for the buttons, links and images that initViews registered with this
     * activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A first tap unlocks the phone field and relabels the button as save. A second tap
            // sends the phone if it is not empty. Only a successful UpdateRepairTask locks the
            // field again and restores the label.
            case R.id.btn_modify_phone:
                if (repairPhoneEdit.isEnabled()) {
                    if (!TextUtils.isEmpty(repairPhoneEdit.getText())) {
                        updatePhone(repairPhoneEdit.getText().toString());
                    } else {
                        ToolUtils.showTipLong(context, R.string.error_telephone);
                    }
                } else {
                    repairPhoneEdit.setEnabled(true);
                    repairPhoneEdit.setBackgroundResource(R.drawable.edit_bg_white);
                    modifyPhoneButton.setText(R.string.save_push);
                }
                break;
            // Same two-tap flow as the phone field, for the driver name.
            case R.id.btn_modify_name:
                if (repairNameEdit.isEnabled()) {
                    if (!TextUtils.isEmpty(repairNameEdit.getText())) {
                        updateName(repairNameEdit.getText().toString());
                    } else {
                        ToolUtils.showTipLong(context, R.string.error_telephone);
                    }
                } else {
                    repairNameEdit.setEnabled(true);
                    repairNameEdit.setBackgroundResource(R.drawable.edit_bg_white);
                    modifyNameButton.setText(R.string.save_push);
                }
                break;
            // Finishing requires, checked in this order, that the name is not being edited, the
            // phone is not being edited, the problem list is not in edit mode (the modify link is
            // visible), and the result is not empty. The first failed check shows its tip.
            case R.id.btn_repair_finish:
                if (repairNameEdit.isEnabled()) {
                    ToolUtils.showTip(context, R.string.hint_update_name);
                } else if (repairPhoneEdit.isEnabled()) {
                    ToolUtils.showTip(context, R.string.hint_update_phone);
                } else if (problemModifyText.getVisibility() != View.VISIBLE) {
                    ToolUtils.showTip(context, R.string.hint_update_problem);
                } else if (TextUtils.isEmpty(problemResultEdit.getText())) {
                    ToolUtils.showTip(context, R.string.hint_repair_result_null);
                } else {
                    submitRepairResult();
                }
                break;
            case R.id.btn_repair_out:
                openRepairFinish();
                break;
            // Appends a blank editable row. Because problemLayout already has children at that
            // point, the new row shows its cancel control.
            case R.id.tv_add_problem:
                addProblemView("", "", true);
                break;
            // Enters problem edit mode: hides modify, shows add and save, unlocks the appointment
            // time and unlocks every row.
            case R.id.tv_problem_modify:
                problemModifyText.setVisibility(View.GONE);
                addProblemText.setVisibility(View.VISIBLE);
                problemSaveText.setVisibility(View.VISIBLE);
                appointmentTimeText.setEnabled(true);
                setProblemEditable(true);
                break;
            // Validation also builds problemDesc, so saveProblems runs only when every row has
            // both fields filled.
            case R.id.tv_problem_save:
                if (hasEmptyProblem()) {
                    ToolUtils.showTip(context, R.string.problem_null);
                } else {
                    saveProblems();
                }
                break;
            case R.id.et_appointment_time:
                showAppointmentPicker();
                break;
            case R.id.iv_odometer_num:
                openImageDetail(recordInfo.getMileageUrl());
                break;
            case R.id.iv_fuel_gauge_num:
                openImageDetail(recordInfo.getFuelUrl());
                break;
        }
    }

    /**
     * Copies the record's identifiers, times, contacts, organisation and problem text into a
     * DomeLightInfo for the handover screen; the brand model goes into the car type field.
     */
    private void openRepairFinish() {
        DomeLightInfo domeLightInfo = new DomeLightInfo();
        domeLightInfo.setFid(recordInfo.getFid());
        domeLightInfo.setPlateNo(recordInfo.getPlateNo());
        domeLightInfo.setId(recordInfo.getId());
        domeLightInfo.setBeginTime(recordInfo.getBeginTime());
        domeLightInfo.setEndTime(recordInfo.getEndTime());
        domeLightInfo.setPhoneNo(recordInfo.getPhoneNo());
        domeLightInfo.setDriver(recordInfo.getDriver());
        domeLightInfo.setOrganName(recordInfo.getOrganName());
        domeLightInfo.setRoleName(recordInfo.getRoleName());
        domeLightInfo.setContactPerson(recordInfo.getContactPerson());
        domeLightInfo.setCarType(recordInfo.getBrandModel());
        domeLightInfo.setThenCarDesc(recordInfo.getThenCarDesc());
        Intent intent = new Intent(context, RepairFinishActivity.class);
        intent.putExtra("extra_item", domeLightInfo);
        startActivity(intent);
    }

    /**
     * On first use, it seeds the picker with the current time cut to the whole hour. For example,
     * 14:37:12 is formatted as 14:00:00 and parsed back. If that parse fails, the untrimmed
     * current time is kept. A chosen time earlier than the moment of choosing is rejected with a
     * tip, and the previous value is kept.
     */
    private void showAppointmentPicker() {
        if (appointmentDate == null) {
            appointmentDate = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
            String s = simpleDateFormat.format(appointmentDate);
            LogUtil.d("-----serviceDate " + s);

            try {
                appointmentDate = simpleDateFormat.parse(s);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerUtils datePickerUtils = DatePickerUtils.getInstance(context);
        datePickerUtils.datetimePicker(appointmentDate, getString(R.string.query_service_time), new DatePickerUtils.OnDatetimeSetListener() {
            @Override
            public void onDatetimeSet(String timeStr, Date date) {
                if (date.compareTo(new Date()) >= 0) {
                    appointmentTimeText.setText(timeStr);
                    appointmentDate = date;
                } else {
                    ToolUtils.showTip(context, R.string.time_former_now_after);
                }
            }
        }, true);
    }

    /**
     * Opens a single image full size; used for the odometer and fuel gauge photos.
     */
    private void openImageDetail(String path) {
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putExtra("image_path", path);
        startActivity(intent);
    }

    /**
     * Sends a type 0 update with the record id, the total parsed back from the displayed text,
     * problemDesc, the result text and the appointment text. It relies on hasEmptyProblem having
     * just rebuilt problemDesc.
     */
    private void saveProblems() {
        showLoading();
        PlateRecordInfo2 updateRecord = new PlateRecordInfo2();
        updateRecord.setId(recordInfo.getId());
        updateRecord.setType(0);
        updateRecord.setCost(Double.valueOf(totalMoneyText.getText().toString()));
        updateRecord.setThenCarDesc(problemDesc);
        updateRecord.setTaskResult(problemResultEdit.getText().toString());
        updateRecord.setPlanCompletedTime(appointmentTimeText.getText().toString());
        new UpdateRepairTask(updateRecord).execute();
    }

    /**
     * Type 1 update carrying only the id and the new phone. The callback sees a non-empty phone
     * and locks the phone field again.
     */
    private void updatePhone(String phone) {
        showLoading();
        PlateRecordInfo2 updateRecord = new PlateRecordInfo2();
        updateRecord.setId(recordInfo.getId());
        updateRecord.setPhoneNo(phone);
        updateRecord.setType(1);
        new UpdateRepairTask(updateRecord).execute();
    }

    /**
     * Type 1 update carrying only the id and the new driver. No phone is set here, so the callback
     * can reach its driver branch.
     */
    private void updateName(String name) {
        showLoading();
        PlateRecordInfo2 updateRecord = new PlateRecordInfo2();
        updateRecord.setId(recordInfo.getId());
        updateRecord.setDriver(name);
        updateRecord.setType(1);
        new UpdateRepairTask(updateRecord).execute();
    }

    /**
     * Shows the pickup signature if present. It then adds pickup videos, each paired by position
     * with a screenshot, followed by pickup photos. If there are fewer screenshots than videos,
     * for example videos "a,b" with screenshot "x", the index error is caught and the second video
     * gets no thumbnail. The list shows when either videos or photos exist.
     */
    private void loadPickUpMedia() {
        if (!recordInfo.getPickUpSignatureUrl().equals("")) {
            signatureInLayout.setVisibility(View.VISIBLE);
            imageLoader.displayImage(recordInfo.getPickUpSignatureUrl(), getCarSignatureImage, DisplayImageOptionsBuilder.getDefaultOptions());
        }
        if (!recordInfo.getPickUpVideoUrl().equals("")) {
            String[] pickUpVideos = recordInfo.getPickUpVideoUrl().split(",");
            String[] pickUpVideoImages = recordInfo.getPickUpScreenshotsUrl().split(",");
            for (int i = 0; i < pickUpVideos.length; i++) {
                VideoImageInfo videoImageInfo = new VideoImageInfo();
                try {
                    if (pickUpVideoImages != null) {
                        videoImageInfo.imagePath = pickUpVideoImages[i];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each video is added even when it has no screenshot; type 1 makes the adapter
                // show the video tag and open the player on tap.
                videoImageInfo.videoPath = pickUpVideos[i];
                videoImageInfo.type = 1;
                problemImages.add(videoImageInfo);
            }
        }
        if (!recordInfo.getPickUpImageUrl().equals("")) {
            String[] pickUpImageList = recordInfo.getPickUpImageUrl().split(",");
            for (int i = 0; i < pickUpImageList.length; i++) {
                VideoImageInfo videoImageInfo = new VideoImageInfo();
                videoImageInfo.imagePath = pickUpImageList[i];
                videoImageInfo.type = 0;
                problemImages.add(videoImageInfo);
            }
        }
        // Both the section layout and the list view are made visible, since the section layout
        // alone does not reveal the list.
        if (!recordInfo.getPickUpVideoUrl().equals("") || !recordInfo.getPickUpImageUrl().equals("")) {
            inVideoLayout.setVisibility(View.VISIBLE);
            problemListView.setVisibility(View.VISIBLE);
        }
        // The adapter already holds this list object, so this call mainly triggers
        // notifyDataSetChanged.
        problemAdapter.setItems(problemImages);
    }

    /**
     * Same flow as loadPickUpMedia, using the handover signature, videos, screenshots and photos,
     * and filling outVideoImages.
     */
    private void loadTakeMedia() {
        if (!recordInfo.getTakeSignatureUrl().equals("")) {
            outSignatureLayout.setVisibility(View.VISIBLE);
            imageLoader.displayImage(recordInfo.getTakeSignatureUrl(), outSignatureImage, DisplayImageOptionsBuilder.getDefaultOptions());
        }

        if (!recordInfo.getTakeVideoUrl().equals("")) {
            String[] videoList = recordInfo.getTakeVideoUrl().split(",");
            String[] videoImageList = recordInfo.getTakeScreenshotsUrl().split(",");
            for (int i = 0; i < videoList.length; i++) {
                VideoImageInfo videoImageInfo = new VideoImageInfo();
                try {
                    if (videoImageList != null) {
                        videoImageInfo.imagePath = videoImageList[i];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                videoImageInfo.videoPath = videoList[i];
                videoImageInfo.type = 1;
                outVideoImages.add(videoImageInfo);
            }
        }
        if (!recordInfo.getTakeImageUrl().equals("")) {
            String[] pickUpImageList = recordInfo.getTakeImageUrl().split(",");
            for (int i = 0; i < pickUpImageList.length; i++) {
                VideoImageInfo videoImageInfo = new VideoImageInfo();
                videoImageInfo.imagePath = pickUpImageList[i];
                videoImageInfo.type = 0;
                outVideoImages.add(videoImageInfo);
            }
        }
        if (!recordInfo.getTakeVideoUrl().equals("") || !recordInfo.getTakeImageUrl().equals("")) {
            outVideoLayout.setVisibility(View.VISIBLE);
            outVideoListView.setVisibility(View.VISIBLE);
        }
        outVideoAdapter.setItems(outVideoImages);
    }

    /**
     * Submits the finished repair with status 2, the phone currently in the edit field, the
     * current user and organisation ids, and the result text.
     */
    private void submitRepairResult() {
        showLoading();
        DomeLightInfo domeLightInfo = new DomeLightInfo();
        domeLightInfo.setFid(recordInfo.getFid());
        domeLightInfo.setPlateNo(recordInfo.getPlateNo());
        domeLightInfo.setPhoneNo(repairPhoneEdit.getText().toString());
        domeLightInfo.setWaiterAccId(TgApplication.getCurrentUser().getId());
        domeLightInfo.setOrganId(TgApplication.getOrganId());
        domeLightInfo.setStatus(2);
        domeLightInfo.setTaskResult(problemResultEdit.getText().toString());
        new UnbundledRepairTask(context, domeLightInfo).execute();
    }

    /**
     * Thumbnail list adapter that keeps a reference to the caller's list, not a copy; setItems
     * swaps the reference and refreshes.
     */
    class VideoImageAdapter extends BaseAdapter {
        private ArrayList<VideoImageInfo> items = new ArrayList<VideoImageInfo>();

        public VideoImageAdapter(ArrayList<VideoImageInfo> items) {
            this.items = items;
        }

        public void setItems(ArrayList<VideoImageInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through ViewHolder. The tag image marks videos. The thumbnail is
         * stretched to the screen width at 16:9, so a 1080 px wide screen gives a height of
         * 1080*9/16 = 607 px after integer division. The click listener is set again on every
         * bind, so a recycled row opens its current item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_pick_up_video_image, null);
                holder = new ViewHolder();
                holder.thumbImage = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.tagImage = (ImageView) convertView.findViewById(R.id.iv_tag);
                holder.rootLayout = (FrameLayout) convertView.findViewById(R.id.fl_root);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final VideoImageInfo videoImageInfo = items.get(position);
            if (videoImageInfo.type == 1) {
                holder.tagImage.setVisibility(View.VISIBLE);
            } else {
                holder.tagImage.setVisibility(View.GONE);
            }
            // Entries with no image path, such as videos without a screenshot, skip image loading.
            if (!TextUtils.isEmpty(videoImageInfo.imagePath)) {
                imageLoader.displayImage(videoImageInfo.imagePath, holder.thumbImage, DisplayImageOptionsBuilder.getDefaultOptions());
            }
            WindowManager wm = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.thumbImage.getLayoutParams();
            lp.width = width;
            lp.height = width * 9 / 16;
            holder.thumbImage.setLayoutParams(lp);
            holder.rootLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 opens the video path in the MP4 player; any other type opens the
                    // image path full size.
                    if (videoImageInfo.type == 1) {
                        Intent intent = new Intent(context, PlayMP4VideoActivity.class);
                        intent.putExtra("videoPath", videoImageInfo.videoPath);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ImageDetailActivity.class);
                        intent.putExtra("image_path", videoImageInfo.imagePath);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the looked-up child views of a row, so rebinding does not repeat findViewById.
         */
        class ViewHolder {
            ImageView thumbImage;
            ImageView tagImage;
            FrameLayout rootLayout;
        }
    }

    /**
     * Shared by the phone, name and problem saves. Inside this class, recordInfo means the partial
     * record that was sent, not the activity's full record, and its filled fields tell the
     * callback which section to lock again.
     */
    class UpdateRepairTask extends AsyncTask<Void, Void, String> {
        PlateRecordInfo2 recordInfo;

        public UpdateRepairTask(PlateRecordInfo2 recordInfo) {
            this.recordInfo = recordInfo;
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpUtil.updateRepairTaskInfo(recordInfo);
        }

        /**
         * An empty or null response shows the request error tip. A result of 0 means success. Any
         * other result shows the server's message. Unparsable JSON is only logged, and the loading
         * dialog is already hidden by then.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideLoading();
            if (s != null && !s.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int result = jsonObject.optInt("result");
                    if (result == 0) {
                        ToolUtils.showTip(context, R.string.hint_update_success);
                        // The phone is checked first, then the driver. A record with neither set
                        // is treated as a problem save, which restores the modify link and locks
                        // the rows and the appointment time.
                        if (!recordInfo.getPhoneNo().equals("")) {
                            repairPhoneEdit.setEnabled(false);
                            repairPhoneEdit.setBackground(null);
                            modifyPhoneButton.setText(R.string.modify2);
                        } else if (!recordInfo.getDriver().equals("")) {
                            repairNameEdit.setEnabled(false);
                            repairNameEdit.setBackground(null);
                            modifyNameButton.setText(R.string.modify2);
                        } else {
                            problemModifyText.setVisibility(View.VISIBLE);
                            addProblemText.setVisibility(View.GONE);
                            problemSaveText.setVisibility(View.GONE);
                            appointmentTimeText.setEnabled(false);
                            setProblemEditable(false);
                        }
                    } else {
                        String msg = jsonObject.optString("message");
                        ToolUtils.showTip(context, msg, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToolUtils.showTip(context, R.string.request_error);
            }
        }
    }

    /**
     * Sends the repair completion built by submitRepairResult and records its success in
     * resultChanged.
     */
    class UnbundledRepairTask extends AsyncTask<Void, Void, String> {
        private Context context;
        private DomeLightInfo repairInfo;

        public UnbundledRepairTask(Context context, DomeLightInfo repairInfo) {
            this.repairInfo = repairInfo;
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The same empty list is passed for all three list parameters, together with an empty
            // string and null.
            ArrayList<String> pathList = new ArrayList<String>();
            return HttpUtil.unbundledRepairTask(repairInfo, pathList, pathList, pathList, "", null);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideLoading();
            if (s != null && !"".equals(s)) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getInt and getString throw when a key is missing. That exception is caught
                    // below, so such a response shows no tip.
                    int result = jsonObject.getInt("result");
                    if (result == 0) {
                        // Remembered so that leaving through the back key or the title icon
                        // reports RESULT_OK.
                        resultChanged = true;
                        ToolUtils.showTip(context, R.string.repair_success);
                    } else {
                        String msg = jsonObject.getString("message");
                        ToolUtils.showTip(context, msg, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToolUtils.showTip(context, R.string.request_error);
            }
        }
    }
}
