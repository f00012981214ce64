/*
 * Screen for finishing a vehicle repair job. It shows the job passed in by intent and loads the
 * pick-up media and meter photos from the server. Staff can price each reported problem, attach up
 * to nine photos and three videos, sign, and optionally book a follow-up service, then upload
 * everything. On create, the passed DomeLightInfo fills the form, problem rows are parsed from its
 * JSON description, and RepairTaskLoader fetches the task so showPickUpMedia can fill the
 * read-only pick-up list. Captured media comes back through onActivityResult into outVideoImages,
 * with photoPaths and videoPaths tracking which numbered cache slots are taken. Finish validates
 * the open service section and every problem row, then submitRepair hands the form and media paths
 * to UploadRepairTask, which closes the screen with RESULT_OK on a zero result.
 */
package com.tg.transparent.repairing.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.find.MediaRecoderAcitivity;
import com.tg.transparent.repairing.activity.play.PlayMP4VideoActivity;
import com.tg.transparent.repairing.entity.DomeLightInfo;
import com.tg.transparent.repairing.entity.VideoImageInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.DatePickerUtils;
import com.tg.transparent.repairing.utils.DisplayImageOptionsBuilder;
import com.tg.transparent.repairing.utils.FileUtils;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.PhotoBitmapUtils;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ThumbnailImageUtils;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;
import com.tg.transparent.repairing.view.dialog.DialogWhiteBGinBottom;
import com.tg.transparent.repairing.view.dialog.LoadingProgressDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns all form state; onClick handles every clickable view that initViews and
 * initTitleBar register with this listener.
 */
