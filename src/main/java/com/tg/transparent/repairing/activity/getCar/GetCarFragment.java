/*
 * Collects a vehicle intake form (plate, driver name, phone, problem description and, for the
 * replacement-plate option, a beacon id), validates it, and submits it as a repair task over HTTP.
 * Each radio button's listener sets the other to the opposite state, and refreshPlateViews shows
 * the beacon picker only for the replacement option. Choosing that option, or showing the fragment
 * while it is selected, runs QueryDomeLightListTask, which fills the beacon picker with the fids
 * of lights that have an empty plate. The plate prefix pickers are built in onCreateView and again
 * on the first pre-draw, after which fillFromArguments pre-fills fields from the arguments. A
 * successful submit clears the form and notifies the registered OnGetCarListener through the
 * handler.
 */
package com.tg.transparent.repairing.activity.getCar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.DomeLightInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.QueryDomeLightVoListRequest;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.dialog.ViewDialogUtil;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 揽车
 */
public class GetCarFragment extends Fragment implements View.OnClickListener {
    private RadioButton originalPlateRadio;
    private RadioButton replacePlateRadio;
    private FrameLayout beaconLayout;
    private TextView realPlateText;

    private EditText phoneEdit;
    private EditText nameEdit;
    private EditText beaconNumEdit;
    private EditText numEdit;
    private EditText problemDescEdit;

    private CheckBox customPlateCheckBox;
    private EditText customPlateEdit1;
    private CheckBox customPlateCheck1;
    private EditText customPlateEdit2;
    private CheckBox customPlateCheck2;
    private Button finishButton;

    private Context context;
    private View rootView;

    private LoadingDialog loadingDialog;

    private String plateNum;
    private String fid;

    /**
     * Lights parsed from the last query; fidList holds the fids of those with an empty plate and
     * backs the beacon picker. Both are cleared before a page 0 or page 1 result is added, so
     * repeated loads do not pile up duplicates.
     */
    private List<DomeLightInfo> domeLightList = new ArrayList<>();
    private ArrayList<String> fidList = new ArrayList<>();
    /**
     * Set on the first pre-draw so that picker setup and argument pre-fill run once; without it,
     * every later frame would overwrite what the user has typed.
     */
    private boolean initialized = false;

    /**
     * Option lists for the two plate prefix pickers, loaded in initPlateSpinners; resetForm reads
     * element 0 of each, so they must be filled before it runs.
     */
    ArrayList<String> plateTypes1 = new ArrayList<>();
    ArrayList<String> plateTypes2 = new ArrayList<>();

