/*
 * Drives the order-confirmation screen. It loads the user's first saved address and lets the user
 * pick another. It checks the balance, then creates, submits and pays for the order through a
 * chain of asynchronous requests. Each request is tagged with one of the refresh-type constants,
 * and its reply lands in handleMessage, whose switch makes the next call, so the steps run
 * strictly one after another. A non-empty pospalResponseGoodsModelList selects the business-order
 * flow instead of the plain product-order flow; after payment that flow also posts the order
 * through PospalApiSerivce and binds the returned number back. Alipay results arrive from a worker
 * thread and WeChat results through a registered broadcast; failures in the business flow cancel
 * the order.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leadpad.pospal.common.utils.http.ResponseData;
import cn.leadpad.pospal.openapi.sdk.PospalApiSerivce;
import cn.leadpad.pospal.openapi.sdk.model.PospalRequestOrderGoodsModel;
import cn.leadpad.pospal.openapi.sdk.model.PospalRequestOrderModel;
import cn.leadpad.pospal.openapi.sdk.model.PospalResponseGoodsModel;
import cn.leadpad.pospal.openapi.sdk.model.PospalResponseModel;
import cn.leadpad.pospal.openapi.sdk.model.PospalResponseOrderModel;

import com.alipay.sdk.app.PayTask;
import com.almelix.gkp.AppConfig;
import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.AppMgr;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.AddressModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.OrderSubmitModel;
import com.almelix.gkp.model.OrderSureModel;
import com.almelix.gkp.model.OtherOrderModel;
import com.almelix.gkp.model.OtherResponse;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.model.WeiXinModel;
import com.almelix.gkp.utils.LogUtils;
import com.almelix.gkp.utils.alipay.PayResult;
import com.almelix.gkp.utils.alipay.SignUtils;
import com.almelix.gkp.wxapi.WxPayResultBroadcast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements WxPayResultInterface so the broadcast receiver registered in initData can call
 * wxReponse with the WeChat payment result code.
 */
public class OrderSuerActivity extends BaseActivity implements WxPayResultBroadcast.WxPayResultInterface {
    /**
     * Intent extra key for the order total as a float; the value is shown on screen, compared
     * against the balance and sent as the payment amount.
     */
    public static final String TOTAL_PRICE_DATA = "total_price_data" ;
    private RelativeLayout addressLayout;
    private TextView nameTv;
    private TextView mobileTv;
    private TextView addressTv;
    /**
     * Intent extra key for the cart item ids, passed unchanged as cartItemIds when creating a
     * product order.
     */
    public static final String DATA = "order_suer_data";
    private static final String TAG = OrderSuerActivity.class.getName();
    /**
     * Request code for the address picker; onActivityResult reacts only to this code.
     */
    public static final int update_address_refresh_type = 101;
    /**
     * These constants tag each asynchronous request so its reply reaches the matching case in
     * handleMessage or in handler. They must stay distinct from each other and from the view ids
     * used as cases in the same switch.
     */
    private static final int userAddress_network_refresh_type = 102;
    private static final int usersubmitproductorder_network_refresh_type = 103;
    private static final int alipay_pay_result_refresh_type = 104;
    private static final int balancePay_network_refresh_type = 105;
    private static final int usercreateproductorder_netowrk_refresh_type = 106;
    private static final int bindingOrderSn_netowrk_refresh_type = 107;
    private static final int cancelOrder_netowrk_refresh_type = 108;
    private static final int updateOrder_netowrk_refresh_type = 109;
    private static final int other_create_order_network_refresh_type = 110;
    private static final int other_balancePay_network_refresh_type = 111;
    private static final int pospal_create_order_network_refresh_type = 112;
    public static final int wx_pay_result_refresh_type = 113;

    /**
     * Cart item ids from the DATA extra; null when the extra is absent.
     */
    String addShopIds = "";
    /**
     * Order total from the TOTAL_PRICE_DATA extra, 0 when missing; used for display, the balance
     * check and the Alipay and balance payment amounts.
     */
    float totalprice = 0;
    /**
     * Goods parsed from the goods_list JSON extra. It stays null when that extra is empty, and a
     * null or empty list selects the plain product-order flow everywhere in this class.
     */
    List<PospalResponseGoodsModel> pospalResponseGoodsModelList;

