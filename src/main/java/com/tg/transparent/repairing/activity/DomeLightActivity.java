/*
 * Shows a paged list of vehicle plate records for one organisation and lets the user confirm
 * repair completion or exit for a chosen vehicle. onCreate reads the organisation, status and
 * request type from the Intent, and queryPlates loads page 1 through PlateListLoader.
 * PlateListLoader puts records with an empty fid into finishedList and the rest into
 * repairingList, then shows one of the two lists through the segment tabs. Tapping a record opens
 * RepairFinishDialog or RepairDialog3, depending on status; those lead to RepairUnbindTask,
 * RepairFinishActivity, or RepairTaskLoader and PlateRepairDetailActivity2. Each path first stores
 * the record's plate in pendingPlateNo. On success the handler removes that plate from both lists
 * one second later, and dataChanged makes the screen return RESULT_OK when closed.
 */
package com.tg.transparent.repairing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.search.PlateRepairDetailActivity2;
import com.tg.transparent.repairing.adapter.DomeLightAdapter;
import com.tg.transparent.repairing.entity.DomeLightInfo;
import com.tg.transparent.repairing.entity.PlateRecordInfo2;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.SelectPlateRequest;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;
import com.tg.transparent.repairing.view.PullToRefreshView;
import com.tg.transparent.repairing.view.dialog.RepairDialog3;
import com.tg.transparent.repairing.view.dialog.RepairFinishDialog;
import com.tg.transparent.repairing.view.dialog.ViewDialogUtil;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered only as a footer refresh listener in initViews. Pulling down does nothing, because
 * onHeaderRefresh is empty and the header listener is set to null.
 */