    /**
     * Bound to the looper of the thread that constructs the fragment; AddRepairTaskThread posts
     * its UI work here. handleMessage adds nothing to the default.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root params are not resolved against container;
        // the fragment host attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_get_car, null);
        context = getActivity();
        // 车牌设置
        originalPlateRadio = (RadioButton) rootView.findViewById(R.id.rb_original_plate);
        // replacePlateRadio is assigned below, but this listener only runs on later clicks. The
        // nested setChecked fires the other listener once, which sets this radio to its current
        // state again, and the chain stops there because an unchanged setChecked fires no
        // callback.
        originalPlateRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                replacePlateRadio.setChecked(!isChecked);
                refreshPlateViews();
            }
        });
        replacePlateRadio = (RadioButton) rootView.findViewById(R.id.rb_replace_plate);
        replacePlateRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                originalPlateRadio.setChecked(!isChecked);
                refreshPlateViews();

                // Each switch to the replacement option starts a fresh beacon query.
                if (isChecked) {
                    loadDomeLights(0);
                }
            }
        });
        beaconLayout = (FrameLayout) rootView.findViewById(R.id.ll_beacon);
        realPlateText = (TextView) rootView.findViewById(R.id.tv_the_real_plate);
        // Applies the initial radio state to the beacon views, because the listeners only react to
        // later changes.
        refreshPlateViews();
        // 揽车人信息
        phoneEdit = (EditText) rootView.findViewById(R.id.et_phone_num);
        nameEdit = (EditText) rootView.findViewById(R.id.et_name);
        beaconNumEdit = (EditText) rootView.findViewById(R.id.et_beacon_num);
        customPlateCheckBox = (CheckBox) rootView.findViewById(R.id.cb_custom);

        // Both prefix pickers reuse the same included layout, so their edit text and toggle must
        // be looked up inside each include rather than from rootView.
        View plate1View = rootView.findViewById(R.id.sp_plate_number_1);
        customPlateEdit1 = (EditText) plate1View.findViewById(R.id.et_custom);
        customPlateCheck1 = (CheckBox) plate1View.findViewById(R.id.cb_custom_spinner);
        View plate2View = rootView.findViewById(R.id.sp_plate_number_2);
        customPlateEdit2 = (EditText) plate2View.findViewById(R.id.et_custom);
        customPlateCheck2 = (CheckBox) plate2View.findViewById(R.id.cb_custom_spinner);

        numEdit = (EditText) rootView.findViewById(R.id.et_num);
        finishButton = (Button) rootView.findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);
        problemDescEdit = (EditText) rootView.findViewById(R.id.et_problem_desc);

        // Each call rebuilds both option lists and resets both prefix edits to their first option.
        initPlateSpinners();
        return rootView;
    }

    /**
     * Runs after a successful submit: text fields are emptied and the prefixes go back to the
     * first option; the beacon field keeps its value.
     */
    private void resetForm() {
        phoneEdit.setText("");
        nameEdit.setText("");
        numEdit.setText("");
        problemDescEdit.setText("");
        customPlateEdit1.setText(plateTypes1.get(0));
        customPlateEdit2.setText(plateTypes2.get(0));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 在fragment显示的时候加载灯的信息
        if (!hidden && replacePlateRadio.isChecked()) {
            domeLightList.clear();
            fidList.clear();
            loadDomeLights(0);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener stays registered and runs before every frame. Returning true lets each draw
        // go ahead, and the initialized flag limits the work to the first pass.
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!initialized) {
                    initPlateSpinners();
                    initialized = true;
                    // Must come after initPlateSpinners, which resets both prefix edits to their
                    // first option and would otherwise overwrite the pre-filled prefixes.
                    fillFromArguments();
                }
                return true;
            }
        });
    }

    /**
     * Pre-fills the form from a reservation (GetCarActivity's extras), e.g. plate "AB12345" gives
     * prefixes "A", "B" and number "12345".
     */
    private void fillFromArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        String plateNo = args.getString("plate_no", "");
        // The length check keeps substring(1, 2) and substring(2) in range; a plate of two
        // characters or fewer leaves the prefixes and number untouched, and "ABC" gives number
        // "C".
        if (plateNo.length() > 2) {
            customPlateEdit1.setText(plateNo.substring(0, 1));
            customPlateEdit2.setText(plateNo.substring(1, 2));
            numEdit.setText(plateNo.substring(2));
        }
        // A missing key yields null, which TextView shows as an empty field.
        nameEdit.setText(args.getString("name"));
        phoneEdit.setText(args.getString("phone"));
        problemDescEdit.setText(args.getString("service_items"));
    }

    /**
     * The beacon field and real-plate label appear only for the replacement option; GONE also
     * frees their layout space.
     */
    private void refreshPlateViews() {
        if (originalPlateRadio.isChecked()) {
            beaconLayout.setVisibility(View.GONE);
            realPlateText.setVisibility(View.GONE);
        } else {
            beaconLayout.setVisibility(View.VISIBLE);
            realPlateText.setVisibility(View.VISIBLE);
        }
    }

    private void initPlateSpinners() {
        // Each picker gets a ViewDialogUtil bound to its edit text, toggle and option list, and
        // the first option is written as the default.
        String[] plateTypeArray = context.getResources().getStringArray(R.array.car_plate_type);
        plateTypes1 = new ArrayList<>();
        Collections.addAll(plateTypes1, plateTypeArray);
        ViewDialogUtil plateBarcodeDialogUtil1 = new ViewDialogUtil(context, customPlateEdit1, customPlateCheck1, plateTypes1);
        plateBarcodeDialogUtil1.initPopupWindow2();
        customPlateEdit1.setText(plateTypes1.get(0));

        String[] plateTypeArray2 = context.getResources().getStringArray(R.array.car_plate_type2);
        plateTypes2 = new ArrayList<>();
        Collections.addAll(plateTypes2, plateTypeArray2);
        ViewDialogUtil plateBarcodeDialogUtil2 = new ViewDialogUtil(context, customPlateEdit2, customPlateCheck2, plateTypes2);
        plateBarcodeDialogUtil2.initPopupWindow2();
        customPlateEdit2.setText(plateTypes2.get(0));
    }

    private void showLoading() {
        // The query and the submit share this one field, so hideLoading dismisses whichever dialog
        // was shown last.
        loadingDialog = LoadingDialog.getInstance(context);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                // Checks run in form order and stop at the first failure, showing one tip: beacon
                // (replacement only), plate format, name, phone, problem description.
                if (replacePlateRadio.isChecked() && TextUtils.isEmpty(beaconNumEdit.getText())) {
                    ToolUtils.showTip(context, R.string.beacon_num_null);
                    return;
                }
                // The plate is prefix 1, then prefix 2, then the number, e.g. "A" + "B" + "12345"
                // gives "AB12345"; it is kept in plateNum for submitGetCar.
                plateNum = customPlateEdit1.getText().toString() + customPlateEdit2.getText().toString() + numEdit.getText().toString();
                LogUtil.d("plateNum--- " + plateNum);
                if (!ToolUtils.isCarNum(plateNum)) {
                    ToolUtils.showTip(context, R.string.error_car_num);
                    return;
                }
                if (TextUtils.isEmpty(nameEdit.getText())) {
                    ToolUtils.showTip(context, R.string.name_null);
                    return;
                }
                if (!ToolUtils.isPhone(phoneEdit.getText().toString())) {
                    ToolUtils.showTipLong(context, R.string.error_telephone);
                    return;
                }
                if (TextUtils.isEmpty(problemDescEdit.getText())) {
                    ToolUtils.showTip(context, R.string.problem_null);
                    return;
                }
                submitGetCar();
                break;
        }
    }

    /**
     * Requests the current account's lights with page number and page size 0; handleResult treats
     * page 0 like page 1 and clears the lists before adding.
     */
    private void loadDomeLights(int position) {
        showLoading();
        QueryDomeLightVoListRequest request = new QueryDomeLightVoListRequest();
        request.setAccountId(TgApplication.getCurrentUser().getId());
        request.setPageNum(0);
        request.setPageSize(0);

        QueryDomeLightListTask task = new QueryDomeLightListTask(request);
        task.execute();
    }

    /**
     * Optional; called on the handler only after the server reports result 0.
     */
    private OnGetCarListener listener = null;

    private void submitGetCar() {
        showLoading();
        final DomeLightInfo domeLight = new DomeLightInfo();
        // For the original plate, the fid sent is the localized plate-recognition string instead
        // of a beacon id; for the replacement, it is whatever the beacon field holds.
        if (originalPlateRadio.isChecked()) {
            fid = getString(R.string.plate_recognize);
        } else {
            fid = beaconNumEdit.getText().toString();
        }
        domeLight.setFid(fid);
        domeLight.setPlateNo(plateNum);
        domeLight.setPhoneNo(phoneEdit.getText().toString());
        domeLight.setWaiterAccId(TgApplication.getCurrentUser().getId());
        domeLight.setOrganId(TgApplication.getOrganId());
        domeLight.setDriver(nameEdit.getText().toString());
        domeLight.setThenCarDesc(problemDescEdit.getText().toString());

        // The HTTP call runs on a new thread; every UI update comes back through handler.post.
        new AddRepairTaskThread(domeLight).start();
    }

    /**
     * Sends one repair task and reports the outcome as a tip on the handler's thread.
     */
    class AddRepairTaskThread extends Thread {

        private DomeLightInfo info;

        public AddRepairTaskThread(DomeLightInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            super.run();
            String result = HttpUtil.addRepairTask(info);
            hideLoading();
            // A null or empty response shows the generic request error. With result 0 the form
            // resets and the listener is called; any other code shows the server's message. A body
            // that fails to parse, or lacks result or message, only prints the stack trace and
            // shows no tip.
            if (result != null && !"".equals(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("result");
                    if (code == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToolUtils.showTip(context, R.string.get_car_success);
                                resetForm();
                                if (listener != null) {
                                    listener.onGetCarSuccess();
                                }
                            }
                        });
                    } else {
                        // Final so the posted Runnable can capture it.
                        final String message = jsonObject.getString("message");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToolUtils.showTip(context, message, true);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToolUtils.showTip(context, R.string.request_error);
                    }
                });
            }
        }
    }

    /**
     * doInBackground runs the HTTP query off the UI thread; onPostExecute runs on the UI thread
     * and hands the body to handleResult.
     */
    class QueryDomeLightListTask extends AsyncTask<Void, Void, String> {

        QueryDomeLightVoListRequest request;

        public QueryDomeLightListTask(QueryDomeLightVoListRequest request) {
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... params) {
            return queryInBackground(params);
        }

        protected String queryInBackground(Void... params) {
            return HttpUtil.queryDomeLightVoList(request);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            hideLoading();
            // An empty body and a non-zero result code both show the loading-error tip and leave
            // the lists unchanged.
            if (!result.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject != null) {
                        int resultCode = jsonObject.optInt("result");
                        if (resultCode == 0) {
                            // Page 0 and page 1 both mean a fresh load, so the lists are emptied
                            // before records are appended; any other page number appends.
                            if (request.getPageNum() == 1 || request.getPageNum() == 0) {
                                domeLightList.clear();
                                fidList.clear();
                            }

                            JSONObject data = jsonObject.optJSONObject("datas");
                            if (data != null) {
                                JSONArray jsonArray = data.optJSONArray("recordList");
                                // The jsonArray check in the condition ends the loop at once when
                                // recordList is missing.
                                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    DomeLightInfo domeLightInfo = new DomeLightInfo();
                                    domeLightInfo.setPlateNo(object.optString("plateNo"));
                                    domeLightInfo.setFid(object.optString("fid"));
                                    domeLightList.add(domeLightInfo);
                                }
                            }

                            // Only lights with an empty plate number are offered as beacons;
                            // optString returns an empty string for a missing plateNo, so such
                            // records count too.
                            for (int i = 0; i < domeLightList.size(); i++) {
                                if (domeLightList.get(i).getPlateNo().equals("")) {
                                    fidList.add(domeLightList.get(i).getFid());
                                }
                            }
                            // The picker is rebuilt on the current fidList with the first fid
                            // preselected; when no light qualifies, the beacon field and picker
                            // keep their earlier state.
                            if (fidList.size() > 0) {
                                ViewDialogUtil plateBeaconDialogUtil = new ViewDialogUtil(context, beaconNumEdit, customPlateCheckBox, fidList);
                                plateBeaconDialogUtil.initPopupWindow2();
                                beaconNumEdit.setText(fidList.get(0));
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

    /**
     * Lets the host react once a repair task is accepted.
     */
    public interface OnGetCarListener {
        void onGetCarSuccess();
    }

    /**
     * Returns the listener it was given, so calls can be chained on it.
     */
    public OnGetCarListener setOnGetCarListener(OnGetCarListener listener) {
        this.listener = listener;
        return listener;
    }
}
