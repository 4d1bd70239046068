/*
 * An abstract base for the app's screens that sets up a tinted translucent status bar, registers
 * each screen with AppMgr, and builds a toolbar from resource ids that subclasses supply. HTTP
 * helpers wrap OkHttpRequest calls. The raw-POST path posts results as message codes 10004
 * (success) and 10005 (network error) through aidsendMessage. aidHandleMessage turns those into
 * parsed models or MsgModel key/value pairs and forwards everything to handleMessage, which
 * subclasses override. Toolbar navigation clicks and menu selections take the same route, so
 * subclasses handle them all in one place.
 */
package com.almelix.gkp.activity.base;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.R;
import com.almelix.gkp.logic.AppMgr;
import com.almelix.gkp.model.AccountModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.OtherResponse;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.model.ResponseParkModel;
import com.almelix.gkp.model.WifiResponseModel;
import com.almelix.gkp.utils.LogUtils;
import com.almelix.gkp.utils.SystemBarTintManager;
import com.valnovan.library.activity.LibraryActivity;
import com.valnovan.library.bean.ResponseBean;
import com.valnovan.library.utils.LibraryLogUtils;
import com.valnovan.library.utils.okhttp.callback.ResultCallback;
import com.valnovan.library.utils.okhttp.request.OkHttpRequest;

import java.io.File;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import okhttp3.Request;

/**
 * Subclasses return 0 from the three abstract getters to opt out of a menu, a title, or a
 * navigation icon respectively.
 */
public abstract class BaseActivity extends LibraryActivity {

    private static final String TAG = BaseActivity.class.getName();

    public TextView title;

    public Toolbar toolbar;

    public View lineView;

    /**
     * Stays 0 unless the KitKat tint branch in onCreate runs and succeeds, so layouts using it for
     * padding get no offset otherwise.
     */
    protected int statusBarHeight = 0;

    /**
     * Read once in onCreate, so setSystemBar only has an effect when a subclass calls it before
     * super.onCreate.
     */
    private boolean systemBar = true;

    private static final int login_network_refresh_type = 100;

    public Handler handler;

    int windowWidth;
    int windowHeight;

    /**
     * Measures the window, registers the activity with AppMgr, and on API 19+ applies the status
     * bar tint. Any failure is logged and swallowed, so the activity still starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            WindowManager wm = this.getWindowManager();
            windowWidth = wm.getDefaultDisplay().getWidth();
            windowHeight = wm.getDefaultDisplay().getHeight();

            // The matching removal happens only in onBackPressed in this class.
            AppMgr.getAppManager().addActivity(this);// 用于管理、销毁activity

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && systemBar) {
                // The status bar must be translucent before the tint manager draws its coloured
                // view behind it.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavigationBarTintEnabled(true);
                tintManager.setTintDrawable(getResources().getDrawable(R.drawable.status_background));    //设置当前的状态栏
                // Captured here so subclasses can offset content that now extends under the
                // translucent status bar.
                statusBarHeight = tintManager.getConfig().getStatusBarHeight();
            }

        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Returning false when getActivityMenuRes is 0 shows no options menu at all for that screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getActivityMenuRes() == 0)
            return false;
        getMenuInflater().inflate(getActivityMenuRes(), menu);
        return true;
    }

    public abstract int getActivityMenuRes();

    public abstract int getActivityTitleContent();

    public abstract int gethomeAsUpIndicatorIcon();

    /**
     * Must run after the content view is set, because every view is looked up by id. Screens whose
     * layout has no R.id.toolbar silently keep title, toolbar and lineView null, and the setters
     * below then do nothing.
     */
    public void initToolbar() {
        try {

            toolbar = (Toolbar) findViewById(R.id.toolbar);

            if (toolbar != null) {

                title = (TextView) findViewById(R.id.TITLE);
                lineView = findViewById(R.id.lineView);

                if (getActivityTitleContent() != 0) {
                    title.setVisibility(View.VISIBLE);
                    title.setText(getActivityTitleContent());
                } else if (title != null) {
                    title.setVisibility(View.GONE);
                }
                // The action bar's own title is blanked so only the custom TITLE TextView shows
                // text.
                toolbar.setTitle("");
                setSupportActionBar(toolbar);

                if (gethomeAsUpIndicatorIcon() != 0) {
                    toolbar.setNavigationIcon(gethomeAsUpIndicatorIcon());
                } else {
                    // A null icon removes the navigation button, so the listener below has nothing
                    // to fire from.
                    toolbar.setNavigationIcon(null);
                }

                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Goes through aidHandleMessage's default case, arriving in handleMessage
                        // as What = R.id.navigationBack with a null message.
                        aidsendMessage(R.id.navigationBack, null);
                    }
                });
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Delegates to the library's sendHttpGet and only logs exceptions thrown while starting the
     * request.
     */
    public void sendGkpHttpGet(String url, final HashMap<String, String> params, final Type type, final int refreshType) {
        try {
            sendHttpGet(url, params, type, refreshType);
        } catch (Throwable e) {
            Log.e(TAG, "sendTipsHttpGet", e);
        }
    }

