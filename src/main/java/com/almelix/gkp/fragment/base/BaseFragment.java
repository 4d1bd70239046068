/*
 * Shared base for the app's fragments: it turns HTTP replies into model objects for subclasses,
 * and it supplies a cached root view and toolbar setup. Each request carries a refreshType chosen
 * by the caller. sendOtherHttpPost wraps a reply or error in a ResponseBean and posts it as
 * message 10004 or 10005. aidHandleMessage parses that message with the shared Gson instance and
 * forwards the result to handleMessage under the original refreshType. Subclasses override
 * handleMessage, treating a MsgModel as a failure and anything else as the parsed response.
 */
package com.almelix.gkp.fragment.base;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.R;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.OtherResponse;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.model.ResponseParkModel;
import com.almelix.gkp.utils.LogUtils;
import com.valnovan.library.activity.LibraryFragment;
import com.valnovan.library.bean.ResponseBean;
import com.valnovan.library.utils.LibraryLogUtils;
import com.valnovan.library.utils.okhttp.callback.ResultCallback;
import com.valnovan.library.utils.okhttp.request.OkHttpRequest;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import okhttp3.Request;

public abstract class BaseFragment extends LibraryFragment {

    private static final String TAG = BaseFragment.class.getName();

    /**
     * Screen size in pixels, filled in by onCreateView; stays 0 in subclasses that replace
     * onCreateView without calling it.
     */
    public int windowWidth;
    public int windowHeight;

    /**
     * Cached root view inflated from {@link #getFragmentViewLayout()}
     */
    private View rootView;


    private Toolbar toolbar;

    /**
     * Title text inside the toolbar
     */
    private TextView title;

    private FrameLayout titlecontent;

    /**
     * Returned by getStatusBarHeight() without arguments; starts at 0.
     */
    int statusBarHeight = 0;


    private boolean   systemBar=true;

    public void setSystemBar(boolean systemBar) {
        this.systemBar = systemBar;
    }

    public int getStatusBarHeight(){
        return statusBarHeight;
    }

    /**
     * Layout resource of the fragment root view, or 0 to use the default view
     */
    public abstract int getFragmentViewLayout();


    @Override
    public void aidHandleMessage(int refreshType, Object result) {
        super.aidHandleMessage(refreshType, result);
        try {
            switch (refreshType) {
                case 10004:
                    if (result != null) {
                        ResponseBean values = (ResponseBean) result;
                        String object = String.valueOf(values.obj);
                        Object responseModel;
                        try {
                            // Parses into the Type the caller supplied with the request, e.g.
                            // ResponseModel<List<RecordModel>>.
                            responseModel = AppContants.mGson.fromJson(object, values.mType);
                        } catch (Throwable e) {
                            // A parse failure reaches the caller as a MsgModel with key 10006 and
                            // a fixed message, and is then logged; break skips the type checks
                            // below.
                            MsgModel resultModel = new MsgModel();
                            resultModel.setKey(String.valueOf(10006));
                            resultModel.setValue("Json解析的错误");
                            handleMessage(values.refreshType, resultModel);
                            LogUtils.e(TAG, e);
                            break;
                        }
                        // The parsed class selects the case. A ResponseParkModel succeeds only
                        // with error_code 0; otherwise its code and reason become a MsgModel. An
                        // OtherResponse is passed through as is. Anything else is read as a
                        // ResponseModel.
                        if (responseModel instanceof ResponseParkModel) {
                            ResponseParkModel resultModel = (ResponseParkModel) responseModel;
                            if (resultModel.getError_code() == 0) {
                                handleMessage(values.refreshType, resultModel);
                            } else {
                                MsgModel mm = new MsgModel();
                                mm.setKey(String.valueOf(resultModel.getError_code()));
                                mm.setValue(resultModel.getReason());
                                handleMessage(values.refreshType, mm);
                            }
                        } else if (responseModel instanceof OtherResponse) {
                            OtherResponse otherResponse = (OtherResponse) responseModel;
                            handleMessage(values.refreshType, otherResponse);
                        } else {
                            ResponseModel resultModel = (ResponseModel) responseModel;
                            // A ResponseModel counts as success only when its code equals "100";
                            // otherwise the caller gets getMsg() instead of the model. A null code
                            // throws here and is logged by the outer catch.
                            if (resultModel.getCode().equals("100")) {
                                handleMessage(values.refreshType, resultModel);
                            } else {
                                handleMessage(values.refreshType, resultModel.getMsg());
                            }
                        }
                    }
                    break;
                case 10005:
                    if (result != null) {
                        ResponseBean values = (ResponseBean) result;
                        // The error text has the form code:message, as built in sendOtherHttpPost.
                        // For example, 10003 followed by a colon and a message gives key "10003"
                        // and the message as value. Text after a second colon is dropped, and text
                        // with no colon throws and is logged without calling handleMessage.
                        String err = values.obj.toString();
                        MsgModel resultModel = new MsgModel();
                        String[] errs = err.split(":");
                        resultModel.setKey(errs[0]);
                        resultModel.setValue(errs[1]);
                        handleMessage(values.refreshType, resultModel);
                        LogUtils.info(resultModel.toString());
                    }
                    break;
                default:
                    // Ids other than 10004 and 10005 reach handleMessage with their own id and an
                    // unchanged payload.
                    handleMessage(refreshType, result);
                    break;
            }
        } catch (Throwable throwable) {
            LibraryLogUtils.e(TAG, throwable);
        }
    }

