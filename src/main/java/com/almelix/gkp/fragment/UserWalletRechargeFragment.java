/*
 * Shows the signed-in account's wallet transactions, requested with tradeType "00", in a
 * pull-to-refresh list that loads one page at a time. onCreateView inflates the layout and runs
 * init, which finds the views, attaches an empty adapter, sends the first page through getTxnList
 * and registers the listeners. Each pull posts the next page. handleMessage receives the replies
 * by refresh type: the first page replaces the adapter's rows and later pages are appended. pageNo
 * is the shared page cursor, which onRefresh advances and a failed append moves back.
 */
package com.almelix.gkp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.R;
import com.almelix.gkp.adapter.UserWalletAdapter;
import com.almelix.gkp.fragment.base.BaseFragment;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.RecordModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshBase;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserWalletRechargeFragment extends BaseFragment implements PullToRefreshBase
        .OnRefreshListener, AdapterView.OnItemClickListener {

    private static final String TAG = UserWalletRechargeFragment.class.getName();
    /**
     * Refresh types tell a first-page reply (100) apart from an appended page (101) in
     * handleMessage; they only need to differ from each other.
     */
    private static final int txnList_network_refresh_type = 100;
    private static final int txnList_add_network_refresh_type = 101;

    private View mView;

    private PullToRefreshListView pullListView;

    private TextView noDataTextView;

    private UserWalletAdapter userWalletAdapter;

    /**
     * Page cursor, 1 for the first load; each pull pre-increments it, so the first pull requests
     * page 2.
     */
    private int pageNo = 1;

    @Override
    public int getFragmentViewLayout() {
        // Returns 0 because this fragment inflates its own layout in onCreateView, which does not
        // use the base version.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // The base onCreateView is not called, so the base class's window size fields and cached
        // root view stay unset here.
        mView = inflater.inflate(R.layout.fragment_user_wallet_recharge, container, false);
        init();
        return mView;
    }


    /**
     * initView must run first because initData and initListener use the views it finds; a throw is
     * logged and stops the remaining steps.
     */
    private void init() {
        try {
            initView();
            initData();
            initListener();
        } catch (Throwable throwable) {
            LogUtils.e(TAG, throwable);
        }
    }

    private void initView() {
        noDataTextView = (TextView) mView.findViewById(R.id.noDataTextView);
        pullListView = (PullToRefreshListView) mView.findViewById(R.id.pullListView);
    }

    private void initData() {
        try {
            List<RecordModel> list = new ArrayList<>();
            // An empty adapter is attached before the first request so replies only need to swap
            // its mList.
            userWalletAdapter = new UserWalletAdapter(getActivity(), list);
            pullListView.getRefreshableView().setAdapter(userWalletAdapter);
            pullListView.demo();
            // The first page request is sent only after the adapter is attached, so the reply
            // always has an adapter to fill.
            getTxnList();
        } catch (Throwable throwable) {
            LogUtils.e(TAG, throwable);
        }


    }

    private void initListener() {
        try {
            pullListView.setOnRefreshListener(this);
            pullListView.setOnItemClickListener(this);
        } catch (Throwable throwable) {
            LogUtils.e(TAG, throwable);
        }
    }

    /**
     * Builds the first-page request from the current account and the current pageNo; with no
     * account the map is built but nothing is sent, and the list stays empty.
     */
    private void getTxnList() {
        HashMap<String, String> hashMaps = new HashMap<>();
        if (AppContants.currentAccountModel != null) {
            hashMaps.put("userName", AppContants.currentAccountModel.userName);
            hashMaps.put("userPwd", AppContants.currentAccountModel.userPwd);
            hashMaps.put("tradeType", "00");
            hashMaps.put("pageNo", String.valueOf(pageNo));

            sendHttpPost("https://www.service.example/GkpService/server/user/wallet/txnList", hashMaps, new TypeToken
                    <ResponseModel<List<RecordModel>>>() {
            }.getType(), txnList_network_refresh_type);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (AppContants.currentAccountModel != null) {
            HashMap<String, String> hashMaps = new HashMap<>();
            hashMaps.put("userName", AppContants.currentAccountModel.userName);
            hashMaps.put("userPwd", AppContants.currentAccountModel.userPwd);
            hashMaps.put("tradeType", "00");
            hashMaps.put("pageNo", String.valueOf(++pageNo));

            sendHttpPost("https://www.service.example/GkpService/server/user/wallet/txnList", hashMaps, new TypeToken
                    <ResponseModel<List<RecordModel>>>() {
            }.getType(), txnList_add_network_refresh_type);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.info(TAG + "onItemClick==>" + position);
    }

    @Override
    public void handleMessage(int refreshType, Object result) {
        super.handleMessage(refreshType, result);

        switch (refreshType) {
            case txnList_network_refresh_type:
                try {
                    pullListView.onRefreshComplete();
                    dismissProgressDialog();
                    // A failed first load shows the empty-state text in place of the list, without
                    // a toast.
                    if (result != null && result instanceof MsgModel) {
                        noDataTextView.setVisibility(View.VISIBLE);
                        pullListView.setVisibility(View.GONE);
                        return;
                    }
                    noDataTextView.setVisibility(View.GONE);
                    pullListView.setVisibility(View.VISIBLE);
                    ResponseModel<List<RecordModel>> model = (ResponseModel<List<RecordModel>>)
                            result;
                    // The first page replaces whatever rows the adapter held; a null result throws
                    // here and is only logged.
                    userWalletAdapter.mList = model.getData();
                    userWalletAdapter.notifyDataSetChanged();
                } catch (Throwable throwable) {
                    LogUtils.e(TAG, throwable);
                }
                break;
            case txnList_add_network_refresh_type:
                try {
                    // The dialog and pull indicator are released before the result is examined, so
                    // a failed or unreadable reply still ends them.
                    dismissProgressDialog();
                    pullListView.onRefreshComplete();
                    if (result != null && result instanceof MsgModel) {
                        MsgModel model = (MsgModel) result;
                        NotifyMgr.showShortToast(model.getValue());
                        // the page failed to load, so request it again next time
                        pageNo--;
                        return;
                    }
                    ResponseModel<List<RecordModel>> model = (ResponseModel<List<RecordModel>>)
                            result;
                    // Copies the current rows and then appends the new page into a fresh list, so
                    // earlier pages stay on top of the new ones.
                    List<RecordModel> list = new ArrayList<>();
                    list.addAll(userWalletAdapter.mList);
                    list.addAll(model.getData());
                    userWalletAdapter.mList = list;
                    userWalletAdapter.notifyDataSetChanged();
                } catch (Throwable throwable) {
                    LogUtils.e(TAG, throwable);
                }
                break;
        }
    }
}
