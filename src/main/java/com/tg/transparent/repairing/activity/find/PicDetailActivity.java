/*
 * Shows a detail screen for one entry of a list of visit-shop records passed in the intent.
 * Entries are shown either as a swipeable pager of zoomable images or, when the starting record
 * has recordType 4, as a looping inline video. onCreate reads the extras, and initViews wires the
 * title bar, the action buttons and the video view. initPager is built only for non-type-4
 * starting records. currentPosition is the shared state: the pager updates it on swipe, and every
 * action reads the record at that index to save media, start CreateVisitEventActivity, or open
 * live or playback screens for the matching device.
 */
package com.tg.transparent.repairing.activity.find;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.activity.play.PlayMP4VideoActivity;
import com.tg.transparent.repairing.activity.play.PlayVideoActivity;
import com.tg.transparent.repairing.activity.play.PlayVideoActivity3;
import com.tg.transparent.repairing.entity.DeviceInfo2;
import com.tg.transparent.repairing.entity.OrganizeInfo2;
import com.tg.transparent.repairing.entity.VisitShopImage;
import com.tg.transparent.repairing.json.devicelist.DeviceInfo;
import com.tg.transparent.repairing.utils.DisplayImageOptionsBuilder;
import com.tg.transparent.repairing.utils.DownLoadUtil;
import com.tg.transparent.repairing.utils.FileUtils;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyVideoView;
import com.tg.transparent.repairing.view.zoom.PhotoView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 图片详情
 */
