/*
 * Plays a camera's live stream or its recorded footage, driven by a seven-day time ruler and a
 * horizontal date strip. Recording lists are fetched through the SDK manager, either one day at a
 * time from the newest date backward (device or LVS recordings) or as a single range (cloud
 * storage). Results arrive on sdkCallback and are posted to mHandler. They become colored blocks
 * on the ruler and the lists that a ruler position is matched against. Date taps, ruler releases,
 * the live button and segment ends call stopPlay, which records a reason in stop_type;
 * stopPlayResult later starts the next playback for that reason. getPlayParams turns play_type,
 * the matched segment fields and the device state into a StreamParams with a status code. When the
 * SDK is not logged in, the server address is resolved on a background thread, and the login
 * result resumes live or recorded playback according to loginPlayMode.
 */
package com.tg.transparent.repairing.activity.play;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.calendar.CaldroidSampleActivity;
import com.tg.transparent.repairing.db.BlockRatio;
import com.tg.transparent.repairing.entity.ASVideoInfo;
import com.tg.transparent.repairing.entity.CloudVideoInfo;
import com.tg.transparent.repairing.json.devicelist.DeviceInfo;
import com.tg.transparent.repairing.utils.DateUtil;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.PreferencesHelper;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.TimeFormat;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.TimeRulesView;
import com.tg.transparent.repairing.view.dialog.DialogWhiteBGinCenter;
import com.tg.transparent.repairing.view.loopview.ImageGalleryAdapter;
import com.tg.transparent.repairing.view.loopview.LoopRotarySwitchView;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.constant.TGLoginType;
import com.zentalix.yuanjian.family.Utils.constant.VideoType;
import com.zentalix.yuanjian.family.Utils.req.CloudStorageRequest;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;
import com.zentalix.yuanjian.family.Utils.req.SeekVodRequest;
import com.zentalix.yuanjian.family.Utils.req.SendVideoListRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;
import com.zentalix.yuanjian.family.Utils.service.MainCallbackImp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回放视频播放
 */
public class PlayVideoActivity3 extends BaseActivity implements View.OnClickListener, PlayerFragment.PlayCallback {

    /**
     * Created in onCreate after the date views, so code that runs during initDateViews must not
     * touch it; its PlayCallback methods (startPlayResult, stopPlayResult, getPlayParams and
     * others) are implemented below.
     */
    PlayerFragment playerFragment;
    LoopRotarySwitchView loopRotarySwitchView;
    private LinearLayout surfaceLayout;
    private RelativeLayout titleLayout;
    private DeviceInfo deviceInfo;

    private HorizontalScrollView dateScrollView;

    private TimeRulesView timeRulesView;
    private GridView dateGridView;
    private GridViewAdapter dateAdapter;
    private TextView timeText;
    /**
     * 日期列表查询索引
     */
    private int dateListIndex;

    /**
     * 当前选中日期
     */
    private Date currentDate;
    /**
     * 实际当前时间
     */
    private Date nowDate;
    /**
     * Position on the ruler as a fraction of the seven shown days: 0 is midnight of the first
     * date, 1 is the end of the seventh; written by the ruler listener, getCurrentP callers and
     * refreshRateFromPlayer.
     */
    private float currentRate;// 刻度尺当前位置

    /**
     * Reason for the pending stop, consumed and reset to TYPE_PAUSE by stopPlayResult; it is a
     * second use of the TYPE_ constants, separate from play_type.
     */
    protected int stop_type = 0;
    /**
     * The paging counters are static, so they are shared by every instance of this activity and
     * outlive it; clearQueryLists and resetPaging put them back to page 1.
     */
    private static int pageIndex = 0;
    private static int pageNum = 1;
    private static int pageTotal = 0;
    /**
     * Consecutive failures of the device-recording list request; after three retries a synthetic
     * empty page closes the current day.
     */
    private static int requestRetryCount = 0;
    private String serverIp;// 服务器IP
    private PreferencesHelper loginPreferences;//最近登录账号
    protected PreferencesHelper helper;
    /**
     * Holds two kinds of value: TYPE_PAUSE (0) means live view, while after playType runs, 1, 2
     * and 3 select the stream kind read by getPlayParams (device, cloud, LVS) rather than the
     * click meanings of those constants.
     */
    protected int play_type = TYPE_PAUSE;
    protected int progress = 0;
    protected int target = 0;
    protected int former = 0;

    private boolean isFirstFocus = true;
    int visibleFrameTop = 0;

    protected int cid;
    private String startTime = "";
    private String endTime = "";
    protected long nid;
    protected String name;
    private int recordType = 1;

    /**
     * Index order matters: imageItemClick and the switchRecord, cutPicture and switchSound
     * callbacks address slots 0 (record), 1 (screenshot) and 2 (sound) by position, and
     * galleryTexts must line up with it.
     */
    private int[] galleryIcons = {R.drawable.selector_cbx_is_recording, R.drawable.take_photo_normal, R.drawable.selector_cbx_sound_on};
    private int[] galleryTexts = {R.string.record_1, R.string.screenshot, R.string.sound};
    private int selectedGalleryIndex = 0;
    /**
     * Cloud segments for the shown range, kept sorted by start time by sortCloudByStartTime;
     * findCloudVideoAt and findNextCloudVideoAt search it in order.
     */
    List<CloudVideoInfo> cloudVideoList = new ArrayList<>();
    /**
     * Device or LVS segments gathered over all pages and days of the current query, kept sorted by
     * start time and free of entries sharing a start or end time.
     */
    List<ASVideoInfo> asVideoList = new ArrayList<>();


    /**
     * Set by the query handlers rather than by the user: cloud results set 1, a first AS page sets
     * 2, and any entry with a non-zero file id raises it to 3.
     */
    private int historyPlayType = 1;// 历史录像类型 1:云录像 2:AS录像 3:LVS录像
    private long cloudFileId = -1;//云录像ID
    private long lvsFileId = -1;//LVS录像ID
    private boolean isInTime = false;//时间片段是否存在

    /**
     * Milliseconds from the matched cloud segment's start to the tapped instant; turned into a
     * file percentage by onSeekBarDrag(long).
     */
    private long cloudSeekOffset = -1;// 云录像跳播偏移（毫秒）
    /**
     * Clock time the ruler follows while not seeking: the tapped instant for cloud, or the segment
     * start for LVS and next-segment playback.
     */
    private String cutTime = "";//云录像跳播时间
    /**
     * Cached from playerFragment.fileTime on each seek; while it is zero or less, fileTotalTime
     * still triggers the cloud seek.
     */
    private int totalFileTime = 0;//回放 文件总时长
    /**
     * While true, playType skips the segment search so the fields chosen by playNextVideo survive;
     * cleared by a ruler release and on return from the chart screen.
     */
    private boolean isPlayNext = false;//播放下一段视频标识
    private boolean isFirstVideoList = true;

    private boolean isResSuccess = false;//是否为主动日历选择

    /**
     * Equals the spinner position, except that devices of type 1 force it to 1 (cloud) during
     * initDateViews.
     */
    private int videoQueryType = 0;//录像查询类型 0: VIDEO_TYPE_INTELLIGENCE 1: 云存储 2: VIDEO_TYPE_FORMAT

    /**
     * True once a cloud seek was sent; it speeds the ruler refresh to one second and makes
     * refreshRateFromPlayer count from the segment start instead of cutTime.
     */
    private boolean isSeeking = false;// 云录像是否已跳播

    /**
     * The first four constants serve both as stop reasons and, for 0 to 3, as play_type values;
     * the TYPE_PLAY_NEXT_ and TYPE_CHOOSE_HISTORY values appear only as stop reasons.
     */
    public static final int TYPE_PAUSE = 0;//暂停
    public static final int TYPE_CLICK_CAL = 1;//点击日历
    public static final int TYPE_CLICK_REAL = 2;//点击实时
    public static final int TYPE_CLICK_RULE = 3;//点击刻度尺
    public static final int TYPE_PLAY_NEXT_CLOUD = 4;//播放下个云片段
    public static final int TYPE_PLAY_NEXT_AS = 5;//播放下个AS片段
    public static final int TYPE_CHOOSE_HISTORY = 6;//选择历史
    public static final int TYPE_PLAY_NEXT_LVS = 7;

    public static final String EXTRA_PLAY_START_TIME = "EXTRA_PLAY_START_TIME";//开始时间
    public static final String EXTRA_PLAY_CLOUD_PLAY = "EXTRA_PLAY_CLOUD_PLAY";//是否播放云时间

    /**
     * Shared formatter for the block-ratio code; the segment finders create their own instances
     * with the same pattern.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

    /**
     * Set once the first focus has selected and scrolled to the last date, so later focus changes
     * do not scroll the strip again.
     */
    private boolean isDateViewInited = false;//横向日历是否初始化，避免重复滚动
    private boolean toThermodynamicChart = false;//进入热力图
    private boolean hasStartTime = false;//进入时有起始时间
    /**
     * Read by moveScrollToDate only: when true, selecting today keeps the existing ruler position
     * instead of jumping to now.
     */
    private boolean keepCurrentRate = false;//移动日期时保持刻度尺当前位置
    private boolean isCloudPlay = false;//是否云录像
    /**
     * Read only in the login callback: 0 rebuilds the dates and plays live, any other value plays
     * the recording at currentRate.
     */
    private int loginPlayMode = 0;// SDK登录后 0:播放实时视频；其他:播放录像

    /**
     * The shown days, oldest first; its size drives the ruler label count, the grid columns and
     * the backward day-by-day query through dateListIndex.
     */
    private List<Date> dateList = new ArrayList<>();// 日期列表
    /**
     * Only replaced when dateListIndex is above zero, so a query made at index 0 reuses the last
     * day queried, or the creation time before any query.
     */
    private Date queryStartDate = new Date();
    private Date queryEndDate = new Date();
    private int screenWidth;

    private ImageGalleryAdapter galleryAdapter;