    /**
     * Single request body for the Pospal order, reused across attempts and filled on a worker
     * thread in saveOrderInposal.
     */
    PospalRequestOrderModel pospalRequestOrderModel = new PospalRequestOrderModel();
    /**
     * Line items for the Pospal order, rebuilt in savePospalOrder before creation so they are
     * ready once payment succeeds.
     */
    List<PospalRequestOrderGoodsModel> pospalRequestOrderGoodsModelList = new ArrayList<>();

    /**
     * Delivery address, taken from the first saved address or from the picker; the pay button does
     * nothing until it is set.
     */
    AddressModel selectAddressModel;
    private EditText memoEt;
    private RadioGroup payRadioGroup;
    private TextView totalPriceTv;
    private TextView payButton;
    /**
     * Trade number of the first submitted order; used as the Alipay order number and to mark the
     * order paid in updateOrder.
     */
    private String tradeNumber;
    /**
     * Comma-joined ids of all submitted orders, e.g. "12,15"; sent when binding the Pospal number
     * and when cancelling.
     */
    private String orderIds;
    /**
     * Receives the WeChat payment result; registered in initData and unregistered in onDestroy.
     */
    WxPayResultBroadcast wxPayResultBroadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_sure);
        // Registers this activity as the refresh listener in slot 10; onDestroy clears the same
        // slot, so the two numbers must match.
        AppMgr.getAppManager().setActivtyDataRefreshListener(this, 10);
        init();
    }

    /**
     * Builds the screen in order: the views must exist before initData writes the total and before
     * listeners are attached, and the address request goes out last.
     */
    void init() {
        try {
            initToolbar();
            initUi();
            initData();
            initListener();
            getAddressById();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Looks up the views once; a failed lookup or cast is logged and leaves the later fields null.
     */
    void initUi() {
        try {
            addressLayout = (RelativeLayout) findViewById(R.id.addressLayout);
            nameTv = (TextView) findViewById(R.id.nameTv);
            mobileTv = (TextView) findViewById(R.id.mobileTv);
            addressTv = (TextView) findViewById(R.id.addressTv);
            memoEt = (EditText) findViewById(R.id.memoEt);
            payRadioGroup = (RadioGroup) findViewById(R.id.payRadioGroup);
            totalPriceTv = (TextView) findViewById(R.id.totalPriceTv);
            payButton = (TextView) findViewById(R.id.payButton);

        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }

    }

    void initData() {
        try {
            addShopIds = getIntent().getStringExtra(DATA);
            String goodsStr = getIntent().getStringExtra("goods_list");
            if(!TextUtils.isEmpty(goodsStr)){
                Gson gson = new Gson();
                // The TypeToken keeps the generic element type, so Gson builds
                // PospalResponseGoodsModel objects rather than generic maps.
                Type responseType = new TypeToken<List<PospalResponseGoodsModel>>() {
                }.getType();
                pospalResponseGoodsModelList = gson.fromJson(goodsStr, responseType);
            }
            totalprice = getIntent().getFloatExtra(TOTAL_PRICE_DATA, 0);
            // Formats with two decimals and at least one integer digit, e.g. 5.5 shows as 5.50 and
            // 0 as 0.00.
            totalPriceTv.setText(String.valueOf(new DecimalFormat("#0.00").format(totalprice)));

            SpannableString rightSS = new SpannableString("余额支付" + "\n" + "可用余额" + ApplicationConfig.getOtherAccountModel().getuPoint() + "元");
            // Styles the first four characters as the option title; the subtitle span starts at 5,
            // skipping the newline at index 4.
            rightSS.setSpan(new TextAppearanceSpan(this, R.style.radioButtonTitle), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            rightSS.setSpan(new TextAppearanceSpan(this, R.style.radioButtonSubTitle), 5, rightSS.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // Listens for the WeChat result broadcast; WxPayResultBroadcast forwards it to
            // wxReponse through the callback set below.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.gkp.order.wxpay");
            wxPayResultBroadcast = new WxPayResultBroadcast();
            wxPayResultBroadcast.setWxPayResultInterface(this);
            registerReceiver(wxPayResultBroadcast, intentFilter);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }

    }

    void initListener() {
        try {
            // Both views use this activity as their listener; handleMessage has cases keyed by
            // their view ids.
            addressLayout.setOnClickListener(this);
            payButton.setOnClickListener(this);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Fetches the user's saved addresses by uNumber; the reply case makes the first entry the
     * default address.
     */
    private void getAddressById() {
        showProgressDialog();
        HashMap<String, String> addressMap = new HashMap<String, String>();
        addressMap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("http://www.shop-server.example/GkpService/server/user/my/userAddress", addressMap, new TypeToken<ResponseModel<List<AddressModel>>>() {
        }.getType(), userAddress_network_refresh_type);

    }

    /**
     * Creates product orders from the cart item ids. The reply holds one OrderSureModel per
     * created order and goes to the usercreateproductorder case, which calls submitOrder.
     */
    private void saveOrder() {
        showProgressDialog("创建订单...");
        HashMap<String, String> saveOrderMap = new HashMap<String, String>();
        saveOrderMap.put("cartItemIds", addShopIds);
        saveOrderMap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("https://www.shop-server.example/GkpService/server/user/userOrder/createProductOrder", saveOrderMap, new TypeToken<ResponseModel<List<OrderSureModel>>>() {
        }.getType(), usercreateproductorder_netowrk_refresh_type);
    }

    /**
     * Creates the business order from the goods list. It uses the same refresh type as saveOrder,
     * so both flows continue through submitOrder. It builds parallel comma-joined strings: goods A
     * with num 2 and B with num 1 give names "A,B" and numbers "2,1". It refills the Pospal line
     * items in the same loop.
     */
    private void savePospalOrder() {
        String productNames = "";
        String productImgs = "";
        String productPrices = "";
        String productNumbers = "";
        pospalRequestOrderGoodsModelList.clear();
        // Expects a non-null list; the only caller reaches here after checking that the list is
        // non-empty.
        for (int i = 0; i < pospalResponseGoodsModelList.size(); i++) {
            // The first item starts each string and later items prepend a comma, so there is no
            // leading or trailing comma.
            if (i == 0) {
                productNames = pospalResponseGoodsModelList.get(i).getName();
                productImgs = pospalResponseGoodsModelList.get(i).getImageUrl();
                productPrices = pospalResponseGoodsModelList.get(i).getSellPrice();
                productNumbers = pospalResponseGoodsModelList.get(i).getNum() + "";
            } else {
                productNames += "," + pospalResponseGoodsModelList.get(i).getName();
                productImgs += "," + pospalResponseGoodsModelList.get(i).getImageUrl();
                productPrices += "," + pospalResponseGoodsModelList.get(i).getSellPrice();
                productNumbers += "," + pospalResponseGoodsModelList.get(i).getNum();
            }
            PospalRequestOrderGoodsModel pospalRequestOrderGoodsModel = new PospalRequestOrderGoodsModel();
            pospalRequestOrderGoodsModel.setProductUid(pospalResponseGoodsModelList.get(i).getUid());
            pospalRequestOrderGoodsModel.setComment("");
            pospalRequestOrderGoodsModel.setQuantity(pospalResponseGoodsModelList.get(i).getNum() + "");
            pospalRequestOrderGoodsModel.setManualSellPrice(pospalResponseGoodsModelList.get(i).getSellPrice());
            pospalRequestOrderGoodsModelList.add(pospalRequestOrderGoodsModel);
        }
        showProgressDialog("创建订单...");
        HashMap<String, String> payMap = new HashMap<String, String>();
        payMap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        payMap.put("appId", AppContants.pospalId);
        payMap.put("appKey", AppContants.pospalKey);
        // businessId is read directly from the intent; a missing extra puts null into the map.
        payMap.put("businessId", getIntent().getStringExtra("businessId"));
        payMap.put("productNames", productNames);
        payMap.put("productImgs", productImgs);
        payMap.put("productPrices", productPrices);
        payMap.put("productNumbers", productNumbers);
        sendGkpHttpGet("https://www.shop-server.example/GkpService/server/user/userOrder/createBusinessOrder", payMap, new TypeToken<ResponseModel<List<OrderSureModel>>>() {
        }.getType(), usercreateproductorder_netowrk_refresh_type);
    }

    /**
     * Fills and sends the Pospal order on a new thread. The SDK call receives handler, which gets
     * the reply under pospal_create_order_network_refresh_type and calls bindingOrderSn. This
     * needs selectAddressModel and the line items from savePospalOrder to be set already.
     */
    private void saveOrderInposal(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                pospalRequestOrderModel.setAppId(AppContants.pospalId);
                // The payment method is always sent as Cash, whichever option the user paid with.
                pospalRequestOrderModel.setPayMethod("Cash");
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                // The order time is the device's current time, formatted in its default time zone.
                pospalRequestOrderModel.setOrderDateTime(df.format(new Date()));// new Date()为获取当前系统时间
                pospalRequestOrderModel.setContactAddress(selectAddressModel.address);
                pospalRequestOrderModel.setContactName(selectAddressModel.consignee);
                pospalRequestOrderModel.setContactTel(selectAddressModel.phone);
                pospalRequestOrderModel.setItems(pospalRequestOrderGoodsModelList);
                PospalApiSerivce.sendOrderRequestData(handler, AppConfig.addOnLineOrder, pospalRequestOrderModel, pospal_create_order_network_refresh_type);
            }
        }).start();
    }

    /**
     * Attaches the address, remark and payment method to the created orders and submits them. Both
     * endpoints reply with an OrderSubmitModel under the same refresh type, and that case starts
     * payment.
     */
    private void submitOrder(String orderids) {
        showProgressDialog("提交订单...");
        HashMap<String, String> submitMap = new HashMap<String, String>();
        // Strips the leading comma built in the create-order case, e.g. ",12,15" becomes "12,15".
        submitMap.put("orderIds", orderids.replaceFirst(",", ""));
        submitMap.put("addressId", selectAddressModel.id);
        submitMap.put("remarks", memoEt.getText().toString().trim());
        submitMap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        // The payment method sent is the tag of the checked radio button. With nothing checked the
        // lookup returns null, and the exception is caught by handleMessage's outer catch.
        View tagView = findViewById(payRadioGroup.getCheckedRadioButtonId());
        String type = tagView.getTag().toString();
        submitMap.put("payMenthod", type);
        // Goods present select the business-order submission; otherwise the product-order
        // submission is used.
        if(pospalResponseGoodsModelList!=null&&pospalResponseGoodsModelList.size()!=0){
            sendGkpHttpGet("https://www.shop-server.example/GkpService/server/user/userOrder/subBusinessOrder", submitMap, new TypeToken<ResponseModel<OrderSubmitModel>>() {
            }.getType(), usersubmitproductorder_network_refresh_type);
        }else{
            sendGkpHttpGet("https://www.shop-server.example/GkpService/server/user/userOrder/submitProductOrder", submitMap, new TypeToken<ResponseModel<OrderSubmitModel>>() {
            }.getType(), usersubmitproductorder_network_refresh_type);
        }

    }

    /**
     * First step of balance payment: creates a transaction through sendOtherHttpPost, with the
     * amount as a query parameter. The reply case passes the returned Oid to payByOtherBlance.
     */
    private void getOtherOrder(String price) {

        StringBuffer orderValue = new StringBuffer();
        orderValue.append("uNumber=");
        orderValue.append(ApplicationConfig.getOtherAccountModel().getuNumber());
        orderValue.append("&price=");
        orderValue.append(price);
        orderValue.append("&type=");
        orderValue.append("5");
        orderValue.append("&rClass=");
        orderValue.append("3");
        orderValue.append("&remark=商品购买");
        sendOtherHttpPost("https://www.wallet-server.example/api/Tran/TranOrder?" + orderValue, new TypeToken<OtherResponse<OtherOrderModel>>() {
        }.getType(), other_create_order_network_refresh_type);
    }

    /**
     * Second step of balance payment: consumes the transaction Oid. The reply carries the new
     * point balance, which is copied into the shared account model.
     */
    private void payByOtherBlance(String Oid) {
        StringBuffer payValue = new StringBuffer();
        payValue.append("uNumber=");
        payValue.append(ApplicationConfig.getOtherAccountModel().getuNumber());
        payValue.append("&Oid=");
        payValue.append(Oid);
        sendOtherHttpPost("https://www.wallet-server.example/api/Tran/Consume?" + payValue, new TypeToken<OtherResponse<OtherOrderModel>>() {
        }.getType(), other_balancePay_network_refresh_type);
    }

    /**
     * Marks the order paid by trade number; only a reply code of "100" shows the success toast and
     * closes the screen.
     */
    private void updateOrder() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tradeNumber", tradeNumber);
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("https://www.shop-server.example/GkpService/server/user/userOrder/updStatus", map, new TypeToken<ResponseModel>() {
        }.getType(), updateOrder_netowrk_refresh_type);

    }
    /**
     * Links the shop-server orders in orderIds to the number returned by Pospal. On success in the
     * business flow updateOrder follows; on failure the order is cancelled.
     */
    private void bindingOrderSn(String pospalOrderId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("orderIds", orderIds);
        map.put("sn", pospalOrderId);
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("https://www.shop-server.example/GkpService/server/user/userOrder/bindingOrderSn", map, new TypeToken<ResponseModel>() {
        }.getType(), bindingOrderSn_netowrk_refresh_type);
    }

    /**
     * Cancels the orders in orderIds, sent under the key orderId; the reply case finishes the
     * activity whether or not the cancel succeeded.
     */
    private void cancelOrder() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderIds);
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("https://www.shop-server.example/GkpService/server/user/userOrder/cancelOrder", map, new TypeToken<ResponseModel>() {
        }.getType(), cancelOrder_netowrk_refresh_type);

    }

    /**
     * Pays by order number on the shop server. An error reply cancels the order in the balancePay
     * case; a successful reply only dismisses the progress dialog.
     */
    private void payOrderByBlance(String orderSn) {
        showProgressDialog();
        HashMap<String, String> payMap = new HashMap<String, String>();
        payMap.put("orderSn", orderSn);
        sendGkpHttpGet("https://www.shop-server.example/GkpService/server/user/payment/balancePay", payMap, new TypeToken<ResponseModel<String>>() {
        }.getType(), balancePay_network_refresh_type);
    }

    /**
     * Hands the prepay parameters from the submit reply to the WeChat app. Nothing is returned
     * here; the outcome arrives later as a broadcast handled by wxReponse.
     */
    private void wxpay(String appid, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign) {
        try {
            // Overwrites the shared AppConfig.APP_ID with the id sent by the server, so any other
            // code reading APP_ID sees this value from now on.
            AppConfig.APP_ID = appid;
            IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
            msgApi.registerApp(AppConfig.APP_ID);
            PayReq request = new PayReq();
            request.appId = appid;
            request.partnerId = partnerId;
            request.prepayId = prepayId;
            request.packageValue = packageValue;
            request.nonceStr = nonceStr;
            request.timeStamp = timeStamp;
            request.sign = sign;
            msgApi.sendReq(request);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Builds and signs the Alipay order string with SignUtils and launches payment; the result
     * comes back as a message under alipay_pay_result_refresh_type and is parsed in handleMessage.
     */
    public void pay(String sn, String subject, String body, String price) {
        String orderInfo = SignUtils.getOrderInfo(sn, subject, body, price);
        String sign = SignUtils.sign(orderInfo);
        try {
            // 仅对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + SignUtils.getSignType();
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(OrderSuerActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);
                // PayTask.pay blocks until the payment UI returns, so it runs on its own thread;
                // the raw result string is passed on through aidsendMessage.
                aidsendMessage(alipay_pay_result_refresh_type, result);
            }
        };
        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the address picker result is handled, and resultCode is not examined.
        if (requestCode == update_address_refresh_type) {
            // If the picker returns no Intent, the exception is swallowed and the previous address
            // stays selected; an Intent without an address extra clears the selection and the
            // fields.
            try {
                selectAddressModel = (AddressModel) data.getSerializableExtra("address");
            } catch (Exception e) {

            }
            if (selectAddressModel != null) {
                nameTv.setText(String.valueOf(selectAddressModel.consignee));
                mobileTv.setText(String.valueOf(selectAddressModel.phone));
                addressTv.setText(String.valueOf(selectAddressModel.address));
            } else {
                nameTv.setText("");
                mobileTv.setText("");
                addressTv.setText("");
            }
        }
    }

    @Override
    public void wxReponse(int resultCode) {
        switch (resultCode) {
            case 0:
                NotifyMgr.showShortToast("支付成功");
                if(pospalResponseGoodsModelList!=null&&pospalResponseGoodsModelList.size()!=0){
                    saveOrderInposal();
                }else{
                    finish();
                }

                break;
            case -1:
            case -4:
                NotifyMgr.showShortToast("支付失败");
                if(pospalResponseGoodsModelList!=null&&pospalResponseGoodsModelList.size()!=0){
                    cancelOrder();
                }else{
                    finish();
                }

                break;
            case -2:
                if(pospalResponseGoodsModelList!=null&&pospalResponseGoodsModelList.size()!=0){
                    cancelOrder();
                }else{
                    finish();
                }
                NotifyMgr.showShortToast("取消支付");
                break;
            default:
                break;
        }
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        try {
            switch (what) {
                case R.id.navigationBack://返回的监听
                    finish();
                    break;
                case R.id.addressLayout:
                    Intent addressIntent = new Intent(OrderSuerActivity.this, UserAddressActivity.class);
                    addressIntent.putExtra("address_type", 3);
                    // The picked address comes back in onActivityResult under the same request
                    // code.
                    startActivityForResult(addressIntent, update_address_refresh_type);
                    break;
                case userAddress_network_refresh_type:
                    dismissProgressDialog();
                    // A failed address load shows nothing; the fields stay empty and the pay
                    // button later asks for an address.
                    if (obj != null && obj instanceof MsgModel) {
                        // 地址加载失败时不提示
                    } else {
                        ResponseModel<List<AddressModel>> addressResponseModel = (ResponseModel<List<AddressModel>>) obj;

                        List<AddressModel> addressModelList = addressResponseModel.getData();
                        if (addressModelList != null && addressModelList.size() > 0) {
                            // The first saved address becomes the default selection.
                            selectAddressModel = addressModelList.get(0);
                            nameTv.setText(String.valueOf(selectAddressModel.consignee));
                            mobileTv.setText(String.valueOf(selectAddressModel.phone));
                            addressTv.setText(String.valueOf(selectAddressModel.address));
                        }
                        //TODO 没有地址是否可以提交订单？
                    }
                    break;
                case R.id.payButton:
                    if (selectAddressModel == null) {
                        NotifyMgr.showShortToast("请选择收货地址");
                        break;
                    }
                    // Checks the balance only when the balance option is checked and a balance is
                    // known. A balance of "30" against a total of 45.5 stops here with a top-up
                    // toast; a non-numeric balance throws and is logged by the outer catch.
                    if (ApplicationConfig.getOtherAccountModel().getuPoint() != null && payRadioGroup.getCheckedRadioButtonId() == R.id.balanceChechbox
                            && Float.valueOf(ApplicationConfig.getOtherAccountModel().getuPoint()) < totalprice) {
                        NotifyMgr.showShortToast("当前余额不足,请先充值");
                        break;
                    }
                    if(pospalResponseGoodsModelList!=null&&pospalResponseGoodsModelList.size()!=0){
                        savePospalOrder();
                    }else{
                        saveOrder();
                    }
                    // RESULT_OK is set as soon as order creation is requested, not when payment
                    // completes.
                    setResult(RESULT_OK);
                    break;
                case usercreateproductorder_netowrk_refresh_type:
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                    } else {
                        ResponseModel<List<OrderSureModel>> createproductmodel = (ResponseModel<List<OrderSureModel>>) obj;
                        // Each created order id is prefixed with a comma, e.g. ids 12 and 15 give
                        // ",12,15", and submitOrder removes the first comma. An empty list stops
                        // the flow here with the dialog already dismissed.
                        String orderids = "";
                        if (createproductmodel.getData() != null && createproductmodel.getData().size() > 0) {
                            for (OrderSureModel orderSureModel : createproductmodel.getData()) {
                                orderids += "," + orderSureModel.id;
                            }
                            submitOrder(orderids);
                        }
                    }
                    break;
                case bindingOrderSn_netowrk_refresh_type:
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                        if(pospalResponseGoodsModelList!=null&&pospalResponseGoodsModelList.size()!=0){
                            cancelOrder();
                        }
                    } else {
                        ResponseModel bindingModel = (ResponseModel) obj;
                        // Only code "100" in the business flow moves on to updateOrder; any other
                        // code ends the chain without a message.
                        if ("100".equals(bindingModel.getCode())&&pospalResponseGoodsModelList!=null&&pospalResponseGoodsModelList.size()!=0) {
                            updateOrder();

                        }
                    }
                    break;
                case cancelOrder_netowrk_refresh_type:
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                    }
                    // Finishes after the cancel reply whatever its outcome.
                    finish();
                    break;
                case updateOrder_netowrk_refresh_type:
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                    } else {
                        ResponseModel updateModel = (ResponseModel) obj;
                        if ("100".equals(updateModel.getCode())) {
                            NotifyMgr.showShortToast("您已成功购买商品!");
                            finish();
                        }
                    }
                    break;

                case usersubmitproductorder_network_refresh_type:
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                    } else {
                        ResponseModel<OrderSubmitModel> submitResponseModel = (ResponseModel<OrderSubmitModel>) obj;
                        // Joins all returned order ids with commas, e.g. "12,15". At least one
                        // order must be present; an empty list throws and is logged by the outer
                        // catch.
                        orderIds = submitResponseModel.getData().orderList.get(0).id;
                        for (int i = 1; i < submitResponseModel.getData().orderList.size(); i++) {
                            orderIds+=","+submitResponseModel.getData().orderList.get(i).id;
                        }
                        // The first order's trade number stands for the whole payment.
                        tradeNumber = submitResponseModel.getData().orderList.get(0).tradeNumber;
                        // The checked radio button selects the payment path. Balance and Alipay
                        // send totalprice as the amount; WeChat uses the parameters supplied in
                        // the reply.
                        if (payRadioGroup.getCheckedRadioButtonId() == R.id.balanceChechbox) {
                            getOtherOrder(String.valueOf(totalprice));

                        } else if (payRadioGroup.getCheckedRadioButtonId() == R.id.alipayChechbox) {
                            pay(tradeNumber, "订单支付", "订单支付", String.valueOf(totalprice));
                        } else if (payRadioGroup.getCheckedRadioButtonId() == R.id.wxChechbox) {
                            WeiXinModel weixinModel = submitResponseModel.getData().weixin;
                            wxpay(weixinModel.appid, weixinModel.partnerid, weixinModel.prepayid,
                                    weixinModel.packageValue, weixinModel.noncestr, weixinModel.timestamp, weixinModel.Sign);
                        }
                    }
                    break;
                case alipay_pay_result_refresh_type:
                    if (obj != null) {
                        String resultInfo = (String) obj;
                        // PayResult parses the raw result string. "9000" takes the success branch;
                        // "8000" gets its own toast but otherwise follows the failure path.
                        PayResult payResult = new PayResult(resultInfo);
                        String resultStatus = payResult.getResultStatus();
                        if (TextUtils.equals(resultStatus, "9000")) {
                            NotifyMgr.showShortToast("支付成功");
                            if(pospalResponseGoodsModelList!=null&&pospalResponseGoodsModelList.size()!=0){
                                // finish() runs right after in both flows, while the Pospal order
                                // continues on its worker thread.
                                saveOrderInposal();
                            }
                            finish();
                        } else {
                            if(pospalResponseGoodsModelList!=null&&pospalResponseGoodsModelList.size()!=0){
                                cancelOrder();
                            }else{
                                finish();
                            }
                            if (TextUtils.equals(resultStatus, "8000")) {
                                NotifyMgr.showShortToast("支付结果确认中");
                            } else {
                                NotifyMgr.showShortToast("支付失败");
                            }
                        }
                    }
                    break;
                case balancePay_network_refresh_type:
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                        // An error here cancels the order in both flows.
                        cancelOrder();
                    }
                    break;
                case other_create_order_network_refresh_type:
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        // 下单失败时不提示
                    } else {
                        OtherResponse<OtherOrderModel> orderResponse = (OtherResponse<OtherOrderModel>) obj;
                        // A null result shows the server message; otherwise the first result's Oid
                        // starts the consume step.
                        if (orderResponse.getResult() != null) {
                            OtherOrderModel otherOrderModel = orderResponse.getResult().get(0);
                            payByOtherBlance(otherOrderModel.getOid());
                        } else {
                            NotifyMgr.showShortToast(orderResponse.getMessage());
                        }
                    }
                    break;
                case other_balancePay_network_refresh_type:
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                        if(pospalResponseGoodsModelList!=null&&pospalResponseGoodsModelList.size()!=0){
                            cancelOrder();
                        }
                    } else {
                        OtherResponse<OtherOrderModel> blanceResponse = (OtherResponse<OtherOrderModel>) obj;
                        if (blanceResponse.getResult() != null) {
                            OtherOrderModel otherBlanceModel = blanceResponse.getResult().get(0);
                            // Updates the shared account balance so later checks and screens see
                            // the amount left after paying.
                            ApplicationConfig.getOtherAccountModel().setuPoint(otherBlanceModel.getPoint());
                            // The business flow then posts the order to Pospal, while the product
                            // flow marks the order paid.
                            if(pospalResponseGoodsModelList!=null&&pospalResponseGoodsModelList.size()!=0){
                                saveOrderInposal();
                            }else{
                                updateOrder();
                            }
                        } else {
                            NotifyMgr.showShortToast(blanceResponse.getMessage());
                            if(pospalResponseGoodsModelList!=null&&pospalResponseGoodsModelList.size()!=0){
                                cancelOrder();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from initData and clears listener slot 10 set in onCreate.
        unregisterReceiver(wxPayResultBroadcast);
        AppMgr.getAppManager().setActivtyDataRefreshListener(null, 10);
    }

    // 接收银豹下单结果，成功后绑定订单号
    Handler handler = new Handler() {

        // The handler is created as a field while the activity is constructed on the main thread,
        // so Pospal replies sent from the worker thread run on the main thread and can start the
        // next request.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case pospal_create_order_network_refresh_type:
                    ResponseData responseData = (ResponseData) msg.obj;
                    Type orderType = new TypeToken<PospalResponseModel<PospalResponseOrderModel>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // Parses the raw response with Gson; a null body or missing data ends the
                    // chain without a message, otherwise the Pospal order number is bound to the
                    // shop-server orders.
                    PospalResponseModel<PospalResponseOrderModel> pospalResponse = gson.fromJson(responseData.getResponseContent(), orderType);
                    if (pospalResponse != null) {
                        if (pospalResponse.getData() != null) {
                            bindingOrderSn(pospalResponse.getData().getOrderNo());
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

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
        return R.string.activity_order_sure_string;
    }
}
