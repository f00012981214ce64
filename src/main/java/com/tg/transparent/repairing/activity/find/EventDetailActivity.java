/*
 * Shows the details of one visit event passed in the intent and lets the user mark it as handled.
 * onCreate takes the event from EXTRA_VISIT_EVENT and builds the header and text fields from it.
 * It then either binds the media and the deal button at once, or, when the event's type list is
 * empty, first runs LoadDetailTask, which parses the server's JSON into a fresh VisitEvent, swaps
 * it into the visitEvent field and then binds. Events with viewType 4 play a looping video that is
 * sized when prepared and again whenever the window gains focus; other events show an image that
 * opens a zoomable overlay, which Back closes. Refresh and load-more callbacks page comments into
 * the shared comments list through pageIndex and hasMoreData, and the deal and send buttons both
 * run DealTask, which returns RESULT_OK and finishes on success.
 */
package com.tg.transparent.repairing.activity.find;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.activity.play.PlayMP4VideoActivity;
import com.tg.transparent.repairing.entity.CommentEntity;
import com.tg.transparent.repairing.entity.EventType;
import com.tg.transparent.repairing.entity.UserInfo;
import com.tg.transparent.repairing.entity.VisitEvent;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.DisplayImageOptionsBuilder;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.RefreshTime;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.CircleImageView;
import com.tg.transparent.repairing.view.MyVideoView;
import com.tg.transparent.repairing.view.pulltorefresh.interfaces.IXListViewListener;
import com.tg.transparent.repairing.view.zoom.PhotoView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件详情
 */
public class EventDetailActivity extends BaseActivity implements OnClickListener, IXListViewListener {

    /**
     * 事件
     */
    public static final String EXTRA_VISIT_EVENT = "EXTRA_VISIT_EVENT";

    /**
     * Both buttons start DealTask through onClick; sendText's colour also tracks whether the
     * comment field is empty.
     */
    private TextView sendText, dealText;
    /**
     * Event being shown; LoadDetailTask replaces it with the parsed server copy, so code that runs
     * after a load sees the new object.
     */
    private VisitEvent visitEvent;
    private String inputText = "";
    /**
     * Comments gathered across pages: loading page 0 clears it, and later pages append to it.
     */
    private List<CommentEntity> comments = new ArrayList<CommentEntity>();
    /**
     * Set true by LoadCommentsTask when a page comes back with exactly PAGE_COUNT entries;
     * loadComments refuses any page after the first unless it is true.
     */
    private boolean hasMoreData;

