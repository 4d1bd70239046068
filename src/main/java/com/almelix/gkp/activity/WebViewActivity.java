/*
 * Shows a web page named by an intent extra inside a WebView and links the page's scripts to
 * native gift payment, one-yuan payment, address selection and reload flows. onCreate calls init,
 * which registers this activity for refresh messages, sets up the toolbar, binds the views, starts
 * loading the URL and then configures the WebView. Page scripts call the myJsf bridge, which
 * either sends a gift-detail request or posts a typed message. handleMessage turns each message
 * type into a page load, a new screen or a follow-up request. The orderId, businessid and deviceid
 * fields carry values from a script callback to a later message.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.AddressModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.PresentsModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * WebView
 */
public class WebViewActivity extends BaseActivity {

    private static final String TAG = WebViewActivity.class.getName();

    /**
     * Intent extra holding the required start URL; if it is missing or empty, the screen shows a
     * toast and closes.
     */
    public static final String URL_DATA = "webview_url";

    /**
     * Optional title extra; when it is empty the toolbar title stays as it is until
     * onReceivedTitle sets the page's own title.
     */
    public static final String TITLE_DATA = "webview_title";

    /**
     * Message types dispatched in handleMessage; this one carries the gift-detail response
     * requested by toPay.
     */
    private static final int giftdetail_network_refresh_type = 100;

    /**
     * Payload's toString is loaded as a URL in this view.
     */
    public static final int pay_result_refresh_type = 101;

    /**
     * Posted by winFaild with mUrl, so the start page is loaded again.
     */
    public static final int reload_refresh_type = 102;

    /**
     * Payload is an order id; it is stored and the address picker is opened.
     */
    public static final int winSuccess_refresh_type = 103;

    /**
     * Payload must be an AddressModel; it triggers the order address update request.
     */
    public static final int update_address_refresh_type = 104;

    /**
     * Carries the response of the order address update request.
     */
    public static final int updOrderAddr_network_refresh_type = 105;

    /**
     * Payload is the string "product_id#money" built in toYiYuanPay.
     */
    private static final int yiyuang_refresh_type = 106;

    /**
     * Written in the winSuccess case and read in the update_address case, so a winSuccess message
     * must come first; otherwise a null order id goes into the request map.
     */
    private String orderId;

    /**
     * Saved by toPay together with deviceid and copied into the PresentsModel when the gift-detail
     * response arrives.
     */
    private String businessid;

    private String deviceid;

    private WebView mWebView;

    private ProgressBar mProgressBar;

    /**
     * Start URL; its host decides which links stay in this view, and winFaild reloads it.
     */
    private String mUrl = "";

