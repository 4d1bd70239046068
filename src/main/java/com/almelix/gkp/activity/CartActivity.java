/*
 * Shows the current user's cart grouped by business and lets the user tick single items or whole
 * businesses, change quantities, clear the cart and move on to order confirmation with the ticked
 * items. Every event arrives in handleMessage keyed by an int code: network replies, adapter
 * actions (minus, plus, item and business checkbox), the dialog choice and view clicks, so the
 * codes declared here must stay distinct from each other and from the view ids. The cart list
 * reply is regrouped into BusinessModel entries, each holding its own cartList. The adapter's data
 * then becomes the shared state that later handlers look up by business id and cart item, update
 * and push back with setItem, before recomputing the total and the select-all box. The
 * allcheckable flag links checkAllFlag and onCheckedChanged so that setting the select-all box
 * from code does not re-tick every item.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.adapter.CartAdapter;
import com.almelix.gkp.logic.AppMgr;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.BusinessModel;
import com.almelix.gkp.model.CartModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshBase;
import com.valnovan.library.ui.pulltorefresh.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CartActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener, CompoundButton.OnCheckedChangeListener {
    private PullToRefreshListView pullListView;
    private CartAdapter cartAdapter;
    private TextView totalPriceTv;
    private CheckBox allCheckBox;
    private static final String TAG = CartActivity.class.getName();
    /**
     * When false, the next onCheckedChanged call is ignored and the flag is reset to true.
     * checkAllFlag clears it just before it sets the box from code.
     */
    private boolean allcheckable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        //添加的购物车的状态刷新的监听
        AppMgr.getAppManager().setActivtyDataRefreshListener(this, 9);
        init();
    }

    void init() {
        // Each step catches Throwable and only logs it, so a failure leaves the screen partly set
        // up rather than crashing. The order matters: initUi finds the views that initData and
        // initListener use.
        try {
            initToolbar();
            initUi();
            initData();
            initListener();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void initUi() {
        try {
            pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
            totalPriceTv = (TextView) findViewById(R.id.totalPriceTv);
            allCheckBox = (CheckBox) findViewById(R.id.allCheckBox);
            allCheckBox.setOnCheckedChangeListener(this);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void initData() {
        try {
            cartAdapter = new CartAdapter(this);
            // The first cart load starts here, still inside onCreate.
            pullListView.getRefreshableView().setAdapter(cartAdapter);
            getCarListByUserId();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void initListener() {
        try {
            pullListView.setOnRefreshListener(this);
            findViewById(R.id.addShoppingCartButton).setOnClickListener(this);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * 获取商铺集合通过用户id
     */
    private static final int usercartlist_network_refresh_type = 100;

    /**
     * Loads the cart for the current user's uNumber. The reply arrives under
     * usercartlist_network_refresh_type and rebuilds the whole list. The same call serves
     * pull-to-refresh and the reload after a delete.
     */
    private void getCarListByUserId() {
        showProgressDialog();
        HashMap<String, String> shoppinglistMap = new HashMap<>();
        shoppinglistMap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("http://www.shop-service.example/GkpService/server/user/cart/list", shoppinglistMap, new TypeToken<ResponseModel<List<CartModel>>>() {
        }.getType(), usercartlist_network_refresh_type);
    }

    /**
     * 减法按钮操作的动作刷新的type
     */
    public static final int minus_action_refresh_type = 101;
    /**
     * 加法按钮操作的动作刷新的type
     */
    public static final int plus_action_refresh_type = 102;
    /**
     * 减法的网络请求刷新的code
     */
    private static final int usercartcartNum_minus_network_refresh_type = 103;
    /**
     * 加法的网络请求刷新的code
     */
    private static final int usercartcartNum_plus_network_refresh_type = 104;
    /**
     * 单个商品checkbox选中的刷新的code
     */
    public static final int checkbox_check_refresh_type = 105;
    /**
     * checkbox按钮操作的动作刷新的type,添加商铺选中和取消操作的刷新回调
     */
    public static final int checkbox_business_refresh_type = 106;
    /**
     * 清空购物车的刷新回调
     */
    private static final int clearall_cart_refresh_type = 107;

    /**
     * 根据cartId的集合删除商品列表
     */
    private static final int usercartdel_network_refresh_type = 108;

    /**
     * ids is expected as a comma-prefixed list such as ",7,9"; replaceFirst drops the leading
     * comma to give "7,9", which is sent as orderItemId. The reply arrives as
     * usercartdel_network_refresh_type.
     */
    private void delCarByUserId(String ids) {
        showProgressDialog();
        HashMap<String, String> clearMap = new HashMap<>();
        clearMap.put("orderItemId", ids.replaceFirst(",", ""));
        clearMap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("http://www.shop-service.example/GkpService/server/user/cart/del", clearMap, new TypeToken<ResponseModel<String>>() {
        }.getType(), usercartdel_network_refresh_type);
    }


    /**
     * 根据用户id，ProductId和操作类型修改购物车商品数量
     */
    private void changeCartNum(String productId, String type) {
        // The minus action passes type "1" and the plus action passes "2". Both tag the reply with
        // usercartcartNum_plus_network_refresh_type, so that handler processes every quantity
        // change.
        showProgressDialog();
        HashMap<String, String> plusMap = new HashMap<>();
        plusMap.put("productId", productId);
        plusMap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        plusMap.put("type", type);
        sendGkpHttpGet("http://www.shop-service.example/GkpService/server/user/cart/cartNum", plusMap, new TypeToken<ResponseModel<CartModel>>() {
        }.getType(), usercartcartNum_plus_network_refresh_type);
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns the ids of ticked items joined
     * by commas, or an empty string if nothing is ticked. Example: ticked ids 7 and 9 build
     * ",7,9", then "7,9". The caller uses TextUtils.isEmpty, which treats null and empty the same.
     */
    private String getCheckIds(List<BusinessModel> mList) {
        String ids = null;
        if (mList != null && mList.size() > 0) {
            ids = "";
            for (int i = 0; i < mList.size(); i++) {
                BusinessModel businessModel = mList.get(i);
                if (businessModel.cartList != null && businessModel.cartList.size() > 0) {
                    for (CartModel cartModel : businessModel.cartList) {
                        if (cartModel.checkable) {
                            ids += "," + cartModel.id;
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(ids))
                ids = ids.replaceFirst(",", "");
        }
        return ids;
    }

    /**
     * The box should be checked only when every business and every item in it is ticked; the first
     * unticked business or item ends the scan with flag false. A null or empty list leaves the box
     * untouched.
     */
    private void checkAllFlag(List<BusinessModel> mList) {
        try {
            if (mList != null && mList.size() > 0) {
                boolean flag = true;
                for (int i = 0; i < mList.size(); i++) {
                    BusinessModel businessModel = mList.get(i);
                    if (!businessModel.checkable) {
                        flag = false;
                        break;
                    }
                    if (businessModel.cartList != null && businessModel.cartList.size() > 0) {
                        for (CartModel cartModel : businessModel.cartList) {
                            if (!cartModel.checkable) {
                                flag = false;
                                break;
                            }
                        }
                        if (!flag)
                            break;
                    }
                }
                // 只有状态真正改变时才会触发回调，此时才需要屏蔽一次回调
                if (allCheckBox.isChecked() != flag) {
                    // Without this, the listener would tick or untick every item to match the box,
                    // overwriting the per-item choices just read.
                    allcheckable = false;
                    allCheckBox.setChecked(flag);
                }
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Sums price times quantity over ticked items, parsing each price string as a float. It writes
     * the total to totalPriceTv and also returns it for the order intent. Example: "2.50" × 3 plus
     * "1.00" × 1 gives 8.5, shown as "¥8.50". A null or empty list shows "¥0.0" and returns 0. An
     * unparsable price throws, and the caller's catch logs it.
     */
    private float computeTotalPrice(List<BusinessModel> mList) {
        float totalPrice = 0;
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                BusinessModel businessModel = mList.get(i);
                if (businessModel.cartList != null && businessModel.cartList.size() > 0) {
                    for (CartModel cartModel : businessModel.cartList) {
                        if (cartModel.checkable) {
                            final String price = cartModel.product.price;
                            float minPrice = Float.parseFloat(price) * cartModel.quantity;
                            totalPrice += minPrice;
                        }
                    }
                }
            }
            DecimalFormat df = new DecimalFormat("#0.00");
            totalPriceTv.setText("¥" + df.format(totalPrice));
        } else
            totalPriceTv.setText("¥0.0");
        return totalPrice;
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        getCarListByUserId();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips exactly one callback, the one caused by checkAllFlag setting the box from code.
        if (!allcheckable) {
            allcheckable = true;
            return;
        }
        // A user change ticks or unticks every business and every item. Each cartList is rebuilt
        // as a new list holding the same CartModel objects; the adapter then gets the new outer
        // list, and the total is recomputed.
        if (cartAdapter != null && cartAdapter.getData() != null && cartAdapter.getData().size() > 0) {
            List<BusinessModel> tempBusionessList = new ArrayList<>();
            for (BusinessModel businessModel : cartAdapter.getData()) {

                businessModel.checkable = isChecked;
                List<CartModel> cartModelList = new ArrayList<>();
                if (businessModel.cartList != null && businessModel.cartList.size() > 0) {
                    for (CartModel cartModel : businessModel.cartList) {
                        cartModel.checkable = isChecked;
                        cartModelList.add(cartModel);
                    }
                }
                businessModel.cartList = cartModelList;
                tempBusionessList.add(businessModel);
            }
            cartAdapter.setData(tempBusionessList);
            computeTotalPrice(tempBusionessList);
        }
    }

    /**
     * 确定订单的请求码
     */
    private static final int ORDERSUREREQUESTCODE = 10000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from order confirmation, whatever the resultCode, also closes the cart.
        if (requestCode == ORDERSUREREQUESTCODE) {
            finish();
        }
    }

    @Override
    public void handleMessage(int msgWhat, Object msgObj) {
        super.handleMessage(msgWhat, msgObj);
        switch (msgWhat) {
            case usercartlist_network_refresh_type://获取购物车的集合的网络回调
                try {
                    dismissProgressDialog();
                    pullListView.onRefreshComplete();
                    // The list starts empty, so an error with key "001" clears the adapter and
                    // resets the total to "¥0.0". Any other error key only shows its message and
                    // keeps the current list.
                    List<BusinessModel> businessModelList = new ArrayList<>();
                    if (msgObj != null && msgObj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) msgObj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                        if (errorMsgModel.getKey().equals("001")) {
                            cartAdapter.clear();
                            computeTotalPrice(businessModelList);
                        }
                    } else {
                        @SuppressWarnings("unchecked")
                        ResponseModel<List<CartModel>> responseModel = (ResponseModel<List<CartModel>>) msgObj;
                        final List<CartModel> cartModelList = responseModel.getData();
                        // Items are grouped by business. A probe BusinessModel holding only the id
                        // is looked up with indexOf, which relies on BusinessModel equality
                        // matching on id. The first item of a business makes that item's own
                        // product.business object the group. Example: items A(b1), B(b2), C(b1)
                        // give [b1:{A,C}, b2:{B}].
                        if (cartModelList != null && cartModelList.size() > 0) {
                            for (int i = 0; i < cartModelList.size(); i++) {
                                CartModel mCartModel = cartModelList.get(i);
                                BusinessModel businessModel = new BusinessModel();
                                businessModel.id = mCartModel.product.business.id;
                                if (businessModelList.indexOf(businessModel) == -1) {
                                    businessModel = mCartModel.product.business;
                                    businessModel.cartList = new ArrayList<>();
                                    businessModel.cartList.add(mCartModel);
                                    businessModelList.add(businessModel);
                                } else {//包含
                                    BusinessModel sameBusinessModel = businessModelList.get(businessModelList.indexOf(businessModel));
                                    sameBusinessModel.cartList.add(mCartModel);
                                    businessModelList.set(businessModelList.indexOf(sameBusinessModel), sameBusinessModel);
                                }
                            }
                        }
                        // After the new data is set, the select-all box and the total are both
                        // brought in line with the new list.
                        cartAdapter.setData(businessModelList);
                        checkAllFlag(businessModelList);
                        computeTotalPrice(businessModelList);
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case minus_action_refresh_type://减法网络请求
                try {
                    if (msgObj != null) {
                        CartModel minusCartModel = (CartModel) msgObj;
                        // A minus request is sent only above quantity 1, so this action never
                        // takes an item below 1; at 1 nothing happens.
                        final int minusNum = minusCartModel.quantity;
                        if (minusNum > 1)
                            changeCartNum(minusCartModel.productId, "1");
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case plus_action_refresh_type://加法网络请求
                try {
                    if (msgObj != null) {
                        CartModel plusCartModel = (CartModel) msgObj;
                        // Plus is always sent, with no upper bound checked here.
                        changeCartNum(plusCartModel.productId, "2");
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case usercartcartNum_minus_network_refresh_type://减法网络操作
                try {
                    dismissProgressDialog();
                    if (msgObj != null && msgObj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) msgObj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                    } else {
                        @SuppressWarnings("unchecked")
                        ResponseModel<CartModel> minusModel = (ResponseModel<CartModel>) msgObj;
                        // Same steps as the plus reply handler below.
                        final CartModel minuscartmodel = minusModel.getData();
                        final BusinessModel tempMinusBussinessModel = new BusinessModel();
                        tempMinusBussinessModel.id = minuscartmodel.product.business.id;
                        final BusinessModel oldMinusBusinessModel = cartAdapter.getData().get(cartAdapter.getData().indexOf(tempMinusBussinessModel));
                        final CartModel newminuscartmodel = oldMinusBusinessModel.cartList.get(oldMinusBusinessModel.cartList.indexOf(minuscartmodel));
                        minuscartmodel.checkable = newminuscartmodel.checkable;
                        oldMinusBusinessModel.cartList.set(oldMinusBusinessModel.cartList.indexOf(minuscartmodel), minuscartmodel);
                        cartAdapter.setItem(cartAdapter.getData().indexOf(oldMinusBusinessModel), oldMinusBusinessModel);
                        computeTotalPrice(cartAdapter.getData());
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case usercartcartNum_plus_network_refresh_type://加法网络操作
                try {
                    dismissProgressDialog();
                    if (msgObj != null && msgObj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) msgObj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                    } else {
                        @SuppressWarnings("unchecked")
                        ResponseModel<CartModel> plussModel = (ResponseModel<CartModel>) msgObj;
                        // The returned CartModel replaces its old copy inside its business group,
                        // found by business id and then by indexOf on cartList, which relies on
                        // CartModel equality. It takes over the old checkable flag so the tick
                        // survives a quantity change. The total is then recomputed.
                        final CartModel pluscartmodel = plussModel.getData();
                        final BusinessModel tempPlusBussinessModel = new BusinessModel();
                        tempPlusBussinessModel.id = pluscartmodel.product.business.id;
                        final BusinessModel oldPlusBusinessModel = cartAdapter.getData().get(cartAdapter.getData().indexOf(tempPlusBussinessModel));
                        final CartModel newpluscartmodel = oldPlusBusinessModel.cartList.get(oldPlusBusinessModel.cartList.indexOf(pluscartmodel));
                        pluscartmodel.checkable = newpluscartmodel.checkable;
                        oldPlusBusinessModel.cartList.set(oldPlusBusinessModel.cartList.indexOf(pluscartmodel), pluscartmodel);
                        cartAdapter.setItem(cartAdapter.getData().indexOf(oldPlusBusinessModel), oldPlusBusinessModel);
                        computeTotalPrice(cartAdapter.getData());
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case checkbox_check_refresh_type://checkbox单独选中的网络回调刷新的UI
                try {
                    if (msgObj != null) {
                        // The changed item replaces its match in the business's cartList, and the
                        // business is then ticked only if all of its items are ticked. After that
                        // the total and the select-all box are recomputed.
                        CartModel checkCartModel = (CartModel) msgObj;
                        final BusinessModel tempBussinessModel = new BusinessModel();
                        tempBussinessModel.id = checkCartModel.product.business.id;
                        final BusinessModel oldBusinessModel = cartAdapter.getData().get(cartAdapter.getData().indexOf(tempBussinessModel));
                        oldBusinessModel.cartList.set(oldBusinessModel.cartList.indexOf(checkCartModel), checkCartModel);
                        if (oldBusinessModel.cartList != null && oldBusinessModel.cartList.size() > 0) {
                            boolean flag = true;
                            for (CartModel model : oldBusinessModel.cartList) {
                                if (!model.checkable) {
                                    flag = false;
                                    break;
                                }
                            }
                            oldBusinessModel.checkable = flag;
                        }
                        cartAdapter.setItem(cartAdapter.getData().indexOf(oldBusinessModel), oldBusinessModel);
                        computeTotalPrice(cartAdapter.getData());
                        checkAllFlag(cartAdapter.getData());
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case checkbox_business_refresh_type://checkbox商铺选中的网络回调刷新的UI
                try {
                    if (msgObj != null) {
                        // Copies the business's own checkable onto each of its items. The object
                        // passed in must be equal to an adapter entry, or indexOf below finds
                        // nothing.
                        BusinessModel checkboxBusinessModel = (BusinessModel) msgObj;
                        if (checkboxBusinessModel.cartList != null && checkboxBusinessModel.cartList.size() > 0) {
                            for (CartModel cartModel : checkboxBusinessModel.cartList) {
                                cartModel.checkable = checkboxBusinessModel.checkable;
                                checkboxBusinessModel.cartList.set(checkboxBusinessModel.cartList.indexOf(cartModel), cartModel);
                            }
                        }
                        cartAdapter.setItem(cartAdapter.getData().indexOf(checkboxBusinessModel), checkboxBusinessModel);
                        checkAllFlag(cartAdapter.getData());
                        computeTotalPrice(cartAdapter.getData());
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case clearall_cart_refresh_type://清空购物车的类型
                try {
                    // Clearing gathers every item id, ticked or not, each prefixed by a comma;
                    // delCarByUserId then strips the first comma.
                    String ids = "";
                    for (int i = 0; i < cartAdapter.getData().size(); i++) {
                        BusinessModel businessModel = cartAdapter.getData().get(i);
                        if (businessModel.cartList != null && businessModel.cartList.size() > 0) {
                            for (CartModel cartModel : businessModel.cartList) {
                                ids += "," + cartModel.id;
                            }
                        }
                    }
                    delCarByUserId(ids);
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case usercartdel_network_refresh_type://根据id的集合删除购物车
                try {
                    dismissProgressDialog();
                    if (msgObj != null && msgObj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) msgObj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                    } else {
                        // After a successful delete the cart reloads from the server, and AppMgr
                        // is asked to refresh key 14 with code 105 and no payload.
                        getCarListByUserId();
                        AppMgr.getAppManager().refreshActivityData(14, 105, null);
                    }
                } catch (Throwable e) {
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
            case R.id.addShoppingCartButton:
                try {
                    // Only ticked items go on to ordering; with none ticked the user is prompted
                    // and nothing starts.
                    String addShopIds = getCheckIds(cartAdapter.getData());
                    if (TextUtils.isEmpty(addShopIds)) {
                        NotifyMgr.showShortToast("请选择商品");
                    } else {
                        final Intent intent = new Intent(this, OrderSuerActivity.class);
                        intent.putExtra("order_suer_data", addShopIds);
                        // The total is computed at click time from the same adapter data as the
                        // ids, so the two match. The request code lets onActivityResult close the
                        // cart on return.
                        intent.putExtra("total_price_data", computeTotalPrice(cartAdapter.getData()));
                        startActivityForResult(intent, ORDERSUREREQUESTCODE);
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }

                break;
            case R.id.editButton:
                try {
                    // clearall_cart_refresh_type is handed to the dialog as a message code: the
                    // branch that gathers every item id and deletes them.
                    showAlertDialog("提示", "确定要清空购物车?", "清空", "取消", clearall_cart_refresh_type, 100000, null, null);
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public int getActivityMenuRes() {
        return R.menu.cart;
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return R.mipmap.back;
    }

    @Override
    public int getActivityTitleContent() {
        return R.string.activity_cart_string;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears key 9 so AppMgr stops delivering refresh events to this activity after it is
        // destroyed.
        AppMgr.getAppManager().setActivtyDataRefreshListener(null, 9);
    }
}
