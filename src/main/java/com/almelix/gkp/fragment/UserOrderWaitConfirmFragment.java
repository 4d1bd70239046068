/*
 * Lists the user's orders fetched with orderStatus and status "01", and lets the user confirm one.
 * A confirm tap stores the order and calls updateOrderStatus. On a non-error reply it toasts the
 * server message, asks slots 11, 12 and 13 to reload and, when the order has an appId, calls
 * shipOrder on a worker thread. If the ship reply's status is "success", completeOrder follows on
 * another worker thread. Paging works through pageNo as in the other order lists, and the fragment
 * registers under slot 12 in init and clears it in onDestroy.
 */
package com.almelix.gkp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.leadpad.pospal.common.utils.http.ResponseData;
import cn.leadpad.pospal.openapi.sdk.PospalApiSerivce;
import cn.leadpad.pospal.openapi.sdk.model.PospalRequestOrderShipModel;
import cn.leadpad.pospal.openapi.sdk.model.PospalResponseModel;

import com.almelix.gkp.AppConfig;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.OrderDetailsActivity;
import com.almelix.gkp.adapter.UserOrderAdapter;
import com.almelix.gkp.fragment.base.BaseFragment;
import com.almelix.gkp.logic.AppMgr;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.OrderModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valnovan.library.adapter.LibraryOnItemChildClickListener;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshBase;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 待收货的订单
 */
public class UserOrderWaitConfirmFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener, LibraryOnItemChildClickListener {

    private static final String TAG = UserOrderWaitConfirmFragment.class.getName();
    private View mView;
    private ListView lv_orders;
    private UserOrderAdapter userOrderAdapter;
    /**
     * Public so the other order fragments can target slot 12 with it through refreshActivityData.
     */
    public static final int data_network_refresh_type = 101;//刷新列表
    private static final int userorderist_network_refresh_type = 100;
    /**
     * These request codes belong to this fragment; 102 means the status update here but the delete
     * step in UserOrderWaitPayFragment.
     */
    private static final int userorderupdorderstatus_network_refresh_type = 102;