    public void sendGkpHttpPost(String url, final HashMap<String, String> params, final Type type, final int refreshType) {
        try {
            sendHttpPost(url, params, type, refreshType);
        } catch (Throwable e) {
            Log.e(TAG, "sendHttpPost", e);
        }
    }

    /**
     * Posts an empty body. Both callbacks wrap the outcome in a ResponseBean carrying refreshType,
     * so aidHandleMessage can tell the subclass which request the result belongs to.
     */
    public void sendOtherHttpPost(String url, final Type type, final int refreshType) {

        LibraryLogUtils.info("url===>" + url);
        try {
            new OkHttpRequest.Builder().
                    url(url).content("").post(new ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    String msg = "";
                    if (e instanceof UnknownHostException) {
                        // Each message is built as "code:text" because case 10005 splits on the
                        // first colon. For example, "10003:请求超时，请稍后再试" becomes key "10003" and a
                        // value holding the timeout text.
                        msg = "10003:当前网络不可用，请检查网络再试";
                    } else if (e instanceof SocketTimeoutException) {
                        msg = "10003:请求超时，请稍后再试";
                    } else {
                        msg = "10003:网络异常，请稍后再试";
                    }
                    ResponseBean responseBean = new ResponseBean();
                    responseBean.refreshType = refreshType;
                    responseBean.obj = msg;
                    aidsendMessage(10005, responseBean);

                }

                @Override
                public void onResponse(String response) {
                    ResponseBean responseBean = new ResponseBean();
                    responseBean.refreshType = refreshType;
                    responseBean.obj = response;
                    // The target Type travels with the raw string because parsing is deferred to
                    // case 10004.
                    responseBean.mType = type;
                    aidsendMessage(10004, responseBean);
                }

            });
        } catch (Throwable e) {
            Log.e(TAG, "sendHttpPost", e);
        }
    }

    public void uploads(String url, HashMap<String, String> params, Pair<String, File>... files) {
        try {

            new OkHttpRequest.Builder().
                    url(url).params(params).files(files).upload(new ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {

                }

                @Override
                public void onResponse(String response) {

                }

                @Override
                public void inProgress(float progress) {
                    super.inProgress(progress);
                }
            });
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    public void download(String url, HashMap<String, String> params) {
        try {

            new OkHttpRequest.Builder().
                    url(url).params(params).download(new ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {

                }

                @Override
                public void onResponse(String response) {

                }

                @Override
                public void inProgress(float progress) {
                    super.inProgress(progress);
                }
            });
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        try {

            final HashMap<String, String> params = new HashMap<>();
            if (AppContants.currentAccountModel == null) {
                Toast.makeText(BaseActivity.this, "账号未登录", Toast.LENGTH_SHORT).show();
                return;
            } else {
                params.put("userName", AppContants.currentAccountModel.userName);
                params.put("userPwd", AppContants.currentAccountModel.userPwd);

                new OkHttpRequest.Builder().
                        url("https://www.api.example/GkpService/server/user/users/login").
                        params(params).
                        post(new ResultCallback<ResponseModel<AccountModel>>() {
                            @Override
                            public void onError(Request request, java.lang.Exception e) {
                                e.toString();
                            }

                            @Override
                            public void onResponse(ResponseModel<AccountModel> response) {
                                // A null data field leaves the previously cached account in place.
                                AccountModel accountModel = response.getData();
                                if (accountModel == null) {
                                    return;
                                }
                                // Copies the nested userMoney figures onto the account's flat
                                // fields, so readers of currentAccountModel need not dereference
                                // userMoney.
                                if (accountModel.userMoney != null) {
                                    accountModel.setAvailableMoney(accountModel.userMoney.availableMoney);
                                    accountModel.setTotalMoney(accountModel.userMoney.totalMoney);
                                    accountModel.setFreezMoney(accountModel.userMoney.freezMoney);
                                }
                                // Replaces the global account wholesale, so any field missing from
                                // the server's response is lost from the cache.
                                AppContants.currentAccountModel = accountModel;
                            }
                        });
            }
        } catch (Throwable e) {
            Log.e(TAG, "sendHttpGet", e);
        }
    }

    /**
     * Runs the parent's handling first, then routes by code. 10004 and 10005 are consumed here,
     * and every other code, including menu item ids and R.id.navigationBack, is passed to
     * handleMessage unchanged. A menu id equal to 10004 or 10005 would therefore be misrouted.
     */
    @Override
    public void aidHandleMessage(int What, Object message) {
        super.aidHandleMessage(What, message);
        try {
            switch (What) {
                case 10004:

                    if (message != null) {
                        ResponseBean responseBean = (ResponseBean) message;
                        String result = String.valueOf(responseBean.obj);
                        Object object = null;
                        try {
                            // Parses with the Type stored by the sender. A parse failure reports
                            // key "10006" to handleMessage and breaks out of the case.
                            object = AppContants.mGson.fromJson(result, responseBean.mType);
                        } catch (Throwable e) {
                            MsgModel m = new MsgModel();
                            m.setKey(String.valueOf(10006));
                            m.setValue("Json解析的错误");
                            handleMessage(responseBean.refreshType, m);
                            LogUtils.e(TAG, e);
                            break;
                        }
                        // A parking response succeeds only when error_code is 0. Otherwise its
                        // code and reason are repackaged as a MsgModel, so failures reach
                        // handleMessage under the same refreshType.
                        if (object instanceof ResponseParkModel) { // 查询车位信息
                            ResponseParkModel responseModel = (ResponseParkModel) object;
                            if (responseModel.getError_code() == 0) {
                                handleMessage(responseBean.refreshType, responseModel);
                            } else {
                                MsgModel mm = new MsgModel();
                                mm.setKey(String.valueOf(responseModel.getError_code()));
                                mm.setValue(responseModel.getReason());
                                handleMessage(responseBean.refreshType, mm);
                            }
                        } else if (object instanceof WifiResponseModel) {
                            handleMessage(responseBean.refreshType, object);
                        } else if (object instanceof OtherResponse) {
                            handleMessage(responseBean.refreshType, object);
                        } else {
                            // Every other parsed type is treated as a ResponseModel, and code
                            // "100" means success. On any other code the subclass receives only
                            // the msg value, not the model, so handleMessage must check the
                            // object's type.
                            ResponseModel responseModel = (ResponseModel) object;
                            if (responseModel.getCode().equals("100")) {
                                handleMessage(responseBean.refreshType, responseModel);
                            } else {
                                handleMessage(responseBean.refreshType, responseModel.getMsg());
                            }
                        }
                    }

                    break;
                case 10005:
                    if (message != null) {
                        ResponseBean responseBean = (ResponseBean) message;
                        String msg = responseBean.obj.toString();
                        MsgModel m = new MsgModel();
                        // Expects exactly the "code:text" shape built in sendOtherHttpPost. A
                        // message without a colon throws when msgs[1] is read, and the outer catch
                        // logs it without calling handleMessage.
                        String msgs[] = msg.split(":");
                        m.setKey(msgs[0]);
                        m.setValue(msgs[1]);
                        handleMessage(responseBean.refreshType, m);
                        LogUtils.info(m.toString());
                    }

                    break;
                default:
                    handleMessage(What, message);
                    break;

            }
        } catch (Throwable e) {
            LibraryLogUtils.e(TAG, e);
        }
    }

    /**
     * Empty by default; subclasses override it to receive every routed result, keyed by
     * refreshType or by view or menu id.
     */
    public void handleMessage(int What, Object message) {

    }

    /**
     * The parent handles the back press first, then the activity is dropped from AppMgr's registry
     * added in onCreate.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            AppMgr.getAppManager().removeActivity(this);// 用于管理、销毁activity
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Reports every item as handled, so none fall through to the default Activity handling. Each
     * item reaches handleMessage with its id and the MenuItem itself.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        aidsendMessage(item.getItemId(), item);
        return true;
    }

    public void setSystemBar(boolean val) {
        this.systemBar = val;
    }

    /**
     * Overrides Activity.setTitle to write into the toolbar's TITLE TextView instead. It does
     * nothing before initToolbar has found that view.
     */
    @Override
    public void setTitle(int resId) {
        if (title != null) {
            title.setText(getResources().getString(resId));
        }
    }

    public void setTitle(String str) {
        if (title != null) {
            title.setText(str);
        }
    }

    public void setTitleTextColor(int id) {
        if (title != null) {
            title.setTextColor(getResources().getColor(id));
        }
    }

    /**
     * Toggles the divider under the toolbar; pass View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setVisibleGone(int visibleGone) {
        if (lineView != null) {
            lineView.setVisibility(visibleGone);
        }
    }

    /**
     * Takes a colour resource id, not a colour value, because it is resolved through
     * getResources().getColor.
     */
    public void setToolbarBackgroundColor(int id) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(id));
        }
    }

    public void setToolbarVisibleGone(int visibleGone) {
        if (toolbar != null) {
            toolbar.setVisibility(visibleGone);
        }
    }

    /**
     * This override and the lifecycle overrides below only call super, so behaviour is exactly the
     * parent's.
     */
    @Override
    public void showProgressDialog() {
        super.showProgressDialog();
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
