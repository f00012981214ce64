/*
 * Hosts a WebView that shows a data page built for the current user, inside a pull-to-refresh
 * container. onCreateView inflates the layout, wires the refresh header to this fragment and calls
 * setupWebView, which configures the WebView, builds the page URL from the logged-in user and
 * organisation count, loads it and attaches a WebViewClient. The client shows the loading dialog
 * when a page starts and, when it finishes, hides it and ends any pull-to-refresh in progress. The
 * header refresh and reload both reload the current page, while canGoBack and back let the hosting
 * screen step back through the WebView's history.
 */
package com.tg.transparent.repairing.activity.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.view.PullToRefreshView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.Locale;

/**
 * 数据
 */
public class DataFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener {
    private Context context;
    private View rootView;
    private PullToRefreshView refreshView;
    private LoadingDialog loadingDialog;
    private WebView webView;
    int screenWidth;
    int screenHeight;
    private String url = "";
    private boolean loadEnabled = true;
    /**
     * Guards the reload in the WebViewClient so only the first navigation or page start triggers
     * an extra loadUrl; it is never reset, so later navigations are left to the WebView.
     */
    boolean urlLoaded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_data, null);
        context = getActivity();
        refreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(null);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        webView = (WebView) rootView.findViewById(R.id.webview);
        // Remote WebView debugging exists only from API 19, and it is switched on only when the
        // app's manifest marks it debuggable, so other builds keep it off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //4.4及以上
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true); //调试，在chrome中看webView
            }
        }
        setupWebView();
        return rootView;
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAppCacheEnabled(false);//不使用缓存
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许javascript自动打开窗口
        webSettings.setLoadsImagesAutomatically(true);//设置自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        // The server role code depends on two things: more than one organisation gives 0; exactly
        // one (or none) gives 1 when the user's role type is 2 and 2 otherwise. For example, a
        // user with one organisation and role type 5 is sent as 2.
        int roleType = 0;
        int organsNum = TgApplication.getOrgansCount();
        if (organsNum > 1) {//多机构
            roleType = 0;
        } else if (TgApplication.getCurrentUser().getRoleType() == 2) {//单机构且角色类型为2
            roleType = 1;
        } else {//单机构
            roleType = 2;
        }
        // The arguments go in this order: user id, role code, organisation id, account name. They
        // must match the placeholders in HttpUtil.URL_DATA in that order. Locale.ENGLISH keeps the
        // numbers in ASCII digits whatever the device language is.
        url = String.format(Locale.ENGLISH, HttpUtil.URL_DATA, TgApplication.getCurrentUser().getId(), roleType, TgApplication.getOrganId(), TgApplication.getCurrentUser().getAccName());
        LogUtil.d("httpUrl " + url);
        // The first load starts before the WebViewClient below is attached. This is why the
        // client's guard may re-issue the URL once on the first page start or navigation.
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("url " + url);
                if (!urlLoaded) {
                    urlLoaded = true;
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!urlLoaded) {
                    urlLoaded = true;
                    view.loadUrl(url);
                }
                // The dialog opens on every page start and closes only in onPageFinished.
                // onReceivedError only logs, so a failed load relies on onPageFinished still being
                // called to close it.
                showLoading();
                LogUtil.d("onPageStarted");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
                LogUtil.d("onPageFinished");
                // This ends the refresh-header animation started by onHeaderRefresh. The page
                // finishing is the only signal that a pull-to-refresh is over.
                if (refreshView != null) {
                    refreshView.onHeaderRefreshComplete();
                }

                // Measuring with UNSPECIFIED specs of size 0 lets the WebView report its full
                // content size after the page loads, rather than a size bounded by its parent.
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                webView.measure(w, h);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.d("onReceivedError");
            }
        });
    }

    /**
     * Each page start fetches a dialog from LoadingDialog.getInstance and keeps it in the field,
     * so hideLoading dismisses whichever dialog was fetched last.
     */
    private void showLoading() {
        loadingDialog = LoadingDialog.getInstance(context);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The hosting screen can call this before handling Back, so the key walks the WebView history
     * before it leaves the screen.
     */
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void back() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        webView.reload();
    }

    public void reload(){
        webView.reload();
    }
}