public class PicDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys: the list is read as a serializable ArrayList of VisitShopImage, the
     * devices as an ArrayList of DeviceInfo, and the position as an int defaulting to 0.
     */
    public static final String EXTRA_VISIT_SHOP_IMAGE_LIST = "EXTRA_VISIT_SHOP_IMAGE_LIST";
    public static final String EXTRA_VISIT_CURRENT_POSITION = "EXTRA_VISIT_CURRENT_POSITION";
    public static final String EXTRA_VISIT_DEVICE_LIST = "EXTRA_VISIT_DEVICE_LIST";
    private ArrayList<VisitShopImage> imageList;
    /**
     * Index into imageList of the shown record; set from the intent, then moved by the pager
     * listener, and read by every button action.
     */
    private int currentPosition = -1;
    private TextView titleView, subtitleView;
    /**
     * Candidates for live view and playback, matched by id against the current record's deviceId;
     * replaced in onCreate by the intent extra.
     */
    private List<DeviceInfo> deviceList = new ArrayList<>();
    /**
     * Keeps the dialog from the latest showDialog call so download callbacks can close it through
     * dismissDialog.
     */
    private LoadingDialog loadingDialog;
    private MyVideoView videoView;
    private LinearLayout videoContainer;
    /**
     * Video URL of the starting record, captured once in initViews; the touch and completion
     * listeners read this copy, so swiping does not change it.
     */
    private String videoUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_pic_detail);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Unchecked casts: the extras must hold ArrayLists of exactly these element types.
        imageList = (ArrayList<VisitShopImage>) intent.getSerializableExtra(EXTRA_VISIT_SHOP_IMAGE_LIST);
        deviceList = (ArrayList<DeviceInfo>) intent.getSerializableExtra(EXTRA_VISIT_DEVICE_LIST);
        currentPosition = intent.getIntExtra(EXTRA_VISIT_CURRENT_POSITION, 0);
        // initViews must run before initPager, because initPager hides videoContainer, which is
        // assigned only in initViews.
        initViews();

        // The starting record alone picks the mode; for type 4 no pager is built, and the video
        // view set up in initViews is what shows.
        if (imageList.get(currentPosition).recordType != 4) {
            initPager();
        }
    }

    /**
     * Swaps the video area for the pager, attaches one PhotoView page per record and keeps the
     * title bar in step with the selected page.
     */
    private void initPager() {
        ViewPager vPager = (ViewPager) findViewById(R.id.pa_picture);
        videoContainer.setVisibility(View.GONE);
        vPager.setVisibility(View.VISIBLE);
        vPager.setAdapter(new PicPagerAdapter());
        // Called after setAdapter so the page count is known and the pager can open at the
        // position from the intent.
        vPager.setCurrentItem(currentPosition);
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Each swipe stores the new index and rewrites the title and subtitle from that
            // record, so button actions then act on it.
            public void onPageSelected(int arg0) {
                currentPosition = arg0;
                titleView.setText(imageList.get(currentPosition).device_name);
                subtitleView.setText(imageList.get(currentPosition).begintime);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Binds the title bar and the five action buttons to this activity as listener, and for type 4
     * records prepares the inline video player.
     */
    private void initViews() {
        ImageView mLeftIV = (ImageView) findViewById(R.id.iv_inner_title_left);
        mLeftIV.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_inner_title_center);
        titleView.setText(imageList.get(currentPosition).device_name);
        // The device-name title is hidden when the starting record has no name, leaving only the
        // time subtitle.
        if (TextUtils.isEmpty(imageList.get(currentPosition).device_name))
            titleView.setVisibility(View.GONE);
        subtitleView = (TextView) findViewById(R.id.tv_inner_title_center_2);
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(imageList.get(currentPosition).begintime);
        findViewById(R.id.tv_capacity_options).setOnClickListener(this);
        findViewById(R.id.tv_look_up_playback).setOnClickListener(this);
        findViewById(R.id.tv_live_play).setOnClickListener(this);
        findViewById(R.id.tv_create_event).setOnClickListener(this);
        findViewById(R.id.tv_download).setOnClickListener(this);


        videoUrl = imageList.get(currentPosition).videoUrl;
        videoContainer = (LinearLayout) findViewById(R.id.linear_video);

        videoView = (MyVideoView) findViewById(R.id.video_view);
        // Video handling is set up only for type 4 records. Alpha 0 keeps the view invisible until
        // onPrepared has sized it and sets alpha back to 1.
        if (imageList.get(currentPosition).recordType == 4) {
            videoView.setAlpha(0);

            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Remembers when the finger went down so ACTION_UP can tell a short
                            // tap from a hold.
                            lastTouchTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            // a short tap opens the full-screen player
                            if ((System.currentTimeMillis() - lastTouchTime) < 300) {
                                if (!TextUtils.isEmpty(videoUrl)) {
                                    Intent intent = new Intent(PicDetailActivity.this, PlayMP4VideoActivity.class);
                                    intent.putExtra("videoPath", videoUrl);
                                    startActivity(intent);
                                }
                            }
                            break;
                    }
                    // Returning true for every event, including ACTION_DOWN, is what keeps the
                    // following ACTION_UP arriving here.
                    return true;
                }
            });

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Sizes the view to the video's aspect ratio before playback starts, then
                    // loops.
                    int mVideoWidth = mediaPlayer.getVideoWidth();
                    int mVideoHeight = mediaPlayer.getVideoHeight();
                    LogUtil.d("-----mVideoWidth " + mVideoWidth + ",mVideoHeight " + mVideoHeight);
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // Resizing needs both dimensions; if either is 0, playback still starts but
                    // the view keeps alpha 0.
                    if (mVideoHeight > 0 && mVideoWidth > 0) {
                        int layoutW = 0;
                        int layoutH = 0;
                        // Portrait example: 720x1280 gives rate 0.5625, so a container 1000 px
                        // high gives 562 px width. Landscape example: 1920x1080 gives rate ≈1.778,
                        // so a 1080 px wide screen gives 607 px height.
                        float rate = mVideoWidth / (float) mVideoHeight;
                        int cw = videoContainer.getWidth();
                        int ch = videoContainer.getHeight();
                        LogUtil.d("linear_video-----mVideoWidth " + cw + ",mVideoHeight " + ch);
                        if (mVideoHeight > mVideoWidth) {//portrait : full height
                            layoutH = ch;
                            layoutW = (int) (rate * layoutH);

                        } else { //landscape : fill width
                            layoutW = dm.widthPixels;
                            layoutH = (int) (layoutW / rate);
                        }

                        // Sets the surface buffer to the computed size and hands the same size to
                        // MyVideoView before asking for a new layout pass.
                        videoView.getHolder().setFixedSize(layoutW, layoutH);
                        videoView.setMeasure(layoutW, layoutH);
                        videoView.requestLayout();
                        videoView.setAlpha(1);
                    }
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Restarts the same URL when playback ends, in addition to the looping set in
                    // onPrepared.
                    videoView.setVideoPath(videoUrl);
                    videoView.start();
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    LogUtil.e("videoView onError i :　" + i + " , i1 " + i1);
                    // Listeners are cleared before returning false. VideoView then runs its
                    // default error handling, which can call the completion listener, and that
                    // listener would otherwise reload and restart the same failing path.
                    videoView.setOnPreparedListener(null);
                    videoView.setOnCompletionListener(null);
                    videoView.stopPlayback();
                    return false;
                }
            });


            // Setting the path begins preparation, which later calls onPrepared above; with no URL
            // nothing is loaded.
            if (!TextUtils.isEmpty(videoUrl))
                videoView.setVideoPath(videoUrl);

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback that onPause paused; it also runs on the first resume after onCreate.
        if (!videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Every action reads imageList at currentPosition, so it acts on whatever page is showing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                finish();
                break;
            case R.id.tv_capacity_options:
                ToolUtils.showTip(this, R.string.capacity_options);
                break;
            case R.id.tv_create_event:
                // Image records are downloaded to create_event.jpg in the user cache and opened
                // from the download callback; video records take the MP4 path in
                // createEventFromVideo.
                if (imageList.get(currentPosition).recordType != 4) {
                    showDialog(null);
                    downloadImage(FileUtils.getUserCachePath(this) + "/create_event.jpg", false);
                } else {

                    createEventFromVideo(currentPosition);
                }

                break;
            case R.id.tv_download:
                // The loading dialog is shown before either branch and is closed only in the
                // download callbacks.
                showDialog(null);
                if (imageList.get(currentPosition).recordType != 4) {
                    String imageName = ToolUtils.getImageName();
                    downloadImage(FileUtils.getUserPath(this, false) + "/" + imageName + ".jpg", true);
                } else {
                    // Saved name is the current time as year-to-millisecond digits, followed by
                    // the device name, with .mp4 appended.
                    String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date()) + imageList.get(currentPosition).device_name + ".mp4";
                    String path = FileUtils.getUserPath(getActivity(), true);
                    FileUtils.downloadMP4(this, imageList.get(currentPosition).videoUrl, path, fileName, new FileUtils.DownLoadAsynListen() {
                        @Override
                        public void onDownLoaded(String filepath) {
                            dismissDialog();
                            ToolUtils.showTip(getActivity(), getString(R.string.video_save_to) + filepath, true);
                        }
                    });

                }

                break;
            case R.id.tv_live_play:
                // Every device whose id matches opens its own live screen; if none matches, the
                // click does nothing.
                for (DeviceInfo di : deviceList) {
                    if (di.getId() == imageList.get(currentPosition).deviceId) {
                        // The matched device is marked with the record's serial number and flagged
                        // online and on before being passed on.
                        di.setSerialNum(imageList.get(currentPosition).serialNum);
                        di.setOnline("yes");
                        di.setDeviceStatus("on");

                        // Live playback takes a DeviceInfo2 built from the device's nid, cid and
                        // name, with taskStatus 0 and online true.
                        DeviceInfo2 deviceInfo = new DeviceInfo2();
                        deviceInfo.setTaskStatus(0);
                        deviceInfo.setIpcId(di.getNid());
                        deviceInfo.setcId(di.getCid());
                        deviceInfo.setOnline(true);
                        deviceInfo.setDeviceName(di.getDeviceName());
                        playLive(deviceInfo);
                    }
                }
                break;
            case R.id.tv_look_up_playback:
                // Playback opens PlayVideoActivity3 at the record's begintime with the cloud-play
                // flag set, once per matching device.
                for (DeviceInfo di : deviceList) {
                    if (di.getId() == imageList.get(currentPosition).deviceId) {
                        di.setSerialNum(imageList.get(currentPosition).serialNum);
                        di.setOnline("yes");
                        di.setDeviceStatus("on");
                        Intent intent = new Intent(getActivity(), PlayVideoActivity3.class);
                        intent.putExtra("device_info", di);
                        intent.putExtra("EXTRA_PLAY_START_TIME", imageList.get(currentPosition).begintime);
                        intent.putExtra("EXTRA_PLAY_CLOUD_PLAY", true);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    private void playLive(DeviceInfo2 deviceInfo) {
        Intent intent = new Intent(this, PlayVideoActivity.class);
        intent.putExtra("deviceInfo", deviceInfo);

        startActivity(intent);
    }

    /**
     * Each call creates a dialog through getInstance and replaces the stored reference before
     * showing it.
     */
    public void showDialog(String strMessage) {
        loadingDialog = LoadingDialog.getInstance(this, strMessage);
        loadingDialog.show();
    }

    public void dismissDialog() {
        // The null check covers a dismiss that comes before any dialog was shown.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * Downloads the current image to path. isSave true only reports where the file was saved;
     * false opens CreateVisitEventActivity with the file. In both modes, result codes -1 and 0
     * show tips, and any other value counts as success.
     */
    private void downloadImage(final String path, final boolean isSave) {
        DownLoadUtil.download(imageList.get(currentPosition).imageUrl, path, new DownLoadUtil.DownloadCallback() {
            @Override
            public void onDownloadEnd(int resultCode) {
                dismissDialog();
                if (isSave) {
                    if (resultCode == -1) {
                        ToolUtils.showTip(PicDetailActivity.this, R.string.create_event_tip_4);
                    } else if (resultCode == 0) {
                        ToolUtils.showTip(PicDetailActivity.this, R.string.download_fail);
                    } else {
                        ToolUtils.showTip(getActivity(), getString(R.string.image_save_to) + path, true);
                    }
                } else {
                    if (resultCode == -1) {
                        ToolUtils.showTip(PicDetailActivity.this, R.string.create_event_tip_4);
                    } else if (resultCode == 0) {
                        ToolUtils.showTip(PicDetailActivity.this, R.string.create_event_tip_3);
                    } else {
                        // The extra named BITMAP carries the downloaded file's path string, along
                        // with an OrganizeInfo2 built from the record's organisation id and name.
                        Intent intent = new Intent(PicDetailActivity.this, CreateVisitEventActivity.class);
                        intent.putExtra("EXTRA_VISIT_SHOP_IMAGE_BITMAP", path);
                        OrganizeInfo2 o = new OrganizeInfo2();
                        o.setId(imageList.get(currentPosition).orgnId);
                        o.setOrgnName(imageList.get(currentPosition).orgnName);
                        intent.putExtra("EXTRA_VISIT_SHOP", o);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onDownloadStart(int totalSize) {

            }

            @Override
            public void onDownloadProgress(int currentSize) {

            }
        });
    }

    /**
     * position is captured when the click happens, so the callback builds the event from that
     * record even if currentPosition changes while downloading.
     */
    private void createEventFromVideo(final int position) {
        showDialog(null);
        FileUtils.downloadMP4(this, imageList.get(position).videoUrl, "", imageList.get(position).fileName, new FileUtils.DownLoadAsynListen() {
            @Override
            public void onDownLoaded(String path) {
                dismissDialog();
                LogUtil.d("-----------onDownLoaded() path = " + path);
                Intent intent = new Intent(PicDetailActivity.this, CreateVisitEventActivity.class);
                intent.putExtra("EXTRA_VISIT_SHOP_IMAGE_BITMAP", path);
                // Type 1 is set only on this video route; the image route in downloadImage omits
                // it.
                intent.putExtra("EXTRA_VISIT_SHOP_TYPE", 1);
                OrganizeInfo2 o = new OrganizeInfo2();
                o.setId(imageList.get(position).orgnId);
                o.setOrgnName(imageList.get(position).orgnName);
                intent.putExtra("EXTRA_VISIT_SHOP", o);
                startActivity(intent);
            }
        });
    }

    /**
     * One PhotoView per record, created on demand and removed when the pager drops it.
     */
    class PicPagerAdapter extends PagerAdapter {

        public PicPagerAdapter() {
            super();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        public int getCount() {
            // A missing list yields zero pages instead of an exception.
            return imageList == null ? 0 : imageList.size();
        }

        public View createPageView(ViewGroup container, int position) {
            PhotoView pv = new PhotoView(container.getContext());
            imageLoader.displayImage(imageList.get(position).imageUrl, pv, DisplayImageOptionsBuilder.getEventBigPicOptions());
            // Width and height -1 are MATCH_PARENT, so each image fills its page.
            container.addView(pv, -1, -1);
            return pv;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page view itself is the key object returned by instantiateItem, so identity
            // comparison is enough.
            return arg0 == arg1;
        }

        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the adapter is notified of
            // a change.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Set on ACTION_DOWN and compared on ACTION_UP. A press released after 120 ms (under 300)
     * opens the full-screen player; one held for 500 ms does nothing.
     */
    long lastTouchTime = 0;

}
