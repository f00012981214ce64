/*
 * Lets the user build an event for an organization from a captured photo or video, pick event
 * types and handlers, and submit it. onCreate reads the media path, organization and media type
 * from the intent. initViews and bindData then set up either a looping video preview (type 1) or a
 * resized image, and a header refresh fills the type grid. Sending chains two AsyncTasks:
 * UploadFileTask uploads the media and stores the returned fileId, then CreateEventTask posts a
 * request built from that id, the selected types, the handlers and the remark. The steps share
 * state through fields such as fileId, selectedTypeIds, handlerUsers and the video size.
 */
package com.tg.transparent.repairing.activity.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.activity.play.PlayMP4VideoActivity;
import com.tg.transparent.repairing.adapter.EventTypeGridViewAdapter;
import com.tg.transparent.repairing.entity.EventType;
import com.tg.transparent.repairing.entity.OrganizeInfo2;
import com.tg.transparent.repairing.entity.UserInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.CreateEventRequest;
import com.tg.transparent.repairing.utils.FileUtils;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ThumbnailImageUtils;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyVideoView;
import com.tg.transparent.repairing.view.PullToRefreshView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateVisitEventActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener {
	public static final String EXTRA_VISIT_SHOP = "EXTRA_VISIT_SHOP";
	/**
	 * Carries the media file path as a string extra, read into mediaPath.
	 */
	public static final String EXTRA_VISIT_SHOP_IMAGE_PATH = "EXTRA_VISIT_SHOP_IMAGE_BITMAP";
	public static final String EXTRA_VISIT_SHOP_TYPE = "EXTRA_VISIT_SHOP_TYPE";



	/**
	 * Request codes that onActivityResult uses to tell the handler-selection result from the
	 * edited-image result.
	 */
	public static final int REQUEST_CODE_SELECT = 1000;
	public static final int REQUEST_CODE_EDIT_IMG = 1001;

	private TextView nameText;
	private ImageView shopImage;
	private LinearLayout videoLayout;
	private MyVideoView videoView;
	private TextView sendListText;
	private EditText commentEdit;

	private EventTypeGridViewAdapter eventTypeAdapter;
	private PullToRefreshView refreshView;

	// the organ to create event
	private OrganizeInfo2 organizeInfo;
	/**
	 * Decoded from mediaPath only so bindData can size the image view to the picture's aspect
	 * ratio.
	 */
	private Bitmap bitmap;
	private String mediaPath;
	/**
	 * 1 selects the video preview and video upload; any other value uses the image path.
	 */
	private int mediaType;

	private LoadingDialog loadingDialog;
	/**
	 * Replaced with the adapter's selection when Send is pressed, then read by
	 * buildCreateEventRequest.
	 */
	private List<String> selectedTypeIds = new ArrayList<String>();
	/**
	 * Sent to the selection screen as the already-chosen list and replaced by what it returns.
	 */
	private ArrayList<UserInfo> handlerUsers = new ArrayList<UserInfo>();
	/**
	 * Stays -1 until an upload succeeds and the server's fileId is stored.
	 */
	private int fileId = -1;

	/**
	 * Filled in by onPrepared and reused by the upload for the thumbnail size; 0 means the size is
	 * still unknown.
	 */
	int mVideoWidth = 0;
	int mVideoHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_visit_event);
		// Without an intent the screen closes before any view is set up.
		if (getIntent() == null) {
			finish();
		} else {
			mediaPath = getIntent().getStringExtra(EXTRA_VISIT_SHOP_IMAGE_PATH);
			organizeInfo = (OrganizeInfo2) getIntent().getSerializableExtra(EXTRA_VISIT_SHOP);
			mediaType = getIntent().getIntExtra(EXTRA_VISIT_SHOP_TYPE, 0);
			LogUtil.i("--imaPath--" + mediaPath);
			// organizeInfo is dereferenced here and in bindData, so the extra must be present.
			LogUtil.i("--storeName--" + organizeInfo.getOrgnName());
			LogUtil.i("--cloudFileType--" + mediaType);
			// mediaType must be read first because initViews branches on it, and bindData needs
			// the views that initViews finds.
			initViews();
			bindData();
			// Starts a header refresh; this activity is the registered listener, and
			// onHeaderRefresh loads the event types.
			refreshView.headerRefreshing();
		}
	}

	private void initViews() {
		findViewById(R.id.iv_inner_title_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_inner_title_center)).setText(R.string.create_event);

		findViewById(R.id.iv_edit).setOnClickListener(this);
		findViewById(R.id.tv_select).setOnClickListener(this);

		nameText = (TextView) findViewById(R.id.tv_name);

		shopImage = (ImageView) findViewById(R.id.iv_shop);

		videoLayout = (LinearLayout) findViewById(R.id.linear_video);
		videoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The full-screen player opens only when there is a media path.
				if (!TextUtils.isEmpty(mediaPath)) {
					Intent mIntent = new Intent(CreateVisitEventActivity.this, PlayMP4VideoActivity.class);
					mIntent.putExtra("videoPath", mediaPath);
					startActivity(mIntent);
				}
			}
		});

		videoView = (MyVideoView) findViewById(R.id.video_view);
		if (mediaType == 1) {
			// The view stays invisible until onPrepared has sized it, so the video is not seen at
			// the wrong size.
			videoView.setAlpha(0);
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mVideoWidth = mediaPlayer.getVideoWidth();
					mVideoHeight = mediaPlayer.getVideoHeight();
					LogUtil.d("-----mVideoWidth " + mVideoWidth + ",mVideoHeight " + mVideoHeight);
					DisplayMetrics dm = getResources()
							.getDisplayMetrics();
					if (mVideoHeight > 0 && mVideoWidth > 0) {
						// Example: a 720x1280 video gives fixScale 0.5625; with a layout 600 px
						// high it becomes 337x600. A 1280x720 video on a 1080 px wide screen gives
						// 1080x607.
						float fixScale = ((float) mVideoWidth) / mVideoHeight;
						int layoutWidth = videoLayout.getWidth();
						int layoutHeight = videoLayout.getHeight();
						LogUtil.d("linear_video-----mVideoWidth " + layoutWidth + ",mVideoHeight " + layoutHeight);
						if (mVideoHeight > mVideoWidth) {
							// portrait video: fit the layout height
							mVideoHeight = layoutHeight;
							mVideoWidth = (int) (fixScale * mVideoHeight);
						} else {
							// landscape video: fit the screen width
							mVideoWidth = dm.widthPixels;
							mVideoHeight = (int) (mVideoWidth / fixScale);
						}
						videoView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
						videoView.setMeasure(mVideoWidth, mVideoHeight);
						videoView.requestLayout();
						videoView.setAlpha(1);
					}

					// Playback starts even when no size was reported; the view then just stays
					// invisible.
					mediaPlayer.start();
					mediaPlayer.setLooping(true);
				}
			});
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					videoView.setVideoPath(mediaPath);
					videoView.start();
				}
			});
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
					LogUtil.e("videoView onError i :　" + i + " , i1 " + i1);
					// The listeners are removed before stopping. Returning false makes the player
					// also report completion, and with the completion listener cleared the video
					// does not restart.
					videoView.setOnPreparedListener(null);
					videoView.setOnCompletionListener(null);
					videoView.stopPlayback();
					return false;
				}
			});
		} else {
			// Image mode hides the video area and shows the still picture instead.
			videoLayout.setVisibility(View.GONE);
			shopImage.setVisibility(View.VISIBLE);
		}

		sendListText = (TextView) findViewById(R.id.tv_send_list);

		findViewById(R.id.tv_send).setOnClickListener(this);

		commentEdit = (EditText) findViewById(R.id.et_comm);

		GridView mGridView = (GridView) findViewById(R.id.mGridView);
		eventTypeAdapter = new EventTypeGridViewAdapter(getActivity());
		mGridView.setAdapter(eventTypeAdapter);

		refreshView = (PullToRefreshView) findViewById(R.id.mPullToRefreshView);
		refreshView.setOnHeaderRefreshListener(this);
	}

	private void bindData() {
		nameText.setText(organizeInfo.getOrgnName());
		if (mediaType == 1) {
			if (!TextUtils.isEmpty(mediaPath)) {
				videoView.setVideoPath(mediaPath);
				videoView.start();
			}
		} else {
			// 显示访问图片
			if (!TextUtils.isEmpty(mediaPath)) {
				// The watermark step runs on the file before it is loaded into the view.
				FileUtils.imageWaterMask(mediaPath, this);
				shopImage.setImageURI(Uri.fromFile(new File(mediaPath)));
			}
			bitmap = ToolUtils.getDiskBitmap(mediaPath);
			if (bitmap != null) {
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				int width = display.getWidth();
				RelativeLayout.LayoutParams picLp = (RelativeLayout.LayoutParams) shopImage
						.getLayoutParams();
				picLp.width = width;
				// Example: a 1080 px screen and a 4000x3000 bitmap give an 810 px high view.
				picLp.height = width * bitmap.getHeight() / bitmap.getWidth();
				shopImage.setLayoutParams(picLp);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaType == 1) {
			// Resumes the preview after returning from another screen, such as the full-screen
			// player.
			if (!videoView.isPlaying()) {
				videoView.start();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaType == 1) {
			if (videoView != null) {
				videoView.pause();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mediaType == 1) {
			if (hasFocus && videoView != null) {
				// Recomputed each time the window gains focus in video mode.
				resizeSurface();
			}
		}
	}

	public void resizeSurface() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dWidth = dm.widthPixels; // 屏幕宽度
		int dHeight = dm.heightPixels; // 屏幕高度
		LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) videoView.getLayoutParams();
		// Example: on a 1080x1920 screen, surfaceHeight is 607 and the width is 1080*607/1920 =
		// 341.
		int surfaceHeight = dWidth * 9 / 16;
		layParams.width = dWidth * surfaceHeight / dHeight;
		layParams.height = surfaceHeight;
		videoView.setLayoutParams(layParams);
	}

	/**
	 * Stops playback, hides the view and deletes the video file from disk; it is called on back
	 * and after a successful create.
	 */
	private void releaseVideo() {
		if (mediaType == 1) {
			videoView.setOnErrorListener(null);
			videoView.stopPlayback();
			videoView.setVisibility(View.GONE);
			File videoFile = new File(mediaPath);
			if (videoFile.exists()) {
				videoFile.delete();
				LogUtil.i("删除视屏----");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_inner_title_left:
				// Back releases the video before closing.
				releaseVideo();
				finish();
				break;
			case R.id.iv_edit:// 对拍摄的图片使用涂鸦笔编辑
				// 修改图片
				Intent intent = new Intent(this, FingerDrawActivity.class);
				intent.putExtra("edit_img", mediaPath);
				startActivityForResult(intent, REQUEST_CODE_EDIT_IMG);

				break;
			case R.id.tv_select:
				intent = new Intent(CreateVisitEventActivity.this, SelectDealPeopleActivity.class);
				// The current handlers go along so the selection screen can show them as already
				// chosen.
				intent.putExtra("EXTRA_ALREADY_SELECT", handlerUsers);
				intent.putExtra("EXTRA_ORGAN", organizeInfo);
				startActivityForResult(intent, REQUEST_CODE_SELECT);
				break;
            case R.id.tv_send:
                // The type selection is read only at send time, so later grid changes before
                // sending are included.
                selectedTypeIds = eventTypeAdapter.getSelectList();
                if (selectedTypeIds.isEmpty()) {
                    ToolUtils.showTip(this, R.string.create_event_tip);
                    return;
                }
                // Both a type and at least one handler are required before anything is uploaded.
                if (handlerUsers.isEmpty())
                {
                    ToolUtils.showTip(this, R.string.create_event_tip_2);
                    return;
                }
                if (mediaType == 1) {
                    showDialog(getString(R.string.uploading_video));
                } else {
                    showDialog(getString(R.string.uploading_pic));
                }

                // upload media file
                new UploadFileTask().execute();

                break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The selection screen reports success with its own RESULT_CODE, not RESULT_OK. Its list
		// replaces the current handlers.
		if (requestCode == REQUEST_CODE_SELECT && resultCode == SelectDealPeopleActivity.RESULT_CODE) {
			// The returned list replaces the handlers entirely; it must be non-null because it is
			// iterated next.
			handlerUsers = (ArrayList<UserInfo>) data
					.getSerializableExtra("EXTRA_ALREADY_SELECT");
			String names = "";
			// Each name is the nickname, or the account name when the nickname is empty, followed
			// by a space, e.g. "Ann Bob ".
			for (UserInfo info : handlerUsers) {
				String name = TextUtils.isEmpty(info.getAccNickName()) ? info.getAccName() : info
						.getAccNickName();
				names += name + " ";
			}
			sendListText.setText(names);
		} else if (requestCode == REQUEST_CODE_EDIT_IMG && resultCode == RESULT_OK) {
			// Only the preview changes; mediaPath keeps its value.
			String editPath = data.getStringExtra("edited_img");
			if (!TextUtils.isEmpty(editPath)) {
				// Setting a resource first makes ImageView drop its stored URI, so the edited file
				// is reloaded even if it has the same path.
				shopImage.setImageResource(R.drawable.no_image);
				shopImage.setImageURI(Uri.fromFile(new File(editPath)));
			}
		}
	}

	public void showDialog(String msg) {
		// Each call obtains a dialog through getInstance and keeps it for dissmissDialog.
		loadingDialog = LoadingDialog.getInstance(CreateVisitEventActivity.this, msg);
		loadingDialog.show();
	}

	public void dissmissDialog() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Each pull starts a new load task.
		new EventTypeLoadTask().execute();
	}

	private class EventTypeLoadTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			return sendRequest(params);
		}

		@Override
		protected void onPostExecute(String s) {
			onResult(s);
		}

		protected String sendRequest(String[] params) {
			int accountId = TgApplication.getCurrentUser().getId();
			return HttpUtil.getEventTypeLst(accountId);
		}

		protected void onResult(String result) {
			super.onPostExecute(result);
			// The dialog and the refresh header are cleared before parsing, so they close even
			// when parsing fails.
			dissmissDialog();
			refreshView.onHeaderRefreshComplete();
			parseResponse(result);
		}

		private void parseResponse(String result) {
			try {
				JSONObject json = new JSONObject(result);
				int retCode = json.optInt("result");
				String message = json.optString("message");
				// A result of 0 means success; otherwise the server message is shown.
				if (retCode == 0) {
					List<EventType> list = new ArrayList<EventType>();
					// A missing recordList throws JSONException and ends in the network-error tip.
					JSONArray array = json.getJSONArray("recordList");
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = array.getJSONObject(i);
						// A missing id becomes 0 and a missing name an empty string.
						list.add(new EventType(temp.optInt("id"), temp.optString("typeName")));
					}
					eventTypeAdapter.setList(list);
				} else {
					ToolUtils.showTip(CreateVisitEventActivity.this, message, true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToolUtils.showTip(CreateVisitEventActivity.this, R.string.network_exception);
			}
		}
	}

	private class UploadFileTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			return uploadFile(params);
		}

		@Override
		protected void onPostExecute(String s) {
			onUploadResult(s);
		}

		protected String uploadFile(String... params) {
			String value = null;
			if (mediaType == 1) {
				// 480x800 is used when onPrepared never gave a size.
				if ((mVideoHeight == 0) && (mVideoWidth == 0)) {
					// default size when the video size is unknown
					mVideoHeight = 800;
					mVideoWidth = 480;
				}

				Bitmap videoThumb = ThumbnailImageUtils.getVideoThumbnail(mediaPath, mVideoWidth,
						mVideoHeight, 1);
				// Stays empty when no thumbnail could be taken, and the upload still goes ahead
				// with it.
				String tempPath = "";
				if (videoThumb != null) {
					// 视频封面截图成功
					tempPath = ThumbnailImageUtils.saveMyBitmap(videoThumb, CreateVisitEventActivity.this, "tg_temp", "temp.jpg");
				}
				value = HttpUtil.uploadCloudFile(TgApplication.getCurrentUser().getId(), "", 2,
						mediaPath, tempPath);
			} else {
				value = HttpUtil.uploadCloudFileImage(TgApplication.getCurrentUser().getId(), "", 1, mediaPath);
			}
			return value;
		}

		protected void onUploadResult(String result) {
			super.onPostExecute(result);
			dissmissDialog();
			// Catching Exception also covers a null or non-JSON response.
			try {
				JSONObject json = new JSONObject(result);
				int retCode = json.optInt("result");
				String message = json.optString("message");
				if (retCode == 0) {
					// Stored before the request is built, because buildCreateEventRequest reads
					// this field.
					fileId = json.optInt("fileId");
					// The dialog for the create step replaces the one dismissed above.
					showDialog(getString(R.string.creating_event));
					new CreateEventTask(buildCreateEventRequest()).execute();
				} else {
					ToolUtils.showTip(CreateVisitEventActivity.this, message, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToolUtils.showTip(CreateVisitEventActivity.this, R.string.network_exception);
			}
		}
	}

	/**
	 * Assembles the request from the organization, the current user, the remark, fileId and two
	 * comma-joined id lists.
	 */
	private CreateEventRequest buildCreateEventRequest() {
		CreateEventRequest request = new CreateEventRequest();
		request.orgnId = organizeInfo.getId();
		request.accountId = TgApplication.getCurrentUser().getId();
		request.remark = commentEdit.getText()
				.toString();
		request.fileId = fileId;
		// Example: type ids "3" and "7" give "3,7". onClick refuses to send with an empty list, so
		// the first branch always runs.
		for (int i = 0; i < selectedTypeIds.size(); i++) {
			String id = selectedTypeIds.get(i);
			if (i != 0) {
				request.typeIds += "," + id;
			} else {
				request.typeIds = "" + id;
			}
		}
		for (int i = 0; i < handlerUsers.size(); i++) {
			UserInfo info = handlerUsers.get(i);
			if (i != 0) {
				// Handler ids are joined the same way, e.g. users 12 and 40 give "12,40".
				request.handlerIds = request.handlerIds + "," + info.getId();
			} else {
				request.handlerIds = "" + info.getId();
			}
		}
		return request;
	}

	private class CreateEventTask extends AsyncTask<String, String, String> {
		/**
		 * Built on the main thread before execute, so the background step reads no views.
		 */
		CreateEventRequest request;

		CreateEventTask(CreateEventRequest request) {
			this.request = request;
		}

		@Override
		protected String doInBackground(String... params) {
			return sendRequest(params);
		}

		@Override
		protected void onPostExecute(String s) {
			onResult(s);
		}

		protected String sendRequest(String[] params) {
			return HttpUtil.createVisitEvent(request);
		}

		protected void onResult(String result) {
			super.onPostExecute(result);
			dissmissDialog();
			parseResponse(result);
		}

		private void parseResponse(String result) {
			try {
				JSONObject json = new JSONObject(result);
				int retCode = json.optInt("result");
				String message = json.optString("message");
				if (retCode == 0) {
					ToolUtils.showTip(CreateVisitEventActivity.this, R.string.create_success);
					// RESULT_OK is set before finishing so the calling screen can refresh;
					// releaseVideo then deletes the uploaded video file.
					setResult(RESULT_OK);
					releaseVideo();
					finish();
				} else {
					ToolUtils.showTip(CreateVisitEventActivity.this, message, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToolUtils.showTip(CreateVisitEventActivity.this, R.string.network_exception);
			}
		}
	}

}
