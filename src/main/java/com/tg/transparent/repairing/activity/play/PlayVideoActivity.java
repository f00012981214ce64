/*
 * Shows a device's live stream and a paged list of recorded repair clips for one plate number,
 * playing each clip either as a short file in a VideoView or as a recorded stream drawn on the
 * same GL surface as the live view. The playMode field (0 live, 1 short clip, 2 recorded stream)
 * decides which player onResume restarts and which one stopCurrentPlayback stops, while the repair
 * button's tag decides which kind a list tap plays. Before any stream request the SDK must be
 * logged in: ServerAddressResolver resolves the saved server address on a worker thread, then
 * mHandler message 0 logs in and continues with doplay or playRecordedVideo. mHandler also runs
 * the landscape title auto-hide, the orientation unlock and the failure text. Rotation resizes the
 * player container and rescales the VideoView to the clip's aspect ratio.
 */
package com.tg.transparent.repairing.activity.play;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.adapter.RepairVideoAdapter;
import com.tg.transparent.repairing.entity.DeviceInfo2;
import com.tg.transparent.repairing.entity.RepairVideoInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.QueryRepairVideoRequest;
import com.tg.transparent.repairing.utils.PreferencesHelper;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyListView;
import com.tg.transparent.repairing.view.MyVideoView;
import com.tg.transparent.repairing.view.PullToRefreshView;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.PlayVideoUtil;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.callback.CallBackInterface;
import com.zentalix.yuanjian.family.Utils.constant.TGLoginType;
import com.zentalix.yuanjian.family.Utils.gl2.VideoGlSurfaceView;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;
import com.zentalix.yuanjian.family.Utils.service.MainCallbackImp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播/历史视频播放Activity
 */
