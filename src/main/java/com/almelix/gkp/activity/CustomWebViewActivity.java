/*
 * Opens the URL from the "webview_url" extra in an in-page WebView with JavaScript enabled, and
 * titles the toolbar from the "webview_title" extra. An empty URL ends the screen with a toast,
 * and back navigation only finishes.
 */
package com.almelix.gkp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.utils.LogUtils;

/**
 * 网页：打开 "webview_url"，标题为 "webview_title"
 */
public class CustomWebViewActivity extends BaseActivity {

    private static final String TAG = CustomWebViewActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_webview);
        try {
            initToolbar();
            String url = getIntent().getStringExtra("webview_url");
            if (TextUtils.isEmpty(url)) {
                NotifyMgr.showShortToast("参数传入错误");
                finish();
                return;
            }
            // title is the toolbar view inherited from BaseActivity. It is made visible and filled
            // only when it exists, and a missing title extra passes null to setTitle.
            if (title != null) {
                title.setVisibility(View.VISIBLE);
                setTitle(getIntent().getStringExtra("webview_title"));
            }
            WebView mWebView = (WebView) findViewById(R.id.mWebView);
            mWebView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // links to an external browser.
            mWebView.setWebViewClient(new WebViewClient());
            mWebView.loadUrl(url);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case R.id.navigationBack:
                finish();
                break;
        }
    }

    @Override
    public int getActivityMenuRes() {
        return 0;
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return R.drawable.abc_ic_ab_back_material;
    }

    @Override
    public int getActivityTitleContent() {
        return 0;
    }
}
