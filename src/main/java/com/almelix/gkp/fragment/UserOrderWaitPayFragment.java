/*
 * Lists the user's orders fetched with orderStatus "00" and offers details, payment and
 * cancellation for each row. Paging follows pageNo: refresh resets it to 1, loadMore increments
 * it, and handleMessage replaces rows on page 1 and appends them otherwise. A delete tap passes
 * the row's OrderModel to aidsendMessage with del_order_refresh_type, and handleMessage's branch
 * for that code cancels the order by id. A non-error cancel reply toasts the server message and
 * asks slots 11, 12 and 13 to reload. Payment opens UserRechargeActivity for a result, and a
 * return with that request code reloads the list.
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
import com.almelix.gkp.activity.UserRechargeActivity;
import com.almelix.gkp.adapter.UserOrderAdapter;
import com.almelix.gkp.fragment.base.BaseFragment;
import com.almelix.gkp.logic.AppMgr;
import com.almelix.gkp.logic.NotifyMgr;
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
 * 待付款的订单
 */
public class UserOrderWaitPayFragment extends BaseFragment implements LibraryOnItemChildClickListener {

    private static final String TAG = UserOrderWaitPayFragment.class.getName();
    private View mView;
    private ListView lv_orders;
    private UserOrderAdapter userOrderAdapter;
    /**
     * Public so the other order fragments can target slot 11 with it through refreshActivityData.
     */
    public static final int data_network_refresh_type = 101;//刷新列表
    /**
     * These request codes belong to this fragment; 102 means delete here but the status update in
     * UserOrderWaitConfirmFragment.
     */
    private static final int del_order_refresh_type = 102;
    private static final int userordercancel_network_refresh_type = 103;
    private static final int userorderist_network_refresh_type = 100;
    private static final int pay_order_refresh_type = 105;
    private PullToRefreshLayout pl_layout;
    private int pageNo = 1;
    private TextView noDataTextView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user_order_wait_pay, container, false);
        init();
        return mView;
    }

    /**
     * One try block runs all steps, so a throw is logged and skips the rest; initListener depends
     * on the adapter made in initData.
     */
    private void init() {
        try {
            // Slot 11 is cleared in onDestroy and is the first slot in the refreshActivityData
            // calls made after a cancel or a confirm.
            AppMgr.getAppManager().setActivtyDataRefreshListener(this, 11);
            initView();
            initData();
            initListener();
            getUserOrder();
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
                    getUserOrder();
                }

                @Override
                public void loadMore() {
                    pageNo++;
                    getUserOrder();
                }
            });
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initListener() {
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
            // itemListView and rootLayout taps both open details with the tapped OrderModel as
            // "data".
            case R.id.itemListView:
            case R.id.rootLayout:
                Intent i = new Intent(getActivity(), OrderDetailsActivity.class);
                i.putExtra("data", userOrderAdapter.getItem(position));
                startActivity(i);
                break;
            case R.id.actionTv://支付订单
                Intent payIntent = new Intent(getActivity(), UserRechargeActivity.class);
                // The whole OrderModel goes under "mPayAmt" alongside pay type 3;
                // pay_order_refresh_type is the request code onActivityResult checks.
                payIntent.putExtra("mPayType", 3);
                payIntent.putExtra("mPayAmt", userOrderAdapter.getItem(position));
                startActivityForResult(payIntent, pay_order_refresh_type);
                break;
            case R.id.delTv://删除订单
                // Passes the OrderModel itself; the del_order_refresh_type branch of handleMessage
                // casts its object back to OrderModel and cancels by its id.
                aidsendMessage(del_order_refresh_type,userOrderAdapter.getItem(position));
                break;
        }
    }

    /**
     * 获取待支付订单
     */
    private void getUserOrder() {
        // Unlike the wait-confirm list, no "status" parameter is sent; the page size stays 10.
        HashMap<String, String> map = new HashMap<>();
        map.put("orderStatus", "00");
        map.put("pageNo", String.valueOf(pageNo));
        map.put("pageSize", "10");
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("https://www.order-service.example/GkpService/server/user/userOrder/list", map, new TypeToken<ResponseModel<List<OrderModel>>>() {
        }.getType(), userorderist_network_refresh_type);
    }

    /**
     * 取消订单
     * @param orderId 订单id
     */
    private void updateOrderStatus(String orderId) {
        // The dialog is dismissed in the userordercancel_network_refresh_type branch, on error or
        // success.
        showProgressDialog();
        HashMap<String, String> delMap = new HashMap<>();
        delMap.put("orderId", orderId);
        delMap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("https://www.order-service.example/GkpService/server/user/userOrder/cancelOrder", delMap, new TypeToken<ResponseModel<String>>() {
        }.getType(), userordercancel_network_refresh_type);
    }


    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case userorderist_network_refresh_type://获取用户订单
                try {
                    dismissProgressDialog();
                    pl_layout.finishRefresh();
                    pl_layout.finishLoadMore();
                    // A MsgModel on a later page shows the no-data label and returns, leaving the
                    // loaded rows in place.
                    if (obj != null && (obj instanceof MsgModel) && pageNo != 1) {
                        noDataTextView.setVisibility(View.VISIBLE);
                        return;
                    }
                    ResponseModel<List<OrderModel>> responseModel = (ResponseModel<List<OrderModel>>) obj;
                    // Evaluated as (data non-empty) || pageNo != 1. For example, page 1 with zero
                    // rows clears the list and shows the label, while page 3 with zero rows hides
                    // the label and keeps pages 1 and 2.
                    if (responseModel.getData() != null && responseModel.getData().size() > 0 || pageNo != 1) {
                        noDataTextView.setVisibility(View.GONE);
                        if (pageNo == 1) {
                            userOrderAdapter.getData().clear();
                        }

                        userOrderAdapter.getData().addAll(responseModel.getData());
                        userOrderAdapter.notifyDataSetChanged();
                    } else {
                        userOrderAdapter.getData().clear();
                        userOrderAdapter.notifyDataSetChanged();
                        noDataTextView.setVisibility(View.VISIBLE);
                    }

                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case data_network_refresh_type://刷新列表
                try {
                    pageNo = 1;
                    getUserOrder();
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case userordercancel_network_refresh_type://待支付订单取消
                try {
                    dismissProgressDialog();
                    // An error reply toasts its text and skips the reload.
                    if (obj != null && (obj instanceof MsgModel)) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                        return;
                    }
                    ResponseModel<String> responseModel = (ResponseModel<String>) obj;
                    MsgModel msgModel = responseModel.getMsg();
                    NotifyMgr.showShortToast(msgModel.getValue());
                    // Each slot gets its own fragment's refresh code, so this list also restarts
                    // from page 1 and reflects the cancellation.
                    AppMgr.getAppManager().refreshActivityData(new int[]{11,12,13},new int[]{data_network_refresh_type,UserOrderWaitConfirmFragment.data_network_refresh_type,UserOrderSuccessFragment.data_network_refresh_type},new Object[]{null,null,null});
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case del_order_refresh_type:
                // A null object is ignored; an object of any other type fails the cast and is
                // logged.
                if (obj != null) {
                    try {
                        OrderModel mOrderModel = (OrderModel) obj;
                        updateOrderStatus(mOrderModel.id);
                    } catch (Throwable e) {
                        LogUtils.e(TAG, e);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever resultCode or data the payment screen returns, and does so at the
        // current pageNo rather than page 1.
        if (requestCode == pay_order_refresh_type) {
            getUserOrder();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppMgr.getAppManager().setActivtyDataRefreshListener(null, 11);
    }
}