    /**
     * Bound to the main thread's looper because the activity is built there, so SDK callbacks
     * posted here may touch views; message 3 re-posts itself and runs until startPlayResult or
     * stopPlayResult removes it.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1://云录像跳播
                    onSeekBarDrag(cloudSeekOffset);
                    break;
                case 2://播放下一段录像
                    playNextVideo();
                    break;
                case 3:
                    // Ruler refresh loop: it updates only while the player reports status 1, then
                    // re-posts itself every second during a cloud seek and every five seconds
                    // otherwise.
                    if (playerFragment.getPlayStatus() == 1) {
                        refreshRateFromPlayer();
                    }
                    if (isSeeking) {
                        mHandler.sendEmptyMessageDelayed(3, 1000);
                    } else {
                        mHandler.sendEmptyMessageDelayed(3, 5000);
                    }
                    break;
                case 4://刻度尺滑动后延时播放
                    // Debounced replay after a ruler release; stopPlayResult removes any pending 4
                    // before re-sending it with a two-second delay.
                    playVideoOrLoginSDK(currentRate);
                    break;
                case 5://刷新横竖屏状态
                    // Sent three seconds after back forces portrait, so rotation following the
                    // sensor is turned on again.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    break;
                // Queued once by handleAsQueryResult after the last page of a day; playVideo only
                // acts when the fragment's status is -1.
                case 6:
                    // 重新获取数据，播放上次的 历史录像
                    playVideo(currentRate);
                    break;
                case 7://继续请求录像数据
                    // Next page or previous day of the device-recording query; passing true
                    // suppresses the loading dialog.
                    queryRecordsByType(true);
                    break;
            }
        }
    };

    /**
     * Registered in onResume and removed in onPause, so query results and errors arriving while
     * paused are not handled here; each handler posts its work to mHandler for the main thread.
     */
    private MainCallbackImp sdkCallback = new MainCallbackImp() {

        @Override
        public void onError(final int errorcode, int request) {
            LogUtil.e("onError -- " + errorcode);
            // For the combination this code logs as an LVS playback failure, playback is retried
            // up to three times 1.5 seconds apart; the fourth failure resets the counter and falls
            // through to the error tip. Example: counts 1, 2, 3 retry, count 4 shows the error.
            if (request == 8219 && errorcode == 1) {
                lvsRetryCount++;
                if (lvsRetryCount <= 3) {
                    LogUtil.e(String.format(Locale.getDefault(), "LVS录像回放失败，1.5s后第 [%d} 次重新请求......", lvsRetryCount));
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playerFragment.startPlay();
                        }
                    }, 1500);
                    return;
                }
                LogUtil.e(String.format(Locale.getDefault(), "LVS录像回放第  [%d] 请求失败……", lvsRetryCount));
                lvsRetryCount = 0;
            }
            // The error tip is posted because this callback may arrive off the main thread.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    ToolUtils.getErrorInfo(PlayVideoActivity3.this, errorcode);
                }
            });
        }

        public void onCloudStorageQuery(final JSONObject joResult) {
            Log.e("tag", "查询cloud录像数据 -- " + joResult.toString());
            // Cloud results are dropped whenever device or LVS segments are already loaded, which
            // keeps the two kinds from mixing on the ruler; the size is read on the callback
            // thread before posting.
            if (asVideoList.size() <= 0) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        handleCloudQueryResult(joResult);
                    }
                });
            }

        }

        public void onGetASQuery(final JSONObject result) {
            LogUtil.i(String.format(Locale.getDefault(), "设备录像.查询数据 -- 总共 [%d]  条", result.optInt("total")));
            // Every AS page is handled on the main thread, where paging and the request for the
            // next page or day continue.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    handleAsQueryResult(result);
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so the window is created with sensor-driven rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_test2);
        LogUtil.w("alpha", "-------------------player onCreate----------------");
        loginPreferences = new PreferencesHelper(this);
        isCloudPlay = getIntent().getBooleanExtra(EXTRA_PLAY_CLOUD_PLAY, false);
        // initIntentData must run first: the title needs name and deviceInfo, and initDateViews
        // needs dateList, currentDate and startTime.
        initIntentData();
        initTitle();
        initView();
        initDateViews();
        timeText.setVisibility(View.GONE);
        initGallery();
        // The fragment gets the play_type chosen from the intent; the commit runs asynchronously,
        // so the fragment is not attached until a later main-thread turn.
        playerFragment = new PlayerFragment(play_type);
        getFragmentManager().beginTransaction().replace(R.id.ll_replace_surface, playerFragment).commit();

        // With a start time from the intent, the date strip is scrolled to that day after one
        // second, once the grid has been measured; keepCurrentRate keeps the ruler at the start
        // time computed in initDateViews.
        if (!TextUtils.isEmpty(startTime)) {
            // 进页面时有起始时间
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    keepCurrentRate = true;
                    moveScrollToDate(currentDate);
                    keepCurrentRate = false;
                }
            }, 1000);

        }
        // Posted through the view queue so the mute runs after the asynchronously committed
        // fragment can handle it.
        surfaceLayout.post(new Runnable() {
            @Override
            public void run() {
                muteSound();
            }
        });
    }

    private void muteSound() {
        if (playerFragment != null) {
            playerFragment.switchSound2(false);
        }
    }

    /**
     * Reads the device, screen width and optional start time from the intent; a start time
     * switches the screen into recorded-playback mode before any view exists.
     */
    @SuppressWarnings("deprecation")
    private void initIntentData() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels; // 屏幕宽度（像素）
        Intent intent = getIntent();
        deviceInfo = (DeviceInfo) intent.getSerializableExtra("device_info");
        name = deviceInfo.getDeviceName();
        nid = deviceInfo.getNid();
        cid = deviceInfo.getCid();
        helper = new PreferencesHelper(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startTime = intent.getStringExtra(EXTRA_PLAY_START_TIME);
        if (!TextUtils.isEmpty(startTime)) {
            hasStartTime = true;
            // The requested start is shifted earlier through TimeFormat.getOffsetTime with -150,
            // so the first recording query and segment match begin slightly before the given
            // instant.
            startTime = TimeFormat.getOffsetTime(startTime, -150);//兼容误差请求
            try {
                Date date = sdf.parse(startTime);
                // The end time is the same day at 23:59:59, so playback started from the intent
                // can run to the end of that day.
                date.setHours(23);
                date.setMinutes(59);
                date.setSeconds(59);
                endTime = sdf.format(date);
                currentDate = sdf.parse(startTime);
                // Recorded playback is chosen up front: play_type 1 for the fragment and
                // loginPlayMode 1 so a login started later plays the recording instead of going
                // live.
                play_type = TYPE_CLICK_CAL;
                loginPlayMode = 1;
                dateList = DateUtil.getDateList(currentDate, false);
                // Index one past the last date, so the first query asks for the newest day and
                // each finished day steps one date back.
                dateListIndex = dateList.size();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // Without a start time the days end at today; the true flag is passed on to
            // DateUtil.getDateList.
            dateList = DateUtil.getDateList(new Date(System.currentTimeMillis()), true);
            dateListIndex = dateList.size();
        }
        nowDate = new Date();
    }


    /**
     * Requests one page of 70 device recordings for the day at dateListIndex - 1; the result comes
     * back through sdkCallback.onGetASQuery, while this callback only reports whether the request
     * itself failed.
     */
    private void querySdVideoList(Date date, boolean isResSuccess, int type) {

        SendVideoListRequest request = new SendVideoListRequest();
        request.setDeviceid(nid);
        request.setCid(cid);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        // dateListIndex 7 queries dateList[6], the newest day; at 0 the previous query dates are
        // reused.
        if (dateListIndex > 0) {
            queryStartDate = dateList.get(dateListIndex - 1);
            queryEndDate = dateList.get(dateListIndex - 1);
        }

        request.setStarttime(dayFormat.format(queryStartDate) + " 00:00:00");
        request.setEndtime(dayFormat.format(queryEndDate) + " 23:59:59");
        // The parameter shadows the field of the same name; the page and day requests sent through
        // message 7 pass true and show no dialog.
        if (!isResSuccess) {
            request.setLoadingDialog(LoadingDialog.getInstance(this, getString(R.string.querying)));
        }

        request.setType(type);
        // The page number, not pageIndex, is what the request carries.
        request.setPageIndex(pageNum);
        request.setPageSize(70);
        int currentPageNum = pageNum;
        int pageSize = 70;
        LogUtil.d(String.format(Locale.getDefault(), "设备录像查询----SendVideoListRequest:: 时间[%s 至 %s] pageNum:%d pageSize:%d", request.getStarttime(), request.getEndtime(), currentPageNum, pageSize));
        request.setRequestCallback(new RequestCallback() {

            @Override
            public void onPostExecute(int result) {
                LogUtil.d("reqfail", "requestCallback result " + result);
                // A result of -1 resends the same page through message 7, since pageNum is
                // unchanged; requestRetryCount is static and shared.
                if (result == -1) {
                    if (requestRetryCount < 3) {
                        LogUtil.w("reqfail", String.format(Locale.getDefault(), "第  %d  次重新请求", requestRetryCount + 1));
                        mHandler.sendEmptyMessageDelayed(7, 0);
                        requestRetryCount++;
                    } else {
                        requestRetryCount = 0;
                        LogUtil.w("reqfail", "-----------------连续三次请求失败，停止请求-----------" + requestRetryCount);
                        try {
                            final JSONObject obj = new JSONObject();
                            // After three failures an empty page marked custom 1 is fed to
                            // handleAsQueryResult, which ends paging for this day and moves to the
                            // previous one. The total is chosen so the page count recomputes
                            // unchanged: pageTotal 3 gives 141, and (141 + 69) / 70 is 3;
                            // pageTotal 0 gives -69, which recomputes to 0.
                            obj.put("total", pageTotal * 70 - 69);
                            obj.put("custom", 1);
                            JSONArray jarray = new JSONArray();
                            obj.put("fileList", jarray);
                            handleAsQueryResult(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    requestRetryCount = 0;
                }
            }
        });
        LogUtil.d("request.getStarttime " + request.getStarttime());
        LogUtil.d("request.getEndtime " + request.getEndtime());
        PersonManager.getPersonManager().doSendVideoListReq(request);
    }

    /**
     * Unlike the device query, one request covers the whole strip from the first to the last date,
     * so cloud results need no paging or day stepping.
     */
    private void queryCloudStorage(Date date, boolean isResSuccess) {
        CloudStorageRequest request = new CloudStorageRequest();
        request.setIpcId(nid);
        request.setCameraId(cid);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        request.setBeginTime(sdf.format(dateList.get(0)) + " 00:00:00");
        request.setEndTime(sdf.format(dateList.get(dateList.size() - 1)) + " 23:59:59");
        request.setRecordType(1);
        request.setType(0);
        LogUtil.d("云存储录像查询---sendCloudVideoListRequest " + request.getBeginTime() + " " + request.getEndTime());
        if (!isResSuccess) {
            request.setLoadingDialog(LoadingDialog.getInstance(this, getString(R.string.querying)));
        }
        PersonManager.getPersonManager().doCloudStorageQuery(request);

    }

    /**
     * Dispatches on the spinner position: 0 and 2 run the paged device query with different
     * VideoType values, 1 the single cloud range query; any other value sends nothing.
     */
    private void queryRecordsByType(boolean isResSuccess) {

        for (int i = 0; i < dateList.size(); i++) {
            LogUtil.d("------------ " + DateFormat.format("yyyy-MM-dd kk:mm:ss", dateList.get(i)).toString());
        }

        LogUtil.d("查询录像类型==>" + videoQueryType);
        if (videoQueryType == 0) {
            querySdVideoList(currentDate, isResSuccess, VideoType.VIDEO_TYPE_INTELLIGENCE.getType());
        } else if (videoQueryType == 1) {
            // 获取云时间带数据
            queryCloudStorage(currentDate, isResSuccess);
        } else if (videoQueryType == 2) {
            querySdVideoList(currentDate, isResSuccess, VideoType.VIDEO_TYPE_FORMAT.getType());
        }
    }

    /**
     * Builds the bottom action carousel; an item acts only on a click after it was first scrolled
     * into the selected slot.
     */
    private void initGallery() {
        Gallery gallery = (Gallery) findViewById(R.id.bottomGallery);
        galleryAdapter = new ImageGalleryAdapter(this);
        assert gallery != null;
        gallery.setAdapter(galleryAdapter);
        gallery.setSpacing(50);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                selectedGalleryIndex = arg2;
                galleryAdapter.setNeedAnim(true);
                galleryAdapter.setSelectItem(selectedGalleryIndex);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // A click on an item that is not centred only selects it through onItemSelected,
                // without running its action.
                if (selectedGalleryIndex == arg2) {
                    imageItemClick(arg2);
                }
            }
        });

        // Centers the initial selection: three icons give index 1, and an even count such as four
        // also gives 1.
        selectedGalleryIndex = (galleryIcons.length % 2) != 0 ? (galleryIcons.length / 2) : (galleryIcons.length / 2 - 1);
        gallery.setSelection(selectedGalleryIndex);
        galleryAdapter.setNeedAnim(true);
        galleryAdapter.setResText(galleryTexts);
        galleryAdapter.setRes(galleryIcons);
    }

    /**
     * Position 1 swaps in the pressed screenshot icon until the fragment reports back through
     * cutPicture, which restores the normal icon.
     */
    public void imageItemClick(int position) {
        switch (position) {
            case 0: //录像
                playerFragment.recordVideo();
                break;
            case 1: //抓拍
                galleryIcons[1] = R.drawable.take_photo_selected;
                galleryAdapter.setNeedAnim(false);
                galleryAdapter.setRes(galleryIcons);
                playerFragment.cutPicture();
                break;
            case 2://设置静音与否
                // The current sound icon decides the direction: the sound-on icon turns sound off,
                // any other icon turns it on; the icon itself changes only when the fragment calls
                // switchSound.
                playerFragment.switchSound2(galleryIcons[2] == R.drawable.selector_cbx_sound_on ? false : true);
                break;

            default:
                break;
        }
    }

    /**
     * Adapter for the date strip; it stores the list reference it is given, so dateList must be
     * passed again through setData after being replaced.
     */
    public class GridViewAdapter extends BaseAdapter {
        List<Date> dates = new ArrayList<>();
        int selectedIndex = -1;

        Context con;

        GridViewAdapter(Context con) {
            this.con = con;
        }

        /**
         * -1 means no date is highlighted; the value is a grid position, so it must be reset
         * whenever the list changes length.
         */
        void setSelectedIndex(int position) {
            selectedIndex = position;
            this.notifyDataSetChanged();
        }

        /**
         * Keeps the caller's list without copying it.
         */
        public void setData(List<Date> list) {
            dates = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Object getItem(int position) {
            return dates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through ViewHolder and shows each date as month/day, red for the
         * selected position and gray otherwise.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder vHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(con).inflate(R.layout.item_date_gridview, null);
                vHolder = new ViewHolder(convertView);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            Date date = dates.get(position);
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.CHINESE);
            vHolder.dateText.setText(sdf.format(date));

            if (selectedIndex == position) {
                vHolder.dateText.setTextColor(con.getResources().getColor(R.color.red_ff2400));
            } else {
                vHolder.dateText.setTextColor(con.getResources().getColor(R.color.gray_6));
            }
            return convertView;
        }

        public class ViewHolder {
            TextView dateText;

            public ViewHolder(View convertView) {
                dateText = convertView.findViewById(R.id.textView);
            }
        }

    }

    /**
     * Sizes the grid to one column per date so it scrolls horizontally inside dateScrollView
     * instead of wrapping.
     */
    private void updateDateGridLayout() {
        int gridSize = dateList.size();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        // Each date takes 84 dp of grid width but 80 dp of column width. Example: seven dates at
        // density 2 give a 1176 px grid with 160 px columns.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (84 * gridSize * density), ViewGroup.LayoutParams.MATCH_PARENT);
        dateGridView.setLayoutParams(lp);
        dateGridView.setColumnWidth((int) (80 * density));
        dateGridView.setHorizontalSpacing(0);
        dateGridView.setStretchMode(GridView.NO_STRETCH);
        dateGridView.setNumColumns(gridSize);
    }

    /**
     * Wires the date strip, the ruler and the recording-type spinner, sets the initial ruler
     * position, and for type 1 devices starts the cloud query at once.
     */
    private void initDateViews() {

        dateScrollView = findViewById(R.id.hs_date);
        dateAdapter = new GridViewAdapter(this);
        dateGridView = findViewById(R.id.gridView);
        dateGridView.setAdapter(dateAdapter);
        dateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // A date tap only records the new day and stops playback; stopPlayResult then runs
                // initCurrentDay for the new date.
                dateAdapter.setSelectedIndex(arg2);
                currentDate = dateList.get(arg2);
                LogUtil.i(String.format(Locale.getDefault(), "选中 currentDate ==> %s", DateFormat.format("yyyy-MM-dd kk:mm:ss", currentDate)));
                isResSuccess = false;
                stopPlay(TYPE_CLICK_CAL);
            }
        });

        timeRulesView = findViewById(R.id.wheelview);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) timeRulesView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The ruler height follows the screen width: 1080 px gives 337 px.
        lp.height = width * 5 / 16;
        timeRulesView.setLayoutParams(lp);

        timeRulesView.setOnWheelItemSelectedListener(new TimeRulesView.OnWheelItemSelectedListener() {

            // Runs when a drag or fling ends; it clears isDragging, isInTime and isPlayNext so the
            // next playback searches the lists afresh.
            @Override
            public void onWheelItemSelected(TimeRulesView view, float position) {
                timeText.setVisibility(View.GONE);
                isDragging = false;
                isInTime = false;//刻度尺播放
                isPlayNext = false;
                // On today, a release past the current time while live snaps the ruler back to now
                // and leaves live playback running.
                if (isToday(currentDate) && position > getCurrentP(null) && play_type == 0) {
                    timeRulesView.selectIndex(getCurrentP(null));
                } else {
                    currentRate = position;
                    stopPlay(TYPE_CLICK_RULE);
                }

            }

            // Runs continuously while dragging: it shows the time under the cursor and moves the
            // date strip when the cursor crosses into another day.
            @SuppressLint("SetTextI18n")
            @Override
            public void onWheelItemChanged(TimeRulesView view, float position) {
                isDragging = true;
                timeText.setVisibility(View.VISIBLE);
                // 换算时间
                float second = 86400 * position * 7;// 一周中的某个时刻
                // Position 0.5 gives 302400 seconds into the week: index 3, daySecond 43200, shown
                // as 12:00:00 on dateList[3].
                int index = (int) (second / 86400);// 第一个索引表示在七天中的第几天
                int daySecond = (int) (second % 86400);// 一天中某刻的时间的秒数
                // Position 1.0 gives index 7, which is clamped to the last day with daySecond
                // 86400, so the label reads 24:00:00.
                if (index > 6) {
                    index = 6;
                    daySecond = 86400;
                }
                Calendar c = Calendar.getInstance();
                c.setTime(dateList.get(index));
                int firDay = c.get(Calendar.DAY_OF_MONTH);// 多刻刻度尺日期
                int firMonth = c.get(Calendar.MONTH) + 1;// 多刻刻度尺月份
                int year = c.get(Calendar.YEAR);

                int h = daySecond / 60 / 60;
                int m = daySecond % 3600 / 60;
                int s = daySecond % 60;
                String time = year + "年" + firMonth + "月" + firDay + "号 - " + (h < 10 ? ("0" + h) : h + "") + ":"
                        + (m < 10 ? ("0" + m) : m + "") + ":"
                        + (s < 10 ? ("0" + s) : s + "");

                timeText.setText(time);

                // Only month and day are compared, and only a change of day updates currentDate
                // and scrolls the strip.
                if (currentDate.getMonth() + 1 != firMonth || currentDate.getDate() != firDay) {// 当月，当天改变
                    currentDate = dateList.get(index);
                    autoMoveScrollView(index);
                }
            }
        });

        // 每日24小时，刻度标记
        List<String> itemList = buildHourLabels();
        // The ruler gets one label per hour for every date plus the closing mark.
        timeRulesView.setItems(itemList);
        // Without a start time the ruler begins at the current time; otherwise at the parsed start
        // time on its day.
        if (TextUtils.isEmpty(startTime)) {
            currentRate = getCurrentP(null);
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(currentDate);
            currentRate = getCurrentP(c);
        }

        timeRulesView.selectIndex(currentRate);

        // 日历
        if (TextUtils.isEmpty(startTime)) {
            LogUtil.d("111111111111111111111111111111111");
            // With no start time the newest date becomes current; the strip is laid out and filled
            // in both branches.
            if (dateList.size() > 0) {
                currentDate = dateList.get(dateList.size() - 1);
            }
            updateDateGridLayout();
            dateAdapter.setData(dateList);
        } else {
            updateDateGridLayout();
            dateAdapter.setData(dateList);
        }
        TextView tv_real_time = findViewById(R.id.tv_real_time);
        ImageView tv_all_time = findViewById(R.id.tv_all_time);
        tv_real_time.setOnClickListener(this);
        tv_all_time.setOnClickListener(this);
        final Spinner spinner_video_type = findViewById(R.id.sp_video_type);
        // Devices of type 1 hide the type spinner, show a cloud button and start the cloud query
        // immediately without a dialog.
        if (deviceInfo.getDeviceType() == 1) {
            spinner_video_type.setVisibility(View.GONE);
            TextView tv_cloud_storage = findViewById(R.id.tv_cloud_storage);
            tv_cloud_storage.setVisibility(View.VISIBLE);
            tv_cloud_storage.setOnClickListener(this);
            videoQueryType = 1;
            queryRecordsByType(true);
        }
        String[] types = getResources().getStringArray(R.array.video_type);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, R.layout.stytle_spinner, types);
        typeAdapter.setDropDownViewResource(R.layout.item_spinner);
        spinner_video_type.setAdapter(typeAdapter);
        // Changing the recording type resets the ruler, restarts the day-by-day query from the
        // newest date and clears the loaded segments and paging.
        spinner_video_type.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                videoQueryType = position;
                LogUtil.d("spinner_type " + videoQueryType);
                LogUtil.d("isFirstVideoList " + isFirstVideoList);
                timeRulesView.resetTimeRules();
                dateListIndex = dateList.size();
                clearQueryLists();


                // The first selection waits one second before querying and does not stop playback;
                // isFirstVideoList stays true until that query is sent, so it runs without a
                // dialog.
                if (isFirstVideoList) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryRecordsByType(isFirstVideoList);
                            if (isFirstVideoList) {
                                isFirstVideoList = false;
                            }
                        }
                    }, 1000);
                } else {
                    // Later selections stop playback with TYPE_CHOOSE_HISTORY, which
                    // stopPlayResult does not handle, so nothing restarts until the user picks a
                    // time.
                    stopPlay(TYPE_CHOOSE_HISTORY);
                    queryRecordsByType(isFirstVideoList);
                    if (isFirstVideoList) {
                        isFirstVideoList = false;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /***
     * 每日24小时，刻度标记
     */
    private List<String> buildHourLabels() {
        List<String> itemList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            String l = String.valueOf(i) + "：00";
            if (i < 10) {
                itemList.add("0" + l);
            } else {
                itemList.add(l);
            }
        }
        // The 24 hour labels are repeated once per date, then a final 24:00 is added. Example:
        // seven dates give 7 × 24 + 1 = 169 labels.
        List<String> hList = new ArrayList<>();
        for (Date date : dateList) {
            hList.addAll(itemList);
        }
        hList.add("24:00");
        return hList;
    }

    /**
     * The flag is only acted on later, in stopPlayResult, after the fragment confirms the stop;
     * with no fragment nothing is recorded.
     */
    private void stopPlay(int flag) {
        LogUtil.d("stop video type " + flag);
        if (playerFragment != null) {
            LogUtil.d("playFragment != null ");
            stop_type = flag;
            playerFragment.stopPlay();
        }

    }

    /**
     * 初始化当前时间指示刻度
     *
     * @param gotoSelectedTime
     */

    public void initCurrentDay(boolean gotoSelectedTime) {
        // Today plays from the current time; another day moves the ruler to currentDate's own
        // clock time and plays from there.
        LogUtil.d("initCurrentDay");
        if (isToday(currentDate)) {
            currentRate = getCurrentP(null);
            playVideoOrLoginSDK(currentRate);
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(currentDate);
            currentRate = getCurrentP(c);
            timeRulesView.selectIndex(currentRate);
            playVideoOrLoginSDK(currentRate);
        }
    }

    /**
     * Called after each query result; it changes nothing unless currentDate is today.
     */
    public void initCurrentDay2(boolean gotoSelectedTime) {
        LogUtil.d("initCurrentDay2");
        if (isToday(currentDate)) {
            float f = getCurrentP(Calendar.getInstance());
            if (gotoSelectedTime) {
                currentRate = f;
            } else {
                // Without gotoSelectedTime the position is only clamped so it never lies past now.
                // Example: a position of 0.95 with now at 0.92 becomes 0.92.
                currentRate = Math.min(currentRate, f);
            }
        }
    }


    /**
     * Plays without logging in. Only when the fragment's status is -1 does it pick the stream kind
     * for currentRate through playType, hand that kind to the fragment and start it.
     */
    public void playVideo(float currentRate) {//  开启播放（不登录 SDK）
        if (playerFragment != null && playerFragment.playStatus == -1) {
            try {
                playType(currentRate, false);
                switchPlayType(play_type);
                playerFragment.startPlay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 播放视频
     * 如果已经登录，则准备中，如果没有，需要登录,
     */
    public void playVideoOrLoginSDK(float currentRate) {
        // Not logged in: the resolver thread and login take over, and the login callback later
        // plays according to loginPlayMode.
        if (TgApplication.isSDKLogin()) {
            playVideo(currentRate);
        } else {
            startSdkLogin();
        }
    }

    /**
     * Set while the ruler is being dragged so refreshRateFromPlayer does not move it under the
     * finger.
     */
    private boolean isDragging = false;// 是否手动拖动刻度尺

    /**
     * Decides between live and recorded playback for a ruler position and, unless playNext is set,
     * finds the segment covering it; the result is stored in play_type and returned.
     */
    public int playType(float currentRate, boolean playNext) {
        try {
            LogUtil.d("playType----playNext " + playNext);
            // On today, a position at or after the current time plays live and snaps the ruler to
            // now; any earlier position, or any other day, plays a recording.
            if (isToday(currentDate)) {
                if (currentRate >= getCurrentP(null)) {
                    play_type = TYPE_PAUSE;
                    timeRulesView.selectIndex(getCurrentP(null));
                } else {
                    play_type = TYPE_CLICK_CAL;
                }
            } else {
                play_type = TYPE_CLICK_CAL;
            }
            if (play_type == TYPE_CLICK_CAL) {// 历史录像
                // Only the time of day is taken from the position; the day comes from currentDate
                // below. Example: 0.5 gives 12:00:00.
                float second = 86400 * currentRate * 7;// 一周中的某个时刻
                int index = (int) (second / 86400);// 第一个索引表示在七天中的第几天
                int daySecond = (int) (second % 86400);// 一天中某刻的时间的秒数
                if (index > 6) {
                    index = 6;
                    daySecond = 86400;
                }

                int h = daySecond / 60 / 60;
                int m = daySecond % 3600 / 60;
                int s = daySecond % 60;
                // Date.setHours is lenient, so the clamped daySecond of 86400 (hour 24) rolls over
                // to midnight of the following day.
                Date c = new Date(currentDate.getTime());// 刻度尺上的时
                // 刻度尺上的点击的时间
                c.setHours(h);
                c.setMinutes(m);
                c.setSeconds(s);
                // historyPlayType is mapped to the stream kind that getPlayParams reads: cloud to
                // 2, AS to 1, LVS to 3.
                if (historyPlayType == 1) {
                    play_type = 2;
                    // When playNext is set, isInTime and the segment fields chosen by
                    // playNextVideo are kept.
                    if (!playNext) {
                        isInTime = findCloudVideoAt(c);
                    }
                    LogUtil.d("接下来将播放  TYPE_CLOUD isInTime " + isInTime);
                } else if (historyPlayType == 2) {
                    play_type = 1;
                    if (!playNext) {
                        isInTime = findAsVideoAt(c);
                    }
                    LogUtil.d("TYPE_AS isInTime " + isInTime);
                } else if (historyPlayType == 3) {
                    play_type = 3;
                    if (!playNext) {
                        isInTime = findAsVideoAt(c);//与AS请求接口相同
                    }
                    LogUtil.d("TYPE_LVS isInTime " + isInTime);
                }

                LogUtil.i(String.format(Locale.getDefault(), "将要播放historyPlayType==>%d  play_type==>%d", historyPlayType, play_type));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return play_type;
    }

    //计算AS录像播放位置
    private boolean findAsVideoAt(Date date) {
        // Returns true for the first segment whose [start, end) range contains the date; on a
        // match it sets startTime to that instant so playback begins there, and endTime to the
        // segment end. Entries that fail to parse are skipped.
        boolean isInTime = false;
        LogUtil.d("calculateASTime date==>" + DateFormat.format("yyyy-MM-dd kk:mm:ss", date));
        long time = date.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for (int i = 0; i < asVideoList.size(); i++) {
            try {
                long startTime = sdf.parse(asVideoList.get(i).getStartTime()).getTime();
                long endTime = sdf.parse(asVideoList.get(i).getEndTime()).getTime();
                if (time >= startTime && time < endTime) {
                    this.startTime = sdf.format(date);
                    this.endTime = asVideoList.get(i).getEndTime();
                    recordType = asVideoList.get(i).getRecordType();
                    // For LVS, the file id is what the stream request uses, and cutTime becomes
                    // the segment start for the ruler refresh.
                    if (historyPlayType == 3) {
                        lvsFileId = asVideoList.get(i).getFileId();
                        cutTime = asVideoList.get(i).getStartTime();
                        LogUtil.d("LVS fileId------- " + lvsFileId);
                    }
                    LogUtil.d("getStartTime------- " + asVideoList.get(i).getStartTime());
                    LogUtil.d("getEndTime------- " + asVideoList.get(i).getEndTime());
                    isInTime = true;
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return isInTime;
    }

    private boolean findCloudVideoAt(Date date) {
        // Like findAsVideoAt, but for cloud segments the start time stays at the segment start,
        // and the tapped instant is kept as a seek offset and as cutTime.
        boolean isInTime = false;
        LogUtil.d("date " + DateFormat.format("yyyy-MM-dd kk:mm:ss", date).toString());
        long time = date.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        for (int i = 0; i < cloudVideoList.size(); i++) {
            try {
                long startTime = sdf.parse(cloudVideoList.get(i).getStartTime()).getTime();
                long endTime = sdf.parse(cloudVideoList.get(i).getEndTime()).getTime();
                if (time >= startTime && time < endTime) {
                    this.startTime = cloudVideoList.get(i).getStartTime();
                    this.endTime = cloudVideoList.get(i).getEndTime();
                    cloudFileId = cloudVideoList.get(i).getId();
                    // Example: a segment 10:00:00–10:30:00 tapped at 10:12:30 gives an offset of
                    // 750000 ms.
                    cloudSeekOffset = (time - startTime);
                    cutTime = sdf.format(date);
                    LogUtil.d("getStartTime------- " + cloudVideoList.get(i).getStartTime());
                    LogUtil.d("getEndTime------- " + cloudVideoList.get(i).getEndTime());
                    LogUtil.d("sCutTime------- " + cutTime);
                    isInTime = true;
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return isInTime;
    }

    /**
     * 判断是否为今天
     *
     * @param date 服务器按本地时区返回的日期
     * @return true if is today, false if not today
     */
    public boolean isToday(Date date) {
        // A null date counts as today.
        if (date == null) {
            return true;
        }
        // Compares against nowDate, which is fixed when the activity starts, so a screen left open
        // past midnight still treats the start day as today.
        if ((date.getYear() == nowDate.getYear()) && (date.getMonth() == nowDate.getMonth()) && (date.getDate() == nowDate.getDate())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen, the live button switches to live only when not already live, the
        // calendar button stops playback and waits for a date, and the cloud button reruns the
        // current query with a dialog.
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                finish();
                break;
            case R.id.tv_real_time:
                if (play_type != TYPE_PAUSE) {
                    stopPlay(TYPE_CLICK_REAL);
                }
                break;
            case R.id.tv_all_time:
                stopPlay(TYPE_PAUSE);
                Intent intent = new Intent(this, CaldroidSampleActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_inner_title_right:
                // The chart opens only when the device reports online "yes" and status "on";
                // toThermodynamicChart makes onResume restart live playback afterwards.
                if ("yes".equals(deviceInfo.getOnline()) && "on".equals(deviceInfo.getDeviceStatus())) {
                    toThermodynamicChart = true;
                    Intent chartIntent = new Intent(this, ThermodynamicChartActivity.class);
                    chartIntent.putExtra("device_info", deviceInfo);
                    startActivity(chartIntent);
                } else {
                    int tip;
                    // Offline overrides closed: online "no" always shows the offline text, and
                    // online "yes" with a status other than "on" shows the closed text.
                    tip = !"on".equals(deviceInfo.getDeviceStatus()) ? R.string.errcode_device_closed : R.string.camera_offline_1;
                    tip = "yes".equals(deviceInfo.getOnline()) ? tip : R.string.camera_offline_1;
                    final DialogWhiteBGinCenter dialog = new DialogWhiteBGinCenter(getActivity());
                    dialog.setTitle(R.string.tip);
                    dialog.setContentText(tip);
                    dialog.setButtom1Text(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.showDialog();
                }
                break;
            case R.id.tv_cloud_storage:
                stopPlay(TYPE_CHOOSE_HISTORY);
                queryRecordsByType(false);
                break;
            default:
                break;
        }
    }

    /**
     * 计算时间在刻度尺上的位置
     *
     */
    public float getCurrentP(Calendar curTime) {
        // Maps a moment to a ruler position: the index of the date with the same month and day,
        // times a day, plus the seconds of the day, divided by the seconds of seven days. The year
        // is not compared.
        try {
            if (curTime == null) {
                curTime = Calendar.getInstance();
            }
            int index = -1;
            if (dateList.isEmpty()) {
                LogUtil.e("---dateList.isEmpty()--");
            }
            for (int i = 0; i < dateList.size(); i++) {
                Calendar c = Calendar.getInstance();
                c.setTime(dateList.get(i));
                if ((c.get(Calendar.MONTH) == curTime.get(Calendar.MONTH))
                        && (c.get(Calendar.DAY_OF_MONTH) == curTime.get(Calendar.DAY_OF_MONTH))) {
                    index = i;
                    break;
                }
            }
            int second = curTime.get(Calendar.HOUR_OF_DAY) * 3600 + curTime.get(Calendar.MINUTE) * 60
                    + curTime.get(Calendar.SECOND);
            // Example: index 6 at 12:00:00 gives (518400 + 43200) / 604800 ≈ 0.929. When no date
            // matches, index stays -1 and the result is below zero.
            return (index * 86400 + second) * 1.0f / (86400 * 7);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception resets the ruler to the start and yields 0.
            timeRulesView.selectIndex(0f);
        }
        return 0;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The calendar returns RESULT_DATE with the chosen date under "DATE".
        if (requestCode == 0 && resultCode == CaldroidSampleActivity.RESULT_DATE) {// 日历选中的日期
            // A calendar pick replaces the whole strip with days built around the chosen date and
            // restarts the backward query from its newest day.
            Date date = (Date) (data.getExtras().getSerializable("DATE"));
            dateList.clear();
            dateList = DateUtil.getDateList(date, false);
            dateListIndex = dateList.size();
            updateDateGridLayout();
            dateAdapter.setData(dateList);

            if (date != null) {
                if (!dateList.isEmpty()) {
                    LogUtil.i("日历选择时间==> " + DateFormat.format("yyyy-MM-dd kk:mm:ss", date));
                    // A past day other than today picks the stream kind from the last known
                    // historyPlayType; today or a future date means live.
                    if (date.getTime() < nowDate.getTime() && !isToday(date)) {
                        LogUtil.d("no today");
                        switch (historyPlayType) {
                            case 1:
                                play_type = 2;
                                break;
                            case 2:
                                play_type = 1;
                                break;
                            case 3:
                                play_type = 3;
                                break;
                        }
                    } else {
                        play_type = TYPE_PAUSE;
                    }


                    // Scrolling also plays live when the date is today or in the future, since
                    // hasStartTime is false by then.
                    moveScrollToDate(date);

                    // Old segments and paging are discarded before the new query, which shows a
                    // loading dialog.
                    isResSuccess = true;
                    clearQueryLists();
                    timeRulesView.resetTimeRules();
                    queryRecordsByType(false);

                }
            }
        }
    }


    /**
     * Selects and scrolls to the strip entry for a date, then sets currentRate. Without a pending
     * start time it also starts live playback for today or a future date, and otherwise points the
     * ruler at midnight of the date.
     */
    private void moveScrollToDate(Date date) {
        LogUtil.e("--moveScrollView--" + DateFormat.format("yyyy-MM-dd kk:mm:ss", date).toString());
        // The measured grid width is split into sevenths for the scroll offset; integer division
        // floors the seventh. Example: 1176 px scrolls to 1176, 840, 672 or 504 px.
        int width = dateGridView.getMeasuredWidth();
        Calendar c = Calendar.getInstance();
        // A future date selects the last entry, as today does.
        if (date.getTime() > nowDate.getTime()) {//超过当前时间
            dateAdapter.setSelectedIndex(dateList.size() - 1);
            currentDate = dateList.get(dateList.size() - 1);
            width = width / 7 * 7;
            dateScrollView.scrollTo(width, 0);
        } else if (date.getYear() == nowDate.getYear() && date.getMonth() == nowDate.getMonth()) {
            //当月
            int i = nowDate.getDate() - date.getDate();
            LogUtil.d(String.format(Locale.getDefault(), "is Today == > %s 相差==>%d 天", i == 0 ? "是" : "否", i));
            // Days before today in the same month select from the end of the list: 0 days back the
            // last entry, 1 the second last, 2 the third last, and three or more the fourth last.
            switch (i) {
                case 0:
                    dateAdapter.setSelectedIndex(dateList.size() - 1);
                    currentDate = dateList.get(dateList.size() - 1);
                    width = width / 7 * 7;
                    dateScrollView.scrollTo(width, 0);
                    // A start-time entry keeps the ruler where initDateViews placed it.
                    if (!keepCurrentRate) {
                        currentRate = getCurrentP(null);
                    }
                    break;
                case 1:
                    dateAdapter.setSelectedIndex(dateList.size() - 2);
                    currentDate = dateList.get(dateList.size() - 2);
                    width = width / 7 * 5;
                    dateScrollView.scrollTo(width, 0);
                    break;
                case 2:
                    dateAdapter.setSelectedIndex(dateList.size() - 3);
                    currentDate = dateList.get(dateList.size() - 3);
                    width = width / 7 * 4;
                    dateScrollView.scrollTo(width, 0);
                    break;

                default:
                    dateAdapter.setSelectedIndex(dateList.size() - 4);
                    currentDate = dateList.get(dateList.size() - 4);
                    width = width / 7 * 3;
                    dateScrollView.scrollTo(width, 0);
                    break;
            }

        } else {
            // Any day in another month or year selects the fourth entry and scrolls three sevenths
            // across.
            dateAdapter.setSelectedIndex(3);
            currentDate = dateList.get(3);
            width = width / 7 * 3;
            dateScrollView.scrollTo(width, 0);
        }

        // The first call after a start-time entry only consumes hasStartTime and keeps the
        // position already set.
        if (!hasStartTime) {
            if (date.getTime() > nowDate.getTime() || isToday(date)) {
                currentRate = getCurrentP(null);//播放今天
                play_type = TYPE_PAUSE;
                playVideoOrLoginSDK(currentRate);
            } else {
                c.setTime(date);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                currentRate = getCurrentP(c);
            }
        } else {
            hasStartTime = false;
        }

        timeRulesView.selectIndex(currentRate);
    }

    /**
     * Used while dragging the ruler: the highlighted date follows the cursor and the strip scrolls
     * index sevenths of the grid width.
     */
    private void autoMoveScrollView(int index) {
        LogUtil.e("--autoMoveScrollView--" + index);
        int width = dateGridView.getMeasuredWidth();
        dateAdapter.setSelectedIndex(index);
        currentDate = dateList.get(index);
        width = width / 7 * index;
        dateScrollView.scrollTo(width, 0);
    }

    /**
     * Merges one page of device recordings into asVideoList, draws the page's new segments on the
     * ruler, and then requests the next page, or after the last page steps to the previous day. At
     * the end of each day it queues one attempt to resume recorded playback.
     */
    private void handleAsQueryResult(JSONObject joResult) {
        boolean lastDay = false;
        List<ASVideoInfo> tempList = new ArrayList<>();

        // The first page assumes AS recordings; any entry with a file id below switches the type
        // to LVS.
        if (pageNum == 1) {
            historyPlayType = 2;
        }

        if (joResult == null) {
            ToolUtils.showTip(PlayVideoActivity3.this, R.string.get_as_exception);
        } else {
            if (asVideoList == null) {
                asVideoList = new ArrayList<>();
            }
            LogUtil.i(joResult.toString());
            JSONArray fileList;
            try {
                int _total = joResult.optInt("total");
                if (pageNum == 1) {
                    // Pages of 70 round up: a total of 141 gives (141 + 69) / 70 = 3 pages; a
                    // total of 0 gives 0, so the first page is also the last.
                    pageTotal = (_total + 69) / 70;
                }

                fileList = joResult.getJSONArray("fileList");
                LogUtil.d("_total " + _total);
                LogUtil.d("page_total " + pageTotal);
                LogUtil.d("fileList " + fileList.length());

                int flLength = fileList.length();
                // 遍历当前页
                for (int j = 0; j < flLength; j++) {
                    JSONObject jo = fileList.getJSONObject(j);
                    ASVideoInfo ai = new ASVideoInfo();
                    String fileId = jo.optString("fileid");//file id
                    long fid = 0;
                    try {
                        fid = Long.valueOf(fileId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // A file id that is missing, not a number or zero leaves the entry without one
                    // and the type unchanged.
                    if (fid != 0) {
                        ai.setFileId(fid);
                        historyPlayType = 3;//设置当前录像类型
                    }
                    ai.setFileName(jo.optString("filename"));
                    ai.setFileSize(jo.optInt("filesize"));
                    ai.setRecordType(jo.optInt("recordtype"));
                    ai.setStartTime(jo.optString("starttime"));
                    String endTime = jo.optString("endtime");//过滤未完成的录像
                    // Only the last two entries of a page are checked, and they are dropped when
                    // their end time is still in the future.
                    if (j == flLength - 1 || j == flLength - 2) {
                        Date endDate = ToolUtils.parseToDate(endTime, "yyyy-MM-dd HH:mm:ss", false);
                        Calendar nowCalendar = Calendar.getInstance();
                        if (nowCalendar.getTime().before(endDate)) {
                            LogUtil.w("未完成的录像--->" + ai.getStartTime() + " - " + endTime);
                            continue;//跳过当前录像
                        }
                    }
                    ai.setEndTime(endTime);

                    // An entry whose start or end time equals that of any held segment is skipped,
                    // so refetched or overlapping pages do not add blocks twice.
                    boolean isRepeat = false;
                    for (int i = 0; i < asVideoList.size(); i++) {
                        ASVideoInfo asVideoInfo = asVideoList.get(i);
                        if (asVideoInfo.getStartTime().equals(ai.getStartTime())) {
                            isRepeat = true;
                            break;
                        }
                        if (asVideoInfo.getEndTime().equals(ai.getEndTime())) {
                            isRepeat = true;
                            break;
                        }
                    }
                    if (!isRepeat) {
                        LogUtil.v("------>" + ai.getStartTime() + " - " + ai.getEndTime());
                        asVideoList.add(ai);
                        tempList.add(ai);
                    }
                }
                // Plain string order is time order because the yyyy-MM-dd HH:mm:ss form is
                // zero-padded.
                Collections.sort(asVideoList, new Comparator<ASVideoInfo>() {
                    @Override
                    public int compare(ASVideoInfo a, ASVideoInfo b) {
                        return a.getStartTime().compareTo(b.getStartTime());
                    }
                });
                LogUtil.d("asviList size " + asVideoList.size());
                LogUtil.d("tempList size " + tempList.size());
                // Keeps the ruler from sitting past now on today without moving it otherwise.
                initCurrentDay2(false);// 中间不跳转当前时间
                int custom = joResult.optInt("custom");//1: 结束
                LogUtil.d("custom " + custom);
                // custom 1 comes from the synthetic result after repeated failures and forces this
                // page to count as the last.
                if (custom == 1) {//手动终止标识
                    LogUtil.d("asviList custom page_num " + pageNum + " ,page_total " + pageTotal);
                    pageTotal = pageNum;
                }
                LogUtil.d("asviList page_num " + pageNum + " ,page_total " + pageTotal);
                //每获取到属于当前日期的列表，则划分该日期时间戳在页面上的百分比位置，并且设置到TimeRule中
                setAsBlockRatios(tempList);

                // After the last page, paging resets and dateListIndex steps back one day; when it
                // reaches 0 no further day is queried.
                if (pageNum >= pageTotal) {
                    LogUtil.d("request last day");
                    lastDay = true;//最后一页
                    resetPaging();
                    dateListIndex--;
                    LogUtil.d("dateListIndex " + dateListIndex);
                    if (dateListIndex > 0) {
                        mHandler.sendEmptyMessageDelayed(7, 0);
                    }
                }

                LogUtil.d("play type " + play_type);
                // Removing any queued 6 first leaves at most one replay pending; the replay
                // happens only when recorded playback was chosen.
                if (play_type != TYPE_PAUSE && lastDay) {
                    // 在获取有数据录像后，尝试播放，只有一次
                    mHandler.removeMessages(6);
                    LogUtil.w("上次播放---->历史录像----->" + play_type);
                    mHandler.sendEmptyMessage(6);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When the day has more pages, pageNum advances and message 7 asks for the next one;
            // pageIndex is only logged.
            if (!lastDay) {
                pageNum++;
                LogUtil.d("page_num " + pageNum);
                if (pageNum <= pageTotal) {
                    // Example: page 2 gives pageIndex 70.
                    pageIndex = 69 * (pageNum - 1) + 1;
                    LogUtil.d(String.format(Locale.getDefault(), "分页查询==>totalPage:%d currentpage:%d pageIndex:%d", pageTotal, pageNum, pageIndex));
                    mHandler.sendEmptyMessageDelayed(7, 0);
                }
            }
        }
    }

    /**
     * Turns segments into ruler blocks. Pieces that start within 10 seconds of the previous one's
     * end, or overlap it, are joined. Starts before the first shown day clamp to 0, and ends after
     * the last shown day clamp to 1.
     */
    private void setAsBlockRatios(List<ASVideoInfo> tempList) {
        List<BlockRatio> betweenPositions = new ArrayList<>();

        List<ASVideoInfo> temp = new ArrayList<>();
        // A new list, but holding the same ASVideoInfo objects as the caller, so a start time
        // rewritten below is also seen through asVideoList.
        temp.addAll(tempList);

        for (int i = 1; i < temp.size(); i++) {
            String curStartTime = temp.get(i).getStartTime();
            try {
                Date curDate = sdf.parse(curStartTime);
                Calendar curC = Calendar.getInstance();
                curC.setTime(curDate);
                long curStartTimeStamp = curC.getTimeInMillis();
                String preEndTime = temp.get(i - 1).getEndTime();
                Date preDate = sdf.parse(preEndTime);
                Calendar preC = Calendar.getInstance();
                preC.setTime(preDate);
                long preEndTimeStamp = preC.getTimeInMillis();
                //与前一片段间隔在10s以内，与上一个相连
                if ((curStartTimeStamp - preEndTimeStamp) <= 10000) {
                    // Example: a previous end of 10:00:00 and a start of 10:00:08 differ by 8000
                    // ms, so the start becomes 10:00:00 and the two blocks touch.
                    temp.get(i).setStartTime(preEndTime);//仅改本地数据
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < temp.size(); i++) {
            try {
                BlockRatio as = new BlockRatio();
                // 开始时间
                Date date = sdf.parse(temp.get(i).getStartTime());// 开始
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                int month = c.get(Calendar.MONTH) + 1;
                int year = c.get(Calendar.YEAR);

                // The start is compared field by field against the first shown day; an earlier
                // start draws from the ruler's left edge.
                c.setTime(dateList.get(0));
                int dayOfMonth0 = c.get(Calendar.DAY_OF_MONTH);
                int month0 = c.get(Calendar.MONTH) + 1;
                int year0 = c.get(Calendar.YEAR);
                // 设置当天的时间
                if (year >= year0 && (year != year0 || month >= month0) && (month != month0 || dayOfMonth >= dayOfMonth0)) {
                    c.setTime(date);
                    as.setBlockStart(getCurrentP(c));
                } else {
                    as.setBlockStart(0);
                }

                // 结束时间
                c.setTime(dateList.get(dateList.size() - 1));
                int dayOfMonth1 = c.get(Calendar.DAY_OF_MONTH);
                int month1 = c.get(Calendar.MONTH) + 1;
                int year1 = c.get(Calendar.YEAR);

                date = sdf.parse(temp.get(i).getEndTime());
                c.setTime(date);
                dayOfMonth0 = c.get(Calendar.DAY_OF_MONTH);
                month0 = c.get(Calendar.MONTH) + 1;
                year0 = c.get(Calendar.YEAR);
                // 设置当天的时间
                if (year0 <= year1 && (year0 != year1 || month0 <= month1) && (month0 != month1 || dayOfMonth0 <= dayOfMonth1)) {
                    // An end on or before the last shown day is placed by getCurrentP; a later end
                    // runs to the right edge.
                    as.setBlockEnd(getCurrentP(c));
                } else {
                    as.setBlockEnd(1.0f);
                }
                betweenPositions.add(as);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Only this batch's blocks are passed; what the ruler does with earlier batches is up to
        // TimeRulesView.
        timeRulesView.setBetweenPositionMore(betweenPositions);// 设置时间片段
    }

    /**
     * Same joining and clamping as setAsBlockRatios, applied to cloud segments, whose objects are
     * likewise shared with cloudVideoList.
     */
    private void setCloudBlockRatios(List<CloudVideoInfo> tempList) {
        List<BlockRatio> betweenPositions = new ArrayList<>();

        List<CloudVideoInfo> temp = new ArrayList<>();
        temp.addAll(tempList);
        for (int i = 1; i < temp.size(); i++) {
            String curStartTime = temp.get(i).getStartTime();
            try {
                Date curDate = sdf.parse(curStartTime);
                Calendar curC = Calendar.getInstance();
                curC.setTime(curDate);
                long curStartTimeStamp = curC.getTimeInMillis();
                String preEndTime = temp.get(i - 1).getEndTime();
                Date preDate = sdf.parse(preEndTime);
                Calendar preC = Calendar.getInstance();
                preC.setTime(preDate);
                long preEndTimeStamp = preC.getTimeInMillis();
                //与前一片段间隔在10s以内，与上一个相连
                if ((curStartTimeStamp - preEndTimeStamp) <= 10000) {
                    temp.get(i).setStartTime(preEndTime);//仅修改本地数据
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < temp.size(); i++) {
            try {
                BlockRatio as = new BlockRatio();
                // 开始时间
                Date date = sdf.parse(temp.get(i).getStartTime());// 开始
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                int month = c.get(Calendar.MONTH) + 1;
                int year = c.get(Calendar.YEAR);

                c.setTime(dateList.get(0));
                int dayOfMonth0 = c.get(Calendar.DAY_OF_MONTH);
                int month0 = c.get(Calendar.MONTH) + 1;
                int year0 = c.get(Calendar.YEAR);
                // 设置当天的时间
                if (year >= year0 && (year != year0 || month >= month0) && (month != month0 || dayOfMonth >= dayOfMonth0)) {
                    c.setTime(date);
                    as.setBlockStart(getCurrentP(c));
                } else {
                    as.setBlockStart(0);
                }

                // 结束时间
                c.setTime(dateList.get(dateList.size() - 1));
                int dayOfMonth1 = c.get(Calendar.DAY_OF_MONTH);
                int month1 = c.get(Calendar.MONTH) + 1;
                int year1 = c.get(Calendar.YEAR);

                date = sdf.parse(temp.get(i).getEndTime());
                c.setTime(date);
                dayOfMonth0 = c.get(Calendar.DAY_OF_MONTH);
                month0 = c.get(Calendar.MONTH) + 1;
                year0 = c.get(Calendar.YEAR);
                // 设置当天的时间
                if (year0 <= year1 && (year0 != year1 || month0 <= month1) && (month0 != month1 || dayOfMonth0 <= dayOfMonth1)) {
                    as.setBlockEnd(getCurrentP(c));
                } else {
                    as.setBlockEnd(1.0f);
                }
                betweenPositions.add(as);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        timeRulesView.setBetweenPositionMore(betweenPositions);// 设置时间片段
    }

    /**
     * Bubble sort by start string that stops early after a pass with no swaps; equal starts keep
     * their order.
     */
    private static void sortCloudByStartTime(final List<CloudVideoInfo> list) {
        for (int i = 1; i < list.size(); i++) {
            boolean flag = true; // 假设已经是排好序的数列
            for (int j = 1; j <= list.size() - i; j++) // 冒泡排序算法
                if (list.get(j).getStartTime().compareTo(list.get(j - 1).getStartTime()) < 0) {
                    // 比较相邻的元素，如果前面的比后面的大，则交换它们
                    CloudVideoInfo t = list.get(j);
                    list.set(j, list.get(j - 1));
                    list.set(j - 1, t);
                    flag = false; // 表示仍不是排好序的数列
                }
            if (flag) {
                break;
            }
        }
    }

    /**
     * Appends the cloud entries to cloudVideoList, sorts, and draws them on the ruler. When the
     * query type is not cloud it steps to the previous day as the device query does.
     */
    private void handleCloudQueryResult(JSONObject loResult) {
        JSONArray fileList;
        List<CloudVideoInfo> tempList = new ArrayList<>();
        // Set before the null check, so even a failed cloud result switches the ruler and finders
        // to cloud mode.
        historyPlayType = 1;

        if (loResult == null) {
            ToolUtils.showTip(PlayVideoActivity3.this, R.string.get_cloud_exception);
        } else {
            if (cloudVideoList == null) {
                cloudVideoList = new ArrayList<>();
            }
            LogUtil.i(loResult.toString());
            try {
                fileList = loResult.getJSONArray("fileList");
                for (int j = 0; j < fileList.length(); j++) {
                    JSONObject jo = fileList.getJSONObject(j);
                    CloudVideoInfo cvi = new CloudVideoInfo();
                    // Strict getters: a missing field throws, and the rest of the batch is
                    // skipped, while entries added before it remain in cloudVideoList.
                    cvi.setId(jo.getLong("fileid"));
                    cvi.setSize(jo.getInt("filesize"));
                    cvi.setType(jo.getInt("recordtype"));
                    cvi.setStartTime(jo.getString("starttime"));
                    cvi.setEndTime(jo.getString("endtime"));
                    cloudVideoList.add(cvi);
                    tempList.add(cvi);
                }
                LogUtil.d("lcvi size " + cloudVideoList.size());
                // Both lists are sorted because the finders need cloudVideoList in order, and the
                // block joining needs the batch in order.
                sortCloudByStartTime(cloudVideoList);
                sortCloudByStartTime(tempList);
                for (CloudVideoInfo cloudVideo : tempList) {
                    LogUtil.v("------>" + cloudVideo.getStartTime() + " - " + cloudVideo.getEndTime());
                }
                initCurrentDay2(false);
                setCloudBlockRatios(tempList);
                LogUtil.d(String.format(Locale.getDefault(), "historyPlayType==>%d play_type==>%d", historyPlayType, play_type));
                //查询类型为云存储时，不再继续查询下一天
                if (videoQueryType != 1) {
                    // A cloud query covers the whole strip at once, so only other query types
                    // continue day by day.
                    LogUtil.d("queryResultforCloud next day");
                    resetPaging();
                    dateListIndex--;
                    LogUtil.d("dateListIndex " + dateListIndex);
                    if (dateListIndex > 0) {
                        mHandler.sendEmptyMessageDelayed(7, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 初始化标题
     */
    public void initTitle() {
        // The right-hand title button opens the chart and is shown only for devices reporting that
        // they have one.
        titleLayout = findViewById(R.id.include_play_video_title);

        ImageView title_left = findViewById(R.id.iv_inner_title_left);
        title_left.setOnClickListener(this);
        TextView inner_title_center = findViewById(R.id.tv_inner_title_center);
        inner_title_center.setText(name);

        if (deviceInfo != null) {
            TextView tv = findViewById(R.id.tv_inner_title_right);
            tv.setText(R.string.thermodynamic_chart);
            tv.setOnClickListener(this);
            if (deviceInfo.hasThermodynamicChart()) {
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("NewApi")
    public void initView() {
        surfaceLayout = findViewById(R.id.ll_replace_surface);
        timeText = findViewById(R.id.tv_time);
        timeText.setVisibility(View.GONE);

    }

    /**
     * Passes the stream kind to the fragment before it is started; stopPlayResult calls this
     * before each next-segment restart.
     */
    public void switchPlayType(int play_type) {
        playerFragment.setPlayType(play_type);
    }

    /**
     * 横竖屏切换后的UI界面变化
     *
     * @param orientation ：横屏或者竖屏状态
     */
    public void orientationChange(int orientation) {
        // Landscape makes the video fill the window and hides the title; portrait restores the
        // title and a 16:9 video area. The fragment is told false for landscape and true for
        // portrait.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels; // 屏幕宽度（像素）
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {// 全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            playerFragment.orientationChanged(false);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) surfaceLayout.getLayoutParams();
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
            param.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceLayout.setLayoutParams(param);
            titleLayout.setVisibility(View.GONE);
            if (loopRotarySwitchView != null) {
                loopRotarySwitchView.setVisibility(View.GONE);
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            playerFragment.orientationChanged(true);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) surfaceLayout.getLayoutParams();
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Example: a 1080 px wide screen gives a 607 px high video area.
            param.height = screenWidth * 9 / 16;
            surfaceLayout.setLayoutParams(param);
            titleLayout.setVisibility(View.VISIBLE);
            if (loopRotarySwitchView != null) {
                loopRotarySwitchView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tracks playback state from startPlayResult and stopPlayResult.
     */
    private boolean isPlaying;

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.w("alpha", "-------------------player onPause----------------");
        // Stopping with TYPE_PAUSE lets stopPlayResult finish without restarting anything.
        stopPlay(TYPE_PAUSE);
        isPlaying = false;
        PersonManager.getPersonManager().removeCallback(sdkCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.w("alpha", "-------------------player onResume----------------");
        // The callback must be registered again here because onPause removed it.
        PersonManager.getPersonManager().setCallback(sdkCallback);

        // On return from the chart screen, the selection is reset and live playback restarts.
        if (toThermodynamicChart && playerFragment != null) {
            isPlayNext = false;
            LogUtil.d("onResume play");
            playRealIfLoggedIn();
        }
        toThermodynamicChart = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientationChange(newConfig.orientation);
    }

    /**
     * 如果已经登录，则准备中，如果没有，需要登录
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.w("alpha", "-------------------player onWindowFocusChanged----------------");
        // Each gain of focus reapplies the orientation layout, because the activity may have been
        // rotated while another window had focus.
        if (hasFocus) {
            Rect outRect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            visibleFrameTop = outRect.top;
            orientationChange(this.getResources().getConfiguration().orientation);

            LogUtil.i("onWindowFocusChanged ");
            // 进入界面时的视频播放
            if (isFirstFocus) {
                isFirstFocus = false;
                // The first focus starts playback when the SDK is already logged in. Otherwise an
                // entry with a start time logs in here, and the login plays the recording.
                if (playerFragment.getPlayStatus() != 1 && TgApplication.isSDKLogin()) {
                    playerFragment.startPlay();
                } else if (hasStartTime && !TgApplication.isSDKLogin()) {
                    startSdkLogin();
                }
            }
            // Without a start time, the first focus selects the newest date and scrolls to it,
            // which also starts live playback through moveScrollToDate.
            if (!isDateViewInited) {
                if (dateList.size() > 0 && TextUtils.isEmpty(startTime)) {
                    isDateViewInited = true;
                    currentDate = dateList.get(dateList.size() - 1);
                    dateAdapter.setSelectedIndex(dateList.size() - 1);
                    moveScrollToDate(dateList.get(dateList.size() - 1));
                }
            }
        }
    }

    /***
     * 这里是刻度尺进度的更新
     */
    private void refreshRateFromPlayer() {
        // Moves the ruler to where playback now is: a base clock time plus the seconds of playback
        // reported by the fragment, or the current time when today is playing live.
        if (!isDragging) {// 手动拖动进度时，不自动更新进度
            String time;
            // Cloud and LVS count from startTime after a seek and from cutTime otherwise; AS
            // counts from startTime, which findAsVideoAt set to the tapped instant.
            if (historyPlayType == 1 || historyPlayType == 3) {
                if (isSeeking) {
                    time = startTime;
                } else {
                    time = cutTime;
                }
            } else {
                time = startTime;
            }
            LogUtil.d("------time -- " + time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Calendar c = null;
            // With no base time, c stays null and getCurrentP falls back to the current time.
            if (time != null && !time.equals("")) {
                Date date;
                try {
                    date = sdf.parse(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = currentDate;
                }
                c = Calendar.getInstance();
                c.setTime(date);
                int playTime = 0;
                if (historyPlayType == 1) {
                    playTime = playerFragment.playTime;
                    LogUtil.d("TYPE_CLOUD playTime -- " + playTime);
                } else if (historyPlayType == 2) {
                    playTime = playerFragment.playBackTime;
                    LogUtil.d("TYPE_AS playTime -- " + playTime);
                } else if (historyPlayType == 3) {
                    playTime = playerFragment.playBackTime;
                    LogUtil.d("TYPE_LVS playTime -- " + playTime);
                }
                // Cloud adds playTime, while AS and LVS add playBackTime. Example: base 10:12:30
                // plus 95 seconds puts the ruler at 10:14:05.
                c.add(Calendar.SECOND, playTime);
            }

            LogUtil.d("刻度尺更新-------" + DateFormat.format("yyyy-MM-dd kk:mm:ss", currentDate).toString());
            LogUtil.d("刻度尺更新-------" + play_type);
            // Only today in live mode follows the wall clock; both other branches use the computed
            // playback time.
            if (isToday(currentDate) && play_type == 0) {
                currentRate = getCurrentP(null);
            } else if (isToday(currentDate) && play_type != 0) {
                currentRate = getCurrentP(c);
            } else {
                currentRate = getCurrentP(c);
            }

            timeRulesView.selectIndex(currentRate);
            LogUtil.d("currentRate " + currentRate);
        }
    }

    /**
     * Swaps the record icon without the carousel animation, so the selection does not jump.
     */
    @Override
    public void switchRecord(boolean isRecord) {
        galleryIcons[0] = isRecord ? R.drawable.video_selected : R.drawable.video_normal;
        galleryAdapter.setNeedAnim(false);
        galleryAdapter.setRes(galleryIcons);
    }

    @Override
    public void cutPicture(boolean hasPic) {
        // Restores the normal screenshot icon that imageItemClick replaced when the capture
        // started.
        galleryIcons[1] = R.drawable.take_photo_normal;
        galleryAdapter.setNeedAnim(false);
        galleryAdapter.setRes(galleryIcons);
    }

    @Override
    public void switchSound(boolean isOpen) {
        // The icon stored here is what imageItemClick reads to decide the next sound toggle.
        galleryIcons[2] = isOpen ? R.drawable.selector_cbx_sound_on : R.drawable.selector_cbx_sound_off;
        galleryAdapter.setNeedAnim(false);
        galleryAdapter.setRes(galleryIcons);
    }

    @Override
    public void showPTZ() {
    }

    /**
     * Seeks by percentage while playing. Example: 30 of 120 gives 25; a zero maximum seeks to 0.
     */
    @Override
    public void onSeekBarDrag(int process, int maxProcess) {
        if (playerFragment.getPlayStatus() == 1) {
            former = progress;
            target = process;
            SeekVodRequest request = new SeekVodRequest();
            if (maxProcess != 0) {
                request.setFilePercent(target * 100 / maxProcess);
            } else {
                request.setFilePercent(0);
            }
            request.setSeekTime("");
            PersonManager.getPersonManager().doSeekVod(request);
        }
    }

    /**
     * Converts a millisecond offset into a file percentage and seeks only while playing and once
     * the file length is known; otherwise nothing is sent and isSeeking stays unchanged.
     */
    public void onSeekBarDrag(long offsetMs) {
        int offsetSeconds = (int) (offsetMs / 1000);
        totalFileTime = playerFragment.fileTime;
        LogUtil.d("doSeekVod " + offsetSeconds + ",total = " + totalFileTime);
        if (playerFragment.getPlayStatus() == 1 && totalFileTime > 0) {
            isSeeking = true;
            SeekVodRequest request = new SeekVodRequest();
            if (totalFileTime != 0) {
                // Example: 750000 ms is 750 s; with an 1800 s file that gives 750 × 100 / 1800 =
                // 41 percent, truncated.
                request.setFilePercent(offsetSeconds * 100 / totalFileTime);
            } else {
                request.setFilePercent(0);
            }
            request.setSeekTime("");
            LogUtil.i("--------------云录像跳播-----------------");
            PersonManager.getPersonManager().doSeekVod(request);
        }
    }

    /**
     * Restarts the ruler refresh one second after a successful start. A fresh cloud segment tapped
     * mid-file also seeks to the tapped offset; any other start clears isSeeking.
     */
    @Override
    public void startPlayResult(boolean status) {
        mHandler.removeMessages(3);
        if (status) {
            isPlaying = true;
            if (historyPlayType == 1 && isInTime && !isPlayNext) {
                onSeekBarDrag(cloudSeekOffset);
            } else {
                isSeeking = false;
            }
            mHandler.sendEmptyMessageDelayed(3, 1000);
        } else {
            isPlaying = false;
        }
    }

    @Override
    public void fileTotalTime(int time) {
        LogUtil.d("fileTotalTime " + time);
        // Repeats the cloud seek when the file length arrives after the start, but only until a
        // seek has cached a positive totalFileTime.
        if (historyPlayType == 1 && isInTime && !isPlayNext && totalFileTime <= 0) {
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Playback ending and finishing both go through message 2 so that playNextVideo runs on the
     * main thread.
     */
    @Override
    public void playBackStop() {
        LogUtil.d("playBackStop");
        mHandler.sendEmptyMessage(2);
    }

    /**
     * The fragment asks for live view; it rebuilds today's strip when logged in, or logs in first.
     */
    @Override
    public void playReal() {
        LogUtil.d("playReal");
        playRealIfLoggedIn();
    }

    //获取录像查询列表的下一视频文件
    private boolean findNextAsVideoAt(Date selectedDate) {
        // Finds the earliest segment in list order that starts at or after the given end time, so
        // the segment following the one just played; it fills the same fields as findAsVideoAt,
        // but with the segment start as startTime.
        boolean isInTime = false;
        LogUtil.d("上一录像视频的结束时间==>" + DateFormat.format("yyyy-MM-dd kk:mm:ss", selectedDate).toString());
        long time = selectedDate.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        for (int i = 0; i < asVideoList.size(); i++) {
            try {
                long startTime = sdf.parse(asVideoList.get(i).getStartTime()).getTime();
                long endTime = sdf.parse(asVideoList.get(i).getEndTime()).getTime();

                if (time <= startTime && time < endTime) {
                    this.startTime = asVideoList.get(i).getStartTime();
                    this.endTime = asVideoList.get(i).getEndTime();
                    recordType = asVideoList.get(i).getRecordType();
                    if (historyPlayType == 3) {
                        lvsFileId = asVideoList.get(i).getFileId();
                        cutTime = asVideoList.get(i).getStartTime();
                        LogUtil.i("将要播放lvs录像下一个文件==>" + lvsFileId);
                    }
                    LogUtil.d(String.format(Locale.getDefault(), "文件时间:[%s 至 %s]", this.startTime, this.endTime));
                    isInTime = true;
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return isInTime;
    }

    @Override
    public void playFinishedCallBack() {
        LogUtil.d("playFinishedCallBack");
        mHandler.sendEmptyMessage(2);
    }

    /**
     * 录像播放结束, 播放下一段
     */
    public void playNextVideo() {
        // isPlayNext is set first so the getPlayParams that follows the restart keeps the segment
        // chosen here. A parse failure of endTime is caught and nothing happens.
        isPlayNext = true;
        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date date = timeFormat.parse(endTime);

            LogUtil.d(String.format(Locale.getDefault(), "playNextVideo 当前正在播放的类型==%d [历史|实时] 历史录像类型==>%d", play_type, historyPlayType));

            // Live playback has no next segment.
            if (play_type == TYPE_PAUSE) {
                return;
            } else {
                // A stop is issued only when a following segment exists, so after the last segment
                // of the loaded lists playback just ends.
                if (historyPlayType == 1) {
                    play_type = 2;
                    isInTime = findNextCloudVideoAt(date);
                    LogUtil.d("cloud isInTime " + isInTime);
                    if (isInTime) {
                        stopPlay(TYPE_PLAY_NEXT_CLOUD);
                    }
                } else if (historyPlayType == 2) {
                    play_type = 1;
                    isInTime = findNextAsVideoAt(date);
                    LogUtil.d("as isInTime " + isInTime);
                    if (isInTime) {
                        stopPlay(TYPE_PLAY_NEXT_AS);
                    }
                } else if (historyPlayType == 3) {
                    play_type = 3;
                    isInTime = findNextAsVideoAt(date);
                    LogUtil.d(String.format(Locale.getDefault(), "LVS录像 下一个文件==>%d isInTime==>%b", +lvsFileId, isInTime));
                    if (isInTime) {
                        stopPlay(TYPE_PLAY_NEXT_LVS);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cloud counterpart of findNextAsVideoAt; the next file plays from its start, so cutTime is
     * the segment start and no seek offset is set.
     */
    private boolean findNextCloudVideoAt(Date selectedDate) {
        boolean isInTime = false;
        LogUtil.d("date " + selectedDate.toString());
        long time = selectedDate.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for (int i = 0; i < cloudVideoList.size(); i++) {
            try {
                long startTime = sdf.parse(cloudVideoList.get(i).getStartTime()).getTime();
                long endTime = sdf.parse(cloudVideoList.get(i).getEndTime()).getTime();
                if (time <= startTime && time < endTime) {
                    this.startTime = cloudVideoList.get(i).getStartTime();
                    this.endTime = cloudVideoList.get(i).getEndTime();
                    cloudFileId = cloudVideoList.get(i).getId();
                    cutTime = cloudVideoList.get(i).getStartTime();
                    LogUtil.d("getStartTime------- " + cloudVideoList.get(i).getStartTime());
                    LogUtil.d("getEndTime------- " + cloudVideoList.get(i).getEndTime());
                    LogUtil.d("sCutTime------- " + cutTime);
                    isInTime = true;
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return isInTime;
    }

    /**
     * Runs once the fragment has stopped, and starts whatever the recorded stop reason asks for;
     * TYPE_PAUSE and TYPE_CHOOSE_HISTORY start nothing.
     */
    @Override
    public void stopPlayResult() {
        isPlaying = false;
        LogUtil.e("stop_type = " + stop_type);
        LogUtil.e("stop " + play_type);
        mHandler.removeMessages(3);
        switch (stop_type) {
            case TYPE_CLICK_CAL://日历选择
                LogUtil.d("横向日历------isResSuccess = " + isResSuccess);
                initCurrentDay(false);
                break;
            case TYPE_CLICK_REAL:
                playRealIfLoggedIn();
                break;
            case TYPE_CLICK_RULE://刻度尺滑动
                // Each ruler release cancels a pending replay and schedules a new one two seconds
                // later, so a series of quick adjustments plays only the last position.
                mHandler.removeMessages(4);
                playerFragment.showLoading();
                LogUtil.d("-----------------滑动了刻度尺----------------");
                mHandler.sendEmptyMessageDelayed(4, 2000);
                break;
            case TYPE_PLAY_NEXT_CLOUD://播放下一个云录像列表数据
                try {
                    LogUtil.d("play next cloud");
                    switchPlayType(play_type);
                    // The restart is delayed 500 ms after setting the stream kind rather than
                    // started in the stop callback itself.
                    timeRulesView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playerFragment.startPlay();
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_PLAY_NEXT_AS://播放下一个AS录像列表数据
                try {
                    LogUtil.d("play next as");
                    switchPlayType(play_type);
                    timeRulesView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playerFragment.startPlay();
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_PLAY_NEXT_LVS://播放下一个LVS录像列表数据
                try {
                    LogUtil.d("play next LVS");
                    switchPlayType(play_type);
                    // LVS next-file playback waits 1.5 s, and 0.5 s in the other LVS case.
                    timeRulesView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playerFragment.startPlay();
                        }
                    }, isPlayNext ? 1500 : 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Reset after the switch so a later stop from the fragment without a reason does nothing.
        stop_type = 0;
    }

    /**
     * Rebuilds the strip ending today, selects today and plays from the current time.
     * moveScrollToDate itself also triggers live playback, and initCurrentDay then asks to play
     * again.
     */
    private void playRealTimeFromDates() {
        dateList = DateUtil.getDateList(new Date(System.currentTimeMillis()), true);
        for (int i = 0; i < dateList.size(); i++) {
            Date d = dateList.get(i);
            if ((nowDate.getYear() == d.getYear()) && (nowDate.getMonth() == d.getMonth()) && (nowDate.getDate() == d.getDate())) {
                dateAdapter.setSelectedIndex(i);
                currentDate = d;// 今天
                break;
            }
        }
        dateAdapter.setData(dateList);
        if (nowDate != null) {
            if (!dateList.isEmpty()) {
                moveScrollToDate(nowDate);
                LogUtil.d("TYPE_CLICK_REAL isResSuccess = " + isResSuccess);
                initCurrentDay(true);
            }
        }
    }


    /**
     * Shared entry point for live view from the live button, the chart return and the fragment's
     * request.
     */
    private void playRealIfLoggedIn() {
        if (TgApplication.isSDKLogin()) {
            playRealTimeFromDates();
        } else {
            startSdkLogin();
        }
    }

    @Override
    public StreamParams getPlayParams() {
        // Recomputes play_type for currentRate first, so the parameters match the ruler even when
        // the caller did not run playType.
        playType(currentRate, isPlayNext);
        StreamParams arParams = null;
        LogUtil.i("nid: " + nid + " cid: " + cid + " name: " + name);
        LogUtil.i("play_type : " + play_type);
        // Live status codes follow the checks in order: no network gives 1, device not online
        // gives 2, online but not "on" gives 3, otherwise 0.
        if (play_type == 0) {
            arParams = new StreamParams();
            arParams.setNid(nid);
            arParams.setCid(cid);
            arParams.setName(name);
            arParams.setPlayType(0);
            LogUtil.e("播放类型 ====> 实时视频");
            if (ToolUtils.isNetworkAvailable(PlayVideoActivity3.this)) {
                if ("yes".equals(deviceInfo.getOnline())) {
                    if("on".equals(deviceInfo.getDeviceStatus())){
                        arParams.setStatus(0);
                    }else{
                        arParams.setStatus(3);
                    }
                } else {
                    arParams.setStatus(2);
                }
            } else {
                arParams.setStatus(1);
            }
        } else if (play_type == 1) {/* 设备录像 */
            arParams = new StreamParams();
            arParams.setNid(nid);
            arParams.setCid(cid);
            arParams.setName(name);
            arParams.setRecordType(recordType);
            arParams.setStarttime(startTime);
            arParams.setEndtime(endTime);
            arParams.setPlayType(play_type);
            LogUtil.e("startTime = " + startTime);
            LogUtil.e("endTime = " + endTime);
            LogUtil.e("播放类型 ==== 设备录像");
            LogUtil.e("录像类型 ====" + recordType);
            // Without both start and end times a tip is shown and status 4 is set.
            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                if (ToolUtils.isNetworkAvailable(this)) {
                    arParams.setStatus(0);
                } else {
                    arParams.setStatus(1);
                }
            } else {
                ToolUtils.showTip(this, R.string.tip_select_period);
                arParams.setStatus(4);
            }
            // An empty segment list gives 5, and a position outside every segment gives 4. A
            // cloud-play intent instead sets -11 for this one call, since isCloudPlay is cleared
            // right after.
            if (!isCloudPlay) {
                if (asVideoList.size() == 0) {
                    arParams.setStatus(5);
                } else {
                    if (!isInTime) {
                        arParams.setStatus(4);
                    }
                }
            } else {
                arParams.setStatus(-11);
            }

            isCloudPlay = false;

        } else if (play_type == 2) {/* 云录像 */
            arParams = new StreamParams();
            arParams.setNid(nid);
            arParams.setCid(cid);
            arParams.setName(name);
            arParams.setStarttime("");
            arParams.setEndtime("");
            // Cloud and LVS requests are made by file id only, so the start and end times are sent
            // empty.
            arParams.setFileId(cloudFileId);
            LogUtil.i("fileId : " + cloudFileId);
            arParams.setPlayType(2);
            if (ToolUtils.isNetworkAvailable(this)) {
                arParams.setStatus(0);
            } else {
                arParams.setStatus(1);
            }

            if (!isCloudPlay) {
                if (cloudVideoList.size() == 0) {
                    arParams.setStatus(5);
                } else {
                    if (!isInTime) {
                        arParams.setStatus(4);//时间片段不存在
                    }
                }
            } else {
                arParams.setStatus(-11);
            }
            isCloudPlay = false;


        } else if (play_type == 3) {// LVS录像
            arParams = new StreamParams();
            arParams.setNid(nid);
            arParams.setCid(cid);
            arParams.setName(name);
            arParams.setStarttime("");
            arParams.setEndtime("");
            // The LVS file id comes from findAsVideoAt or findNextAsVideoAt; it stays -1 until one
            // of them matches.
            arParams.setFileId(lvsFileId);
            LogUtil.i("请求视频LVS录像 fileId ==> " + lvsFileId);
            arParams.setPlayType(3);
            if (ToolUtils.isNetworkAvailable(this)) {//判断网络
                arParams.setStatus(0);
            } else {
                arParams.setStatus(1);
            }
            if (!isCloudPlay) {
                if (asVideoList.size() == 0) {//录像列表无录像
                    arParams.setStatus(5);
                } else {
                    if (!isInTime) {
                        arParams.setStatus(4);//时间片段不存在
                    }
                }
            } else {
                arParams.setStatus(-11);
            }
            isCloudPlay = false;

        } else {
            arParams = new StreamParams();
        }
        return arParams;
    }

    /**
     * The first back press in landscape turns the screen to portrait and re-enables sensor
     * rotation three seconds later; in portrait it closes the screen. Other orientations fall
     * through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (0 == event.getRepeatCount())
                && (KeyEvent.ACTION_DOWN == event.getAction())) {
            int currentScreenOrientation = getResources().getConfiguration().orientation;
            if (currentScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mHandler.sendEmptyMessageDelayed(5, 3000);
                return true;
            } else {
                if (currentScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    finish();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Also resets paging and the LVS retry count, so the next query starts at page 1 with empty
     * lists.
     */
    private void clearQueryLists() {
        if (asVideoList != null) {
            asVideoList.clear();
        }
        if (cloudVideoList != null) {
            cloudVideoList.clear();
        }
        pageNum = 1;
        pageIndex = 0;
        pageTotal = 0;
        lvsRetryCount = 0;
    }

    /**
     * Same reset as clearQueryLists but keeps the loaded segments, used between days of one query.
     */
    private void resetPaging() {
        pageNum = 1;
        pageIndex = 0;
        pageTotal = 0;
        lvsRetryCount = 0;
    }

    /**
     * The address check and name lookup run on a new thread because name resolution blocks; the
     * result comes back through mHandlerSDK.
     */
    private void startSdkLogin() {
        // 本地SDK登陆
        new Thread(new ServerIpResolver()).start();
    }

    /**
     * Counts LVS playback retries in sdkCallback.onError; reset after the fourth failure and by
     * both reset helpers.
     */
    int lvsRetryCount = 0;

    /**
     * Main-thread side of the login: -1 (name lookup failed) and -2 (invalid address) show a tip
     * and then message 6, which tells the fragment there is nothing to play.
     */
    protected Handler mHandlerSDK = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    ToolUtils.showTip(PlayVideoActivity3.this, R.string.family_errordomain);
                    mHandlerSDK.sendEmptyMessage(6);
                    break;
                case -2:
                    ToolUtils.showTip(PlayVideoActivity3.this, R.string.family_erroripaddr);
                    mHandlerSDK.sendEmptyMessage(6);
                    break;
                case 0:
                    // Logs in with the most recent saved account and the resolved server address;
                    // the request callback decides what plays next.
                    String account = loginPreferences.getString("lately_account", "");
                    String password = loginPreferences.getString("lately_password", "");
                    LoginRequest loginRequest = new LoginRequest();
                    LogUtil.e("---dest_IPAddr -- " + serverIp);
                    loginRequest.setServerIP(serverIp);
                    loginRequest.setServerPort((short) 13000);
                    loginRequest.setUser(account);
                    loginRequest.setPwd(password);
                    loginRequest.setNodeID(ToolUtils.getUniqueId(PlayVideoActivity3.this));
                    loginRequest.setLoginType(TGLoginType.TGLOGIN_Company.getType());
                    loginRequest.setRequestCallback(new RequestCallback() {
                        @Override
                        public void onPostExecute(int result) {
                            super.onPostExecute(result);
                            LogUtil.e("--LoginActivity-- result --" + result);
                            // Any non-zero result is taken as success: the SDK is marked logged in
                            // and playback resumes according to loginPlayMode; 0 shows the
                            // re-request message in the fragment.
                            if (result != 0) {
                                TgApplication.setSDKLogin(true);
                                if (loginPlayMode == 0) {
                                    playRealTimeFromDates();
                                } else {
                                    playVideo(currentRate);
                                }
                            } else {
                                playerFragment.noPlay(getString(R.string.re_request));
                            }
                        }
                    });
                    PersonManager.getPersonManager().doLogin(loginRequest);
                    break;
                case 6:
                    playerFragment.noPlay(getString(R.string.re_request));
                    break;

            }
        }
    };


    /**
     * Reads the saved server address. A host name is resolved to an IP, and a failure sends -1.
     * Anything else must already be a valid IP or -2 is sent. Success sends 0 with serverIp set.
     */
    class ServerIpResolver implements Runnable {

        @Override
        public void run() {
            serverIp = loginPreferences.getString("login_ip_addr", "");
            if (ToolUtils.checkIsHostName(serverIp)) {
                InetAddress address = null;
                // 域名解析
                try {
                    address = InetAddress.getByName(serverIp);
                    serverIp = address.getHostAddress();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    mHandlerSDK.sendEmptyMessage(-1);
                    return;
                }
            } else {
                // 判断IP地址是否正确
                if (!ToolUtils.checkIsIp(serverIp)) {
                    // Returning here means message 0 is never sent, so no login is attempted.
                    mHandlerSDK.sendEmptyMessage(-2);
                    return;
                }
            }
            mHandlerSDK.sendEmptyMessage(0);
        }
    }
}
