/*
 * Shows one factory's order board as a web page and connects the page's JavaScript to native
 * screens. onCreate reads the factory id, name and time range from the intent, configures the
 * WebView and loads URL_ORDER_BOARD with the id appended. The WebViewClient keeps http(s) links on
 * the board's host inside the view and hands tel: and other links to external activities. A bridge
 * object named "repairing" lets the page retitle the screen, open InvalidOrderActivity or open
 * GetCarActivity, each through the main-thread handler. Back navigation walks the web history
 * first, and onResume reloads the page whenever the user returns.
 */
package com.tg.transparent.repairing.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.getCar.GetCarActivity;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderBoardDetailActivity extends BaseActivity {

    /**
     * Intent extra keys callers use to pass the factory id and the display name.
     */
    public static final String EXTRA_FACTORYID = "factoryId";
    public static final String EXTRA_NAME = "name";
    private WebView webView;
    private LoadingDialog loadingDialog;
    private String url = "";
    private int factoryId;
    private String pageName = "";
    private TextView titleView;
    /**
     * Created during activity construction on the main thread, so Runnables posted to it from the
     * JavaScript bridge run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * onResume runs right after onCreate; this flag stops that first call from reloading a page
     * that has only just started loading.
     */
    private boolean firstLoad = true;
    private String beginTime = "";
    private String endTime = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_board_detail);
        firstLoad = true;
        // Defaults to 0 when absent, and 0 is then appended to the URL as is.
        factoryId = getIntent().getIntExtra(EXTRA_FACTORYID, 0);
        beginTime = getIntent().getStringExtra("extra_time_begin");
        endTime = getIntent().getStringExtra("extra_time_end");
        pageName = getIntent().getStringExtra(EXTRA_NAME);
        initTitleBar();
        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAppCacheEnabled(false);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        // For example, a factoryId of 15 gives URL_ORDER_BOARD followed by "15".
        url = HttpUtil.URL_ORDER_BOARD + factoryId;
        LogUtil.d("httpUrl " + url);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("url " + url);
                // Phone links go to whatever app handles the tel: URI.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (isBoardUrl(url)) {
                    view.loadUrl(url);
                } else {
                    // Links to other hosts open outside the app. If no app can take them, the
                    // exception is caught and the tap has no effect.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on every page start, including in-board navigations, and dismissed in
                // onPageFinished.
                showLoading();
                LogUtil.d("onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
                LogUtil.d("onPageFinished");
            }
        });

        // Only the @JavascriptInterface methods are callable from the page, as repairing.toInfo()
        // and so on. WebView calls them on a background thread, so each one posts its UI work to
        // handler.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void toInfo() {
                handler.post(new Runnable() {
                    public void run() {
                        // 在这里面修改UI线程中的控件等。
                        LogUtil.d("------------------toInfo");
                        // This title is replaced by the default title when the user goes back in
                        // history.
                        titleView.setText(R.string.order_board_info);
                    }
                });
            }

            @JavascriptInterface
            public void toInvalidOrder() {
                handler.post(new Runnable() {
                    public void run() {
                        // 在这里面修改UI线程中的控件等。
                        LogUtil.d("------------------toInvalidOrder");
                        Intent intent = new Intent(OrderBoardDetailActivity.this, InvalidOrderActivity.class);
                        // Passes this board's factory id and time range on, so the invalid-order
                        // screen covers the same organization and period.
                        intent.putExtra("extra_orgn", factoryId);
                        intent.putExtra("extra_time_begin", beginTime);
                        intent.putExtra("extra_time_end", endTime);
                        startActivity(intent);
                    }
                });
            }

            @JavascriptInterface
            public void getCarInfo(String info) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("------------------getCarInfo");
                        LogUtil.d("info " + info);
                        int organId = TgApplication.getOrganId();
                        // An organization id of 0 means none is set, so only a hint is shown and
                        // no screen opens.
                        if (organId != 0) {
                            Intent intent = new Intent(OrderBoardDetailActivity.this, GetCarActivity.class);
                            // The activity opens even without data. An empty, null or malformed
                            // info string opens it with no extras. For example,
                            // {"plateNo":"X","id":12} sets plate_no to "X" and reservationId to
                            // 12, while missing keys give "" or 0.
                            if (info != null && !info.equals(""))
                            {
                                try {
                                    JSONObject object = new JSONObject(info);
                                    String plateNo = object.optString("plateNo");
                                    String tel = object.optString("phone");
                                    String name = object.optString("name");
                                    String brandModel = object.optString("brandModel");
                                    String serviceItems = object.optString("serviceItems");
                                    int reservationId = object.optInt("id");
                                    intent.putExtra("plate_no", plateNo);
                                    intent.putExtra("name", name);
                                    intent.putExtra("phone", tel);
                                    intent.putExtra("brand_model", brandModel);
                                    intent.putExtra("service_items", serviceItems);
                                    intent.putExtra("reservationId", reservationId);
                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            startActivity(intent);
                        } else {
                            ToolUtils.showTip(OrderBoardDetailActivity.this, R.string.hint_no_orgnid);
                        }
                    }
                });
            }
        }, "repairing");
    }

    private void initTitleBar() {
        ImageView ivBack = findViewById(R.id.iv_inner_title_left);
        titleView = (TextView) findViewById(R.id.tv_inner_title_center);
        // The default title is "<order board>-<pageName>"; it is restored whenever history is
        // popped.
        titleView.setText(getString(R.string.order_board) + "-" + pageName);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the hardware back key: it steps back through the page history first and
                // finishes the activity only when there is none.
                if (webView.canGoBack()) {
                    webView.goBack();
                    titleView.setText(getString(R.string.order_board) + "-" + pageName);
                } else {
                    finish();
                }
            }
        });
    }

    private boolean isBoardUrl(String target) {
        Uri board = Uri.parse(HttpUtil.URL_ORDER_BOARD);
        Uri uri = Uri.parse(target);
        String boardHost = board.getHost();
        String scheme = uri.getScheme();
        return boardHost != null && boardHost.equalsIgnoreCase(uri.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    private void showLoading()
    {
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
    }
    private void hideLoading()
    {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only while there is history to go back to; otherwise default
        // handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            titleView.setText(getString(R.string.order_board) + "-" + pageName);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each return after the first, for example after coming back from
        // GetCarActivity or InvalidOrderActivity, so the board shows fresh data.
        if (!firstLoad && webView != null) {
            webView.reload();
        }
        firstLoad = false;
    }
}