public class PlayVideoActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    /**
     * Key for the serialized DeviceInfo2 read in onCreate; ipcId and cid are copied from that
     * object, not from separate extras.
     */
    public static final String EXTRA_DEVICEINFO = "deviceInfo";
    public static final String EXTRA_IPCID = "ipcId";
    public static final String EXTRA_CID = "iId";
    /**
     * Key for the plate number; when it is non-empty, onCreate loads the first page of repair
     * clips for it.
     */
    public static final String EXTRA_PLATE_NO = "plate_no";
    /**
     * GL surface handed to PlayVideoUtil.requestStream for both live and recorded streams; it is
     * hidden while a short clip plays in videoView.
     */
    protected VideoGlSurfaceView surfaceView;
    private ImageButton playButton;
    private ImageView loadingImage;
    private TextView loadingText;
    private ImageButton zoomButton;
    private RelativeLayout titleLayout;

    private RelativeLayout landscapeTitleLayout;
    private RelativeLayout playerContainer;
    private DeviceInfo2 deviceInfo;
    protected long ipcId;
    protected int cid;

    /**
     * Read by doplay: values 1 and 2 post message 10, and any other value, including the default
     * 0, posts message 2, which starts the live stream.
     */
    protected int playtype = 0;

    /**
     * Set to 1 when a stream request reports success and to -1 when it reports failure.
     */
    protected int playStatus = -1;
    private boolean isPortrait = true;
    private int resolution;
    private PreferencesHelper preferencesHelper;
    /**
     * Static, so its value is shared by every instance of this activity; it records whether the
     * last stream request or login succeeded.
     */
    public static boolean isPlaying = true;
    /**
     * Written by ServerAddressResolver on its worker thread and read by mHandler case 0, which
     * runs only after the resolver posts message 0.
     */
    private String serverIp;
    private MyListView repairListView;
    private RepairVideoAdapter repairAdapter;
    private PullToRefreshView refreshView;
    private String plateNo = "";
    /**
     * Next page to request: loadFirstPage sets it to 1, each successful response adds 1, and a
     * footer pull requests this page.
     */
    private int pageNum;
    private List<RepairVideoInfo> videoList = new ArrayList<>();
    /**
     * True once the terminal list entry with id -1 has been appended; cleared when page 1 reloads
     * so that only one such entry exists.
     */
    private boolean hasEndMarker = false;

    private Button realVideoButton;
    private Button repairVideoButton;
    private int playMode = 0; // mode=0:实时视频，1:短视频，2:点播视频
    private TextView playTypeText; // 显示视频类型：实时视频/短视频/点播视频
    private MyVideoView videoView;
    /**
     * Filled by onPrepared with the clip's native size and then overwritten with the scaled
     * display size; adjustVideoSize reads them back to get the aspect ratio.
     */
    int mVideoWidth = 0;
    int mVideoHeight = 0;
    /**
     * Player container size captured in onPrepared; adjustVideoSize uses linearHeight as the
     * display height for tall clips in portrait.
     */
    int linearWidth = 0;
    int linearHeight = 0;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private LinearLayout videoLayout;
    private RepairVideoInfo selectedVideo;
    /**
     * A page with fewer items than this is taken as the last page, which triggers the end entry.
     */
    private int pageSize = 20;
    private TextView historyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the activity can rotate with the sensor from the start; the
        // manual switches lock one orientation and message 5 restores this mode later.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        preferencesHelper = new PreferencesHelper(this);
        deviceInfo = (DeviceInfo2) getIntent().getSerializableExtra(EXTRA_DEVICEINFO);
        plateNo = getIntent().getStringExtra(EXTRA_PLATE_NO);
        // The load starts before initViews, but onPostExecute runs on the main thread only after
        // onCreate returns, so refreshView, repairAdapter and historyText exist by then.
        if (!TextUtils.isEmpty(plateNo)) {
            loadFirstPage();
        }
        // With no device extra an empty DeviceInfo2 is used, so initViews and startRealPlay can
        // call its getters; ipcId and cid then stay 0.
        if (null != deviceInfo) {
            ipcId = deviceInfo.getIpcId();
            cid = deviceInfo.getcId();
        } else {
            deviceInfo = new DeviceInfo2();
        }
        initViews();
    }

    /**
     * Binds both title bars, the player controls and the clip list, wires the click and touch
     * handlers, and ends by setting up videoView through initVideoPlayer.
     */
    private void initViews() {
        //竖屏时标题布局
        ((ImageView) findViewById(R.id.iv_inner_title_left)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_inner_title_center)).setText(deviceInfo.getDeviceName());

        //横屏时标题布局
        ((ImageView) findViewById(R.id.iv_inner_title_left_landscape)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_inner_title_center_landscape)).setText(deviceInfo.getDeviceName());

        titleLayout = (RelativeLayout) findViewById(R.id.layout_title);
        landscapeTitleLayout = (RelativeLayout) findViewById(R.id.layout_title_landscape);

        playerContainer = (RelativeLayout) findViewById(R.id.rl_player_container);
        playerContainer.setOnTouchListener(playerTouchListener);
        zoomButton = (ImageButton) findViewById(R.id.ib_zoom_video);
        zoomButton.setOnClickListener(this);
        surfaceView = (VideoGlSurfaceView) findViewById(R.id.vgs_player_surface);
        loadingText = (TextView) findViewById(R.id.tv_player_loadText);
        loadingImage = (ImageView) findViewById(R.id.iv_player_loading);
        playButton = (ImageButton) findViewById(R.id.ib_player_play);
        playButton.setOnClickListener(this);

        repairListView = (MyListView) findViewById(R.id.lv_repair_video);
        repairAdapter = new RepairVideoAdapter(this, videoList);
        repairListView.setAdapter(repairAdapter);

        repairListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The end entry is not highlighted, and playSelectedVideo ignores it because its
                // id is -1; any other row is highlighted and played.
                selectedVideo = videoList.get(position);
                if (!selectedVideo.getLongEndTime().equals("接车")) {
                    repairAdapter.setPosition(position);
                }
                playSelectedVideo();
            }
        });
        refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
        // Passing null leaves header pulls with no listener; further pages come only from footer
        // pulls.
        refreshView.setOnHeaderRefreshListener(null);
        refreshView.setOnFooterRefreshListener(this);
        realVideoButton = (Button) findViewById(R.id.btn_real_video);
        realVideoButton.setOnClickListener(this);
        repairVideoButton = (Button) findViewById(R.id.btn_repair_video);
        repairVideoButton.setOnClickListener(this);
        // Tag 1 means list taps play the short clip; the repair button later stores the new
        // playMode (1 or 2) here.
        repairVideoButton.setTag(1);
        videoLayout = (LinearLayout) findViewById(R.id.ll_video_layout);
        // Kept hidden until a clip is chosen in playSelectedVideo.
        videoLayout.setVisibility(View.GONE);
        playTypeText = (TextView) findViewById(R.id.tv_play_type);
        historyText = (TextView) this.findViewById(R.id.tv_history);
        initVideoPlayer();
    }

    /**
     * Stops the current player while playMode still holds the old mode, so stopCurrentPlayback
     * stops the right one, and only then sets the new mode. Tag 1 plays the short clip URL in
     * videoView; any other tag plays the recorded stream for the clip's time window.
     */
    private void playSelectedVideo() {
        if (selectedVideo.getId() != -1) {
            videoLayout.setVisibility(View.VISIBLE);
            stopCurrentPlayback();
            if ((Integer) repairVideoButton.getTag() == 1) {
                playMode = 1;
                playShortVideo(selectedVideo.getShortUrl());
            } else {
                playMode = 2;
                playLongVideo(selectedVideo);
            }
        }
    }

    /**
     * videoView starts fully transparent so nothing is drawn at a wrong size; onPrepared sets
     * alpha to 1 only after it has sized the view.
     */
    private void initVideoPlayer() {
        videoView = (MyVideoView) this.findViewById(R.id.video_view);
        videoView.setAlpha(0f);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtil.d("videoView setOnPreparedListener onPrepared ");
                // 获取视频播放实际宽度和高度
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                LogUtil.d("-----mVideoWidth " + mVideoWidth + ",mVideoHeight " + mVideoHeight);
                DisplayMetrics dm = getResources().getDisplayMetrics();

                // s is width over height. A 1280x720 clip gives s ≈ 1.778; on a 1080-pixel-wide
                // screen it becomes 1080 wide and 1080/1.778 ≈ 607 high. A 720x1280 clip gives s =
                // 0.5625 and takes the container height, for example 607 high and about 341 wide.
                if (mVideoHeight > 0 && mVideoWidth > 0) {
                    float s = (float) mVideoWidth / (float) mVideoHeight;
                    linearWidth = playerContainer.getWidth();
                    linearHeight = playerContainer.getHeight();
                    LogUtil.d("linear_video-----mVideoWidth " + linearWidth + ",mVideoHeight "
                            + linearHeight);
                    // A square clip is not taller than wide, so it takes the screen-width branch.
                    if (mVideoHeight > mVideoWidth) {
                        mVideoHeight = linearHeight;
                        mVideoWidth = (int) (s * mVideoHeight);
                    } else {
                        mVideoWidth = dm.widthPixels;
                        mVideoHeight = (int) (mVideoWidth / s);
                    }

                    videoView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                    videoView.setMeasure(mVideoWidth, mVideoHeight);
                    videoView.requestLayout();
                    videoView.setAlpha(1f);
                }
                // Playback starts and loops even when no size was reported; in that case the view
                // keeps alpha 0.
                mp.start();
                mp.setLooping(true);
            }
        });
    }

    /**
     * Swaps players: hides the GL surface and the live controls and shows videoView. With an empty
     * URL, videoView is shown but given no path.
     */
    private void playShortVideo(String url) {

        LogUtil.e("play short video");
        surfaceView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        playTypeText.setText(getString(R.string.play_short));
        if (!TextUtils.isEmpty(url)) {
            videoView.setVideoPath(url);
            videoView.start();
        }
    }

    /**
     * Hides the play button and shows the loading text with a rotating image; the stream
     * callbacks, a failed login or message 6 clear the animation again.
     */
    protected void showLoading() {
        playButton.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.video_loading));
        Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.anim_loading);
        loadingImage.startAnimation(rotateAnim);
        loadingImage.setVisibility(View.VISIBLE);
    }

    /**
     * Reapplies the orientation layout each time the window gains focus, so the player container
     * is sized on first display without any configuration change.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Rect localRect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);

            orientationChange(this.getResources().getConfiguration().orientation);
            LogUtil.i("onWindowFocusChanged ");
        }
    }

    /**
     * Created while the activity is built on the main thread, so its messages run there and
     * background code can post to it. Codes: -2 invalid address, -1 unresolved host name, 0 log
     * in, 1 toggle the landscape title, 2 start the live stream, 5 unlock rotation, 6 stop the
     * spinner and show the retry text.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // Both address errors show a tip and then go on to message 6, which stops the
                // spinner that showLoading started.
                case -2:
                    ToolUtils.showTip(PlayVideoActivity.this, R.string.family_erroripaddr);
                    mHandler.sendEmptyMessage(6);
                    break;
                case -1:
                    ToolUtils.showTip(PlayVideoActivity.this, R.string.family_errordomain);
                    mHandler.sendEmptyMessage(6);
                    break;
                case 0: {
                    // The saved account and password are read from preferences; if none are saved
                    // they are empty strings.
                    String username = preferencesHelper.getString("lately_account", "");
                    String pwd = preferencesHelper.getString("lately_password", "");
                    LoginRequest loginRequest = new LoginRequest();
                    LogUtil.e("---dest_IPAddr -- " + serverIp);
                    loginRequest.setServerIP(serverIp);
                    // The login uses the resolved serverIp and the fixed port 13000, passed as a
                    // short.
                    loginRequest.setServerPort(Integer.valueOf(13000).shortValue());
                    loginRequest.setUser(username);
                    loginRequest.setPwd(pwd);
                    loginRequest.setNodeID(ToolUtils.getUniqueId(PlayVideoActivity.this));
                    loginRequest.setLoginType(TGLoginType.TGLOGIN_Company.getType());
                    loginRequest.setRequestCallback(new RequestCallback() {

                        @Override
                        public void onPostExecute(int resultCode) {
                            super.onPostExecute(resultCode);
                            LogUtil.e("--LoginActivity-- result --" + resultCode);
                            // A nonzero resultCode is handled as a successful login: the app-wide
                            // flag is set so later plays skip address resolution, then playMode 0
                            // continues to the live stream and any other mode continues to the
                            // recorded stream.
                            if (resultCode != 0) {
                                TgApplication.setSDKLogin(true);
                                if (playMode == 0) {
                                    doplay();
                                } else {
                                    playRecordedVideo();
                                }
                            } else {
                                loadingImage.clearAnimation();
                                loadingImage.setVisibility(View.GONE);
                                loadingText.setText(getString(R.string.re_request));
                                playButton.setVisibility(View.VISIBLE);
                                isPlaying = false;
                            }
                        }
                    });
                    PersonManager.getPersonManager().doLogin(
                            loginRequest);
                }
                break;
                // Acts only in landscape. A tap while the title is shown hides it and cancels the
                // pending auto-hide; a tap while it is hidden shows it and queues message 1 after
                // 5 s, which then hides it again.
                case 1:
                    if (!isPortrait) {
                        if (landscapeTitleLayout.getVisibility() == View.VISIBLE) {
                            landscapeTitleLayout.setVisibility(View.GONE);
                            mHandler.removeMessages(1);
                        } else {
                            landscapeTitleLayout.setVisibility(View.VISIBLE);
                            mHandler.sendEmptyMessageDelayed(1, 5000);
                        }
                    }
                    break;
                // A login handle of -1 means there is no SDK session, so the live stream is not
                // requested.
                case 2:
                    int id = PersonManager.getPersonManager().getLoginHandle();
                    if (id != -1) {
                        startRealStream(id, ipcId, cid);
                    }
                    break;
                // Posted 3 s after each manual switch, so the forced orientation applies first and
                // the sensor can rotate the screen again afterwards.
                case 5:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    break;
                // Leaves the play button's visibility as it is; only the spinner and the text
                // change.
                case 6:
                    loadingImage.clearAnimation();
                    loadingImage.setVisibility(View.GONE);
                    loadingText.setText(getString(R.string.re_request));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only ACTION_DOWN on the player container posts message 1; returning false leaves the event
     * unconsumed for other handlers.
     */
    View.OnTouchListener playerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.rl_player_container:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mHandler.sendEmptyMessage(1);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inner_title_left://返回
                finish();
                break;
            case R.id.iv_inner_title_left_landscape://返回
                // The back arrow on the landscape title returns to portrait instead of closing the
                // activity.
                switchToPortrait();
                break;
            case R.id.ib_zoom_video://横竖屏切换
                // Compares the requested orientation, not the displayed one; message 5 sets it
                // back to full sensor 3 s after each switch, and after that a tap takes the
                // landscape branch.
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    switchToLandscape();
                } else {
                    switchToPortrait();
                }
                break;
            // Retries the live path without changing playMode.
            case R.id.ib_player_play:
                startRealPlay();
                break;
            case R.id.btn_real_video:
                // Stops the player for the old mode before playMode becomes 0.
                stopCurrentPlayback();
                playMode = 0;
                startRealPlay();
                break;
            // Toggles the clip kind: tag 1 switches to the recorded stream (mode 2), tag 2
            // switches to the short clip (mode 1), and any other tag falls back to mode 1. The new
            // mode is stored as the tag, so the tag stays 1 or 2, and the selected clip is played
            // again in the new kind.
            case R.id.btn_repair_video:
                stopCurrentPlayback();
                int flag = (Integer) repairVideoButton.getTag();
                if (flag == 1) {
                    playMode = 2;
                    repairVideoButton.setText(getString(R.string.short_video));
                } else if (flag == 2) {
                    playMode = 1;
                    repairVideoButton.setText(getString(R.string.long_video));
                } else {
                    playMode = 1;
                    repairVideoButton.setText(getString(R.string.short_video));
                }
                repairVideoButton.setTag(playMode);
                playSelectedVideo();
                break;
            default:
                break;
        }
    }

    /**
     * Cancels any pending title toggle, locks portrait, and queues message 5 to unlock rotation
     * after 3 s.
     */
    private void switchToPortrait() {
        isPortrait = true;
        titleLayout.setVisibility(View.VISIBLE);
        landscapeTitleLayout.setVisibility(View.GONE);
        mHandler.removeMessages(1);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mHandler.sendEmptyMessageDelayed(5, 3000);
    }

    /**
     * isPortrait is cleared first so that message 1, queued for 5 s, acts and hides the landscape
     * title shown here.
     */
    private void switchToLandscape() {
        isPortrait = false;
        mHandler.sendEmptyMessageDelayed(1, 5000);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        titleLayout.setVisibility(View.GONE);
        landscapeTitleLayout.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(5, 3000);
    }

    /**
     * The local named height holds the screen width. Portrait gives the container full width and a
     * height of width × 9 / 16, for example 1080 × 9 / 16 = 607; landscape makes it fill the
     * screen. The cast requires the container's parent to be a LinearLayout.
     */
    public void orientationChange(int orientation) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.widthPixels;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerContainer.setLayoutParams(layoutParams);
            titleLayout.setVisibility(View.GONE);
            landscapeTitleLayout.setVisibility(View.VISIBLE);
            isPortrait = false;
            playTypeText.setVisibility(View.GONE);
            zoomButton.setBackgroundResource(R.drawable.zoom_narrow_video);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = height * 9 / 16;
            playerContainer.setLayoutParams(layoutParams);
            titleLayout.setVisibility(View.VISIBLE);
            landscapeTitleLayout.setVisibility(View.GONE);
            isPortrait = true;
            playTypeText.setVisibility(View.VISIBLE);
            zoomButton.setBackgroundResource(R.drawable.zoom_video);
        }
    }

    /**
     * Goes on only when the device's task status is 0 and the device is online; otherwise it shows
     * the matching error text. When the SDK is already logged in it starts at once, otherwise it
     * resolves the address and logs in through mHandler first.
     */
    private void startRealPlay() {
        surfaceView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        playTypeText.setText(getString(R.string.play_real));
        if (deviceInfo.getTaskStatus() == 0) {
            if (deviceInfo.isOnline()) {
                showLoading();
                if (TgApplication.isSDKLogin()) {
                    doplay();
                } else {
                    resolveServerAddress();
                }
            } else {
                playButton.setVisibility(View.GONE);
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(getString(R.string.errcode_camera_offline));
            }
        } else {
            playButton.setVisibility(View.GONE);
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(getString(R.string.errcode_repair_end));
        }
    }

    /**
     * The stream is started from a posted message rather than directly, 100 ms later for the
     * default playtype.
     */
    protected void doplay() {
        switch (playtype) {
            case 1:
            case 2:
                mHandler.sendEmptyMessageDelayed(10, 10);
                break;
            default:
                mHandler.sendEmptyMessageDelayed(2, 100);
                break;
        }
    }

    /**
     * Requires a network connection. Live parameters are the resolution field, the device node and
     * camera ids, play type 0 and empty start and end times.
     */
    private void startRealStream(int streamHandle, long nodeid, int cid) {
        LogUtil.e("play real video");
        if (ToolUtils.isNetworkAvailable(this)) {
            StreamParams sp = new StreamParams();
            sp.setResolution(resolution);
            LogUtil.d("resolution----------- " + resolution);
            LogUtil.d("ipcNodeid " + nodeid + ",cid " + cid);
            sp.setNid(nodeid);
            sp.setCid(cid);
            sp.setPlayType(0);
            sp.setStarttime("");
            sp.setEndtime("");
            PlayVideoUtil.getInstance().requestStream(sp, new CallBackInterface() {

                @Override
                public void callBackProgress(String strErrItem, int percent) {

                }

                @Override
                public void callBack(int resCode) {
                    LogUtil.i("aaaaaaaaaaaa  result" + resCode);
                    loadingImage.clearAnimation();
                    loadingImage.setVisibility(View.GONE);
                    // Results are applied only while playMode is still 0, so a late live result
                    // does not overwrite the UI after the user has switched to a clip. resCode 0
                    // means failure and shows the retry controls; any other value hides the
                    // loading text.
                    if (playMode == 0) {
                        if (resCode == 0) {
                            playStatus = -1;
                            mHandler.removeMessages(3);
                            loadingText.setText(getString(R.string.re_request));
                            playButton.setVisibility(View.VISIBLE);
                            isPlaying = false;
                        } else {
                            playStatus = 1;
                            mHandler.removeMessages(3);
                            mHandler.sendEmptyMessageDelayed(3, 1000);

                            isPlaying = true;

                            loadingText.setVisibility(View.GONE);
                        }
                    }
                }

            }, surfaceView);
        } else {
            // Without a network the spinner is stopped through message 6 and a tip is shown.
            mHandler.sendEmptyMessage(6);
            isPlaying = false;
            ToolUtils.showTip(this, R.string.network_exception);
        }
    }

    /**
     * Shows the GL surface and the spinner, then either requests the stream at once or first
     * resolves the address and logs in; after login, mHandler case 0 calls playRecordedVideo
     * because playMode is 2.
     */
    private void playLongVideo(RepairVideoInfo video) {
        LogUtil.e("play long video");
        surfaceView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        playTypeText.setText(getString(R.string.play_long));
        showLoading();
        if (TgApplication.isSDKLogin()) {
            playRecordedVideo();
        } else {
            resolveServerAddress();
        }

    }

    /**
     * Requests the selected clip's recorded stream from its begin time to the computed long end
     * time, with record type 1 and play type 1. deviceNodeid must be a decimal number, because
     * Long.valueOf throws NumberFormatException otherwise.
     */
    private void playRecordedVideo() {
        if (ToolUtils.isNetworkAvailable(this)) {
            StreamParams sp = new StreamParams();
            sp.setNid(Long.valueOf(selectedVideo.getDeviceNodeid()));
            sp.setCid(selectedVideo.getDeviceCamid());
            sp.setName(selectedVideo.getDeviceName());
            sp.setRecordType(1);
            sp.setStarttime(selectedVideo.getBegintime());
            sp.setEndtime(selectedVideo.getLongEndTime());
            sp.setPlayType(1);
            LogUtil.e("startTime = " + selectedVideo.getBegintime());
            LogUtil.e("endTime = " + selectedVideo.getLongEndTime());
            LogUtil.e("nodeId = " + selectedVideo.getDeviceNodeid());
            LogUtil.e("cid = " + selectedVideo.getDeviceCamid());
            LogUtil.e("播放类型 ==== 历史");

            PlayVideoUtil.getInstance().requestStream(sp, new CallBackInterface() {

                @Override
                public void callBackProgress(String strErrItem, int percent) {

                }

                @Override
                public void callBack(int resCode) {
                    LogUtil.i("aaaaaaaaaaaa  result as " + resCode);
                    loadingImage.clearAnimation();
                    loadingImage.setVisibility(View.GONE);
                    // Results are applied only while playMode is still 2. On failure only the
                    // retry text appears; the play button is not shown, unlike the live path.
                    if (playMode == 2) {
                        if (resCode == 0) {
                            playStatus = -1;
                            mHandler.removeMessages(3);
                            loadingText.setText(getString(R.string.re_request));
                            isPlaying = false;
                        } else {
                            playStatus = 1;
                            mHandler.removeMessages(3);
                            mHandler.sendEmptyMessageDelayed(3, 1000);

                            isPlaying = true;

                            loadingText.setVisibility(View.GONE);
                        }
                    }
                }

            }, surfaceView);
        } else {
            mHandler.sendEmptyMessage(6);
            ToolUtils.showTip(this, R.string.network_exception);
        }
    }

    /**
     * Mode 1 pauses and hides videoView; modes 0 and 2 stop the SDK stream. Callers must run this
     * before they change playMode.
     */
    private void stopCurrentPlayback() {
        if (playMode == 1) {
            if (videoView != null) {
                videoView.pause();
                videoView.setVisibility(View.GONE);
                LogUtil.e("停止播放===》short video");
            }
        } else {
            PlayVideoUtil.getInstance().stopPlay();
            LogUtil.e("停止播放===》");
        }
    }

    /**
     * Registers the error callback on each resume. Live mode restarts from scratch, which also
     * starts the live stream on first launch since playMode starts at 0; short clip mode resumes
     * videoView; recorded mode requests the selected clip's window again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PersonManager.getPersonManager().setCallback(callback);
        if (playMode == 0) {
            startRealPlay();
        } else if (playMode == 1) {
            videoView.setVisibility(View.VISIBLE);
            if (!videoView.isPlaying())
                videoView.start();
        } else if (playMode == 2) {
            if (selectedVideo != null)
                playLongVideo(selectedVideo);
        }
    }

    /**
     * Stops playback and unregisters the callback, so SDK errors are not reported while the
     * activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopCurrentPlayback();
        PersonManager.getPersonManager().removeCallback(callback);
    }

    /**
     * In landscape, Back returns to portrait and consumes the event; in any other case the default
     * handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchToPortrait();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Page 1 makes onPostExecute replace the list and clear the end entry.
     */
    private void loadFirstPage() {
        pageNum = 1;
        loadRepairVideos(pageNum);
    }

    /**
     * The pageNum parameter hides the field of the same name. Asks for pageSize items with return
     * type 1 and runs the request on an AsyncTask.
     */
    private void loadRepairVideos(int pageNum) {
        QueryRepairVideoRequest request = new QueryRepairVideoRequest();
        request.setPlateNo(plateNo);
        request.setPageNum(pageNum);
        request.setPageSize(pageSize);
        request.setReturnType(1);
        new RepairVideoQueryTask(request).execute();
    }

    /**
     * doInBackground performs the HTTP query and returns the raw JSON text; onPostExecute parses
     * it on the main thread and appends the items to videoList.
     */
    class RepairVideoQueryTask extends AsyncTask<Void, Void, String> {

        QueryRepairVideoRequest request;

        public RepairVideoQueryTask(QueryRepairVideoRequest request) {
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpUtil.queryRepairVideo(request);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The footer spinner is closed whatever the response.
            refreshView.onFooterRefreshComplete();
            // An empty response changes nothing, including pageNum.
            if (!result.equals("")) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A result of 0 is success; page 1 replaces the list.
                    if (json != null && json.optInt("result") == 0) {
                        if (request.getPageNum() == 1) {
                            videoList.clear();
                            hasEndMarker = false;
                        }
                        JSONObject datas = json.optJSONObject("datas");
                        if (datas != null) {
                            List<RepairVideoInfo> videoInfos = new ArrayList<>();
                            JSONArray recordList = datas.optJSONArray("recordList");
                            // A missing recordList counts as an empty page.
                            for (int i = 0; recordList != null && i < recordList.length(); i++) {
                                JSONObject object = recordList.optJSONObject(i);
                                RepairVideoInfo video = new RepairVideoInfo();

                                video.setPlateNo(object.optString("plateNo"));
                                video.setBegintime(object.optString("begintime"));
                                video.setDeviceCamid(object.optInt("deviceCamid"));
                                video.setDeviceName(object.optString("deviceName"));
                                video.setDeviceNodeid(object.optString("deviceNodeid"));
                                video.setEndtime(object.optString("endtime"));
                                // The long end time, used as the end of the recorded stream
                                // window, is computed only when the begin time is non-empty.
                                if (!video.getBegintime().equals("")) {
                                    video.setLongEndTime(computeEndTime(video.getBegintime()));
                                }
                                video.setFid(object.optString("fid"));
                                video.setHlsUrl(object.optString("hlsUrl"));
                                video.setProcess(object.optString("process"));
                                video.setRecordName(object.optString("recordName"));
                                video.setRecordDesc(object.optString("recordDesc"));
                                video.setShortUrl(object.optString("shortUrl"));
                                video.setThumbPath(object.optString("thumbPath"));
                                video.setId(object.optInt("id"));
                                videoInfos.add(video);
                            }
                            videoList.addAll(videoInfos);
                            // Added once, when a page brings fewer than 20 items and the list is
                            // not empty. Pages of 20, 20 and 7 give 47 items plus an entry with id
                            // -1 that copies the 47th item's begin time; a full page followed by
                            // an empty page adds it after the empty one.
                            if (!hasEndMarker) {
                                if (videoList.size() > 0) {
                                    if (videoInfos.size() < pageSize) {
                                        hasEndMarker = true;
                                        RepairVideoInfo endInfo = new RepairVideoInfo();
                                        endInfo.setBegintime(videoList.get(videoList.size() - 1).getBegintime());
                                        endInfo.setLongEndTime("接车");
                                        endInfo.setId(-1);
                                        videoList.add(endInfo);
                                    }
                                }
                            }
                        }
                        // pageNum advances after every successful response, even when datas is
                        // missing.
                        historyText.setVisibility(View.VISIBLE);
                        pageNum++;
                        repairAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // Only the JSONObject constructor throws here, before any list change, so a
                    // malformed response is logged and the next footer pull asks for the same page
                    // again.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests the page after the last one that loaded successfully.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadRepairVideos(pageNum);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

    }

    /**
     * Parses the time as yyyy-MM-dd HH:mm:ss, adds 1,200,000 ms (20 minutes) and formats it back
     * the same way, so 23:50:00 becomes 00:10:00 of the next day. Text that cannot be parsed
     * yields an empty string.
     */
    private String computeEndTime(String time) {
        String result = "";
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = sfd.parse(time);
            c.setTime(date);
            long currentTimeInMills = c.getTimeInMillis();
            currentTimeInMills += 1200000;
            date = new Date(currentTimeInMills);
            c.setTime(date);
            result = sfd.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts each SDK error to mHandler so that ToolUtils.getErrorInfo runs on the main thread.
     */
    MainCallbackImp callback = new MainCallbackImp() {

        @Override
        public void onError(final int errcode, int playerHandle) {
            super.onError(errcode, playerHandle);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToolUtils.getErrorInfo(PlayVideoActivity.this, errcode);
                }
            });
        }

    };

    /**
     * Resizes the player container for the new orientation, then rescales videoView to match it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientationChange(newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adjustVideoSize(true);
        } else {
            adjustVideoSize(false);
        }
    }

    /**
     * Works on local copies of mVideoWidth and mVideoHeight, so every rotation starts again from
     * the size onPrepared stored; before any clip has reported a size it does nothing. In
     * landscape a stored 1080x607 (s ≈ 1.779) on a 1920-pixel-wide screen becomes 1920 by about
     * 1079; tall clips take the screen height, or in portrait the saved container height.
     */
    private void adjustVideoSize(boolean landscape) {
        int videoWidth = mVideoWidth;
        int videoHeight = mVideoHeight;
        LogUtil.d("-----mVideoWidth " + videoWidth + ",mVideoHeight " + videoHeight);
        DisplayMetrics mScreenSize = getResources().getDisplayMetrics();

        if (videoHeight > 0 && videoWidth > 0) {
            float s = (float) videoWidth / (float) videoHeight;
            LogUtil.d("linear_video2-----mVideoWidth " + linearWidth + ",mVideoHeight "
                    + linearHeight);
            if (landscape) {
                if (videoHeight > videoWidth) {
                    videoHeight = mScreenSize.heightPixels;
                    videoWidth = (int) (s * videoHeight);
                } else {
                    videoWidth = mScreenSize.widthPixels;
                    videoHeight = (int) (videoWidth / s);
                }
            } else {
                if (videoHeight > videoWidth) {
                    videoHeight = linearHeight;
                    videoWidth = (int) (s * videoHeight);
                } else {
                    videoWidth = mScreenSize.widthPixels;
                    videoHeight = (int) (videoWidth / s);
                }
            }

            videoView.getHolder().setFixedSize(videoWidth, videoHeight);
            videoView.setMeasure(videoWidth, videoHeight);
            videoView.requestLayout();
            videoView.setAlpha(1f);
        }
    }

    /**
     * Runs the lookup on a new thread because Android does not allow network access on the main
     * thread; each call starts one thread.
     */
    private void resolveServerAddress() {
        new Thread(new ServerAddressResolver()).start();
    }

    /**
     * Reads the saved login address. A host name is resolved to an IP, or message -1 is sent if
     * that fails; text that is neither a host name nor an IP sends message -2; in the remaining
     * cases message 0 is sent and login starts with serverIp.
     */
    class ServerAddressResolver implements Runnable {

        @Override
        public void run() {
            serverIp = preferencesHelper.getString("login_ip_addr", "");
            if (ToolUtils.checkIsHostName(serverIp)) {
                InetAddress ads;
                try {
                    ads = InetAddress.getByName(serverIp);
                    serverIp = ads.getHostAddress();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(-1);
                    return;
                }
            } else if (!ToolUtils.checkIsIp(serverIp)) {
                mHandler.sendEmptyMessage(-2);
                return;
            }
            mHandler.sendEmptyMessage(0);
        }
    }

}