public class RepairFinishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key under which callers must pass the DomeLightInfo being finished. onCreate reads it and
     * initViews dereferences it at once, so the screen cannot open without it.
     */
    public static final String EXTRA_ITEM = "extra_item";
    /**
     * Request code for SignatureActivity. onActivityResult handles it directly and forwards every
     * other request code to setFindActivityResult.
     */
    public static final int REQUEST_SIGNATURE = 11;

    private Context context;

    private TextView orgnNameView;
    private TextView getCarTimeView;
    private TextView driverNameView;
    private TextView driverPhoneView;
    private Button finishButton;
    private EditText carTypeEdit;
    private EditText carPlateNoEdit;
    private LoadingProgressDialog uploadProgressDialog;
    private TextView totalMoneyView;
    /**
     * The job being finished. It is first filled from the intent and later updated with the
     * pick-up and meter fields from the server load.
     */
    private DomeLightInfo repairInfo;

    private LoadingDialog loadingDialog;
    /**
     * Rebuilt by validateProblems from the problem rows and sent as the finished-car description.
     * It is only complete right after a validation pass that returned false.
     */
    private String problemSummary;

    private FrameLayout fuelGaugeFrame;
    private FrameLayout odometerFrame;
    private TextView fuelGaugeTitleView;
    private TextView odometerTitleView;
    private LinearLayout inVideoImageLayout;
    private LinearLayout inSignatureLayout;
    private TextView getCarPeopleView;
    private ImageView getCarSignatureImage;
    private EditText problemResultEdit;
    private TextView serviceTimeView;
    private DialogWhiteBGinBottom bottomDialog;
    private LinearLayout serviceLayout;
    private EditText servicePeopleEdit;
    private EditText servicePhoneEdit;
    private EditText serviceItemEdit;
    private EditText pickUpPeopleEdit;
    private EditText pickUpPhoneEdit;
    private TextView completedTimeView;
    /**
     * Created with the activity on the main thread, so runnables posted here from the upload's
     * progress callback update the dialog on the UI thread.
     */
    private Handler handler = new Handler();
    private ImageView fuelGaugeImage;
    private ImageView odometerImage;
    private PickUpMediaAdapter problemAdapter;
    private MyListView outVideoListView;

    /**
     * Read-only list of media recorded at pick-up, backed by pickUpItems. Tapping an item opens it
     * directly.
     */
    class PickUpMediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pickUpItems.size();
        }

        @Override
        public Object getItem(int i) {
            return pickUpItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final PickUpViewHolder pickUpViewHolder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_pick_up_video_image, null);
                pickUpViewHolder = new PickUpViewHolder();
                pickUpViewHolder.picView = view.findViewById(R.id.iv_pic);
                pickUpViewHolder.tagView = view.findViewById(R.id.iv_tag);
                pickUpViewHolder.rootLayout = view.findViewById(R.id.fl_root);
                view.setTag(pickUpViewHolder);
            } else {
                pickUpViewHolder = (PickUpViewHolder) view.getTag();
            }
            final VideoImageInfo item = pickUpItems.get(i);
            // Type 1 marks a video entry, shown with the tag overlay; any other type is treated as
            // a photo.
            if (item.type == 1) {
                pickUpViewHolder.tagView.setVisibility(View.VISIBLE);
            } else {
                pickUpViewHolder.tagView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.imagePath)) {
                imageLoader.displayImage(item.imagePath, pickUpViewHolder.picView, DisplayImageOptionsBuilder.getDefaultOptions());
            }
            // Each preview is sized to the full display width with a 16:9 height. For example, a
            // width of 1080 gives 1080*9/16 = 607 pixels after integer division.
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pickUpViewHolder.picView.getLayoutParams();
            lp.width = width;
            lp.height = (width * 9) / 16;
            pickUpViewHolder.picView.setLayoutParams(lp);
            // Server items open straight away: videos in the MP4 player under videoPath, photos in
            // the image viewer under image_path.
            pickUpViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.type == 1) {
                        Intent videoDetailIntent = new Intent(context, PlayMP4VideoActivity.class);
                        videoDetailIntent.putExtra("videoPath", item.videoPath);
                        startActivity(videoDetailIntent);
                    } else {
                        Intent videoDetailIntent = new Intent(context, ImageDetailActivity.class);
                        videoDetailIntent.putExtra("image_path", item.imagePath);
                        startActivity(videoDetailIntent);
                    }
                }
            });
            return view;
        }

        class PickUpViewHolder {
            ImageView picView;
            ImageView tagView;
            FrameLayout rootLayout;
        }
    }

    /**
     * Lists media captured on this screen, backed by outVideoImages. A tap reveals an overlay with
     * back, play and delete controls instead of opening the item.
     */
    class VideoImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return outVideoImages.size();
        }

        @Override
        public Object getItem(int i) {
            return outVideoImages.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final VideoImageViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_video_image, null);
                viewHolder = new VideoImageViewHolder();
                viewHolder.picView = view.findViewById(R.id.iv_pic);
                viewHolder.tagView = view.findViewById(R.id.iv_tag);
                viewHolder.detailLayout = view.findViewById(R.id.ll_detail);
                viewHolder.backView = view.findViewById(R.id.iv_back);
                viewHolder.playView = view.findViewById(R.id.iv_play);
                viewHolder.deleteView = view.findViewById(R.id.iv_delete);
                viewHolder.rootLayout = view.findViewById(R.id.fl_root);
                view.setTag(viewHolder);
            } else {
                viewHolder = (VideoImageViewHolder) view.getTag();
            }
            // Entries here always carry a slot index, which the delete button uses to free the
            // matching cache file and map key.
            final VideoImageInfo info = outVideoImages.get(position);
            if (info.type == 1) {
                viewHolder.tagView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tagView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(info.imagePath)) {
                // Local files go through setImageLoaderForSD, while the server URLs in
                // PickUpMediaAdapter are passed straight to imageLoader.
                setImageLoaderForSD(imageLoader, viewHolder.picView, info.imagePath, DisplayImageOptionsBuilder.getNoImageOptions());
            }
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewHolder.picView.getLayoutParams();
            lp.width = width;
            lp.height = (width * 9) / 16;
            viewHolder.picView.setLayoutParams(lp);
            // The overlay stays on this recycled row until back, play or delete hides it.
            viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.detailLayout.setVisibility(View.VISIBLE);
                }
            });
            viewHolder.backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.detailLayout.setVisibility(View.GONE);
                }
            });
            viewHolder.playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.detailLayout.setVisibility(View.GONE);
                    if (info.type == 1) {
                        Intent videoDetailIntent = new Intent(context, PlayMP4VideoActivity.class);
                        videoDetailIntent.putExtra("videoPath", info.videoPath);
                        startActivity(videoDetailIntent);
                    } else {
                        Intent videoDetailIntent = new Intent(context, ImageDetailActivity.class);
                        videoDetailIntent.putExtra("image_path", info.imagePath);
                        startActivity(videoDetailIntent);
                    }
                }
            });
            // Deleting frees the numbered slot and its cache file first, then drops the row.
            // position was captured when this view was bound; notifyDataSetChanged rebinds the
            // visible rows, so their captured positions follow the shortened list.
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.detailLayout.setVisibility(View.GONE);
                    if (info.type == 1) {
                        deleteVideo(info.index);
                    } else {
                        deletePhoto(info.index);
                    }
                    outVideoImages.remove(position);
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        class VideoImageViewHolder {
            ImageView picView;
            ImageView tagView;
            private LinearLayout detailLayout;
            private ImageView backView;
            private ImageView playView;
            private ImageView deleteView;
            private FrameLayout rootLayout;
        }
    }

    private MyListView problemListView;
    private VideoImageAdapter outVideoAdapter;
    private LinearLayout problemContainer;
    private ImageView signatureImage;
    private LinearLayout videoImageLayout;
    private LinearLayout signatureButtonLayout;
    private LinearLayout signatureLayout;
    /**
     * Stays empty until SignatureActivity returns a path; the upload sends whatever value is here.
     */
    private String signaturePath = "";
    /**
     * Fixed cache file the camera writes into. Each capture overwrites it before being copied to
     * its numbered slot.
     */
    private String tempPhotoPath;
    private Uri tempPhotoUri;
    /**
     * Media added on this screen, in capture order. This is the list UploadRepairTask uploads and
     * VideoImageAdapter displays.
     */
    private ArrayList<VideoImageInfo> outVideoImages = new ArrayList<>();
    /**
     * Path of the most recent recording returned under request code 1003.
     */
    private String lastVideoPath = "";
    /**
     * Recorded videos keyed by slot number as a string, "1" to "3". The key set decides which slot
     * the next recording uses.
     */
    private Map<String, String> videoPaths = new HashMap<>();
    /**
     * Slot chosen when the recorder was opened; setFindActivityResult reads it when the recording
     * comes back.
     */
    private int videoIndex = 1;
    /**
     * Captured photos keyed by slot "1" to "9". A key is only added once a capture has been saved.
     */
    private Map<String, String> photoPaths = new HashMap<>();
    /**
     * Slot chosen when the camera was opened; the returned photo is saved under this number.
     */
    private int photoIndex = 1;
    /**
     * Media from the earlier pick-up, filled by showPickUpMedia after the server load.
     */
    private ArrayList<VideoImageInfo> pickUpItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_repair);
        repairInfo = (DomeLightInfo) getIntent().getSerializableExtra(EXTRA_ITEM);
        context = this;
        initViews();
        initTitleBar();
        bottomDialog = new DialogWhiteBGinBottom(context);
        // The temp photo path and its Uri are built once here and reused for every camera capture
        // on this screen.
        tempPhotoPath = FileUtils.getUserCachePath(this) + "/temp.jpg";
        tempPhotoUri = FileUtils.getUri(this, new File(tempPhotoPath));
        // The form is filled from the intent extra first; this load then adds pick-up media, the
        // completion time and meter photos.
        loadRepairTask();
    }

    @SuppressLint("WrongViewCast")
    private void initViews() {
        getCarTimeView = (TextView) findViewById(R.id.tv_get_car_time);
        getCarTimeView.setText(repairInfo.getBeginTime());
        driverNameView = (TextView) findViewById(R.id.tv_repair_name);
        driverNameView.setText(repairInfo.getDriver());
        driverPhoneView = (TextView) findViewById(R.id.tv_repair_phone);
        driverPhoneView.setText(repairInfo.getPhoneNo());
        finishButton = (Button) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);
        orgnNameView = (TextView) findViewById(R.id.tv_orgn_name);
        orgnNameView.setText(repairInfo.getOrganName());

        outVideoListView = findViewById(R.id.lv_out_video_image);
        outVideoAdapter = new VideoImageAdapter();
        outVideoListView.setAdapter(outVideoAdapter);

        signatureImage = findViewById(R.id.iv_signature);
        videoImageLayout = findViewById(R.id.ll_video_image);
        videoImageLayout.setOnClickListener(this);
        signatureButtonLayout = findViewById(R.id.ll_btn_signature);
        signatureButtonLayout.setOnClickListener(this);
        signatureLayout = findViewById(R.id.ll_signature);

        getCarPeopleView = (TextView) findViewById(R.id.tv_get_car_people);
        getCarPeopleView.setText(repairInfo.getRoleName() + " " + repairInfo.getContactPerson());
        getCarSignatureImage = (ImageView) findViewById(R.id.iv_get_car_signature);

        problemListView = (MyListView) findViewById(R.id.lv_problem);
        problemAdapter = new PickUpMediaAdapter();
        problemListView.setAdapter(problemAdapter);

        problemContainer = (LinearLayout) findViewById(R.id.ll_problem);
        totalMoneyView = (TextView) findViewById(R.id.tv_all_order_money);
        // Needs problemContainer and totalMoneyView assigned just above, because it adds rows to
        // one and writes the total into the other.
        initProblemList();

        serviceTimeView = (TextView) findViewById(R.id.tv_service_time);
        serviceTimeView.setOnClickListener(this);
        serviceLayout = findViewById(R.id.ll_service);
        serviceToggleLayout = findViewById(R.id.ll_btn_service);
        serviceToggleLayout.setOnClickListener(this);
        servicePeopleEdit = findViewById(R.id.et_service_people);
        servicePhoneEdit = findViewById(R.id.et_service_phone);
        serviceItemEdit = findViewById(R.id.et_service_item);
        // Service and pick-up contact fields both start with the driver's name and phone, and each
        // can be edited separately.
        servicePeopleEdit.setText(repairInfo.getDriver());
        servicePhoneEdit.setText(repairInfo.getPhoneNo());

        pickUpPeopleEdit = findViewById(R.id.et_pick_up_people);
        pickUpPhoneEdit = findViewById(R.id.et_pick_up_phone);
        pickUpPeopleEdit.setText(repairInfo.getDriver());
        pickUpPhoneEdit.setText(repairInfo.getPhoneNo());

        inSignatureLayout = findViewById(R.id.ll_in_signature);
        inVideoImageLayout = findViewById(R.id.ll_in_video_image);
        carPlateNoEdit = findViewById(R.id.et_car_plate_no);
        carPlateNoEdit.setText(repairInfo.getPlateNo());

        carTypeEdit = findViewById(R.id.et_car_type);
        carTypeEdit.setText(repairInfo.getCarType());

        completedTimeView = findViewById(R.id.tv_completed_time);

        odometerImage = findViewById(R.id.iv_odometer_num);
        odometerImage.setOnClickListener(this);

        fuelGaugeImage = findViewById(R.id.iv_fuel_gauge_num);
        fuelGaugeImage.setOnClickListener(this);

        problemResultEdit = findViewById(R.id.et_problem_result);
        problemResultEdit.setText(repairInfo.getTaskResult());

        odometerTitleView = findViewById(R.id.tv_odometer_title);
        odometerFrame = findViewById(R.id.fl_odometer_num);
        fuelGaugeFrame = findViewById(R.id.fl_fuel_gauge_num);
        fuelGaugeTitleView = findViewById(R.id.tv_fuel_gauge_title);

    }

    private void initTitleBar() {
        ImageView back = findViewById(R.id.iv_inner_title_left);
        TextView title = findViewById(R.id.tv_inner_title_center);
        title.setText(getString(R.string.sure_out_factory) + "-" + repairInfo.getPlateNo());
        back.setOnClickListener(this);
    }

    /**
     * Expects thenCarDesc to be a JSON array whose first object holds a comma-separated
     * receptionistContent; "Brake pads#money#120,Wipers" yields two rows. An empty string adds no
     * rows and leaves the total untouched, and a parse failure is only printed.
     */
    private void initProblemList() {
        String thenCarDesc = repairInfo.getThenCarDesc();
        if (!thenCarDesc.equals("")) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(thenCarDesc);
                if (jsonArray != null && jsonArray.optJSONObject(0) != null) {
                    JSONObject jsonObject = jsonArray.optJSONObject(0);
                    String content = jsonObject.optString("receptionistContent");
                    String[] problems = content.split(",");
                    if (problems != null) {
                        for (int i = 0; i < problems.length; i++) {
                            addProblemRow(i, problems[i]);
                        }
                        // The total is computed once after all rows exist; from then on each row's
                        // watcher keeps it current.
                        String allMoney = computeProblemTotal();
                        totalMoneyView.setText(allMoney + "");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds row i+1 and splits its text on #money# into description and amount. "Brake
     * pads#money#120" shows "1.Brake pads" with 120; "Wipers" as the second row shows "2.Wipers"
     * with 0.00; any other split shows only the number.
     */
    private void addProblemRow(int i, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_problem_content, null);
        final TextView problemView = view.findViewById(R.id.tv_problem);
        EditText moneyEdit = view.findViewById(R.id.et_problem_money);
        problemContainer.addView(view);
        String[] problems = text.split("#money#");
        if (problems != null && problems.length == 2) {
            problemView.setText((i + 1) + "." + problems[0]);
            moneyEdit.setText(problems[1]);
        } else if (problems != null && problems.length == 1) {
            problemView.setText((i + 1) + "." + problems[0]);
            moneyEdit.setText("0.00");
        } else {
            problemView.setText((i + 1) + ".");
        }
        // The amount was set before this watcher is attached, so building rows does not trigger
        // recalculation; initProblemList computes the total once at the end.
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                LogUtil.d("onTextChanged");
                // Recomputes from every row, not just this one, so any edit refreshes the grand
                // total.
                totalMoneyView.setText(computeProblemTotal() + "");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Returns true as soon as a row has an empty amount or description, leaving problemSummary
     * partly built. Otherwise it returns false with problemSummary holding comma-joined
     * "description#money#amount" entries.
     */
    private boolean validateProblems() {
        boolean result = false;
        problemSummary = "";
        for (int i = 0; i < problemContainer.getChildCount(); i++) {
            View child = problemContainer.getChildAt(i);
            final EditText moneyEdit = child.findViewById(R.id.et_problem_money);
            TextView problemView = child.findViewById(R.id.tv_problem);
            if (moneyEdit.getText().toString().equals("") || problemView.getText().toString().equals("")) {
                result = true;
                return result;
            }
            String text = problemView.getText().toString();
            // Drops the first two characters, which hold the "n." prefix for single-digit row
            // numbers: rows "1.Brake pads"/120 and "2.Wipers"/0.00 give "Brake
            // pads#money#120,Wipers#money#0.00".
            if (text.length() > 2) {
                text = text.substring(2, text.length());
            }
            problemSummary += ("," + text + "#money#" + moneyEdit.getText().toString());
        }
        // Removes the comma placed before the first entry; with no rows the summary stays empty.
        if (!TextUtils.isEmpty(problemSummary))
            problemSummary = problemSummary.substring(1, problemSummary.length());
        LogUtil.d("problem finished--- " + problemSummary);
        return result;
    }

    /**
     * Sums every row's amount and formats it with two decimals. For example, 120 and 35.5 give
     * "155.50", and no rows give "0.00".
     */
    private String computeProblemTotal() {
        double total = 0;
        for (int i = 0; i < problemContainer.getChildCount(); i++) {
            View child = problemContainer.getChildAt(i);
            final EditText moneyEdit = child.findViewById(R.id.et_problem_money);
            // Empty fields and text starting with a dot are skipped rather than parsed.
            if (!moneyEdit.getText().toString().equals("") && !moneyEdit.getText().toString().startsWith(".")) {
                // Each amount is parsed as a float before being added to the double total.
                total += Float.valueOf(moneyEdit.getText().toString());
            }
        }
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        String all = decimalFormat.format(total);
        LogUtil.d("problem money--- " + total);
        return all;
    }

    private Date serviceDate;
    private String serviceTime = "";
    private String serviceItem = "";
    private String servicePeople = "";
    private String servicePhone = "";
    private LinearLayout serviceToggleLayout;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_finish:
                // Service booking fields are checked and copied only while the service section is
                // open. When it is closed they are cleared, so the upload sends empty values.
                if (serviceLayout.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(serviceItemEdit.getText())) {
                        ToolUtils.showTip(this, R.string.service_item_null);
                        return;
                    }
                    if (TextUtils.isEmpty(serviceTimeView.getText())) {
                        ToolUtils.showTip(this, R.string.service_time_null);
                        return;
                    }
                    if (TextUtils.isEmpty(carTypeEdit.getText())) {
                        ToolUtils.showTip(this, R.string.car_type_hint);
                        return;
                    }
                    if (TextUtils.isEmpty(carPlateNoEdit.getText())) {
                        ToolUtils.showTip(this, R.string.error_car_num);
                        return;
                    }
                    if (TextUtils.isEmpty(servicePeopleEdit.getText())) {
                        ToolUtils.showTip(this, R.string.service_people_null);
                        return;
                    }
                    if (TextUtils.isEmpty(servicePhoneEdit.getText())) {
                        ToolUtils.showTip(this, R.string.service_phone_null);
                        return;
                    }
                    // Beyond being non-empty, the service phone must pass ToolUtils.isPhone before
                    // anything is submitted.
                    if (!ToolUtils.isPhone(servicePhoneEdit.getText().toString())) {
                        ToolUtils.showTip(this, R.string.service_telephone_error);
                        return;
                    }
                    serviceItem = serviceItemEdit.getText().toString().trim();
                    servicePeople = servicePeopleEdit.getText().toString().trim();
                    servicePhone = servicePhoneEdit.getText().toString().trim();
                    serviceTime = serviceTimeView.getText().toString();
                } else {
                    serviceItem = "";
                    servicePeople = "";
                    servicePhone = "";
                    serviceTime = "";
                }
                // Problem rows are checked after the service section; a true result means some row
                // is incomplete and nothing is sent.
                if (validateProblems()) {
                    ToolUtils.showTip(this, R.string.problem_null);
                    return;
                }
                // validateProblems has just rebuilt problemSummary, which submitRepair sends.
                submitRepair();
                break;
            case R.id.iv_inner_title_left:
                finish();
                break;
            case R.id.ll_video_image:
                showMediaDialog();
                break;
            case R.id.ll_btn_signature:
                Intent intent = new Intent(this, SignatureActivity.class);
                startActivityForResult(intent, REQUEST_SIGNATURE);
                break;
            // Toggles the service section; its visibility is what decides at finish time whether
            // booking fields are validated and sent.
            case R.id.ll_btn_service:
                if (serviceLayout.getVisibility() == View.VISIBLE) {
                    serviceLayout.setVisibility(View.GONE);
                } else {
                    serviceLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_service_time:
                showServiceTimePicker();
                break;
            case R.id.iv_odometer_num:
                // Meter photo URLs are set only once the server load finishes. Until then, or when
                // the URL is empty, the frames holding these images are hidden or show nothing.
                openImageDetail(repairInfo.getMileageUrl());
                break;
            case R.id.iv_fuel_gauge_num:
                openImageDetail(repairInfo.getFuelUrl());
                break;
        }
    }

    private void openImageDetail(String path) {
        Intent videoDetailIntent = new Intent(context, ImageDetailActivity.class);
        videoDetailIntent.putExtra("image_path", path);
        startActivity(videoDetailIntent);
    }

    /**
     * On first use the starting value is now rounded down to the hour by formatting with a fixed
     * "00:00" and parsing back; for example, 14:37:12 becomes 14:00:00. Later openings start from
     * the last accepted choice.
     */
    private void showServiceTimePicker() {
        if (serviceDate == null) {
            serviceDate = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
            String dateStr = dateFormat.format(serviceDate);
            LogUtil.d("-----serviceDate " + dateStr);
            try {
                serviceDate = dateFormat.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        DatePickerUtils.getInstance(this).datetimePicker(serviceDate, getString(R.string.query_service_time), new DatePickerUtils.OnDatetimeSetListener() {
            @Override
            public void onDatetimeSet(String timeStr, Date date) {
                // Only times at or after the current moment are accepted. An earlier pick keeps
                // the previous value and shows a tip.
                if (date.compareTo(new Date()) >= 0) {
                    serviceTimeView.setText(timeStr);
                    serviceDate = date;
                    serviceTime = timeStr;
                } else {
                    ToolUtils.showTip(RepairFinishActivity.this, R.string.time_former_now_after);
                }
            }
        }, true);
    }

    /**
     * Keeps the dialog so hideLoading and onDestroy can dismiss it; both skip the call if it was
     * never created.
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
     * Progress dialog for the upload; the progress listener in submitRepair feeds it through the
     * handler.
     */
    private void showUploadProgress() {
        uploadProgressDialog = LoadingProgressDialog.getInstance(context, getString(R.string.uploading_waiting));
        uploadProgressDialog.show();
    }

    private void hideUploadProgress() {
        if (uploadProgressDialog != null) {
            uploadProgressDialog.dismiss();
        }
    }

    /**
     * Builds a fresh DomeLightInfo instead of reusing repairInfo. Id and plate come from the
     * loaded job; contact, car type and cost come from the form; the description comes from
     * problemSummary; organisation and staff come from the application. Status is fixed at 1.
     */
    private void submitRepair() {
        showUploadProgress();
        DomeLightInfo item = new DomeLightInfo();
        item.setFid(repairInfo.getFid());
        item.setPlateNo(repairInfo.getPlateNo());
        item.setPhoneNo(pickUpPhoneEdit.getText().toString());
        item.setTakeCarName(pickUpPeopleEdit.getText().toString());
        item.setFinishedCarDesc(problemSummary);
        item.setOrganId(TgApplication.getOrganId());
        item.setWaiterAccId(TgApplication.getCurrentUser().getId());
        item.setStatus(1);
        item.setReservationName(servicePeople);
        item.setReservationPhone(servicePhone);
        item.setReservationTime(serviceTime);
        item.setReservationServiceItems(serviceItem);
        item.setCarType(carTypeEdit.getText().toString());
        // Cost is read from the displayed total, so it is the two-decimal string produced by
        // computeProblemTotal.
        item.setCost(totalMoneyView.getText().toString());
        new UploadRepairTask(this, item, new HttpUtil.OnProgressListener() {
            @Override
            public void onProgress(final long progress) {
                // The listener may be called off the main thread during the upload, so dialog
                // updates are posted to the main-thread handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadProgressDialog.setProgress(progress);
                    }
                });
            }
        }).execute(new Void[0]);
    }

    /**
     * Raw AsyncTask that runs the upload off the main thread. doInBackground and onPostExecute
     * only cast and forward to the typed helpers below.
     */
    class UploadRepairTask extends AsyncTask {

        private Context context;
        private DomeLightInfo repairInfo;
        private HttpUtil.OnProgressListener progressListener;

        @Override
        protected Object doInBackground(Object[] objects) {
            return uploadInBackground((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onUploadFinished((String) o);
        }

        public UploadRepairTask(Context context, DomeLightInfo repairInfo, HttpUtil.OnProgressListener progressListener) {
            this.repairInfo = repairInfo;
            this.context = context;
            this.progressListener = progressListener;
        }

        /**
         * Reads outVideoImages and signaturePath from the activity when it runs. Videos fill two
         * parallel lists, with file and thumbnail at the same index, while photos form a third
         * list.
         */
        protected String uploadInBackground(Void... params) {
            List<String> videoPaths = new ArrayList<>();
            List<String> videoImagePaths = new ArrayList<>();
            List<String> picPaths = new ArrayList<>();
            for (int i = 0; i < outVideoImages.size(); i++) {
                VideoImageInfo info = outVideoImages.get(i);
                if (info.type == 1) {
                    videoPaths.add(info.videoPath);
                    videoImagePaths.add(info.imagePath);
                } else {
                    picPaths.add(info.imagePath);
                }
            }
            return HttpUtil.unbundledRepairTask(repairInfo, videoPaths, videoImagePaths, picPaths, signaturePath, progressListener);
        }

        /**
         * Runs on the main thread. A JSON result of 0 closes the screen with RESULT_OK, and any
         * other value shows the server's message field. A null or empty response shows a generic
         * request error, while malformed JSON is only printed and the screen stays open.
         */
        protected void onUploadFinished(String result) {
            super.onPostExecute(result);
            hideUploadProgress();
            if (result != null && !"".equals(result)) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    int state = jsonObject.getInt("result");
                    if (state == 0) {
                        ToolUtils.showTip(context, R.string.sure_success);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        String message = jsonObject.getString("message");
                        ToolUtils.showTip(context, message, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToolUtils.showTip(RepairFinishActivity.this, R.string.request_error);
            }
        }
    }

    /**
     * Frees the slot so the next recording can reuse its number, and removes v{index}.mp4 from the
     * cache video folder if it exists.
     */
    private void deleteVideo(int index) {
        // 移除视频缓存
        videoPaths.remove(index + "");
        String vDir = FileUtils.getUserCachePath(context) + File.separator + "/video";
        String vPath = vDir + "/v" + index + ".mp4";
        File vFile = new File(vPath);
        if (vFile.exists()) {
            FileUtils.deleteFile(vFile);
        }
    }

    /**
     * Frees the photo slot so the next capture can reuse its number, and removes i{index}.jpg from
     * the cache if present.
     */
    private void deletePhoto(int index) {
        // 移除照片缓存
        photoPaths.remove(index + "");
        String photoDir = FileUtils.getUserCachePath(context);
        String photoPath = photoDir + File.separator + "/i" + index + ".jpg";
        File photoFile = new File(photoPath);
        if (photoFile.exists()) {
            FileUtils.deleteFile(photoFile);
        }
    }

    /**
     * Sets up the shared bottom dialog's buttons each time it is opened.
     */
    private void showMediaDialog() {
        bottomDialog.setPositiveButton1(R.string.take_photo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At most nine photos. The first free slot from 1 upward is used; for example,
                // with slots 1, 2 and 4 taken the next photo becomes i3.jpg. Slot 9 is the
                // fallback, which the size check guarantees is free. When nine are held the tap
                // does nothing and the dialog stays open.
                if (photoPaths.size() < 9) {
                    // use the first free photo slot
                    if (!photoPaths.containsKey("1")) {
                        photoIndex = 1;
                    } else if (!photoPaths.containsKey("2")) {
                        photoIndex = 2;
                    } else if (!photoPaths.containsKey("3")) {
                        photoIndex = 3;
                    } else if (!photoPaths.containsKey("4")) {
                        photoIndex = 4;
                    } else if (!photoPaths.containsKey("5")) {
                        photoIndex = 5;
                    } else if (!photoPaths.containsKey("6")) {
                        photoIndex = 6;
                    } else if (!photoPaths.containsKey("7")) {
                        photoIndex = 7;
                    } else if (!photoPaths.containsKey("8")) {
                        photoIndex = 8;
                    } else {
                        photoIndex = 9;
                    }
                    bottomDialog.dismiss();
                    FileUtils.openCamera(RepairFinishActivity.this, tempPhotoUri);
                }
            }
        });
        bottomDialog.setPositiveButton3(R.string.record_video, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At most three videos, choosing the first free slot the same way. The slot name
                // is passed to the recorder as file_name, and the result comes back under request
                // code 1003.
                if (videoPaths.size() < 3) {
                    String name;
                    if (!videoPaths.containsKey("1")) {
                        videoIndex = 1;
                        name = "v1";
                    } else if (!videoPaths.containsKey("2")) {
                        videoIndex = 2;
                        name = "v2";
                    } else {
                        videoIndex = 3;
                        name = "v3";
                    }
                    bottomDialog.dismiss();
                    Intent mediaRecoderIntent = new Intent(RepairFinishActivity.this, MediaRecoderAcitivity.class);
                    mediaRecoderIntent.putExtra("file_name", name);
                    startActivityForResult(mediaRecoderIntent, 1003);
                }
            }
        });
        bottomDialog.setCancelButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
            }
        });
        bottomDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned signature is stored as a file path and previewed; a cancelled signature
        // changes nothing.
        if (requestCode == REQUEST_SIGNATURE && resultCode == RESULT_OK) {
            signaturePath = data.getStringExtra("signature_path");
            signatureLayout.setVisibility(View.VISIBLE);
            setImageLoaderForSD(imageLoader, signatureImage, signaturePath, DisplayImageOptionsBuilder.getNoImageOptions());
        }
        // A cancelled signature does not reach setFindActivityResult, because only other request
        // codes are forwarded.
        if (requestCode != REQUEST_SIGNATURE)
            setFindActivityResult(requestCode, resultCode, data);

    }

    /**
     * Result code 0 (cancel) is ignored. Code 1000 takes the photo from the temp file, and 1003
     * takes a recorded video path from the returned intent; each is stored under its slot and
     * appended to the captured-media list.
     */
    private void setFindActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("--setFindActivityResult--");
        if (0 != resultCode) {
            try {
                File photo;
                tempPhotoPath = FileUtils.getUserCachePath(context) + "/temp.jpg";
                photo = new File(tempPhotoPath);
                if (requestCode == 1000) {
                    // A missing temp file means no picture was taken, so the slot stays free.
                    if (!photo.exists()) {
                        ToolUtils.showTip(context, R.string.get_photo_fail);
                        return;
                    }
                    // The saved copy is named by the slot chosen when the camera was opened; slot
                    // 3 gives i3.jpg, replacing any earlier file there.
                    String savePath = FileUtils.getUserCachePath(context) + "/i" + photoIndex + ".jpg";
                    File saveFile = new File(savePath);
                    if (!saveFile.exists()) {
                        saveFile.createNewFile();
                    }
                    PhotoBitmapUtils.amendRotatePhoto(context, tempPhotoPath, savePath);
                    VideoImageInfo info = new VideoImageInfo();
                    info.imagePath = savePath;
                    info.type = 0;
                    info.index = photoIndex;
                    outVideoImages.add(info);
                    outVideoAdapter.notifyDataSetChanged();
                    // The slot is recorded last, so an exception earlier in this block is caught
                    // and leaves it free.
                    photoPaths.put(photoIndex + "", savePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Code 1002 only reports a missing temp photo and adds nothing to the lists.
                if (requestCode == 1002) {
                    File photo = new File(tempPhotoPath);
                    if (!photo.exists()) {
                        ToolUtils.showTip(this, R.string.get_photo_fail);
                    }
                } else if (requestCode == 1003 && data != null) {// 视频录制
                    lastVideoPath = data.getStringExtra("videoPath");
                    LogUtil.e("videoPath------" + lastVideoPath);

                    // The slot is marked taken as soon as a non-empty path returns, even if no
                    // thumbnail can be made.
                    if (!lastVideoPath.equals("")) {
                        videoPaths.put(videoIndex + "", lastVideoPath);
                        // When no thumbnail is produced, imagePath stays empty and the row appears
                        // without a preview.
                        Bitmap bitmap = ThumbnailImageUtils.getVideoThumbnail(lastVideoPath,
                                720, 1280, 1);
                        String videoImagePath = "";
                        if (bitmap != null) {
                            // The thumbnail is named after the slot, for example v2.jpg, in the
                            // cache root next to the photos.
                            videoImagePath = FileUtils.getUserCachePath(context) + "/v" + videoIndex + ".jpg";
                            File saveFile = new File(videoImagePath);
                            if (!saveFile.exists()) {
                                saveFile.createNewFile();
                            }
                            videoImagePath = ThumbnailImageUtils.saveMyBitmap(bitmap, videoImagePath);
                        }
                        VideoImageInfo info = new VideoImageInfo();
                        info.imagePath = videoImagePath;
                        info.type = 1;
                        info.index = videoIndex;
                        info.videoPath = lastVideoPath;
                        outVideoImages.add(info);
                        outVideoAdapter.notifyDataSetChanged();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the loading dialog that onRepairTaskLoaded or onDestroy later dismisses.
     */
    private void loadRepairTask() {
        showLoading();
        new RepairTaskLoader().execute(new Void[0]);
    }

    /**
     * Fetches the full task by the id from the intent and merges the pick-up and meter fields into
     * repairInfo on the main thread.
     */
    class RepairTaskLoader extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchRepairTask((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onRepairTaskLoaded((String) o);
        }


        protected String fetchRepairTask(Void... params) {
            return HttpUtil.getRepairTaskById(repairInfo.getId());
        }

        /**
         * Success is read as the string "0" under result, and errors come from msg; a null or
         * empty response shows a generic request error.
         */
        protected void onRepairTaskLoaded(String result) {
            super.onPostExecute(result);
            hideLoading();
            JSONObject jsonObject;
            if (result != null && !result.equals("")) {
                try {
                    jsonObject = new JSONObject(result);
                    String state = jsonObject.optString("result");
                    if (state.equals("0")) {
                        JSONObject task = jsonObject.optJSONObject("repairTask");
                        if (task != null) {
                            // Missing keys become empty strings through optString, which the empty
                            // checks below and in showPickUpMedia depend on.
                            repairInfo.setPickUpImageUrl(task.optString("pickUpImageUrl"));
                            repairInfo.setPickUpVideoUrl(task.optString("pickUpVideoUrl"));
                            repairInfo.setPickUpScreenshotsUrl(task.optString("pickUpScreenshotsUrl"));
                            repairInfo.setPickUpSignatureUrl(task.optString("pickUpSignatureUrl"));
                            repairInfo.setStrCompletedTime(task.optString("strCompletedTime"));
                            completedTimeView.setText(repairInfo.getStrCompletedTime());
                            repairInfo.setMileageUrl(task.optString("mileageUrl"));
                            repairInfo.setFuelUrl(task.optString("fuelUrl"));

                            // Each meter photo and its title are shown only when its URL is
                            // present; otherwise both are hidden.
                            if (!TextUtils.isEmpty(repairInfo.getMileageUrl())) {
                                odometerFrame.setVisibility(View.VISIBLE);
                                odometerTitleView.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(repairInfo.getMileageUrl(), odometerImage, DisplayImageOptionsBuilder.getDefaultOptions());
                            } else {
                                odometerFrame.setVisibility(View.GONE);
                                odometerTitleView.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(repairInfo.getFuelUrl())) {
                                fuelGaugeFrame.setVisibility(View.VISIBLE);
                                fuelGaugeTitleView.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(repairInfo.getFuelUrl(), fuelGaugeImage, DisplayImageOptionsBuilder.getDefaultOptions());
                            } else {
                                fuelGaugeFrame.setVisibility(View.GONE);
                                fuelGaugeTitleView.setVisibility(View.GONE);
                            }

                            // Runs only when the response holds a repairTask object, so pick-up
                            // media stays empty otherwise.
                            showPickUpMedia();
                        }
                    } else {
                        String msg = jsonObject.optString("msg");
                        ToolUtils.showTip(RepairFinishActivity.this, msg, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToolUtils.showTip(RepairFinishActivity.this, R.string.request_error);
            }
        }
    }

    /**
     * Builds pickUpItems from comma-separated URL lists, all videos first and then all photos, and
     * shows the pick-up signature if present.
     */
    private void showPickUpMedia() {
        if (!repairInfo.getPickUpSignatureUrl().equals("")) {
            inSignatureLayout.setVisibility(View.VISIBLE);
            imageLoader.displayImage(repairInfo.getPickUpSignatureUrl(), getCarSignatureImage,
                    DisplayImageOptionsBuilder.getDefaultOptions());
        }
        if (!repairInfo.getPickUpVideoUrl().equals("")) {
            String[] videos = repairInfo.getPickUpVideoUrl().split(",");
            // Screenshots pair with videos by position. If there are fewer screenshots than
            // videos, the out-of-range index is caught and that video has no preview.
            String[] videoImages = repairInfo.getPickUpScreenshotsUrl().split(",");
            for (int i = 0; i < videos.length; i++) {
                VideoImageInfo info = new VideoImageInfo();
                try {
                    if (videoImages != null) {
                        info.imagePath = videoImages[i];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                info.videoPath = videos[i];
                info.type = 1;
                pickUpItems.add(info);
            }
        }

        if (!repairInfo.getPickUpImageUrl().equals("")) {
            String[] photos = repairInfo.getPickUpImageUrl().split(",");
            for (int i = 0; i < photos.length; i++) {
                VideoImageInfo info = new VideoImageInfo();
                info.imagePath = photos[i];
                info.type = 0;
                pickUpItems.add(info);
            }
        }
        // The pick-up media section appears only when there is at least one video or photo; the
        // signature section above is handled separately.
        if (!repairInfo.getPickUpVideoUrl().equals("") || !repairInfo.getPickUpImageUrl().equals("")) {
            inVideoImageLayout.setVisibility(View.VISIBLE);
            problemListView.setVisibility(View.VISIBLE);
        }
        problemAdapter.notifyDataSetChanged();
    }

    /**
     * Dismisses a loading dialog still showing if the screen closes before the load returns.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
    }

}