public class DomeLightActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private PullToRefreshView refreshView;
    private MyListView repairingListView;
    private MyListView finishedListView;
    /**
     * Records whose fid is non-empty. They are shown with the dome light label when the response
     * leaves plateType at any value other than 1.
     */
    private List<DomeLightInfo> repairingList = new ArrayList<>();
    /**
     * Records whose fid is empty. They are shown when plateType is 1, with the original-plate tab
     * highlighted.
     */
    private List<DomeLightInfo> finishedList = new ArrayList<>();
    private List<DomeLightInfo> fillPlate = new ArrayList<>();
    private List<DomeLightInfo> noPlate = new ArrayList<>();
    private DomeLightAdapter repairingAdapter;
    private DomeLightAdapter finishedAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Last page requested. queryPlates resets it to 0 and requestPlateList increments it before
     * sending, so a fresh query asks for page 1. A failed response steps it back so the next
     * footer pull retries the same page.
     */
    private int pageNum = 0;
    private TextView rightTitleView;
    private CheckBox plateCheck1, plateCheck2;
    private EditText plateInput1, plateInput2, numberInput;
    private TextView searchButton, domeLightLabel, originalPlateTab, replacePlateTab;
    private LinearLayout topLayout;

    private RepairDialog3 repairDialog;
    private int organId;
    private int status;
    private int clickedIndex = -1;
    /**
     * Sent as plateNoType. The initial load and the search button send 2, the original-plate tab
     * sends 1 and the replacement tab sends 0. After a response, 1 shows finishedList and any
     * other value shows repairingList.
     */
    private int plateType = 2;
    /**
     * Joined plate text from the last search. It stays empty until the search button is used; tab
     * switches and footer pulls resend it.
     */
    private String searchPlate = "";
    private int timeType = 0;
    /**
     * Plate of the record currently being acted on. Message 1 of the handler removes the first
     * record with this plate from each list and then clears it.
     */
    private String pendingPlateNo = "";
    /**
     * While true, each parsed record overwrites plateType, so the last record of a page decides
     * the visible tab. Tab clicks set it to false and the search button sets it back to true.
     */
    private boolean autoSwitchTab = true;
    /**
     * Only ever assigned true, by the search button. From then on requests send page 0, and each
     * footer pull restarts the counter at 1, so the lists are replaced rather than extended.
     */
    private boolean searching = false;
    /**
     * Set when a completion, unbind or detail flow reports success. The title back image and the
     * back key then return RESULT_OK to the caller.
     */
    private boolean dataChanged = false;
    public static final int REQUST_SEARCH_DETAIL = 12;
    /**
     * Built on the main thread, so handleMessage runs there and may change the lists and adapters.
     * Message 1 is posted with a 1000 ms delay by onActivityResult and by RepairUnbindTask.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Only the first match is removed and the loop stops. If a plate appears twice
                    // in the same list, its later copy stays.
                    for (int i = 0; i < finishedList.size(); i++) {
                        DomeLightInfo info = finishedList.get(i);
                        if (info.getPlateNo().equals(pendingPlateNo)) {
                            finishedList.remove(i);
                            break;
                        }
                    }
                    finishedAdapter.notifyDataSetChanged();

                    // The same plate is also searched in repairingList, because either list may
                    // hold the record that was acted on.
                    for (int i = 0; i < repairingList.size(); i++) {
                        DomeLightInfo info = repairingList.get(i);
                        if (info.getPlateNo().equals(pendingPlateNo)) {
                            repairingList.remove(i);
                            break;
                        }
                    }
                    repairingAdapter.notifyDataSetChanged();
                    // Cleared after both lists are updated, so a later action starts from an empty
                    // pending plate.
                    pendingPlateNo = "";
                    break;
            }
        }
    };

    public static final String EXTRA_ORGN = "extra_orgn";
    public static final String EXTRA_STATUS = "extra_status";
    public static final String EXTRA_TIME = "extra_time";
    public static final String EXTRA_REQ_TYPE = "extra_req_type";
    public static final String EXTRA_TIME_BEGIN = "extra_time_begin";
    public static final String EXTRA_TIME_END = "extra_time_end";
    /**
     * Compared against status. TYPE_REPAIRING selects the repairing title in initViews, and
     * TYPE_REPAIR_FINISH routes taps to the finish dialog in handleItemAction.
     */
    public static final int TYPE_REPAIRING = 0;
    public static final int TYPE_REPAIR_FINISH = 2;
    /**
     * Filled from EXTRA_TIME_BEGIN and EXTRA_TIME_END in onCreate or by setTypeTime. beginTime is
     * handed to both adapters, while requestPlateList always sends empty times.
     */
    private String beginTime = "";
    private String endTime = "";
    private int reqType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dome_light);
        // Missing int extras default to 0, so a caller that omits EXTRA_STATUS gets
        // TYPE_REPAIRING. The two string extras come back null when absent.
        organId = getIntent().getIntExtra(EXTRA_ORGN, 0);
        status = getIntent().getIntExtra(EXTRA_STATUS, 0);
        timeType = getIntent().getIntExtra(EXTRA_TIME, 0);
        reqType = getIntent().getIntExtra(EXTRA_REQ_TYPE, 0);
        beginTime = getIntent().getStringExtra(EXTRA_TIME_BEGIN);
        endTime = getIntent().getStringExtra(EXTRA_TIME_END);
        initViews();
        // First load uses empty plate text and plateType 2, the same type a typed search sends.
        queryPlates(searchPlate, plateType);
    }

    private void initViews() {
        ImageView backImage = (ImageView) findViewById(R.id.iv_inner_title_left);
        backImage.setOnClickListener(this);
        TextView layoutTitle = (TextView) findViewById(R.id.tv_inner_title_center);
        if (status == TYPE_REPAIRING) {
            layoutTitle.setText("车辆列表-维修中");
        } else {
            layoutTitle.setText("车辆列表-已完工");
        }
        rightTitleView = (TextView) findViewById(R.id.tv_inner_title_right);
        refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
        refreshView.setOnHeaderRefreshListener(null);
        refreshView.setOnFooterRefreshListener(this);

        repairingListView = (MyListView) findViewById(R.id.lv_message);
        // Both lists get their own adapter over the list they display. Any mutation of
        // repairingList or finishedList must be followed by notifyDataSetChanged on the matching
        // adapter.
        repairingAdapter = new DomeLightAdapter(this, repairingList);
        repairingAdapter.setTypeTime(beginTime);
        repairingAdapter.setStatus(status);
        repairingListView.setAdapter(repairingAdapter);
        repairingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pendingPlateNo = "";
                // Rows with an empty plate ignore the tap. Repairing rows pass type 0, which tells
                // the dialogs to read from repairingList.
                DomeLightInfo info = repairingList.get(position);
                clickedIndex = 1;
                if (info != null && !info.getPlateNo().equals("")) {
                    handleItemAction(position, 0);
                }
            }
        });
        finishedListView = (MyListView) findViewById(R.id.lv_hasPlate);
        finishedAdapter = new DomeLightAdapter(this, finishedList, 1);
        finishedAdapter.setTypeTime(beginTime);
        finishedAdapter.setStatus(status);
        finishedListView.setAdapter(finishedAdapter);
        finishedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pendingPlateNo = "";
                // Finished rows pass type 1, so the dialogs look up the position in finishedList.
                DomeLightInfo info = finishedList.get(position);
                clickedIndex = 0;
                if (info != null && !info.getPlateNo().equals("")) {
                    handleItemAction(position, 1);
                }
            }
        });
        // Both plate selectors use the same inner ids, so each EditText and CheckBox pair is found
        // inside its own container view.
        View plateView = findViewById(R.id.sp_plate_number_1);
        plateInput1 = (EditText) plateView.findViewById(R.id.et_custom);
        plateCheck1 = (CheckBox) plateView.findViewById(R.id.cb_custom_spinner);
        View plateView2 = findViewById(R.id.sp_plate_number_2);
        plateInput2 = (EditText) plateView2.findViewById(R.id.et_custom);
        plateCheck2 = (CheckBox) plateView2.findViewById(R.id.cb_custom_spinner);
        numberInput = (EditText) findViewById(R.id.et_num);
        searchButton = (TextView) findViewById(R.id.tv_search);
        searchButton.setOnClickListener(this);
        domeLightLabel = (TextView) findViewById(R.id.tv_dome_light);
        topLayout = (LinearLayout) findViewById(R.id.ll_list_top);
        originalPlateTab = (TextView) findViewById(R.id.tv_original_plate);
        originalPlateTab.setOnClickListener(this);
        replacePlateTab = (TextView) findViewById(R.id.tv_replace_plate);
        replacePlateTab.setOnClickListener(this);
    }

    /**
     * Sets beginTime and endTime as "yyyy-MM-dd" plus a time. Type 0 spans today 00:00:00 to today
     * 23:59:59. Type 1 spans the first day of the current month at 00:00:00 to today at 23:59:59.
     * Any other value leaves both fields unchanged.
     */
    public void setTypeTime(int typeTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String bt = "";
        String et = "";
        if (typeTime == 0) {
            Calendar calendar = Calendar.getInstance();
            bt = sdf.format(calendar.getTime());
            bt += " 00:00:00";
            et = sdf.format(calendar.getTime());
            et += " 23:59:59";
            this.beginTime = bt;
            this.endTime = et;
        } else if (typeTime == 1) {
            Calendar calendar = Calendar.getInstance();
            // Adding zero months leaves the date unchanged; only setting the day to 1 moves it, to
            // the start of this month.
            calendar.add(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            bt = sdf.format(calendar.getTime());
            bt += " 00:00:00";
            this.beginTime = bt;
            calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            et = sdf.format(calendar.getTime());
            et += " 23:59:59";
            this.endTime = et;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                // The result is set only when something changed. Otherwise the caller gets the
                // default cancelled result.
                if (dataChanged) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.tv_original_plate:
                // A manual tab choice sticks: with autoSwitchTab off, the response keeps plateType
                // at 1 and finishedList stays visible.
                autoSwitchTab = false;
                plateType = 1;
                originalPlateTab.setBackgroundResource(R.drawable.segment_left_press);
                originalPlateTab.setTextColor(getResources().getColor(R.color.white));
                replacePlateTab.setBackgroundResource(R.drawable.segment_right_normal);
                replacePlateTab.setTextColor(getResources().getColor(R.color.main_blue));
                // queryPlates restarts at page 1 and resends the last search text with type 1.
                queryPlates(searchPlate, 1);
                break;
            case R.id.tv_replace_plate:
                autoSwitchTab = false;
                plateType = 0;
                originalPlateTab.setBackgroundResource(R.drawable.segment_left_normal);
                originalPlateTab.setTextColor(getResources().getColor(R.color.main_blue));
                replacePlateTab.setBackgroundResource(R.drawable.segment_right_press);
                replacePlateTab.setTextColor(getResources().getColor(R.color.white));
                // Same as the other tab but with type 0, which leaves repairingList visible after
                // the response.
                queryPlates(searchPlate, 0);
                break;
            case R.id.tv_search:
                // A search starts over. The response picks the tab again from its records, and
                // later pages restart from page 0.
                clickedIndex = -1;
                searching = true;
                autoSwitchTab = true;
                onSearch();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes the activity, then still hands the event to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dataChanged) {
                setResult(RESULT_OK);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tag 0 shows finishedList without the dome light label. Tag 1 shows repairingList with the
     * label. Any other tag hides both lists and the top bar; PlateListLoader passes only 0 or 1.
     */
    private void setListVisibility(int tag) {
        if (tag == 0) {
            repairingListView.setVisibility(View.GONE);
            finishedListView.setVisibility(View.VISIBLE);
            domeLightLabel.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
        } else if (tag == 1) {
            finishedListView.setVisibility(View.GONE);
            repairingListView.setVisibility(View.VISIBLE);
            domeLightLabel.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
        } else {
            finishedListView.setVisibility(View.GONE);
            repairingListView.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 车牌查询
     */
    private void onSearch() {
        // Joins the two selector texts and the number field with no separator. For example, "A",
        // "B" and "123" become "AB123". An empty number field still sends the two selector texts.
        searchPlate = plateInput1.getText().toString() + plateInput2.getText().toString() + numberInput.getText().toString();
        // Forces type 2, the same type the first load uses, instead of the tab's 0 or 1.
        plateType = 2;
        queryPlates(searchPlate, plateType);
    }

    private boolean firstFocus = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first gain of focus. Until then the selector inputs have no preset
        // text, and a search would send only the number.
        if (hasFocus && firstFocus) {
            firstFocus = false;
            initPlateTypes();
        }
    }

    private void initPlateTypes() {
        //选择车牌
        String[] mTypes = getResources().getStringArray(R.array.car_plate_type);
        ArrayList<String> plateTypes = new ArrayList<String>();
        Collections.addAll(plateTypes, mTypes);
        // Each selector gets a popup backed by its own string array and starts with that array's
        // first entry. get(0) requires the array to be non-empty.
        new ViewDialogUtil(getActivity(), plateInput1, plateCheck1, plateTypes).initPopupWindow();
        plateInput1.setText(plateTypes.get(0));
        String[] mTypes2 = getResources().getStringArray(R.array.car_plate_type2);
        ArrayList<String> plateTypes2 = new ArrayList<String>();
        Collections.addAll(plateTypes2, mTypes2);
        new ViewDialogUtil(getActivity(), plateInput2, plateCheck2, plateTypes2).initPopupWindow();
        plateInput2.setText(plateTypes2.get(0));
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // In search mode the counter goes back to 0, so the increment in requestPlateList makes it
        // 1 and the response clears the lists instead of appending.
        if (searching) {
            pageNum = 0;
        }
        requestPlateList(searchPlate, plateType);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

    }

    private void showLoading() {
        // Keeps whatever LoadingDialog.getInstance returns in loadingDialog, so hideLoading
        // dismisses that same dialog.
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private static final int REQUEST_REPAIR_FINISH = 11;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The finish screen and the detail screen both lead to the same delayed removal of
        // pendingPlateNo. Any other request code or result is ignored.
        if (requestCode == REQUEST_REPAIR_FINISH && resultCode == RESULT_OK) {
            dataChanged = true;
            handler.sendEmptyMessageDelayed(1, 1000);
        } else if (requestCode == REQUST_SEARCH_DETAIL && resultCode == RESULT_OK) {
            dataChanged = true;
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * type 1 means position indexes finishedList, and 0 means it indexes repairingList. Nothing
     * opens unless the application has a non-zero organisation id.
     */
    private void handleItemAction(int position, int type) {
        if (TgApplication.getOrganId() != 0) {
            // TYPE_REPAIR_FINISH sends every tapped item to the finish confirmation; any other
            // status opens the repair dialog.
            if (status == TYPE_REPAIR_FINISH) {
                //完工确认
                showFinishDialog(position, type);
            } else {
                showRepairDialog(position, type);
            }
        } else {
            ToolUtils.showTip(this, R.string.hint_no_orgnid);
        }
    }

    /**
     * Handles only confirmYes. It records the plate and opens RepairFinishActivity for result, so
     * a RESULT_OK there removes the record through onActivityResult.
     */
    private void showFinishDialog(final int position, int type) {
        final DomeLightInfo info;
        if (type == 1) {
            info = finishedList.get(position);
        } else {
            info = repairingList.get(position);
        }
        new RepairFinishDialog(this) {
            @Override
            public void confirmYes() {
                super.confirmYes();
                pendingPlateNo = info.getPlateNo();
                Intent finishIntent = new Intent(DomeLightActivity.this, RepairFinishActivity.class);
                finishIntent.putExtra("extra_item", info);
                DomeLightActivity.this.startActivityForResult(finishIntent, REQUEST_REPAIR_FINISH);
            }
        }.show();
    }

    /**
     * Rows from finishedList pass a null fid to the dialog; repairingList rows pass their own fid.
     * taskStatus 0 gives the completion title with idType 2, and any other status gives the exit
     * title with idType 3.
     */
    private void showRepairDialog(final int position, int type) {
        final DomeLightInfo selected;
        String fid = null;
        if (type == 1) {
            selected = finishedList.get(position);
        } else {
            selected = repairingList.get(position);
            fid = selected.getFid();
        }
        String title;
        int idType;
        if (selected.getTaskStatus() == 0) {
            title = "完工确认";
            idType = 2;
        } else {
            title = "出厂确认";
            idType = 3;
        }
        repairDialog = new RepairDialog3(getActivity(), title, new RepairDialog3.CallBack() {
            @Override
            public void onCallBack(String deviceId, String plateNo, String phoneNo, String orderNo) {
                LogUtil.d("beaconNum " + deviceId);
                LogUtil.d("plateNum " + plateNo);
                LogUtil.d("phoneNum " + phoneNo);
                // The later removal matches on the plate returned by the dialog, not on the tapped
                // record's plate.
                pendingPlateNo = plateNo;
                showNewLoading();
                DomeLightInfo info = new DomeLightInfo();
                info.setFid(deviceId);
                info.setPlateNo(plateNo);
                info.setPhoneNo(selected.getPhoneNo());
                info.setWaiterAccId(TgApplication.getCurrentUser().getId());
                info.setOrganId(TgApplication.getOrganId());
                // taskStatus 0 maps to request status 2 and taskStatus 2 maps to 1. Any other
                // taskStatus leaves the status at whatever a new DomeLightInfo holds.
                if (selected.getTaskStatus() == 0) {
                    //完工确认
                    info.setStatus(2);
                } else if (selected.getTaskStatus() == 2) {
                    //出厂确认
                    info.setStatus(1);
                }
                // The list position is handed to the task as its type argument. A fresh loading
                // dialog from showNewLoading stays up until onPostExecute.
                new RepairUnbindTask(DomeLightActivity.this, info, position).execute();
            }
        }, idType, fid, selected.getPlateNo()) {
            // Overridden with an empty body and no super call. Confirmation work goes through
            // onCallBack instead.
            @Override
            public void confirmYes() {

            }

            // Remembers the tapped plate and fetches the full task by the record's id. A RESULT_OK
            // from the detail screen then removes the record.
            @Override
            public void searchRepairDetail() {
                super.searchRepairDetail();
                pendingPlateNo = selected.getPlateNo();
                requestRepairTask(selected.getId());
            }
        };
        repairDialog.show();
    }

    /**
     * Unlike showLoading, it dismisses any current dialog and creates a new LoadingDialog, which
     * dismissLoading later closes.
     */
    private void showNewLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Sends the completion or exit update off the main thread. On result 0 it closes repairDialog
     * and schedules the delayed list removal.
     */
    class RepairUnbindTask extends AsyncTask<Void, Void, String> {
        private DomeLightInfo info;
        private Context context;
        private int type;

        public RepairUnbindTask(Context context, DomeLightInfo info, int type) {
            this.info = info;
            this.context = context;
            this.type = type;
        }

        @Override
        protected String doInBackground(Void... params) {
            // the same empty list serves as image, video and screenshot files
            ArrayList<String> files = new ArrayList<String>();
            // The same empty list fills all three file arguments. The response string is parsed on
            // the main thread in onPostExecute.
            return HttpUtil.unbundledRepairTask(info, files, files, files, "", null);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The loading dialog closes before parsing, so it is gone on every outcome, including
            // a JSON error.
            dismissLoading();
            try {
                if (result != null && !"".equals(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws when "result" is missing or not a number. The catch below only
                    // prints the trace and shows no tip.
                    if (jsonObject.getInt("result") == 0) {
                        ToolUtils.showTip(context, R.string.repair_success);
                        // repairDialog is the field set by the latest showRepairDialog call, which
                        // opened this task.
                        repairDialog.dismiss();
                        dataChanged = true;
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        // Failure text is read from "message" here, while the list and task
                        // loaders read "msg".
                        String msg = jsonObject.getString("message");
                        ToolUtils.showTip(context, msg, true);
                    }
                } else {
                    ToolUtils.showTip(DomeLightActivity.this, R.string.hint_unbound_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starting point for every fresh load: resets the counter so requestPlateList asks for page 1,
     * then shows the loading dialog.
     */
    private void queryPlates(String plate, int order) {
        pageNum = 0;
        showLoading();
        requestPlateList(plate, order);
    }

    /**
     * Increments pageNum before building the request, so the response handler can tell page 1 from
     * later pages by reading the same field.
     */
    private void requestPlateList(String plate, int order) {
        pageNum++;
        SelectPlateRequest request = new SelectPlateRequest();
        request.accountId = TgApplication.getCurrentUser().getId();
        request.organId = organId;
        request.plateNo = plate;
        request.plateNoType = order;
        request.status = status;
        request.reqType = reqType;
        // Search mode sends page 0 whatever the counter holds. Both branches send empty begin and
        // end times and 20 rows per page.
        if (searching) {
            request.beginTime = "";
            request.endTime = "";
            request.pageNum = 0;
            request.pageSize = 20;
        } else {
            request.beginTime = "";
            request.endTime = "";
            request.pageNum = pageNum;
            request.pageSize = 20;
        }
        new PlateListLoader(request).execute();
    }

    /**
     * Sends one SelectPlateRequest and merges the returned records into the two lists. It then
     * updates the tab highlight and picks which list is visible.
     */
    class PlateListLoader extends AsyncTask<Void, Void, String> {
        SelectPlateRequest request;

        public PlateListLoader(SelectPlateRequest request) {
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpUtil.selectPlateRecognitionService(request);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Closes the loading dialog and the footer spinner before the result is checked, so
            // every outcome stops them.
            hideLoading();
            if (null != refreshView) {
                refreshView.onFooterRefreshComplete();
            }
            if (null != result && !result.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (null != jsonObject) {
                        String resultCode = jsonObject.optString("result");
                        // optString turns a numeric 0 into "0", so both numeric and string result
                        // codes match here.
                        if (resultCode.equals("0")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("plateRecognitionList");
                            if (null != jsonArray) {
                                // Page 1 replaces both lists, and any later page appends to them.
                                if (1 == pageNum) {
                                    finishedList.clear();
                                    repairingList.clear();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject plateJson = jsonArray.optJSONObject(i);
                                    DomeLightInfo info = new DomeLightInfo();
                                    info.setPlateNo(plateJson.optString("plateNo"));
                                    info.setFid(plateJson.optString("fid"));
                                    info.setTaskStatus(plateJson.optInt("taskStatus"));
                                    info.setDriver(plateJson.optString("driver"));
                                    info.setPhoneNo(plateJson.optString("phoneNo"));
                                    info.setBeginTime(plateJson.optString("strBeginTime"));
                                    info.setOrganName(plateJson.optString("organName"));
                                    info.setContactPerson(plateJson.optString("contactPerson"));
                                    info.setRoleName(plateJson.optString("roleName"));
                                    info.setPickUpSignatureUrl(plateJson.optString("pickUpSignatureUrl"));
                                    info.setPickUpImageUrl(plateJson.optString("pickUpImageUrl"));
                                    info.setPickUpVideoUrl(plateJson.optString("pickUpVideoUrl"));
                                    info.setPickUpScreenshotsUrl(plateJson.optString("pickUpScreenshotsUrl"));
                                    info.setId(plateJson.optInt("id"));
                                    info.setThenCarDesc(plateJson.optString("thenCarDesc"));
                                    info.setCarType(plateJson.optString("brandModel"));
                                    info.setStrCompletedTime(plateJson.optString("strCompletedTime"));
                                    info.setTaskResult(plateJson.optString("taskResult"));
                                    // An empty fid, which optString also returns when fid is
                                    // missing, puts the record in finishedList. Any other fid puts
                                    // it in repairingList.
                                    if (info.getFid().equals("")) {
                                        finishedList.add(info);
                                        if (autoSwitchTab) {
                                            plateType = 1;
                                        }
                                    } else {
                                        repairingList.add(info);
                                        if (autoSwitchTab) {
                                            plateType = 0;
                                        }
                                    }
                                }

                            }
                            // Adapters and tabs are refreshed even when plateRecognitionList is
                            // absent; the lists then stay as they were.
                            finishedAdapter.notifyDataSetChanged();
                            repairingAdapter.notifyDataSetChanged();
                            // Example: with autoSwitchTab on, a page whose last record has an
                            // empty fid ends with plateType 1 and shows finishedList. After a
                            // search that returns no records, plateType stays 2, so the else
                            // branch shows repairingList.
                            if (plateType == 1) {
                                originalPlateTab.setBackgroundResource(R.drawable.segment_left_press);
                                originalPlateTab.setTextColor(getResources().getColor(R.color.white));
                                replacePlateTab.setBackgroundResource(R.drawable.segment_right_normal);
                                replacePlateTab.setTextColor(getResources().getColor(R.color.main_blue));
                                setListVisibility(0);
                            } else {
                                originalPlateTab.setBackgroundResource(R.drawable.segment_left_normal);
                                originalPlateTab.setTextColor(getResources().getColor(R.color.main_blue));
                                replacePlateTab.setBackgroundResource(R.drawable.segment_right_press);
                                replacePlateTab.setTextColor(getResources().getColor(R.color.white));
                                setListVisibility(1);
                            }
                        } else {
                            // Steps the counter back so the next footer pull asks for the same
                            // page again.
                            if (pageNum > 0) {
                                pageNum--;
                            }
                            String msg = jsonObject.optString("msg");
                            ToolUtils.showTip(DomeLightActivity.this, msg, true);
                        }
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
                ToolUtils.showTip(DomeLightActivity.this, R.string.request_error);
            }
        }
    }


    /**
     * 获取维修任务
     */
    private void requestRepairTask(int taskId) {
        // Shows the loading dialog, and RepairTaskLoader dismisses it once the response arrives.
        showLoading();
        new RepairTaskLoader(taskId).execute();
    }

    /**
     * Fetches one repair task by id and copies its fields into a PlateRecordInfo2. It then opens
     * the detail screen; a missing "repairTask" object shows a no-data tip instead.
     */
    class RepairTaskLoader extends AsyncTask<Void, Void, String> {
        int taskId;

        public RepairTaskLoader(int taskId) {
            this.taskId = taskId;
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpUtil.getRepairTaskById(taskId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideLoading();
            if (result != null && !result.equals("")) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optString("result").equals("0")) {
                        JSONObject taskJson = object.optJSONObject("repairTask");
                        if (taskJson != null) {
                            PlateRecordInfo2 record = new PlateRecordInfo2();
                            record.setPickUpImageUrl(taskJson.optString("pickUpImageUrl"));
                            record.setPickUpVideoUrl(taskJson.optString("pickUpVideoUrl"));
                            record.setPickUpScreenshotsUrl(taskJson.optString("pickUpScreenshotsUrl"));
                            record.setPickUpSignatureUrl(taskJson.optString("pickUpSignatureUrl"));
                            record.setTakeSignatureUrl(taskJson.optString("takeSignatureUrl"));

                            record.setTakeVideoUrl(taskJson.optString("takeVideoUrl"));
                            record.setTakeScreenshotsUrl(taskJson.optString("takeScreenshotsUrl"));
                            record.setTakeImageUrl(taskJson.optString("takeImageUrl"));

                            record.setBeginTime(taskJson.optString("strBeginTime"));
                            record.setEndTime(taskJson.optString("strEndTime"));
                            record.setDriver(taskJson.optString("driver"));
                            record.setPhoneNo(taskJson.optString("phoneNo"));
                            record.setTakeCarPhone(taskJson.optString("takeCarPhone"));
                            record.setTakeCarName(taskJson.optString("takeCarName"));
                            record.setOrganName(taskJson.optString("organName"));
                            record.setContactPerson(taskJson.optString("contactPerson"));
                            record.setRoleName(taskJson.optString("roleName"));
                            record.setThenCarDesc(taskJson.optString("thenCarDesc"));
                            record.setFinishedCarDesc(taskJson.optString("finishedCarDesc"));
                            record.setVideoPlayback(taskJson.optInt("videoPlayback"));
                            record.setTaskStatus(taskJson.optInt("taskStatus"));
                            record.setPlateNo(taskJson.optString("plateNo"));
                            record.setId(taskJson.optInt("id"));
                            record.setMileageUrl(taskJson.optString("mileageUrl"));
                            record.setFuelUrl(taskJson.optString("fuelUrl"));
                            // optDouble yields NaN when "cost" is missing.
                            record.setCost(taskJson.optDouble("cost"));

                            record.setPlanCompletedTime(taskJson.optString("strPlanCompletedTime"));
                            record.setTaskResult(taskJson.optString("taskResult"));
                            record.setFid(taskJson.optString("fid"));
                            record.setBrandModel(taskJson.optString("brandModel"));
                            record.setServiceItems(taskJson.optString("serviceItems"));
                            record.setReservationName(taskJson.optString("reservationName"));
                            record.setReservationPhone(taskJson.optString("reservationPhone"));
                            record.setStrReservationTime(taskJson.optString("strReservationTime"));

                            record.setStrCompletedTime(taskJson.optString("strCompletedTime"));

                            record.setDevName(taskJson.optString("devName"));
                            // An isOnline value of 0 is stored as online true; any other value, or
                            // a missing field, stores false.
                            record.setOnline(taskJson.optInt("isOnline") == 0);
                            String nodeId = taskJson.optString("nodeId");
                            // Split at "_" into ipcId and cId only when exactly two parts result;
                            // for example "15_3" gives ipcId 15 and cId 3. A missing nodeId yields
                            // one empty part, so both stay unset. Both parts must parse as
                            // numbers, since only JSONException is caught below.
                            String[] nodeIds = nodeId.split("_");
                            if (nodeIds.length == 2) {
                                record.setIpcId(Long.valueOf(nodeIds[0]));
                                record.setcId(Integer.valueOf(nodeIds[1]));
                            }
                            openRepairDetail(DomeLightActivity.this, record);
                        } else {
                            ToolUtils.showTip(DomeLightActivity.this, R.string.no_data);
                        }
                    } else {
                        String msg = object.optString("msg");
                        ToolUtils.showTip(DomeLightActivity.this, msg, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToolUtils.showTip(DomeLightActivity.this, R.string.request_error);
            }
        }
    }

    /**
     * Started for result with REQUST_SEARCH_DETAIL, so a RESULT_OK from the detail screen triggers
     * the delayed removal of pendingPlateNo in onActivityResult.
     */
    private void openRepairDetail(Context context, PlateRecordInfo2 record) {
        Intent intent = new Intent(context, PlateRepairDetailActivity2.class);
        intent.putExtra("extra_plate_no", record.getPlateNo());
        intent.putExtra("extra_record_list", record);
        intent.putExtra("extra_status", record.getTaskStatus());
        startActivityForResult(intent, REQUST_SEARCH_DETAIL);
    }
}