    /**
     * Empty hook that subclasses override to receive results, so calling super from them has no
     * effect.
     */
    public void handleMessage(int refreshType, Object result) {

    }


    /**
     * Delegates to sendHttpGet, but logs any exception thrown while sending instead of passing it
     * to the caller.
     */
    public void sendGkpHttpGet(String url, HashMap<String, String> params, Type type, int modifyType) {
        try {
            sendHttpGet(url, params, type, modifyType);
        } catch (Throwable throwable) {
            Log.e(TAG, "sendTipsHttpGet", throwable);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        WindowManager wm = getActivity().getWindowManager();
        windowWidth = wm.getDefaultDisplay().getWidth();
        windowHeight = wm.getDefaultDisplay().getHeight();
        View view;
        // A layout id of 0 defers to the library fragment's own view, with no caching.
        if (getFragmentViewLayout() == 0) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            // The root view is inflated only once per fragment instance and is reused whenever the
            // view is recreated.
            if (rootView == null) {
                rootView = inflater.inflate(getFragmentViewLayout(), null);
            }
            // A view can have only one parent, so a reused root still attached to an old container
            // is detached first; adding it to the new container would otherwise fail.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            view = rootView;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the cached root from its container so the next onCreateView can return it
        // again.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    /**
     * Binds the toolbar found in view, if there is one, as the activity's support action bar. The
     * TITLE text, navigation icon and back tap come from the subclass hooks below. Errors are
     * logged and can leave the toolbar partly set up.
     */
    public void initToolbar(AppCompatActivity mActivity, View view) {
        try {
            toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            if (toolbar != null) {
                title = (TextView) view.findViewById(R.id.TITLE);
                if (title != null) {
                    // A title resource of 0 hides the title view.
                    if (getActivityTitleContent() != 0) {
                        title.setVisibility(View.VISIBLE);
                        title.setText(getActivityTitleContent());
                    } else {
                        title.setVisibility(View.GONE);
                    }
                }
                toolbar.setTitle("");
                mActivity.setSupportActionBar(toolbar);
                // An icon id of 0 removes the navigation icon.
                if (gethomeAsUpIndicatorIcon() != 0) {
                    toolbar.setNavigationIcon(gethomeAsUpIndicatorIcon());
                } else {
                    toolbar.setNavigationIcon(null);
                }
                // A navigation tap posts R.id.navigationBack through aidsendMessage with no
                // payload and leaves the handling to whoever receives that id.
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //  回退按钮的点击
                        aidsendMessage(R.id.navigationBack, null);
                    }
                });
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Hooks that return 0, meaning none; subclasses override them to supply a menu, navigation
     * icon and title resource.
     */
    public int getActivityMenuRes() {
        return 0;
    }

    public int gethomeAsUpIndicatorIcon() {
        return 0;
    }

    public int getActivityTitleContent() {
        return 0;
    }


    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier gives 0 when it
     * is absent, and the height is then 0 pixels.
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        Log.d("StatusBar", "getStatusBarHeight = " + result);
        return result;
    }

    /**
     * Posts an empty body to url and reports back later through aidsendMessage instead of
     * returning a result. type and refreshType are final because the anonymous callback captures
     * them.
     */
    public void sendOtherHttpPost(String url, final Type type, final int refreshType) {
        LibraryLogUtils.info("url===>" + url);
        try {
            new OkHttpRequest.Builder()
                    .url(url)
                    .content("")
                    .post(new ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            String err;
                            // Each failure becomes 10003, a colon and a user-facing message, the
                            // format the 10005 branch of aidHandleMessage splits. The message
                            // depends on whether the host was unknown, the request timed out, or
                            // something else failed.
                            if (e instanceof UnknownHostException) {
                                err = "10003:当前网络不可用，请检查网络再试";
                            } else if (e instanceof SocketTimeoutException) {
                                err = "10003:请求超时，请稍后再试";
                            } else {
                                err = "10003:网络异常，请稍后再试";
                            }
                            ResponseBean responseBean = new ResponseBean();
                            responseBean.refreshType = refreshType;
                            responseBean.obj = err;
                            aidsendMessage(10005, responseBean);
                        }

                        @Override
                        public void onResponse(String response) {
                            // Only the success path sets mType, which the 10004 branch needs for
                            // parsing.
                            ResponseBean responseBean = new ResponseBean();
                            responseBean.refreshType = refreshType;
                            responseBean.obj = response;
                            responseBean.mType = type;
                            aidsendMessage(10004, responseBean);
                        }
                    });
        } catch (Throwable throwable) {
            // A failure while building or starting the request is only logged; no message is sent,
            // so the caller's handleMessage is never called.
            Log.e(TAG, "sendHttpPost", throwable);
        }
    }
}
