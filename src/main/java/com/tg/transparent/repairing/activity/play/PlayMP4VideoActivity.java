/*
 * Plays the video named by the "videoPath" intent extra in a MyVideoView, with a MediaController
 * attached and four buttons to start, pause, resume and show the length. The view starts invisible
 * (alpha 0) and is shown only once the prepared callback has sized it to the video's aspect ratio.
 * Videos taller than wide take the container's height; all others take the screen's width. That
 * callback also starts looping playback and stores the scaled size and the container size in
 * fields. adjustVideoSize reuses those fields when the orientation changes.
 */
package com.tg.transparent.repairing.activity.play;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.view.MediaController;
import com.tg.transparent.repairing.view.MyVideoView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

public class PlayMP4VideoActivity extends BaseActivity implements
		MediaPlayer.OnPreparedListener, View.OnClickListener {

	/** The video path. */
	private String videoPath;
	/** The video view. */
	private MyVideoView videoView;
	/** The start button. */
	private Button startButton;
	/** The pause button. */
	private Button pauseButton;
	/** The resume button. */
	private Button resumeButton;
	/** The duration button. */
	private Button durationButton;
	/** The media controller. */
	private MediaController mediaController;

	private LinearLayout videoLayout;

	private LinearLayout videoContainer;

	/**
	 * Overwritten in the prepared callback with the scaled width, so later uses see the scaled
	 * size and not the source size.
	 */
	int videoWidth = 0;

	int videoHeight = 0;

	/**
	 * Captured when the video is prepared; the portrait branch of adjustVideoSize reuses the
	 * height.
	 */
	int containerWidth = 0;

	int containerHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_success);
		// The intent must carry extras with a "videoPath" string.
		videoPath = getIntent().getExtras().getString("videoPath");

		// initViews must run first, because bindListeners uses the buttons and the video view it
		// looks up.
		initViews();
		bindListeners();

		videoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mediaController.isShow()) {

				}

			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				videoWidth = mp.getVideoWidth();
				videoHeight = mp.getVideoHeight();
				LogUtil.d("-----mVideoWidth "+videoWidth+",mVideoHeight "+videoHeight);
				DisplayMetrics dm = getResources().getDisplayMetrics();

				if (videoHeight > 0 && videoWidth > 0) {
					// Aspect ratio; for 1920x1080 it is about 1.778.
					float temp = (float)videoWidth/(float)videoHeight;
					containerWidth = videoContainer.getWidth();
					containerHeight = videoContainer.getHeight();

					LogUtil.d("linear_video-----mVideoWidth "+containerWidth+",mVideoHeight "+containerHeight);
					// Taller-than-wide video fills the container height: 720x1280 in a 1000 px
					// tall container gives 1000 high and (int)(1000*0.5625) = 562 wide.
					if(videoHeight>videoWidth){
						videoHeight = containerHeight;
						videoWidth = (int)(videoHeight*temp);
					}else{
						// Otherwise the width is the screen width: 1920x1080 on a 1080 px wide
						// screen gives 1080 wide and (int)(1080/1.778) = 607 high.
						videoWidth = dm.widthPixels;
						videoHeight = (int)(videoWidth/temp);
					}

					videoView.getHolder().setFixedSize(videoWidth, videoHeight);
					videoView.setMeasure(videoWidth, videoHeight);
					videoView.requestLayout();
					// Reveals the view hidden in initViews, now that it has its final size.
					videoView.setAlpha(1);
				}

				mp.start();
				mp.setLooping(true);
			}
		});

		// Created after the listeners are set; setMediaController attaches it to the view it is
		// anchored to.
		mediaController = new MediaController(this);

		mediaController.setAnchorView(videoView);

		mediaController.setKeepScreenOn(true);
		videoView.setMediaController(mediaController);

	}


	/**
	 * Wires buffering updates to the controller's seek bar: the played fraction becomes the
	 * primary progress and the buffered percent becomes the secondary progress.
	 */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {

		mediaPlayer
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
								// 设置播放进度百分比
						int playProgress = videoView.getCurrentPosition() * 100
								/ videoView.getDuration();
						mediaController.getSeekBar().setProgress(playProgress);
						mediaController.getSeekBar().setSecondaryProgress(
								percent);
					}
				});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Re-applies the view's current layout params to request a new layout; the params must be
	 * LinearLayout params or the cast throws.
	 */
	public void resizeSurface(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		LinearLayout.LayoutParams lParams =

				(LinearLayout.LayoutParams) videoView.getLayoutParams();

		videoView.setLayoutParams(lParams);

	}

	/**
	 * 初始化控件.
	 */
	private void initViews() {
		startButton = (Button) findViewById(R.id.button1);
		pauseButton = (Button) findViewById(R.id.button2);
		resumeButton = (Button) findViewById(R.id.button3);
		durationButton = (Button) findViewById(R.id.button4);
		videoView = (MyVideoView) findViewById(R.id.videoView);
		// Kept hidden until the prepared callback has sized it.
		videoView.setAlpha(0);
		videoLayout = (LinearLayout)findViewById(R.id.linear_video);
		videoContainer = (LinearLayout)findViewById(R.id.linear_video2);
	}


	/**
	 * 绑定监听器.
	 */
	private void bindListeners() {
		startButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		resumeButton.setOnClickListener(this);
		durationButton.setOnClickListener(this);
		videoView.setVideoPath(videoPath);
	}

	/**
	 * 重写onClick事件.
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button1:
			videoView.start();
			break;

		case R.id.button2:
			videoView.pause();
			break;

		// Calls resume, then start, so playback continues after the resume.
		case R.id.button3:
			videoView.resume();
			videoView.start();
			break;

		case R.id.button4:
			// The duration is in milliseconds, so dividing by 1000 gives whole seconds.
			Toast.makeText(this, "视频长度：" + videoView.getDuration() / 1000 + "秒",
					Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	/**
	 * 重写onResume事件.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 如果此时视频服务没有播放视频，则播放视频 
		if (!videoView.isPlaying()) {
			videoView.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Null check, since onPause can run when the view was never looked up.
		if (videoView != null)
			videoView.pause();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.d("----onConfigurationChanged");
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
			adjustVideoSize(true);


		else
			adjustVideoSize(false);
	}

	/**
	 * mode is true for landscape. In landscape, a taller-than-wide video fills the screen height;
	 * in portrait it fills the stored container height, as in the prepared callback. Any other
	 * video fills the screen width. Before preparation both stored sizes are 0, so nothing
	 * changes. The result is not written back to the fields.
	 */
	private void adjustVideoSize(boolean mode) {
		int w = videoWidth;
		int h = videoHeight;
		LogUtil.d("-----mVideoWidth "+w+",mVideoHeight "+h);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (h > 0 && w > 0) {
			float temp = (float)w/(float)h;
			LogUtil.d("linear_video2-----mVideoWidth "+containerWidth+",mVideoHeight "+containerHeight);
			if (mode) {
				if(h>w){
					h = dm.heightPixels;
					w = (int)(h*temp);
				}else{
					w = dm.widthPixels;
					h = (int)(w/temp);
				}

			} else {
				if(h>w){
					h = containerHeight;
					w = (int)(h*temp);
				}else{
					w = dm.widthPixels;
					h = (int)(w/temp);
				}

			}
			videoView.getHolder().setFixedSize(w, h);

			videoView.setMeasure(w, h);
			videoView.requestLayout();
			videoView.setAlpha(1);
		}
	}
}