    private String mTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        // Every step of init runs inside one try, so a throwable skips the remaining steps and is
        // only logged instead of crashing the activity.
        init();
    }

    /**
     * 初始化界面
     */
    private void init() {

        try {
            // Registers this activity as the refresh listener for slot 5; onDestroy passes null
            // for the same slot.
            AppContants.mAppMgr.setActivtyDataRefreshListener(this, 5);

            initToolbar();

            // initUi must run before initData and initWebView because both use mWebView. initData
            // calls loadUrl before initWebView installs the clients and the myJsf bridge.
            initUi();

            initData();

            initWebView();

        } catch (Throwable t) {
            LogUtils.e(TAG, t);
        }
    }

    /**
     * 初始化UI
     */
    private void initUi() {
        try {
            mWebView = (WebView) findViewById(R.id.mWebView);
            mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        } catch (Throwable t) {
            LogUtils.e(TAG, t);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        try {
            mUrl = getIntent().getStringExtra(URL_DATA);

            // TextUtils.isEmpty also covers a missing extra (null). finish does not return early,
            // so init still goes on to initWebView.
            if (TextUtils.isEmpty(mUrl)) {
                NotifyMgr.showShortToast("参数传入错误");
                finish();
            } else {
                mTitle = getIntent().getStringExtra(TITLE_DATA);

                if (!TextUtils.isEmpty(mTitle)) {
                    setTitle(mTitle);
                }

                mWebView.loadUrl(mUrl);
            }
        } catch (Throwable t) {
            LogUtils.e(TAG, t);
        }
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        try {

            mWebView.requestFocus();

            mWebView.requestFocusFromTouch();

            mWebView.getSettings().setJavaScriptEnabled(true);// 打开javascript支持

            // Replaces the whole user agent with "Android", so servers never see the default
            // WebView agent string.
            mWebView.getSettings().setUserAgentString("Android");


            // Page scripts see this object as window.myJsf; only its @JavascriptInterface methods
            // can be called. shouldOverrideUrlLoading keeps other hosts out of this view.
            mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "myJsf"); // 添加JS映射类

            // LOAD_NO_CACHE makes every load come from the network.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存

            mWebView.getSettings().setDomStorageEnabled(true);// DOM缓存

            mWebView.getSettings().setAllowFileAccess(true); // 允许访问文件

            mWebView.getSettings().setLoadsImagesAutomatically(true); // 自动加载图片

            mWebView.getSettings().setSupportZoom(true); // 支持缩放

            mWebView.getSettings().setBuiltInZoomControls(true); // 设置支持变焦

            mWebView.getSettings().setSupportMultipleWindows(true); // 允许打开多个窗口

            mWebView.getSettings().setUseWideViewPort(true); // 页面宽度随WebView比例显示

            mWebView.getSettings().setLoadWithOverviewMode(true); // 让WebView自适应比例

            mWebView.getSettings().setSaveFormData(false); // 不保存表单数据

            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 允许JS自动打开窗口

            mWebView.getSettings().setAppCacheEnabled(true); // 缓存开关

            mWebView.setWebViewClient(new WebViewClientDemo());

            mWebView.setWebChromeClient(new WebViewChromeDemo());

            mWebView.setDownloadListener(new WebViewDownloadListener());

        } catch (Throwable t) {
            LogUtils.e(TAG, t);
        }
    }

    @Override
    public void handleMessage(int msg_type, Object response) {
        // Each case has its own try, so a wrong payload type or a null payload only logs and never
        // stops other messages.
        super.handleMessage(msg_type, response);

        switch (msg_type) {

            // The toolbar back button is delivered through this same channel and closes the
            // screen.
            case R.id.navigationBack:// Title左按钮
                try {
                    finish();
                } catch (Throwable t) {
                    LogUtils.e(TAG, t);
                }
                break;

            case pay_result_refresh_type:
                try {
                    // A null payload is ignored; otherwise its text is loaded as the next URL.
                    if (response != null) {
                        LogUtils.info(TAG + "==>" + response.toString());
                        mWebView.loadUrl(response.toString());
                    }
                } catch (Throwable t) {
                    LogUtils.e(TAG, t);
                }
                break;

            case reload_refresh_type: //刷新
                try {
                    if (response != null) {
                        LogUtils.info(TAG + "reload==>" + response.toString());
                        mWebView.loadUrl(response.toString());
                    }
                } catch (Throwable t) {
                    LogUtils.e(TAG, t);
                }
                break;

            case winSuccess_refresh_type:
                try {
                    if (response != null) {
                        // Stored for the update_address case. The address picker is started in
                        // select mode.
                        orderId = response.toString();
                        Intent intent = new Intent(WebViewActivity.this, UserAddressActivity.class);
                        intent.putExtra(UserAddressActivity.TYPE, UserAddressActivity.SELECT_TYPE);
                        startActivity(intent);
                    }
                } catch (Throwable t) {
                    LogUtils.e(TAG, t);
                }
                break;

            case update_address_refresh_type://更新地址
                try {
                    if (response != null) {
                        // A payload of any other type throws ClassCastException here, which is
                        // caught and logged.
                        AddressModel am = (AddressModel) response;
                        HashMap<String, String> mHashMap = new HashMap<String, String>();
                        mHashMap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
                        mHashMap.put("orderId", orderId);
                        mHashMap.put("addrId", am.id);
                        // GET request with userId, orderId and addrId, parsed as
                        // ResponseModel<String>. Its result comes back as
                        // updOrderAddr_network_refresh_type, which dismisses the progress dialog
                        // shown next.
                        sendGkpHttpGet("https://www.gift-service.example/GkpService/server/user/gift/updOrderAddr", mHashMap, new TypeToken<ResponseModel<String>>() {
                        }.getType(), updOrderAddr_network_refresh_type);
                        showProgressDialog();
                    }
                } catch (Throwable t) {
                    LogUtils.e(TAG, t);
                }
                break;

            case updOrderAddr_network_refresh_type:
                try {
                    dismissProgressDialog();
                    // A bare MsgModel only shows its text and keeps the page open. Anything else
                    // is read as a ResponseModel: its msg is shown and the screen closes. A null
                    // response reaches the else branch, where getMsg throws and the catch only
                    // logs; the dialog is already dismissed by then.
                    if (response != null && response instanceof MsgModel) {
                        MsgModel mMsgModel = (MsgModel) response;
                        NotifyMgr.showShortToast(mMsgModel.getValue());
                    } else {
                        ResponseModel<String> mResponseModel = (ResponseModel<String>) response;
                        MsgModel mMsgModel = mResponseModel.getMsg();
                        NotifyMgr.showShortToast(mMsgModel.getValue());
                        WebViewActivity.this.finish();
                    }
                } catch (Throwable t) {
                    LogUtils.e(TAG, t);
                }
                break;

            case giftdetail_network_refresh_type:
                try {
                    dismissProgressDialog();
                    if (response != null && response instanceof MsgModel) {
                        MsgModel mMsgModel = (MsgModel) response;
                        NotifyMgr.showShortToast(mMsgModel.getValue());
                    } else {
                        // The businessid and deviceid saved by toPay are attached to the parsed
                        // gift before it goes to UserRechargeActivity as PAY_AMT in GIFT_PAY mode.
                        ResponseModel<PresentsModel> mResponseModel = (ResponseModel<PresentsModel>) response;
                        PresentsModel mPresentsModel = mResponseModel.getData();
                        mPresentsModel.businessid = businessid;
                        mPresentsModel.deviceid = deviceid;
                        Intent intent = new Intent(WebViewActivity.this, UserRechargeActivity.class);
                        intent.putExtra(UserRechargeActivity.PAY_TYPE, UserRechargeActivity.GIFT_PAY);
                        intent.putExtra(UserRechargeActivity.PAY_AMT, mPresentsModel);
                        startActivity(intent);
                    }
                } catch (Throwable t) {
                    LogUtils.e(TAG, t);
                }
                break;

            case yiyuang_refresh_type:
                try {
                    // The raw "id#money" string goes as PAY_AMT in YIYUANG_PAY mode. Example:
                    // toYiYuanPay("p1", "1") sends "p1#1". A null payload throws on toString and
                    // is logged.
                    Intent intent = new Intent(WebViewActivity.this, UserRechargeActivity.class);
                    intent.putExtra(UserRechargeActivity.PAY_TYPE, UserRechargeActivity.YIYUANG_PAY);
                    intent.putExtra(UserRechargeActivity.PAY_AMT, response.toString());
                    startActivity(intent);
                } catch (Throwable t) {
                    LogUtils.e(TAG, t);
                }
                break;

            default:

                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears slot 5, which init registered, so this activity is no longer the listener once it
        // is destroyed.
        AppContants.mAppMgr.setActivtyDataRefreshListener(null, 5);
    }

    /**
     * WebViewChromeClient
     */
    private class WebViewChromeDemo extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            try {
                // At 100 the view is shown and refocused and the bar is hidden. Values below 100
                // update the bar. onPageStarted shows the bar again and onPageFinished hides it.
                if (newProgress == 100) {
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.requestFocus();
                    // 加载完毕后 ,隐藏等待动画ProgressBar
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    // 更新当前加载进度
                    mProgressBar.setProgress(newProgress);
                }
            } catch (Throwable t) {
                LogUtils.e("WebView==onProgressChanged", t);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            LogUtils.info("onReceivedTitle==title======>" + title);
            // The page title replaces any title given through TITLE_DATA.
            setTitle(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            LogUtils.info("onJsAlert==url======>" + url);
            // The alert text goes to the app's own dialog. cancel() releases the script at once,
            // so it does not wait for the user. Returning true stops WebView from showing its own
            // alert.
            showAlertDialog(message);
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            LogUtils.info("onJsConfirm==url======>" + url);
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            LogUtils.info("onJsPrompt==url======>" + url);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

    }

    /**
     * WebViewClient
     */
    private class WebViewClientDemo extends WebViewClient {
        /**
         * Returns true in every branch, so WebView never navigates by itself; only the same-host
         * branch loads the link, and it uses loadUrl. Network images are blocked before each link
         * is handled and unblocked in onPageFinished.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 打开下一个链接时先阻止加载网络图片
            mWebView.getSettings().setBlockNetworkImage(true);
            // Markers are checked before the host comparison, so an ad-click or write-click link
            // closes the screen even on the start host.
            if (url.contains("ad-click")) {
                WebViewActivity.this.finish();
            } else if (url.contains("write-click")) {
                WebViewActivity.this.startActivity(new Intent(WebViewActivity.this, AdReleaseActivity.class));
                WebViewActivity.this.finish();
            } else if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost())) {
                view.loadUrl(url);
            } else {
                // 其他网站的页面不在带 myJsf 的 WebView 里打开，交给浏览器
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Throwable t) {
                    LogUtils.e(TAG, t);
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.info("onPageStarted==url======>" + url);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.info("onPageFinished==url======>" + url);
            // 在结束加载网页时，传入false
            mWebView.getSettings().setBlockNetworkImage(false);
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops a page whose certificate failed to verify from loading.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    /**
     * WebViewDownloadClient
     */
    private class WebViewDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                // The download URL is handed to any app that handles ACTION_VIEW; nothing is saved
                // here. If no app is found, the exception is caught and logged.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Throwable t) {
                LogUtils.e("WebView==onDownloadStart", t);
            }

        }
    }

    @Override
    public int getActivityMenuRes() {
        return 0;
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return R.mipmap.back;
    }

    @Override
    public int getActivityTitleContent() {
        return R.string.activity_webview_string;
    }

    /**
     * 定义JavaScript调用Android方法的类
     */
    private class MyJavaScriptInterface {

        public MyJavaScriptInterface() {
        }

        @JavascriptInterface
        public void toPay(final String id, final String businessId, final String deviceId) {
            LogUtils.info("toPay===>" + id);
            businessid = businessId;
            deviceid = deviceId;
            HashMap<String, String> mHashMap = new HashMap<String, String>();
            mHashMap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
            mHashMap.put("giftId", id);
            sendGkpHttpGet("https://www.gift-service.example/GkpService/server/user/gift/detail", mHashMap, new TypeToken<ResponseModel<PresentsModel>>() {

            }.getType(), giftdetail_network_refresh_type);
            showProgressDialog();
        }

        @JavascriptInterface
        public void toYiYuanPay(final String product_id, final String money) {
            LogUtils.info("product_id===>" + product_id + "==" + money);
            // Joins both values with '#' into one payload for the yiyuang case.
            aidsendMessage(yiyuang_refresh_type, product_id + "#" + money);
        }

        @JavascriptInterface
        public void winSuccess(final String orderId) {
            LogUtils.info("winSuccess===>" + orderId);
            // Passes the order id to the winSuccess case, which opens the address picker.
            aidsendMessage(winSuccess_refresh_type, orderId);
        }

        @JavascriptInterface
        public void winFaild() {
            LogUtils.info("winFaild===>");
            // Posts mUrl so the reload case loads the start page again.
            aidsendMessage(reload_refresh_type, mUrl);
        }

    }

}
