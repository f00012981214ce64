/*
 * Records a video while the user holds a finger on the progress view, and returns the file path
 * and video size to the caller. A one-second Timer posts ticks to progressHandler, which advances
 * the progress bar and a countdown. Releasing after a long enough recording sends message 1, which
 * stops the recorder and returns the result. Sliding up more than 100 px before release, or a
 * cancelled gesture, deletes the file instead.
 */
package com.tg.transparent.repairing.activity.find;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MediaRecoderView;
import com.tg.transparent.repairing.view.ProgressView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MediaRecoderAcitivity extends Activity {

	public static final String VIDEO_PATH = "videoPath";
	public static final String VIDEO_WIDTH = "videoWidth";
	public static final String VIDEO_HEIGHT = "videoHeight";
	public static final String EXTRA_FILE_NAME = "file_name";

	private MediaRecoderView recorderView;

	private Button shootButton;

	private boolean isRecording = false;

	private int minVideoSeconds = 10;

	private Timer progressTimer;

	private int progressSeconds;

	private TextView countDownTv;

	private ProgressView myProgressView;

	private float perSecondValue;

	private TextView tipsTv;
	private TextView cancelTv;

	/**
	 * Touch coordinates of the current gesture; only the vertical distance between down and
	 * up/move decides cancel-by-swipe.
	 */
	float downX = 0;
	float upX = 0;
	float downY = 0;
	float upY = 0;
	private String fileName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_recoder_acitivity);
		fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);

		recorderView = (MediaRecoderView) findViewById(R.id.movieRecorderView);
		recorderView.setFileName(fileName);
		// Progress-bar percent per recorded second. Example: if the maximum recording time is 30,
		// each tick adds about 3.33.
		perSecondValue = 100 / (float) recorderView.getmRecordMaxTime();
		shootButton = (Button) findViewById(R.id.shoot_button);
		countDownTv = (TextView) findViewById(R.id.tv_count_down);
		myProgressView = (ProgressView) findViewById(R.id.pg);
		myProgressView.setProgress(0, true);
		tipsTv = (TextView) findViewById(R.id.tv_tips);
		cancelTv = (TextView) findViewById(R.id.tv_cancle);
		cancelTv.setVisibility(View.VISIBLE);
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		myProgressView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tipsTv.setVisibility(View.VISIBLE);
					countDownTv.setVisibility(View.VISIBLE);
					LogUtil.e("ACTION_DOWN ");
					downX = event.getX();
					downY = event.getY();
					// Starts at -1 because the timer fires immediately with zero delay, so the
					// first tick shows 0 seconds.
					progressSeconds = -1;
					progressTimer = new Timer();
					progressTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							progressSeconds++;
							progressHandler.sendEmptyMessage(2);
						}
					}, 0, 1000);
					shootButton.setBackgroundResource(R.drawable.bg_movie_add_shoot_select);
					recorderView.startMediaRecoder(new MediaRecoderView.RecoderFinishedListener() {
						@Override
						public void onFinished() {
							LogUtil.e("onFinished------");
							// Finishes automatically from the recorder's own callback once more
							// than 10 seconds are counted, and detaches the touch listener so a
							// later release cannot finish a second time.
							if (recorderView.getTimeCount() > 10) {
								myProgressView.setOnTouchListener(null);
								myProgressView.setClickable(false);
								if (progressTimer != null) {
									progressTimer.cancel();
									progressTimer = null;
								}
								progressHandler.sendEmptyMessage(1);
								progressSeconds = -1;
							}
						}
					});
					break;
				case MotionEvent.ACTION_UP:
					LogUtil.e("ACTION_UP ");
					countDownTv.setVisibility(View.GONE);
					if (progressTimer != null) {
						progressTimer.cancel();
						progressTimer = null;
					}
					progressHandler.sendEmptyMessage(3);
					progressSeconds = -1;
					shootButton.setBackgroundResource(R.drawable.bg_movie_add_shoot);
					upX = event.getX();
					upY = event.getY();
					tipsTv.setText("上滑取消");
					tipsTv.setTextColor(Color.GREEN);
					// An upward or downward drag over 100 px at release discards the recording and
					// leaves the screen open for another try.
					if (Math.abs(downY - upY) > 100) {
						recorderView.stopRecoder();
						if (recorderView.getRecoderFile() != null){
							recorderView.getRecoderFile().delete();
						}
						return true;
					} else {
						// Recordings of 3 or more counted seconds are kept; shorter ones are
						// stopped, deleted and reported as too short.
						if (recorderView.getTimeCount() >= 3) {
							myProgressView.setOnTouchListener(null);
							myProgressView.setClickable(false);
							progressHandler.sendEmptyMessage(1);
						} else {
							recorderView.stopRecoder();
							if (recorderView.getRecoderFile() != null) {
								LogUtil.e("删除录制的过短视频--");
								recorderView.getRecoderFile().delete();
							}
							ToolUtils.showTip(MediaRecoderAcitivity.this, "视频录制时间太短", true);
						}
					}

					tipsTv.setVisibility(View.GONE);
					return true;
				// A cancelled gesture always discards whatever was recorded.
				case MotionEvent.ACTION_CANCEL:
					countDownTv.setVisibility(View.GONE);
					tipsTv.setVisibility(View.GONE);
					if (progressTimer != null) {
						progressTimer.cancel();
						progressTimer = null;
					}
					progressHandler.sendEmptyMessage(3);
					progressSeconds = -1;
					shootButton.setBackgroundResource(R.drawable.bg_movie_add_shoot);
					recorderView.stopRecoder();
					if (recorderView.getRecoderFile() != null) {
						recorderView.getRecoderFile().delete();
					}
					break;
				case MotionEvent.ACTION_MOVE:

					upX = event.getX();
					upY = event.getY();
					// Updates the hint live so the user sees whether releasing now will delete the
					// recording.
					if (Math.abs(downY - upY) > 100) {
						tipsTv.setText("松开删除");
						tipsTv.setTextColor(Color.RED);
					} else {
						tipsTv.setText("上滑取消");
						tipsTv.setTextColor(Color.GREEN);
					}
					break;
				}
				return true;
			}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Runs timer and recorder events on the UI thread: 1 finishes and returns the result, 2 is a
	 * per-second tick, 3 resets the progress bar to zero.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finishRecording();
				break;
			case 2:
				if (recorderView.isStart()) {
					LogUtil.e(" myProgressView : " + progressSeconds * perSecondValue);
					myProgressView.setProgress(progressSeconds * perSecondValue, true);
					// The countdown assumes 30 seconds and stops updating once it would go below
					// zero.
					int left = 30 - progressSeconds;
					if (left >= 0)
						countDownTv.setText(left + "");
				}
				break;
			case 3:
				myProgressView.setProgress(0, true);
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	public void resizeSurface() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Integer arithmetic with the width and height deliberately swapped. Example: a 1080 px
		// wide screen and a 640x480 video give a view height of 1080*640/480 = 1440.
		int height = width * recorderView.getVideoWidth() / recorderView.getVideoHeight();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recorderView.getLayoutParams();
		params.width = width;
		params.height = height;
		recorderView.setLayoutParams(params);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e("0--onResume----");
		// A file left over when the screen returns is treated as unfinished and deleted.
		if (recorderView != null && recorderView.getRecoderFile() != null
				&& recorderView.getRecoderFile().exists()) {
			LogUtil.e("onResume 删除视屏----");
			recorderView.getRecoderFile().delete();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.e("onSaveInstanceState 停止录制----");
		// Recording is stopped when the activity may be going to the background.
		recorderView.stopRecoder();
	}

	/**
	 * The recorder is stopped before the file path and size are read and returned under the
	 * VIDEO_* keys.
	 */
	private void finishRecording() {
		recorderView.stopRecoder();
		Intent intent = new Intent();
		intent.putExtra(VIDEO_PATH, recorderView.getRecoderFile().toString());
		intent.putExtra(VIDEO_WIDTH, recorderView.getVideoWidth());
		intent.putExtra(VIDEO_HEIGHT, recorderView.getVideoHeight());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
