/*
 * Lets the user build a plate number from two pick-lists plus typed characters, pages through
 * matching plates from the server, and opens the repair history of a chosen plate. A search tap
 * stores the combined plate in lastPlateNo and resets pageNo, then PlateListTask fetches a page of
 * 20 on a background thread and adds PlateInfo rows to plateList, which PlateAdapter renders.
 * Pulling the list footer loads the next page for the same lastPlateNo. Tapping a row's record
 * controls clears recordList and runs RecordTask, which fills recordList and the summary fields
 * and hands them all to SearchPlateRepairActivity.
 */
package com.tg.transparent.repairing.activity.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.getCar.PeccancySearchActivity;
import com.tg.transparent.repairing.entity.PlateInfo;
import com.tg.transparent.repairing.entity.PlateRecordInfo2;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.PullToRefreshView;
import com.tg.transparent.repairing.view.dialog.ViewDialogUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener {
    private EditText plateInput1;
    private EditText plateInput2;
    private EditText numberInput;
    private Context context;
    private CheckBox plateSpinner1;
    private CheckBox plateSpinner2;
    /**
     * Guards initPlateTypes so the pre-draw listener fills the pick-lists only on the first draw
     * pass, even though the listener stays registered for every later frame.
     */
    private boolean loaded = false;
    private View rootView;
    private LoadingDialog loadingDialog;
    private TextView searchButton;
    private ListView resultList;
    private PlateAdapter adapter;
    private LinearLayout resultLayout;
    private PullToRefreshView refreshView;
    private TextView countText;
    /**
     * Copied from each successful page response and shown in countText.
     */
    private int totalPages;
    /**
     * Last page requested: raised before each request and stepped back after any failed response,
     * so the next footer pull asks for the same page again.
     */
    private int pageNo = 0;
    /**
     * Rows shown by PlateAdapter; cleared only when a page-1 response arrives, while later pages
     * append.
     */
    private ArrayList<PlateInfo> plateList = new ArrayList<>();
    /**
     * Filled by RecordTask and passed whole to SearchPlateRepairActivity; openPlateRecord clears
     * it before each query so records of different plates do not mix.
     */
    private ArrayList<PlateRecordInfo2> recordList = new ArrayList<>();

    /**
     * Summary values from the latest RecordTask response, forwarded as extras; they keep their
     * earlier values if a response lacks the datas object.
     */
    private int serviceCount;
    private int currentState;
    private int inCount;
    private String organName = "";
    /**
     * Plate of the latest search, reused by onFooterRefresh so later pages query the same plate
     * even if the inputs were edited after the search.
     */
    private String lastPlateNo = "";

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_search_car, null);

        // Both plate pickers reuse one compound layout, so each et_custom and cb_custom_spinner is
        // looked up inside its own container to tell the two pairs apart.
        View v = rootView.findViewById(R.id.sp_plate_number_1);
        plateInput1 = (EditText) v.findViewById(R.id.et_custom);
        plateSpinner1 = (CheckBox) v.findViewById(R.id.cb_custom_spinner);

        v = rootView.findViewById(R.id.sp_plate_number_2);
        plateInput2 = (EditText) v.findViewById(R.id.et_custom);
        plateSpinner2 = (CheckBox) v.findViewById(R.id.cb_custom_spinner);

        numberInput = (EditText) rootView.findViewById(R.id.et_num);

        searchButton = (TextView) rootView.findViewById(R.id.tv_search);
        searchButton.setOnClickListener(this);

        resultList = (ListView) rootView.findViewById(R.id.lv_list);
        adapter = new PlateAdapter();
        resultList.setAdapter(adapter);

        resultLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_result);
        resultLayout.setVisibility(View.GONE);

        refreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh_view);
        // Only the footer (load more) pull is handled; the header pull gets no listener.
        refreshView.setOnHeaderRefreshListener(null);
        refreshView.setOnFooterRefreshListener(this);

        countText = (TextView) rootView.findViewById(R.id.tv_search_count);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Defers initPlateTypes to the first pre-draw, after the views are laid out; returning
        // true lets that draw go ahead.
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!loaded) {
                    initPlateTypes();
                    loaded = true;
                }
                return true;
            }
        });
    }

    /**
     * Binds each plate picker to its string array through ViewDialogUtil and preselects the first
     * entry; an empty array would make types.get(0) throw.
     */
    private void initPlateTypes() {
        String[] temp = context.getResources().getStringArray(R.array
                .car_plate_type);
        ArrayList<String> types = new ArrayList<>();
        Collections.addAll(types, temp);
        ViewDialogUtil dialog = new ViewDialogUtil(context, plateInput1, plateSpinner1, types);
        dialog.initPopupWindow2();
        plateInput1.setText(types.get(0));

        temp = context.getResources().getStringArray(R.array
                .car_plate_type2);
        types = new ArrayList<>();
        Collections.addAll(types, temp);
        dialog = new ViewDialogUtil(context, plateInput2, plateSpinner2, types);
        dialog.initPopupWindow2();
        plateInput2.setText(types.get(0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                // The plate is the plain concatenation of both picks and the typed text, e.g.
                // picks A and B with 123 give AB123; no trimming or checking happens here.
                lastPlateNo = plateInput1.getText().toString() + plateInput2.getText().toString
                        () + numberInput.getText().toString();
                searchPlate(lastPlateNo);
                break;
            default:
                break;
        }

    }

    /**
     * Keeps the dialog in loadingDialog so hideLoading can dismiss the same one; hideLoading does
     * nothing before the first showLoading.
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
     * Shows the loading dialog and starts RecordTask, whose onPostExecute hides it again.
     */
    private void queryRecords(String plate, int organId) {
        showLoading();
        RecordTask task = new RecordTask(plate, organId);
        task.execute();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // No loading dialog here; the footer's own indicator is cleared in
        // PlateListTask.onPostExecute.
        loadPage(lastPlateNo);
    }

    private void searchPlate(String plateNo) {
        showLoading();
        // Resetting to 0 makes loadPage ask for page 1, and that response clears plateList before
        // adding rows.
        pageNo = 0;
        loadPage(plateNo);
    }

    private void loadPage(String plateNo) {
        // Example: after a search pageNo is 1; the first footer pull makes it 2 and requests page
        // 2 with 20 rows, and a failed reply puts it back to 1.
        pageNo++;
        PlateListTask task = new PlateListTask(plateNo, pageNo, 20);
        task.execute();
    }

    /**
     * Fetches one page off the UI thread and merges it on the UI thread. Its own page value
     * decides whether the list is cleared, while rollback after a failure adjusts the shared
     * pageNo field.
     */
    @SuppressLint("StaticFieldLeak")
    class PlateListTask extends AsyncTask<Void, Void, String> {

        String plate;
        int page;
        int pageSize;

        public PlateListTask(String plate, int page, int pageSize) {
            this.plate = plate;
            this.page = page;
            this.pageSize = pageSize;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Only returns the raw response string; all parsing waits for onPostExecute on the UI
            // thread.
            return HttpUtil.queryPlateNoLibrary(TgApplication.getCurrentUser().getId(),
                    TgApplication.getOrganId(), plate, page, pageSize);
        }

        @Override
        protected void onPostExecute(String s) {
            // Dialog and footer indicator are cleared before any parsing, so neither stays up when
            // the response is empty or bad.
            hideLoading();

            if (refreshView != null) {
                refreshView.onFooterRefreshComplete();
            }

            // Null or empty means the request failed; pageNo steps back so the next pull retries
            // that page, and never goes below 0.
            if (null == s || s.equals("")) {
                if (pageNo > 0) {
                    pageNo--;
                }
                ToolUtils.showTip(context, R.string.request_error);
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(s);
                String result = jsonObject.optString("result");
                // A result of "0" marks success; any other value shows the server's msg field.
                if (result.equals("0")) {
                    totalPages = jsonObject.optInt("totalPages");
                    countText.setText("共" + totalPages + "条");
                    // Page 1 replaces the list and later pages append, so a new search drops the
                    // rows of the previous one.
                    if (page <= 1) {
                        plateList.clear();
                    }
                    JSONArray records = jsonObject.optJSONArray("recordList");
                    if (records != null) {
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject object = records.optJSONObject(i);
                            PlateInfo info = new PlateInfo();
                            String plateNo = object.optString("plateNo");
                            // Rows start collapsed; the adapter expands one when its plate text is
                            // tapped.
                            info.setShow(false);
                            info.setPlate(plateNo);
                            plateList.add(info);
                        }
                    }

                    // The result area is shown on every successful response, even one with no
                    // rows.
                    resultLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();

                    // Checks the accumulated list, so an empty later page shows no tip while
                    // earlier rows exist.
                    if (plateList.size() == 0) {
                        ToolUtils.showTip(context, R.string.no_data);
                    }
                } else {
                    if (pageNo > 0) {
                        pageNo--;
                    }
                    String message = jsonObject.optString("msg");
                    ToolUtils.showTip(context, message, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON is only logged, with the same page rollback as a failed request.
                if (pageNo > 0) {
                    pageNo--;
                }
            }
        }
    }

    /**
     * Renders plateList; each row shows the plate twice, in a header and in a detail area whose
     * visibility follows PlateInfo.isShow, so recycled views show the right state.
     */
    class PlateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return plateList.size();
        }

        @Override
        public Object getItem(int position) {
            return plateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PlateViewHolder holder;
            // View-holder pattern: lookups run once per inflated row, and the listeners below are
            // set again on every bind so they point at the current position's PlateInfo.
            if (convertView == null) {
                holder = new PlateViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout
                        .item_search_plate_no_, null);
                holder.plateNoText = (TextView) convertView.findViewById(R.id.tv_plate_no);
                holder.plateNoText2 = (TextView) convertView.findViewById(R.id.tv_plate_no2);
                holder.peccancyButton = (TextView) convertView.findViewById(R.id.tv_peccancy);
                holder.repairRecordButton = (TextView) convertView.findViewById(R.id
                        .tv_repair_record);
                holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.ll_detail);
                convertView.setTag(holder);
            } else {
                holder = (PlateViewHolder) convertView.getTag();
            }

            final PlateInfo plateInfo = plateList.get(position);
            holder.plateNoText.setText(plateInfo.getPlate());
            holder.plateNoText2.setText(plateInfo.getPlate());
            if (plateInfo.isShow()) {
                holder.detailLayout.setVisibility(View.VISIBLE);
            } else {
                holder.detailLayout.setVisibility(View.GONE);
            }

            holder.repairRecordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlateRecord(plateInfo.getPlate());
                }
            });

            final PlateViewHolder holder2 = holder;
            // Expands this row and records it in the model, so the row stays expanded after
            // scrolling recycles its view; no code here collapses it again.
            holder.plateNoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder2.detailLayout.setVisibility(View.VISIBLE);
                    plateInfo.setShow(true);
                }
            });

            holder.peccancyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the violation search screen with no extras; the plate is not passed
                    // along.
                    Intent intent = new Intent(context, PeccancySearchActivity.class);
                    startActivity(intent);
                }
            });

            holder.plateNoText2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlateRecord(plateInfo.getPlate());
                }
            });

            return convertView;
        }

        /**
         * Clears the shared recordList first, because RecordTask only appends to it.
         */
        private void openPlateRecord(String plate) {
            recordList.clear();
            queryRecords(plate, TgApplication.getOrganId());
        }

        class PlateViewHolder {
            LinearLayout detailLayout;
            TextView plateNoText;
            TextView plateNoText2;
            TextView peccancyButton;
            TextView repairRecordButton;
        }
    }

    /**
     * Loads the repair history of one plate and, when at least one record comes back, opens
     * SearchPlateRepairActivity with the records and summary values.
     */
    @SuppressLint("StaticFieldLeak")
    class RecordTask extends AsyncTask<Void, Void, String> {

        String plate;
        int organId;

        public RecordTask(String plate, int organId) {
            this.plate = plate;
            this.organId = organId;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return HttpUtil.selectPlateNoMaintenanceRecord(plate,
                    organId, TgApplication.getCurrentUser().getId());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            hideLoading();

            if (null == s || s.equals("")) {
                ToolUtils.showTip(context, R.string.request_error);
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject != null) {
                    String result = jsonObject.optString("result");
                    if (result.equals("0")) {
                        JSONObject object = jsonObject.optJSONObject("datas");
                        if (object != null) {
                            // Stored in fragment fields rather than locals, and read when the
                            // Intent is built below.
                            serviceCount = object.optInt("serviceCount");
                            currentState = object.optInt("currentState");
                            inCount = object.optInt("inCount");
                            organName = object.optString("organName");

                            JSONArray array = object.optJSONArray("recordList");
                            if (array != null) {
                                PlateRecordInfo2 info;
                                JSONObject obj;
                                for (int i = 0; i < array.length(); i++) {
                                    obj = array.optJSONObject(i);
                                    info = new PlateRecordInfo2();
                                    info.setDriver(obj.optString("driver"));
                                    info.setBeginTime(obj.optString("strBeginTime"));
                                    info.setEndTime(obj.optString("strEndTime"));
                                    info.setFactoryId(obj.optInt("factoryId"));
                                    info.setFid(obj.optString("fid"));
                                    info.setFinishedCarDesc(obj.optString("finishedCarDesc"));
                                    info.setId(obj.optInt("id"));
                                    info.setPhoneNo(obj.optString("phoneNo"));
                                    info.setPlateNo(obj.optString("plateNo"));
                                    info.setStrBeginTime(obj.optString("strBeginTime"));
                                    info.setStrEndTime(obj.optString("strEndTime"));
                                    info.setTakeCarName(obj.optString("takeCarName"));
                                    info.setTakeCarPhone(obj.optString("takeCarPhone"));
                                    info.setTaskStatus(obj.optInt("taskStatus"));
                                    info.setThenCarDesc(obj.optString("thenCarDesc"));
                                    info.setCost(obj.optDouble("cost"));
                                    info.setPlanCompletedTime(obj.optString("strPlanCompletedTime"));
                                    info.setTaskResult(obj.optString("taskResult"));
                                    info.setWaiterAccId(obj.optInt("waiterAccId"));
                                    info.setOrganName(obj.optString("organName"));
                                    info.setVideoPlayback(obj.optInt("videoPlayback"));
                                    info.setPickUpImageUrl(obj.optString("pickUpImageUrl"));
                                    info.setPickUpVideoUrl(obj.optString("pickUpVideoUrl"));
                                    info.setPickUpScreenshotsUrl(obj.optString
                                            ("pickUpScreenshotsUrl"));
                                    info.setPickUpSignatureUrl(obj.optString("pickUpSignatureUrl"));
                                    info.setContactPerson(obj.optString("contactPerson"));
                                    info.setRoleName(obj.optString("roleName"));
                                    info.setTakeImageUrl(obj.optString("takeImageUrl"));
                                    info.setTakeVideoUrl(obj.optString("takeVideoUrl"));
                                    info.setTakeScreenshotsUrl(obj.optString("takeScreenshotsUrl"));
                                    info.setTakeSignatureUrl(obj.optString("takeSignatureUrl"));

                                    // nodeId is split on the underscore, e.g. "12_3" sets ipcId 12
                                    // and cId 3; any other shape, including a missing key
                                    // (optString then gives an empty string), leaves both unset.
                                    String nodeId = obj.optString("nodeId");
                                    if (nodeId != null) {
                                        String[] ids = nodeId.split("_");
                                        if (ids.length == 2) {
                                            info.setIpcId(Long.valueOf(ids[0]));
                                            info.setcId(Integer.valueOf(ids[1]));
                                        }
                                    }

                                    info.setDevName(obj.optString("devName"));

                                    info.setVideoPlayback(obj.optInt("videoPlayback"));
                                    info.setOrganName(obj.optString("organName"));
                                    // Online is true when isOnline is 0.
                                    info.setOnline(obj.optInt("isOnline") == 0);
                                    recordList.add(info);
                                }
                            }
                        }

                        // Checks the list rather than the summary counts, so a success with no
                        // records only shows the no-data tip.
                        if (recordList.size() > 0) {
                            Intent intent = new Intent(context, SearchPlateRepairActivity.class);
                            intent.putExtra(SearchPlateRepairActivity.EXTRA_IN_COUNT, inCount);
                            intent.putExtra(SearchPlateRepairActivity.EXTRA_STATUS, currentState);
                            intent.putExtra(SearchPlateRepairActivity.EXTRA_REPAIR_COUNT,
                                    serviceCount);
                            // The list goes in as a Serializable extra and is read back with
                            // getSerializableExtra in SearchPlateRepairActivity.
                            intent.putExtra(SearchPlateRepairActivity.EXTRA_RECORD_LIST, recordList);
                            intent.putExtra(SearchPlateRepairActivity.EXTRA_PLATE_NO, plate);
                            intent.putExtra(SearchPlateRepairActivity.EXTRA_PLATE_ORGN_NAME,
                                    organName);
                            startActivity(intent);
                        } else {
                            ToolUtils.showTip(context, R.string.no_data);
                        }
                    } else {
                        // Error text here comes from the message field, whereas PlateListTask
                        // reads msg.
                        String msg = jsonObject.optString("message");
                        ToolUtils.showTip(context, msg, true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