    private PullToRefreshLayout pl_layout;
    private int pageNo = 1;
    /**
     * The order picked by the last actionTv tap. The status reply reads it, so a second tap before
     * that reply replaces it; the reply hands it to shipOrder, whose reply carries it on to
     * completeOrder, so a later tap changes neither the order shipped nor the one completed.
     */
    private OrderModel orderModel;
    private TextView noDataTextView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user_order_wait_confirm_goods, container, false);
        init();
        return mView;
    }

    /**
     * One try block runs every step, so a throw is logged and skips the rest. initView must come
     * before initData, which needs lv_orders and pl_layout, and initData before initListener,
     * which needs the adapter.
     */
    void init() {
        try {
            // Registers before the first load so a reload request for slot 12 can reach
            // handleMessage; onDestroy passes null for the same slot.
            AppMgr.getAppManager().setActivtyDataRefreshListener(this, 12);
            initView();
            initData();
            initListener();
            getUserOrder();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void initView() {
        noDataTextView = (TextView) mView.findViewById(R.id.noDataTextView);
        lv_orders = (ListView) mView.findViewById(R.id.lv_orders);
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
            case R.id.rootLayout:
                // Only orders whose appId is null or "" open the details screen; rows carrying an
                // appId ignore the tap.
                if (TextUtils.isEmpty(userOrderAdapter.getItem(position).appId)) {
                    Intent i = new Intent(getActivity(), OrderDetailsActivity.class);
                    i.putExtra("data", userOrderAdapter.getItem(position));
                    startActivity(i);
                }
                break;
            case R.id.actionTv://交易成功
                // updateOrderStatus takes no argument and reads the order id from this field, so
                // it must be set first.
                orderModel = userOrderAdapter.getItem(position);
                updateOrderStatus();
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        getUserOrder();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only logs the position; row taps are handled in onItemChildClick.
        LogUtils.info(TAG + "onItemClick==>" + position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppMgr.getAppManager().setActivtyDataRefreshListener(null, 12);
    }

    /**
     * 获取待收货订单
     */
    private void getUserOrder() {
        // Sends both orderStatus and status as "01", page size 10 and the user's number. The reply
        // is typed ResponseModel<List<OrderModel>> and arrives under
        // userorderist_network_refresh_type.
        HashMap<String, String> map = new HashMap<>();
        map.put("orderStatus", "01");
        map.put("status", "01");
        map.put("pageNo", String.valueOf(pageNo));
        map.put("pageSize", "10");
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("https://www.order-service.example/GkpService/server/user/userOrder/list", map, new TypeToken<ResponseModel<List<OrderModel>>>() {
        }.getType(), userorderist_network_refresh_type);

    }

    /**
     * 交易完成
     */
    private void updateOrderStatus() {
        // The dialog stays up until the userorderupdorderstatus_network_refresh_type branch
        // dismisses it, on error or success.
        showProgressDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderModel.id);
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("https://www.order-service.example/GkpService/server/user/userOrder/updorderStatus", map, new TypeToken<ResponseModel<String>>() {
        }.getType(), userorderupdorderstatus_network_refresh_type);

    }

    /**
     * Created without an explicit looper, so it binds to the thread that constructs the fragment.
     * The complete thread posts its replies to it; a ship reply reaches it with its order added.
     */
    Handler mHandler = new Handler() {

        Gson gson = new Gson();

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only 200, the value shipOrder passes, has a case; completeOrder passes 201,
                // which this switch has no case for.
                case 200:
                    // 发货成功后再完成订单
                    Type type = new TypeToken<PospalResponseModel<String>>() {
                    }.getType();
                    // The raw response text is parsed as PospalResponseModel<String>.
                    // "success".equals tolerates a null status. The order comes from the "order"
                    // entry that shipOrder's relay handler put in the message data, not from the
                    // orderModel field.
                    PospalResponseModel<String> responseModel = gson.fromJson(((ResponseData) msg.obj).getResponseContent(), type);
                    if ("success".equals(responseModel.getStatus())) {
                        completeOrder((OrderModel) msg.getData().getSerializable("order"));
                    }
                    break;
            }
        }
    };


    /**
     * 发货
     */
    private void shipOrder(final OrderModel order) {
        // The request runs on its own thread, for the order handed in; its reply reaches mHandler
        // with that order in the message's data.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request carries only the order's appId and its ybOrderSn as the order
                // number.
                PospalRequestOrderShipModel requestOrderShipModel = new PospalRequestOrderShipModel();
                requestOrderShipModel.setAppId(order.appId);
                requestOrderShipModel.setOrderNo(order.ybOrderSn);
                // This callback handler is bound to the main looper, so the relay runs on the main
                // thread. It adds the order to the message's Bundle and calls
                // mHandler.handleMessage directly rather than posting, so mHandler's switch runs
                // inside the relay's own dispatch.
                PospalApiSerivce.sendOrderShipOrCompleteRequestData(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        msg.getData().putSerializable("order", order);
                        mHandler.handleMessage(msg);
                    }
                }, AppConfig.shipOrder, requestOrderShipModel, 200);
            }
        }).start();

    }

    /**
     * 完成订单
     */
    private void completeOrder(final OrderModel order) {
        // Builds the same request as shipOrder, but hands mHandler itself as the callback with
        // 201, so the order is not attached to the reply.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PospalRequestOrderShipModel requestOrderShipModel = new PospalRequestOrderShipModel();
                requestOrderShipModel.setAppId(order.appId);
                requestOrderShipModel.setOrderNo(order.ybOrderSn);
                PospalApiSerivce.sendOrderShipOrCompleteRequestData(mHandler, AppConfig.completeOrder, requestOrderShipModel, 201);
            }
        }).start();

    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case userorderist_network_refresh_type:
                try {
                    dismissProgressDialog();
                    pl_layout.finishRefresh();
                    pl_layout.finishLoadMore();
                    // A MsgModel on a later page shows the no-data label and returns, keeping the
                    // rows already loaded.
                    if (obj != null && (obj instanceof MsgModel) && pageNo != 1) {
                        noDataTextView.setVisibility(View.VISIBLE);
                        return;
                    }
                    ResponseModel<List<OrderModel>> responseModel = (ResponseModel<List<OrderModel>>) obj;
                    // Evaluated as (data non-empty) || pageNo != 1: on page 2 an empty list
                    // appends nothing and hides the label.
                    if (responseModel.getData() != null && responseModel.getData().size() > 0 || pageNo != 1) {
                        noDataTextView.setVisibility(View.GONE);
                        if (pageNo == 1) {
                            userOrderAdapter.getData().clear();
                        }
                        userOrderAdapter.getData().addAll(responseModel.getData());
                        userOrderAdapter.notifyDataSetChanged();
                    } else {
                        // An empty first page also clears the old rows, so the list and the label
                        // agree.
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
            case userorderupdorderstatus_network_refresh_type://确认收货
                try {
                    dismissProgressDialog();
                    // An error reply shows its text as a toast and stops, with no reload and no
                    // shipping.
                    if (obj != null && (obj instanceof MsgModel)) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                        return;
                    }
                    ResponseModel<String> responseModel = (ResponseModel<String>) obj;
                    MsgModel msgModel = responseModel.getMsg();
                    NotifyMgr.showShortToast(msgModel.getValue());
                    // Each slot receives its own fragment's data_network_refresh_type, so all
                    // three lists, this one included, reload from page 1; the object array carries
                    // no payload.
                    AppMgr.getAppManager().refreshActivityData(new int[]{11, 12, 13}, new int[]{UserOrderWaitPayFragment.data_network_refresh_type, data_network_refresh_type, UserOrderSuccessFragment.data_network_refresh_type}, new Object[]{null, null, null});
                    // Reads the field, so it uses the order of the latest actionTv tap; orders
                    // without an appId stop after the server status update.
                    if (!TextUtils.isEmpty(orderModel.appId)) {
                        shipOrder(orderModel);
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
        }
    }
}
