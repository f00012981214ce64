/*
 * Shows a traffic-violation lookup site in a full-screen WebView with JavaScript and zoom enabled.
 * A WebViewClient keeps every link inside the view and shows a loading dialog from page start
 * until page finish. Both the title-bar back arrow and the hardware back key step back through the
 * WebView history first and leave the activity only when none is left.
 */
package com.tg.transparent.repairing.activity.getCar;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;

/**
 * 违章查询
 */
public class PeccancySearchActivity extends BaseActivity {

    private WebView webView;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peccancy_search);
        initTitleBar();

        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport plus overview mode fit desktop-width pages to the screen; built-in zoom is
        // on but its buttons are hidden, so only pinch zooms.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        webView.loadUrl("http://www.qiche100.cn/");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url in this same view and returning true keeps navigation here
                // instead of handing the link to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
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
    }

    private void initTitleBar() {
        ImageView backImage = (ImageView) findViewById(R.id.iv_inner_title_left);
        TextView titleText = (TextView) findViewById(R.id.tv_inner_title_center);

        titleText.setText(R.string.peccancy_search);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

    }

    private void showLoading() {
        // Skipped once the activity is finishing, so a late page start does not raise a dialog
        // over a closing window; each page start fetches the dialog again.
        if(!isFinishing()){
            loadingDialog = LoadingDialog.getInstance(this);
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Goes back one page and consumes the key while history exists; otherwise the default
        // handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
}