    private LoadingDialog loadingDialog;
    private TextView initiatorText, descText, remarksText, handlersText;
    /**
     * Page size that LoadCommentsTask compares against to decide whether another page may exist.
     */
    public static final int PAGE_COUNT = 10;
    /**
     * Zero-based comment page; onRefresh resets it to 0 and onLoadMore increments it before each
     * load.
     */
    private int pageIndex;
    /**
     * Created in onCreate; the refresh and load-more callbacks post their delayed work on it.
     */
    private Handler handler;
    private PhotoView scalePhoto;
    private LinearLayout scaleLayout, topView;
    private View headView;
    private TextView nameText;
    private ImageView shopImage;
    private MyVideoView videoView;
    private LinearLayout videoLayout;
    /**
     * True while the zoomable image overlay is open; onKeyDown reads it to close the overlay
     * instead of leaving.
     */
    private boolean fullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        fullScreen = false;
        // Portrait is the default; only the image overlay unlocks rotation, and Back locks it
        // again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        visitEvent = (VisitEvent) getIntent().getSerializableExtra(EXTRA_VISIT_EVENT);
        // Without an event there is nothing to show, so the activity closes before any view is
        // built.
        if (visitEvent == null) {
            finish();
            return;
        }
        handler = new Handler();
        // initViews fills the text fields from the intent's event, so they show before any detail
        // load returns.
        initViews();
        // An empty type list marks an event that arrived without full details; the loading dialog
        // stays up until LoadDetailTask's onPostExecute dismisses it.
        if (visitEvent.typeList.isEmpty()) {
            showDialog(null);
            LoadDetailTask task = new LoadDetailTask();
            task.execute();
        } else {
            bindEventData();
        }
    }

    /**
     * Builds the header, wires the listeners and fills the static text fields from the current
     * visitEvent; the video-or-image branch here is chosen from the event as passed in the intent,
     * before any detail load.
     */
    @SuppressLint("InflateParams")
    private void initViews() {
        ((ImageView) findViewById(R.id.iv_inner_title_left)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_inner_title_center)).setText(R.string.event_detail);
        // Inflated without a parent and attached to topView further down.
        headView = LayoutInflater.from(this).inflate(R.layout.head_event_detail, null);
        nameText = (TextView) headView.findViewById(R.id.tv_name);
        shopImage = (ImageView) headView.findViewById(R.id.iv_shop);
        shopImage.setOnClickListener(this);
        videoLayout = (LinearLayout) headView.findViewById(R.id.linear_video);
        // A tap opens the full player only when the event has a video URL; with no URL the tap
        // does nothing.
        videoLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(visitEvent.videoUrl)) {
                    Intent intent = new Intent(EventDetailActivity.this, PlayMP4VideoActivity.class);
                    intent.putExtra("videoPath", visitEvent.videoUrl);
                    startActivity(intent);
                }
            }
        });
        videoView = (MyVideoView) headView.findViewById(R.id.video_view);
        if (visitEvent != null && visitEvent.viewType == 4) {
            // The view stays transparent until onPrepared has sized it, and becomes visible only
            // if the player reports a positive width and height.
            videoView.setAlpha(0f);
            videoView.setOnPreparedListener(new OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer player) {
                    int mVideoWidth = player.getVideoWidth();
                    int mVideoHeight = player.getVideoHeight();
                    LogUtil.d("-----mVideoWidth " + mVideoWidth + ",mVideoHeight " + mVideoHeight);
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    if (mVideoHeight > 0 && mVideoWidth > 0) {
                        float videoWidth = mVideoWidth;
                        float videoHeight = mVideoHeight;

                        int width = videoLayout.getWidth();
                        int height = videoLayout.getHeight();

                        LogUtil.d("linear_video-----mVideoWidth " + width + ",mVideoHeight " + height);
                        int w = 0;
                        int h = 0;
                        // Portrait video fills the layout height and scales the width: a 720x1280
                        // video in a 400-pixel-high layout gets h=400, w=400*(720/1280)=225.
                        // Landscape or square video fills the screen width: 1920x1080 on a
                        // 1080-pixel-wide screen gives w=1080, h=(int)(1080/1.777...)=607.
                        if (videoHeight > videoWidth) {
                            h = height;
                            w = (int) (height * (videoWidth / videoHeight));
                        } else {
                            w = dm.widthPixels;
                            h = (int) (w / (videoWidth / videoHeight));
                        }
                        // The surface buffer and the view's measured size get the same w and h,
                        // and a layout pass then applies them.
                        videoView.getHolder().setFixedSize(w, h);
                        videoView.setMeasure(w, h);
                        videoView.requestLayout();
                        videoView.setAlpha(1f);
                    }
                    // Playback starts whether or not the sizing branch ran, and loops until it is
                    // paused or stopped.
                    player.start();
                    player.setLooping(true);
                }
            });
            videoView.setOnErrorListener(new OnErrorListener() {

                // On any player error, detaches the prepared and completion listeners and stops
                // playback; returning false reports the error as not handled by this listener.
                @Override
                public boolean onError(MediaPlayer arg0, int i, int i1) {
                    LogUtil.e("videoView onError i :　" + i + " , i1 " + i1);
                    videoView.setOnPreparedListener(null);
                    videoView.setOnCompletionListener(null);
                    videoView.stopPlayback();
                    return false;
                }
            });
        } else {
            // Non-video events hide the video area and show the still image instead.
            videoLayout.setVisibility(View.GONE);
            shopImage.setVisibility(View.VISIBLE);
        }
        sendText = (TextView) findViewById(R.id.tv_send);
        sendText.setOnClickListener(this);
        dealText = (TextView) findViewById(R.id.tv_deal);
        dealText.setOnClickListener(this);
        ((EditText) findViewById(R.id.et_comm)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Grey send text for an empty field, blue once anything is typed; deleting the
                // last character turns it grey again.
                if (TextUtils.isEmpty(s.toString())) {
                    sendText.setTextColor(getResources().getColor(R.color.gray_9));
                } else {
                    sendText.setTextColor(getResources().getColor(R.color.text_blue));
                }
            }
        });
        initExtras();
        scalePhoto = (PhotoView) findViewById(R.id.iv_scale);
        // The large image for the overlay is loaded now, although the overlay stays hidden until
        // the shop image is tapped.
        imageLoader.displayImage(visitEvent.imageUrl, scalePhoto, DisplayImageOptionsBuilder.getEventBigPicOptions());
        scaleLayout = (LinearLayout) findViewById(R.id.ll_scale);
        scaleLayout.setVisibility(View.GONE);
        topView = (LinearLayout) findViewById(R.id.ll_top_view);
        topView.addView(headView);
        initiatorText = (TextView) findViewById(R.id.tv_initiator);
        initiatorText.setText(visitEvent.accName);
        descText = (TextView) findViewById(R.id.tv_question_desc);
        // Only the text before the first " @" is shown; if the content has no " @", the
        // whole content is shown.
        String[] strs = visitEvent.content.split(" @");
        // The guard matters because content made only of " @" separators splits into an empty
        // array, since trailing empty strings are dropped, and descText then keeps its layout
        // text.
        if (strs.length > 0) {
            descText.setText(strs[0]);
        }
        remarksText = (TextView) findViewById(R.id.tv_remarks);
        remarksText.setText(visitEvent.remark);
        handlersText = (TextView) findViewById(R.id.tv_handling_personnel);
        String str = "";
        // Each handler's account name gets a leading space, so handlers A and B give " A B", and
        // an empty list leaves the text empty.
        for (int i = 0; i < visitEvent.handlers.size(); i++) {
            str += " " + visitEvent.handlers.get(i).getAccName();
        }
        handlersText.setText(str);
    }

    private void initExtras() {
    }

    /**
     * Fills the parts that depend on the full event: the organisation name, the media and the deal
     * button's state. It is called from onCreate or after a successful detail load.
     */
    private void bindEventData() {
        nameText.setText(visitEvent.orgnName);
        // Video events start playing only when they have a URL; image events load the image into
        // the header.
        if (visitEvent.viewType == 4) {
            if (!TextUtils.isEmpty(visitEvent.videoUrl)) {
                videoView.setVideoPath(visitEvent.videoUrl);
                LogUtil.d("videoUrl " + visitEvent.videoUrl);
                videoView.start();
            }
        } else {
            imageLoader.displayImage(visitEvent.imageUrl, shopImage, DisplayImageOptionsBuilder.getEventBigPicOptions());
        }
        if (visitEvent.accountId != 0) {

        }
        // 只有公共事件并且非自己发起的事件处理按钮才可用
        if (visitEvent.status == 1) {
            // A handled event (status 1) loses the click listener and shows the grey handled
            // label.
            dealText.setOnClickListener(null);
            dealText.setText(getString(R.string.deal_1));
            dealText.setBackground(getResources().getDrawable(R.drawable.shape_circle_bg_gray));
        } else {
            // eventType 0 means the current user created the event, as parseDetail sets it, so the
            // button is disabled with its own label; other open events keep the listener set in
            // initViews.
            if (visitEvent.eventType == 0) {
                dealText.setOnClickListener(null);
                dealText.setClickable(false);
                dealText.setText(getString(R.string.un_deal_2));
                dealText.setBackground(getResources().getDrawable(R.drawable.shape_circle_bg_gray));
            } else {
                dealText.setText(getString(R.string.deal));
            }
        }
        onEventBound();
    }

    private void onEventBound() {
    }

    /**
     * Keeps the dialog from LoadingDialog.getInstance in loadingDialog so dismissDialog can close
     * it; every caller here passes null.
     */
    public void showDialog(String str) {
        loadingDialog = LoadingDialog.getInstance(this, str);
        loadingDialog.show();
    }

    public void dismissDialog() {
        // The null check covers a dismiss before any showDialog call.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes video events that are not already playing; videoView is set in initViews, which
        // runs whenever visitEvent is non-null.
        if (visitEvent != null && visitEvent.viewType == 4 && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only video events have playback to pause; the others return at once.
        if (visitEvent == null || visitEvent.viewType != 4 || videoView == null) {
            return;
        }
        videoView.pause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Resizes only for video events and only when focus is gained, so each return to the
        // window reapplies the 16:9 frame.
        if (visitEvent == null || visitEvent.viewType != 4 || !hasFocus || videoView == null) {
            return;
        }
        resizeSurface();
    }

    /**
     * Sizes the video container to the full screen width at 16:9 and shows it: a 1080-pixel-wide
     * screen gives 1080*9/16 = 607 after integer division. The cast requires the container's
     * parent to be a RelativeLayout.
     */
    public void resizeSurface() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        int w = metric.widthPixels;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        int height = w * 9 / 16;
        lp.width = w;
        lp.height = height;
        videoLayout.setLayoutParams(lp);
        videoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the error listener, stops playback and hides the view; called before leaving through
     * the title button or Back.
     */
    private void stopVideo() {
        videoView.setOnErrorListener(null);
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                stopVideo();
                finish();
                break;
            // Deal and send share one action: show the dialog and post the deal request.
            case R.id.tv_deal:
            case R.id.tv_send:
                showDialog(null);
                new DealTask().execute();
                break;
            case R.id.iv_shop:
                // Unlocks orientation while the zoomable image is shown; onKeyDown restores
                // portrait when it closes.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                scaleLayout.setVisibility(View.VISIBLE);
                fullScreen = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The reload waits 2000 ms on the handler, then sets page 0, which makes parseComments
        // clear the list before adding.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                RefreshTime.setRefreshTime(EventDetailActivity.this);
                pageIndex = 0;
                loadComments();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Advances to the next page after the same 2000 ms delay, then asks loadComments to fetch
        // it.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                pageIndex++;
                loadComments();
            }
        }, 2000);
    }

    private void loadComments() {
        // Page 0 always loads; a later page loads only after an earlier full page set hasMoreData,
        // otherwise the user sees the no-more-data tip.
        if (!hasMoreData && pageIndex != 0) {
            ToolUtils.showTip(this, R.string.no_more_data);
            finishLoading();
            return;
        }
        new LoadCommentsTask().execute();
    }

    private void finishLoading() {
    }

    /**
     * Lists comments as chat bubbles, left or right by comment type; getView uses context to
     * inflate rows and activity's image loader with imageOptions to load avatars.
     */
    public class CommentListAdapter extends BaseAdapter {

        private List<CommentEntity> comments;

        private Context context;
        private DisplayImageOptions imageOptions;
        EventDetailActivity activity;

        @Override
        public int getCount() {
            // A null list counts as empty.
            return comments == null ? 0 : comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments == null ? null : comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            CommentEntity entity = comments.get(position);
            ViewHolder holder = null;
            // Inflates a row only when there is none to reuse, and keeps its holder as the view
            // tag so reused rows skip the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_list, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // TYPE_LEFT comments use the left bubble and all other types use the right one; both
            // layouts are set each time because recycled rows keep the old visibility.
            if (entity.type == CommentEntity.TYPE_LEFT) {
                holder.leftLayout.setVisibility(View.VISIBLE);
                holder.rightLayout.setVisibility(View.GONE);
                holder.leftName.setText(entity.userName);
                holder.leftChat.setText(entity.content);
                activity.imageLoader.displayImage(entity.userHead, holder.leftHead, imageOptions);
            } else {
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.leftLayout.setVisibility(View.GONE);
                holder.rightName.setText(entity.userName);
                holder.rightChat.setText(entity.content);
                activity.imageLoader.displayImage(entity.userHead, holder.rightHead, imageOptions);
            }
            return convertView;
        }

        /**
         * Caches the views of both bubble layouts of one row, so getView can switch between them.
         */
        public class ViewHolder {

            View leftLayout, rightLayout;

            CircleImageView leftHead, rightHead;

            TextView leftName, rightName;

            TextView leftChat, rightChat;

            public ViewHolder(View itemView) {
                leftLayout = itemView.findViewById(R.id.rl_chat_left);
                rightLayout = itemView.findViewById(R.id.rl_chat_right);
                leftHead = (CircleImageView) itemView.findViewById(R.id.img_head_left);
                leftName = (TextView) itemView.findViewById(R.id.tv_name_left);
                leftChat = (TextView) itemView.findViewById(R.id.tv_chat_left);
                rightHead = (CircleImageView) itemView.findViewById(R.id.img_head_right);
                rightName = (TextView) itemView.findViewById(R.id.tv_name_right);
                rightChat = (TextView) itemView.findViewById(R.id.tv_chat_right);
            }
        }
    }

    /**
     * 获取事件详情
     */
    private class LoadDetailTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the main thread; the raw response string goes to onPostExecute.
            return HttpUtil.getEventDetailByEId(visitEvent.id);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before parsing, so the dialog closes on success and on error alike.
            dismissDialog();
            parseDetail(result);
        }

        /**
         * On result 0, builds a new VisitEvent from "datas"; any other result shows the server
         * message. A malformed body, or a missing "handlers" or "types" value (optString then
         * yields an empty string, which JSONArray rejects), ends in JSONException and the
         * network-error tip, and the old event stays in place.
         */
        private void parseDetail(String result) {
            try {
                JSONObject json = new JSONObject(result);
                int resultCode = json.optInt("result");
                String message = json.optString("message");
                if (resultCode == 0) {
                    JSONObject jsonObject = json.getJSONObject("datas");
                    VisitEvent visitEvent = new VisitEvent();
                    visitEvent.id = jsonObject.optInt("id");
                    visitEvent.accountId = jsonObject.optInt("accountId");
                    visitEvent.content = jsonObject.optString("context");
                    // Parsing from optString accepts the handlers whether the server sends a JSON
                    // array or an array encoded as a string.
                    JSONArray array = new JSONArray(jsonObject.optString("handlers"));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tmpJson = array.getJSONObject(i);
                        UserInfo info = new UserInfo();
                        info.setId(tmpJson.optInt("accountId"));
                        info.setAccNickName(tmpJson.optString("accNickName"));
                        info.setAccName(tmpJson.optString("accName"));
                        visitEvent.handlers.add(info);
                    }
                    visitEvent.fileId = jsonObject.optString("fileId");
                    visitEvent.orgnId = jsonObject.optInt("orgnId");
                    visitEvent.orgnName = jsonObject.optString("orgnName");
                    visitEvent.fileUrl = jsonObject.optString("fileUrl");
                    visitEvent.fileName = jsonObject.optString("fileName");
                    visitEvent.videoUrl = jsonObject.optString("videoUrl");
                    visitEvent.imageUrl = jsonObject.optString("imageUrl");
                    visitEvent.remark = jsonObject.optString("remark");
                    visitEvent.status = jsonObject.optInt("status");
                    JSONArray array2 = new JSONArray(jsonObject.optString("types"));
                    // A fresh list, so after a successful load typeList holds exactly the types
                    // the server sent.
                    visitEvent.typeList = new ArrayList<EventType>();
                    for (int i = 0; i < array2.length(); i++) {
                        JSONObject tmpJson = array2.getJSONObject(i);
                        EventType eventType = new EventType();
                        eventType.id = tmpJson.optInt("typeId");
                        eventType.typeName = tmpJson.optString("typeName");
                        visitEvent.typeList.add(eventType);
                    }
                    visitEvent.createTime = jsonObject.optString("createTime");
                    // Ownership sets eventType: 0 when the event's accountId equals the current
                    // user's id, 1 otherwise; bindEventData disables the deal button for 0.
                    if (visitEvent.accountId != TgApplication.getCurrentUser().getId()) {
                        visitEvent.eventType = 1;
                    } else {
                        visitEvent.eventType = 0;
                    }
                    // recordType becomes viewType; bindEventData starts video playback when it is
                    // 4.
                    visitEvent.viewType = jsonObject.optInt("recordType");
                    // Replaces the activity's event before binding, so bindEventData and any later
                    // task use the loaded data.
                    EventDetailActivity.this.visitEvent = visitEvent;
                    bindEventData();
                } else {
                    ToolUtils.showTip(EventDetailActivity.this, message, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToolUtils.showTip(EventDetailActivity.this, R.string.network_exception);
            }
        }
    }

    /**
     * 获取评论列表
     */
    private class LoadCommentsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Requests the comments for this event using the current user's id.
            return HttpUtil.getCommentList(TgApplication.getCurrentUser().getId(), visitEvent.id);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            parseComments(result);
            finishLoading();
        }

        /**
         * On result 0, reads "recordList" and takes only each record's "name" into userName; a
         * record without "name" makes getString throw, which ends in the network-error tip and
         * leaves the list unchanged.
         */
        private void parseComments(String result) {
            try {
                JSONObject json = new JSONObject(result);
                int resultCode = json.optInt("result");
                String message = json.optString("message");
                if (resultCode == 0) {
                    List<CommentEntity> commentEntities = new ArrayList<CommentEntity>();
                    JSONArray array = json.getJSONArray("recordList");
                    for (int i = 0; i < array.length(); i++) {
                        CommentEntity entity = new CommentEntity();
                        JSONObject jsonObject = array.getJSONObject(i);
                        entity.userName = jsonObject.getString("name");
                        commentEntities.add(entity);
                    }
                    // Exactly PAGE_COUNT (10) entries means another page may exist: 10 rows set
                    // hasMoreData, while 7 leave it as it was.
                    if (commentEntities.size() == PAGE_COUNT)
                        hasMoreData = true;
                    // The first page replaces the list instead of appending to it.
                    if (pageIndex == 0) {
                        comments.clear();
                    }
                    comments.addAll(commentEntities);
                } else {
                    ToolUtils.showTip(EventDetailActivity.this, message, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToolUtils.showTip(EventDetailActivity.this, R.string.network_exception);
            }
        }
    }

    /**
     * 处理问题
     */
    private class DealTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Sends the deal request for this event with the value 1.
            return HttpUtil.dealComment(1, visitEvent.id);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissDialog();
            parseDealResult(result);
        }

        private void parseDealResult(String result) {
            try {
                JSONObject json = new JSONObject(result);
                int resultCode = json.optInt("result");
                String message = json.optString("message");
                // On success the caller gets RESULT_OK and the activity closes; on failure it
                // stays open and shows the server message.
                if (resultCode == 0) {
                    ToolUtils.showTip(EventDetailActivity.this, R.string.deal_event_success);
                    EventDetailActivity.this.setResult(RESULT_OK);
                    finish();
                } else {
                    ToolUtils.showTip(EventDetailActivity.this, message, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToolUtils.showTip(EventDetailActivity.this, R.string.network_exception);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event is handled here, not its auto-repeats.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // With the overlay open, Back closes it, locks portrait again and is consumed, so the
            // activity stays.
            if (fullScreen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                scaleLayout.setVisibility(View.GONE);
                fullScreen = false;
                return true;
            } else {
                // Otherwise the video stops before the default Back handling closes the activity.
                stopVideo();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.d("1111");
        } else {
            LogUtil.d("2222");
        }
    }
}
