/*
 * Shows a device's heat-map picture and lets the user reload it, save it, or ask the server to
 * refresh its background. onCreate reads the DeviceInfo extra, builds the views and calls
 * requestChartImage. That sends doGetHeatPicUrl through PersonManager, but only when the device
 * reports online "yes". The reply comes to the MainCallbackImp field, which is registered only
 * between onResume and onPause. The callback does no UI work itself: it posts codes to
 * messageHandler, which dismisses the progress dialog, shows tips or loads the returned URL into
 * the ImageView. imageUrl and imageLoaded are shared between that load and the tap and long-press
 * handlers.
 */
package com.tg.transparent.repairing.activity.play;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.json.devicelist.DeviceInfo;
import com.tg.transparent.repairing.utils.DownLoadUtil;
import com.tg.transparent.repairing.utils.FileUtils;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.dialog.DialogWhiteBGinCenter;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.req.GetHeatPictureUrlRequest;
import com.zentalix.yuanjian.family.Utils.req.RefreshHeatPictureBgRequest;
import com.zentalix.yuanjian.family.Utils.service.MainCallbackImp;

import org.json.JSONObject;

/**
 * 热动力图表
 */
public class ThermodynamicChartActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes (what) handled by messageHandler; LOAD_IMAGE and SHOW_TOAST carry a String in
     * obj.
     */
    public static final int EVENT_LOAD_IMAGE = 0;
    public static final int EVENT_DISMISS_DIALOG = 1;
    public static final int EVENT_SHOW_TOAST = 2;

    private ImageView chartView;
    /**
     * Last URL posted to the handler, including an empty one; saveChartImage downloads from it.
     */
    private String imageUrl;
    private DeviceInfo deviceInfo;
    /**
     * Set only by a completed image load and never cleared, so once an image shows, tapping it no
     * longer re-requests.
     */
    private boolean imageLoaded;
    private DialogWhiteBGinCenter downloadDialog;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_LOAD_IMAGE:
                    // A null obj is ignored; an empty string, such as optString gives when "path"
                    // is missing, only shows the empty-data tip.
                    if (msg.obj != null) {
                        imageUrl = (String) msg.obj;
                        if (TextUtils.isEmpty(imageUrl)) {
                            ToolUtils.showTip(ThermodynamicChartActivity.this, R.string.return_data_empty);
                        } else {
                            imageLoader.displayImage(imageUrl, chartView, options, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    LogUtil.e("--onLoadingStarted--");
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    // imageLoaded stays false here, so a later tap on the chart
                                    // sends the request again.
                                    ToolUtils.showTip(getActivity(), R.string.create_event_tip_3);
                                    LogUtil.e("--onLoadingFailed--" + failReason.toString());
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    LogUtil.e("--onLoadingComplete--");
                                    imageLoaded = true;
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    LogUtil.e("--onLoadingCancelled--");
                                }
                            });

                        }
                    }
                    break;
                case EVENT_DISMISS_DIALOG:
                    closeProgressDialog();
                    break;
                case EVENT_SHOW_TOAST:
                    if (msg.obj != null) {
                        String message = (String) msg.obj;
                        ToolUtils.showTip(getActivity(), message, true);
                    }
                    break;
            }
        }
    };
    /**
     * Receives server replies for this activity while it is registered; each branch ends by
     * posting EVENT_DISMISS_DIALOG so the progress dialog opened by a request is closed.
     */
    MainCallbackImp callback = new MainCallbackImp() {

        @Override
        public void onError(int result, int tag) {
            LogUtil.e("get error : " + result);
            LogUtil.d(String.format(
                    getString(R.string.service_exception_code), result));
            // The error tip is posted before the dismiss, and the handler runs them in that order.
            messageHandler.sendMessage(messageHandler.obtainMessage(EVENT_SHOW_TOAST, getString(R.string.request_error)));
            messageHandler.sendEmptyMessage(EVENT_DISMISS_DIALOG);
        }

        @Override
        public void onGetHeatPictureUrl(JSONObject jsonObject) {
            super.onGetHeatPictureUrl(jsonObject);
            try {
                LogUtil.e("jsonObject : " + jsonObject.toString());
                // The dismiss is queued ahead of the load, so the dialog closes before the image
                // request starts.
                messageHandler.sendEmptyMessage(EVENT_DISMISS_DIALOG);
                String path = jsonObject.optString("path");
                messageHandler.sendMessage(messageHandler.obtainMessage(EVENT_LOAD_IMAGE, path));
            } catch (Exception e) {
                messageHandler.sendMessage(messageHandler.obtainMessage(EVENT_SHOW_TOAST, getString(R.string.data_exception)));
                messageHandler.sendEmptyMessage(EVENT_DISMISS_DIALOG);
                LogUtil.e(e.getMessage());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thermodynamic_chart);
        loadDeviceInfo();
        // Returning here keeps initViews and requestChartImage from reading the null deviceInfo.
        if (deviceInfo == null) {
            return;
        }
        initViews();
        requestChartImage();
    }

    private void loadDeviceInfo() {
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("device_info");
        // finish() does not stop onCreate, so onCreate checks deviceInfo again and returns before
        // initViews reads it.
        if (deviceInfo == null) {
            finish();
        }
    }

    private void initViews() {
        findViewById(R.id.iv_inner_title_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_inner_title_center)).setText(deviceInfo.getDeviceName());
        chartView = (ImageView) findViewById(R.id.iv_chart);
        // Returning false leaves the long press unconsumed.
        chartView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDownloadDialog();
                return false;
            }
        });
        chartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps re-request only while no image has finished loading.
                if (!imageLoaded) {
                    requestChartImage();
                }
            }
        });
        findViewById(R.id.btn_change_bg).setOnClickListener(this);

        // Confirm closes the dialog, opens a progress dialog and starts the download;
        // saveChartImage's end callback closes the progress dialog again.
        downloadDialog = new DialogWhiteBGinCenter(getActivity());
        downloadDialog.setContentText(R.string.download_tip);
        downloadDialog.setTitle(R.string.tip);
        downloadDialog.setButtom1Text(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                showProgressDialog();
                saveChartImage();
            }
        });
        downloadDialog.setButtom2Text(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
            }
        });

    }

    private void showDownloadDialog() {
        downloadDialog.showDialog();
    }

    private void saveChartImage() {
        // Target is the user directory plus a generated image name with a ".bmp" suffix, for
        // example "<userPath>/<name>.bmp".
        final String path = FileUtils.getUserPath(getActivity(), false) + "/" + ToolUtils.getImageName() + ".bmp";
        DownLoadUtil.download(imageUrl, path, new DownLoadUtil.DownloadCallback() {
            @Override
            public void onDownloadStart(int totalBytes) {

            }

            @Override
            public void onDownloadProgress(int currentBytes) {

            }

            @Override
            public void onDownloadEnd(int result) {
                closeProgressDialog();
                if (result == -1) {
                    ToolUtils.showTip(getActivity(), R.string.create_event_tip_4);
                } else if (result == 0 ) {
                    ToolUtils.showTip(getActivity(), R.string.create_event_tip_3);
                } else {
                    ToolUtils.showTip(getActivity(), getString(R.string.image_save_to) + path, true);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with removeCallback in onPause, so this activity's callback is registered with
        // the shared PersonManager only while it is in the foreground.
        PersonManager.getPersonManager().setCallback(callback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PersonManager.getPersonManager().removeCallback(callback);
    }

    private void requestChartImage() {
        // Comparing from the literal keeps a null online value on the offline branch instead of
        // throwing.
        if (!"yes".equals(deviceInfo.getOnline())) {
            ToolUtils.showTip(getActivity(), R.string.camera_offline_1);
        } else {
            showProgressDialog(false, getString(R.string.thermodynamic_chart_tip_3), 15000L);
            GetHeatPictureUrlRequest request = new GetHeatPictureUrlRequest();
            request.setCid(deviceInfo.getCid());
            request.setNodeId(deviceInfo.getNid());
            request.setType(0);
            LogUtil.e("--request --cid = " + deviceInfo.getCid() + "; nid = " + deviceInfo.getNid() + "; type = " + 0);
            // This callback only calls super; the URL and any error arrive through the callback
            // field, which also closes the progress dialog.
            request.setRequestCallback(new RequestCallback() {
                @Override
                public void onPostExecute(int errorCode) {
                    super.onPostExecute(errorCode);
                }
            });
            PersonManager.getPersonManager().doGetHeatPicUrl(request);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Asks the server to refresh the background. On errorCode 0 it calls
            // requestChartImage, which opens a new progress dialog and fetches the updated
            // picture; any other code shows a failure tip.
            case R.id.btn_change_bg:
                showProgressDialog(false, getString(R.string.thermodynamic_chart_tip_4), 15000L);
                RefreshHeatPictureBgRequest request = new RefreshHeatPictureBgRequest();
                request.setCid(deviceInfo.getCid());
                request.setNodeId(deviceInfo.getNid());

                request.setRequestCallback(new RequestCallback() {
                    @Override
                    public void onPostExecute(int errorCode) {
                        super.onPostExecute(errorCode);
                        LogUtil.e("--doRefreshHeatPicBg--result--" + errorCode);
                        closeProgressDialog();
                        if (errorCode == 0) {
                            requestChartImage();
                        } else {
                            ToolUtils.showTip(getActivity(), R.string.refresh_heat_picture_fail);
                        }
                    }
                });

                LogUtil.e("--request --cid = " + deviceInfo.getCid() + "; nid = " + deviceInfo.getNid());
                PersonManager.getPersonManager().doRefreshHeatPicBg(request);
                break;
            // The title bar's left view closes the screen.
            case R.id.iv_inner_title_left:
                finish();
                break;
        }
    }
}
