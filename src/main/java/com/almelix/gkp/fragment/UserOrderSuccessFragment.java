/*
 * Shows the signed-in user's orders fetched with orderStatus "03" in a paged list with
 * pull-to-refresh and load-more. onCreateView inflates the layout and runs init. init registers
 * the fragment under refresh slot 13, wires the adapter and refresh callbacks, and requests page
 * 1. The reply comes back through handleMessage under userorderist_network_refresh_type. pageNo is
 * the shared state: refresh resets it to 1, loadMore increments it, and handleMessage uses it to
 * choose between replacing and appending rows. Other fragments can force a reload by sending
 * data_network_refresh_type to slot 13, and onDestroy clears that registration.
 */
package com.almelix.gkp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.OrderDetailsActivity;
import com.almelix.gkp.adapter.UserOrderAdapter;
import com.almelix.gkp.fragment.base.BaseFragment;
import com.almelix.gkp.logic.AppMgr;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.OrderModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.valnovan.library.adapter.LibraryOnItemChildClickListener;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.HashMap;
import java.util.List;

/**
 * 交易成功的订单
 */
public class UserOrderSuccessFragment extends BaseFragment implements LibraryOnItemChildClickListener {

    private static final String TAG = UserOrderSuccessFragment.class.getName();
    private View mView;
    private ListView lv_orders;
    private UserOrderAdapter userOrderAdapter;
    /**
     * Public so the other order fragments can name it when they ask slot 13 to reload through
     * AppMgr.refreshActivityData.
     */
    public static final int data_network_refresh_type = 101;//刷新列表
    private static final int userorderist_network_refresh_type = 100;
    private PullToRefreshLayout pl_layout;
    /**
     * A 1-based page number sent with each list request; for example, refresh followed by two
     * loadMore calls sends pageNo "3".
     */
    private int pageNo = 1;
    private TextView noDataTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user_order_success, container, false);
        init();
        return mView;
    }

    /**
     * Every step shares one try block, so an exception is logged and skips the remaining steps.
     * initListener must follow initData because it uses the adapter created there.
     */
    private void init() {
        try {
            // Registration happens before the first request; onDestroy passes null for the same
            // slot 13.
            AppMgr.getAppManager().setActivtyDataRefreshListener(this, 13);
            initView();
            initData();
            initListener();
            getUserOrderList();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void initView() {
        lv_orders = (ListView) mView.findViewById(R.id.lv_orders);
        noDataTextView = (TextView) mView.findViewById(R.id.noDataTextView);
        pl_layout = (PullToRefreshLayout) mView.findViewById(R.id.pl_layout);
    }

    private void initData() {
        try {
            userOrderAdapter = new UserOrderAdapter(getActivity());
            lv_orders.setAdapter(userOrderAdapter);

            pl_layout.setRefreshListener(new BaseRefreshListener() {
                @Override
                public void refresh() {
                    pageNo = 1;
                    getUserOrderList();
                }

                @Override
                public void loadMore() {
                    pageNo++;
                    getUserOrderList();
                }
            });

        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void initListener() {
        try {
            userOrderAdapter.setOnItemChildClickListener(this);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    public int getFragmentViewLayout() {
        return 0;
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        switch (childView.getId()) {
            case R.id.rootLayout:
                Intent i = new Intent(getActivity(), OrderDetailsActivity.class);
                i.putExtra("data", userOrderAdapter.getItem(position));
                startActivity(i);
                break;
        }
    }

    /**
     * 获取已完成的订单
     */
    private void getUserOrderList() {
        // The page size is fixed at 10 and userId is the user's number from ApplicationConfig. The
        // reply is typed ResponseModel<List<OrderModel>> and delivered to handleMessage with
        // userorderist_network_refresh_type.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        map.put("orderStatus", "03");
        map.put("pageNo", String.valueOf(pageNo));
        map.put("pageSize", "10");
        sendGkpHttpGet("https://www.order-service.example/GkpService/server/user/userOrder/list", map, new TypeToken<ResponseModel<List<OrderModel>>>() {
        }.getType(), userorderist_network_refresh_type);
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case userorderist_network_refresh_type://获取用户订单
                try {
                    // Both refresh indicators are finished on every reply, because the reply does
                    // not say whether refresh or loadMore asked for it.
                    dismissProgressDialog();
                    pl_layout.finishRefresh();
                    pl_layout.finishLoadMore();
                    // A MsgModel on a later page shows the no-data label and returns, leaving the
                    // rows already loaded in place.
                    if (obj != null && (obj instanceof MsgModel) && pageNo != 1) {
                        noDataTextView.setVisibility(View.VISIBLE);
                        return;
                    }
                    ResponseModel<List<OrderModel>> responseModel = (ResponseModel<List<OrderModel>>) obj;
                    // Parsed as (data non-empty) || pageNo != 1. On page 1 an empty list takes the
                    // else branch, while on page 2 an empty list still takes this branch, hides
                    // the label and appends nothing.
                    if (responseModel.getData() != null && responseModel.getData().size() > 0 || pageNo != 1) {
                        noDataTextView.setVisibility(View.GONE);
                        if (pageNo == 1) {
                            // Page 1 replaces the rows; later pages append to them.
                            userOrderAdapter.getData().clear();
                        }
                        userOrderAdapter.getData().addAll(responseModel.getData());
                        userOrderAdapter.notifyDataSetChanged();
                    } else {
                        // Only the label changes here; the adapter keeps whatever rows it held
                        // before.
                        noDataTextView.setVisibility(View.VISIBLE);
                    }

                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case data_network_refresh_type://刷新列表
                try {
                    // Sent by other order fragments after an order changes; the list restarts from
                    // page 1.
                    pageNo = 1;
                    getUserOrderList();
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppMgr.getAppManager().setActivtyDataRefreshListener(null, 13);
    }
}
