/*
 * Lists the user's gifts. On creation it attaches an empty adapter, hooks up pull-to-refresh and
 * requests a page of gifts for the current user number. When the reply reaches handleMessage, the
 * adapter's list is replaced with the returned data, or the server's message is shown if the call
 * failed. Pull gestures only end the refresh indicator and send no request. Back navigation also
 * arrives through handleMessage and closes the screen.
 */
package com.almelix.gkp.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.adapter.UserPresentsAdapter;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.PresentsModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshBase;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的礼品
 */
public class UserPresentsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    private final static String TAG = UserPresentsActivity.class.getName();
    private PullToRefreshListView pullListView;
    private RelativeLayout noDataLayout;
    private final static int myGiftList_network_refresh_type = 100;
    private UserPresentsAdapter userPresentsAdapter;

    /**
     * Sent as pageNo with the gift-list request, starting at 1.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_presents);
        init();
    }

    void init() {
        try {
            initToolbar();
            initUi();
            // The adapter is attached before the request is sent, so the reply has an adapter to
            // fill.
            initData();
            initListener();
            getPresentsByUserId();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initUi() {
        try {
            noDataLayout = (RelativeLayout) findViewById(R.id.noDataLayout);
            pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initData() {
        try {
            // Starts empty, so the list shows no rows until the reply arrives.
            List<PresentsModel> list = new ArrayList();
            userPresentsAdapter = new UserPresentsAdapter(this, list);
            pullListView.getRefreshableView().setAdapter(userPresentsAdapter);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initListener() {
        try {
            pullListView.setOnRefreshListener(this);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Both pull directions only close the indicator; the loaded list is not fetched again.
        pullListView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        pullListView.onRefreshComplete();
    }

    private void getPresentsByUserId() {
        HashMap<String, String> parames = new HashMap<>();
        parames.put("pageNo", String.valueOf(pageNo));
        parames.put("userId",ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("http://www.gkp-server.example/GkpService/server/user/my/myGiftList", parames,
                new TypeToken<ResponseModel<List<PresentsModel>>>() {
                }.getType(), myGiftList_network_refresh_type);

        // Closed in handleMessage when the myGiftList reply comes in, whether it succeeded or
        // failed.
        showProgressDialog();
    }

    @Override
    public void handleMessage(int what, Object object) {
        super.handleMessage(what, object);
        switch (what) {
            case myGiftList_network_refresh_type:
                try {
                    dismissProgressDialog();
                    // A MsgModel marks failure: its text is shown as a toast and the current rows
                    // stay as they were.
                    if (object != null && object instanceof MsgModel) {
                        MsgModel msgModel = (MsgModel) object;
                        NotifyMgr.showShortToast(msgModel.getValue());
                    } else {
                        ResponseModel<List<PresentsModel>> responseModel = (ResponseModel<List<PresentsModel>>) object;
                        responseModel.getMsg();
                        // Replaces the list rather than appending to it, so the list shows exactly
                        // the returned page; notifyDataSetChanged makes the ListView redraw from
                        // it.
                        userPresentsAdapter.mList = responseModel.getData();
                        userPresentsAdapter.notifyDataSetChanged();
                    }
                } catch (Throwable e) {
                    // Any error while reading the reply is logged and not rethrown, so the screen
                    // stays open.
                    LogUtils.e(TAG, e);
                }

                break;
            case R.id.navigationBack:
                try {
                    finish();
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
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
        return R.string.activity_user_presents_string;
    }
}
