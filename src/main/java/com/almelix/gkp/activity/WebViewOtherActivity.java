/*
 * Shows a URL from an intent extra in a plain WebView with JavaScript and zoom enabled and no
 * script bridge. A missing or empty extra makes onCreate show a toast and finish. Otherwise it
 * applies the settings, starts the load and installs MWebViewClient. That client closes the screen
 * on ad_click links, opens AdReleaseActivity on write_click links and loads every other link in
 * the same view, whatever its host.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.NotifyMgr;

/**
 * WebView
 */
public class WebViewOtherActivity extends BaseActivity {
    /**
     * Same key string as WebViewActivity.URL_DATA, so the same extra name works for both screens.
     */
    public static final String URL_DATA = "webview_url";

    private String mUrl = "";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view_other);

        mUrl = getIntent().getStringExtra(URL_DATA);

        if (TextUtils.isEmpty(mUrl)) {
            NotifyMgr.showShortToast("参数传入错误");
            finish();
        } else {
            mWebView = (WebView) findViewById(R.id.mWebView);
            WebSettings web = mWebView.getSettings();
            web.setJavaScriptEnabled(true);
            web.setBuiltInZoomControls(true);
            web.setSupportZoom(true);
            web.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//适应屏幕
            web.setUseWideViewPort(true);
            web.setLoadWithOverviewMode(true);
            web.setSaveFormData(true);
            web.setBlockNetworkImage(false);
            mWebView.requestFocus();
            mWebView.loadUrl(mUrl);
            // The client is set after loadUrl, so it handles the links the page follows from then
            // on.
            mWebView.setWebViewClient(new MWebViewClient());
        }
    }

    @Override
    public int getActivityTitleContent() {
        return 0;
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return 0;
    }

    @Override
    public int getActivityMenuRes() {
        return 0;
    }

    private class MWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Markers here use underscores (ad_click, write_click), unlike the hyphenated ones in
            // WebViewActivity. Returning true with loadUrl keeps every other link in this view.
            if (url.contains("ad_click")) {
                WebViewOtherActivity.this.finish();
            } else if (url.contains("write_click")) {
                WebViewOtherActivity.this.startActivity(new Intent(WebViewOtherActivity.this, AdReleaseActivity.class));
                WebViewOtherActivity.this.finish();
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }
}
