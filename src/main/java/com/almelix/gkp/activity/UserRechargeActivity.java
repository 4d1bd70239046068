/*
 * Takes a payment for one of seven purposes, chosen by the PAY_TYPE extra, and settles it by
 * Alipay, WeChat or account balance, with UnionPay results read in onActivityResult. Pressing
 * okButton calls getOrderByType, which sends a purpose-specific order request. Every network
 * reply, SDK result and handled click arrives in handleMessage under a distinct code, and each
 * case starts the next request or finishes the activity. Fields filled by one reply are read by
 * later steps: createOrderModel, tradeNumber, orderId and otherOrderModel. A WeChat result
 * receiver is registered in initData and removed in onDestroy.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.almelix.gkp.AppConfig;
import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.AppMgr;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.AdModel;
import com.almelix.gkp.model.BusinessModel;
import com.almelix.gkp.model.BusinessPayOrderModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.OrderModel;
import com.almelix.gkp.model.OrderSubmitModel;
import com.almelix.gkp.model.OtherOrderModel;
import com.almelix.gkp.model.OtherResponse;
import com.almelix.gkp.model.PresentsModel;
import com.almelix.gkp.model.RechargeModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.model.WeiXinModel;
import com.almelix.gkp.model.YiYuanCreateOrderModel;
import com.almelix.gkp.utils.LogUtils;
import com.almelix.gkp.utils.alipay.PayResult;
import com.almelix.gkp.utils.alipay.SignUtils;
import com.almelix.gkp.wxapi.WxPayResultBroadcast;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//用户充值
public class UserRechargeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        WxPayResultBroadcast.WxPayResultInterface {

    /**
     * Values read from the PAY_TYPE extra; 0 is not a type, because initData treats a missing or
     * zero extra as bad input and finishes.
     */
    public static final int USER_PAY = 1;
    public static final int GIFT_PAY = 2;
    public static final int ORDER_PAY = 3;
    public static final int YIYUANG_PAY = 4;
    public static final int OTHER_AD_PAY = 5;//广告付款
    public static final int OTHER_RECHARGE_PAY = 6;//第三方充值
    public static final int BUSINESS_PAY = 7;//商城支付

    /**
     * What PAY_AMT holds depends on the type: PresentsModel for GIFT_PAY, OrderModel for
     * ORDER_PAY, a "product#money" string for YIYUANG_PAY, AdModel for OTHER_AD_PAY and
     * BusinessModel for BUSINESS_PAY; USER_PAY and OTHER_RECHARGE_PAY read nothing from it.
     */
    public static final String PAY_TYPE = "mPayType";//传入参数：支付类型
    public static final String PAY_AMT = "mPayAmt";//传入参数：支付实体类或商品金额

    //接口标识编号
    private final static int recharge_network_refresh_type = 100;
    /**
     * Each code is passed with a request or aidsendMessage and comes back as the what argument of
     * handleMessage, which switches on it together with R.id click ids, so no two of these values
     * may be equal or match one of those ids.
     */
    private final static int alipay_pay_result_refresh_type = 101;
    private final static int createScanOrder_network_refresh_type = 102;
    private final static int getWinResult_network_refresh_type = 103;
    private final static int balancePay_network_refresh_type = 104;
    private final static int bank_pay_result_refresh_type = 105;
    private final static int usersubmitproductorder_network_refresh_type = 106;
    private final static int yiyuanbuy_network_refresh_type = 107;
    private final static int other_create_order_network_refresh_type = 108;//通用付款接口
    private final static int other_balancePay_network_refresh_type = 109;
    private final static int other_create_gkpad_order_network_refresh_type = 110;//广告支付订单
    private final static int other_rechage_network_refresh_type = 111;
    private final static int update_ad_state_network_refresh_type = 112;
    private final static int updateOrder_netowrk_refresh_type = 113;
    private final static int updateOrder2_netowrk_refresh_type = 114;
    private final static int business_create_order_netowrk_refresh_type = 115;
    private final static int business_submit_order_netowrk_refresh_type = 116;
    private final static int userorderupdorderstatus_network_refresh_type = 117;
    private final static int wx_pay_result_refresh_type = 118;
    /*类型标记*/
    private int mPayType = 0;
    /**
     * The checked radio's tag is the pay-way string sent to the server ("alipay", "unionpay",
     * "wxpay" or "balancePay"); reply handlers read the checked id again, so the choice at reply
     * time decides which payment starts.
     */
    private RadioGroup payRadioGroup;
    private RadioButton alipayChechbox;//支付宝
    private RadioButton wxChechbox;//微信
    private RadioButton bankChechbox;//银联
    private RadioButton balanceChechbox;//余额
    private EditText amountEditText;
    private TextView desTextView;
    private Button okButton;
    private final static String TAG = UserRechargeActivity.class.getName();
    private View footView;
    /**
     * Password popup built once in initpopupWindow; its backButton closes it through the
     * R.id.backButton case of handleMessage.
     */
    PopupWindow popupWindow;
    /**
     * Input models copied from the PAY_AMT extra in initData; only the one matching mPayType is
     * non-null.
     */
    private OrderModel orderModel;
    private PresentsModel mPayAmt;
    /**
     * Set by the product-order and business-order submit replies from the first orderList entry,
     * and read later by the no-argument updateOrder.
     */
    private String tradeNumber;
    /**
     * Besides holding BUSINESS_PAY input, being non-null is what makes the updateOrder reply go on
     * to updateOrderStatus instead of finishing.
     */
    private BusinessModel businessModel;
    /**
     * Set only by the business submit reply and sent by updateOrderStatus.
     */
    private String orderId;
    private AdModel adModel;
    /**
     * Set by the TranOrder reply; its Oid is later used by getotherMoney once an external payment
     * for OTHER_RECHARGE_PAY succeeds.
     */
    private OtherOrderModel otherOrderModel;
    /**
     * Created and registered in initData; onDestroy unregisters it.
     */
    WxPayResultBroadcast wxPayResultBroadcast;
    EditText pwdEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_recharge);
        // Order matters: initData writes to views that initUi finds, and initListener attaches to
        // those same views.
        init();
    }

    void init() {
        // Every step shares one catch, so an exception in an early step skips the later ones and
        // is only logged; the activity stays open in that half-built state.
        try {

            initToolbar();
            initUi();
            initData();
            initListener();
        }catch (Throwable e){
            LogUtils.e(TAG,e);
        }
    }

    void initUi() {
        try {

            amountEditText = (EditText) findViewById(R.id.amountEditText);
            payRadioGroup = (RadioGroup) findViewById(R.id.payRadioGroup);
            alipayChechbox = (RadioButton) findViewById(R.id.alipayChechbox);
            wxChechbox = (RadioButton) findViewById(R.id.wxChechbox);
            bankChechbox = (RadioButton) findViewById(R.id.bankChechbox);
            balanceChechbox = (RadioButton) findViewById(R.id.balanceChechbox);
            okButton = (Button) findViewById(R.id.okButton);
            desTextView = (TextView) findViewById(R.id.desTextView);
            footView = findViewById(R.id.footView);
            // Built here so the popup exists before any click can try to show or dismiss it.
            initpopupWindow();
        }catch (Throwable e){
            LogUtils.e(TAG,e);
        }

    }

    void initData() {
        try {

            // getIntExtra falls back to 0 when the extra is absent, which leads to the toast
            // ("传入参数错误", bad parameter) and finish.
            mPayType = getIntent().getIntExtra(PAY_TYPE, 0);
            if (mPayType == 0) {
                NotifyMgr.showShortToast("传入参数错误");
                finish();
                return;
            }
            // For fixed-price types the field shows the price and is disabled, so the okButton
            // case sends this same text as amountStr.
            if (mPayType == GIFT_PAY) {
                mPayAmt = (PresentsModel) getIntent().getSerializableExtra(PAY_AMT);
                amountEditText.setText(String.valueOf(mPayAmt.price));
                amountEditText.setEnabled(false);

            } else if (mPayType == ORDER_PAY) {

                orderModel = (OrderModel) getIntent().getSerializableExtra(PAY_AMT);
                amountEditText.setText(String.valueOf(orderModel.amount));
                amountEditText.setEnabled(false);

            } else if (mPayType == YIYUANG_PAY) {

                // An empty or missing string finishes the activity, the same as a missing
                // PAY_TYPE.
                String data = getIntent().getStringExtra(PAY_AMT);
                if (TextUtils.isEmpty(data)) {
                    NotifyMgr.showShortToast("传入参数错误");
                    finish();
                    return;
                }
                // Splitting "12#9.90" gives product_id "12" and money "9.90". A string with no '#'
                // throws when array[1] is read; the catch below logs it, and the rest of initData,
                // including receiver registration, is skipped.
                String[] array = data.split("#");
                product_id = array[0];
                money = array[1];
                amountEditText.setText(String.valueOf(money));
                amountEditText.setEnabled(false);

            } else if (mPayType == OTHER_AD_PAY) {

                adModel = (AdModel) getIntent().getSerializableExtra(PAY_AMT);
                amountEditText.setText(String.valueOf(adModel.getZongjia()));
                amountEditText.setEnabled(false);

            } else if (mPayType == BUSINESS_PAY) {

                businessModel = (BusinessModel) getIntent().getSerializableExtra(PAY_AMT);
                amountEditText.setText(String.valueOf(businessModel.payMoney));
                amountEditText.setEnabled(false);
            } else if (mPayType == OTHER_RECHARGE_PAY) {

                // The only branch that keeps the amount editable while hiding the balance option,
                // with Alipay preselected.
                balanceChechbox.setVisibility(View.GONE);
                alipayChechbox.setChecked(true);
                amountEditText.setEnabled(true);

            }
            setTitle("选择支付方式");
            desTextView.setText("支付金额(元)");
            okButton.setText("支付");
            //set余额支付栏
            double uPoint = 0;
            if (ApplicationConfig.getOtherAccountModel() != null
                    && !TextUtils.isEmpty(ApplicationConfig.getOtherAccountModel().getuPoint())) {
                uPoint = Double.valueOf(ApplicationConfig.getOtherAccountModel().getuPoint());
            }
            // Example: a uPoint of "12.5" shows as a new line "可用余额12.5000元" (available balance)
            // under the balance option's label, because the format keeps four decimals.
            SpannableString spannableString = new SpannableString("\n"
                    + "可用余额" + String.format("%.4f", uPoint) + "元");
            spannableString.setSpan(new TextAppearanceSpan(this, R.style.radioButtonTitle),
                    0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(this, R.style.radioButtonSubTitle),
                    0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            balanceChechbox.append(spannableString);
            // The action string must match the one WxPayResultBroadcast receives; that receiver
            // calls back into wxReponse through the interface set below.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.gkp.order.wxpay");
            wxPayResultBroadcast = new WxPayResultBroadcast();
            wxPayResultBroadcast.setWxPayResultInterface(this);
            registerReceiver(wxPayResultBroadcast, filter);
        }catch (Throwable e){
            LogUtils.e(TAG,e);
        }

    }

    void initListener() {
        try {

            okButton.setOnClickListener(this);
            // onCheckedChanged is empty; the selection matters only when okButton is pressed and
            // when replies come back.
            payRadioGroup.setOnCheckedChangeListener(this);
        }catch (Throwable e){
            LogUtils.e(TAG,e);
        }

    }

    private void initpopupWindow(){

        try {

            // Both buttons use this activity as their click listener, the same as okButton.
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_input_pay_pwd, null);
            contentView.findViewById(R.id.backButton).setOnClickListener(this);
            contentView.findViewById(R.id.payButton).setOnClickListener(this);
            pwdEditText = (EditText) contentView.findViewById(R.id.pwdEditText);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置PopupWindow的动画
            popupWindow.setAnimationStyle(R.style.AnimBottom1);
            //设置PopupWindow的焦点事件
            popupWindow.setFocusable(true);
            //设置背景
            popupWindow.setBackgroundDrawable(new PaintDrawable());
            //设置PopupWindow触摸事件：点击外部时关闭
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean ret = false;
                    // Only touches outside the popup are consumed, and they dismiss it; returning
                    // false for all other events lets them reach the popup's own views.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        popupWindow.dismiss();
                        ret = true;
                    }
                    return ret;
                }
            });
        }catch (Throwable e){
            LogUtils.e(TAG,e);
        }
    }

    //type：1用戶充值2赠送金币3购物支付4一元抽奖5广告支付6第三方充值7商城支付
    private void getOrderByType(int type, String payWay, String amountStr) {

        // The progress dialog shown here is dismissed by each reply case; a type not listed in the
        // switch sends nothing and leaves the dialog showing. OTHER_AD_PAY is the only type that
        // picks a different request by pay way: balance goes straight to getOtherOrder, and the
        // other ways go to getAdOrder.
        showProgressDialog();
        switch (type) {
            case GIFT_PAY:
                getGifOrder(payWay);
                break;
            case ORDER_PAY:
                getProduceOrder(payWay);
                break;
            case YIYUANG_PAY:
                getOneYuanOrder(payWay);
                break;
            case USER_PAY:
                getRechargeOrder(payWay, amountStr);
                break;
            case OTHER_AD_PAY:
                if ("balancePay".equals(payWay)) {
                    getOtherOrder(amountStr, payWay, "3", "广告支付");
                } else {
                    getAdOrder(payWay);
                }
                break;
            case OTHER_RECHARGE_PAY:
                getOtherOrder(amountStr, payWay, "1", "账户充值");
                break;
            case BUSINESS_PAY:
                getBusinessOrder(payWay);
                break;
        }
    }

    //赠送支付成功后获取抽奖结果
    private void getWinState() {


        // Reads the order id from createOrderModel, so it can run only after a createScanOrder
        // reply has stored it. The reply comes back as getWinResult_network_refresh_type.
        showProgressDialog();
        HashMap<String,String> balancePaymap=new HashMap<>();
        balancePaymap.put("userId",ApplicationConfig.getOtherAccountModel().getuNumber());
        balancePaymap.put("orderId",createOrderModel.orderList.getId());
        sendGkpHttpGet("https://www.gkp-service.example/GkpService/server/user/gift/getWinResult",
                balancePaymap,
                new TypeToken<ResponseModel<String>>() {
                }.getType(),
                getWinResult_network_refresh_type);
    }

    //提交商品订单
    private void getProduceOrder(String payWayStr) {

        // First step for ORDER_PAY; the reply case stores the trade number and then starts the
        // payment for the chosen way.
        HashMap<String, String> orderPayMap = new HashMap<>();
        orderPayMap.put("orderIds", orderModel.id);
        orderPayMap.put("payMenthod", payWayStr);
        orderPayMap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("https://www.gkp-service.example/GkpService/server/user/userOrder/submitProductOrder",
                orderPayMap,
                new TypeToken<ResponseModel<OrderSubmitModel>>() {
                }.getType(),
                usersubmitproductorder_network_refresh_type);
    }

    //商城购物（不提交商品订单）
    private void getBusinessOrder(String payWayStr) {
        // First of two business requests: this one creates the order, and its reply feeds
        // submitBusinessOrder, whose reply starts the payment.
        HashMap<String, String> businessPayMap = new HashMap<>();
        businessPayMap.put("businessId", businessModel.id);
        businessPayMap.put("payMenthod", payWayStr);
        businessPayMap.put("amount", businessModel.payMoney);
        businessPayMap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("https://www.gkp-service.example/GkpService/server/user/userOrder/LineOrder",
                businessPayMap,
                new TypeToken<ResponseModel<BusinessPayOrderModel>>() {
                }.getType(),
                business_create_order_netowrk_refresh_type);
    }

    private void submitBusinessOrder(BusinessPayOrderModel payOrderModel) {
        // The pay method comes from the created order, not from the radio group, and no progress
        // dialog is shown for this second request.
        HashMap<String, String> businessPayMap = new HashMap<>();
        businessPayMap.put("payMenthod", payOrderModel.getPayMenthod());
        businessPayMap.put("orderIds", payOrderModel.getId());
        businessPayMap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("https://www.gkp-service.example/GkpService/server/user/userOrder/submitProductOrder",
                businessPayMap,
                new TypeToken<ResponseModel<OrderSubmitModel>>() {
                }.getType(),
                business_submit_order_netowrk_refresh_type);
    }

    private void getOneYuanOrder(String payWayStr) {

        // Uses product_id and money parsed from PAY_AMT in initData.
        HashMap<String, String> yiyuanPayMap = new HashMap<>();
        yiyuanPayMap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        yiyuanPayMap.put("product_id", product_id);
        yiyuanPayMap.put("money", money);
        yiyuanPayMap.put("payMethod", payWayStr);
        sendGkpHttpGet("https://www.gkp-service.example/GkpService/h5/yiyuan/buy",
                yiyuanPayMap,
                new TypeToken<ResponseModel<YiYuanCreateOrderModel>>() {
                }.getType(),
                yiyuanbuy_network_refresh_type);
    }

    //获取赠送金额支付的订单号
    private void getGifOrder(String payWayStr) {

        // The store result is kept in createOrderModel by the createScanOrder reply case;
        // getWinState reads it later.
        HashMap<String, String> map = new HashMap<>();
        map.put("payMethod", payWayStr);
        map.put("giftId", mPayAmt.id);
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        map.put("businessId", mPayAmt.businessid);
        map.put("deviceId", mPayAmt.deviceid);
        sendGkpHttpGet("https://www.gkp-service.example/GkpService/server/user/gift/createScanOrder",
                map,
                new TypeToken<ResponseModel<RechargeModel>>() {
                }.getType(),
                createScanOrder_network_refresh_type);
    }

    private void getAdOrder(String payWayStr) {
        // The amount sent is the ad's own total, not the text in the amount field.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        map.put("id", adModel.getId());
        map.put("payMethod", payWayStr);
        map.put("amt", adModel.getZongjia());
        sendGkpHttpGet("https://www.gkp-service.example/GkpService/server/mch/pointAd/createPointAdOrder",
                map,
                new TypeToken<ResponseModel<RechargeModel>>() {
                }.getType(),
                other_create_gkpad_order_network_refresh_type);
    }
    //更新广告状态
    private void updateAdState() {

        // The reply case opens the ad list and finishes on success, or shows a failure toast.
        HashMap<String, String> adStatemap = new HashMap<>();
        adStatemap.put("id", adModel.getId());
        adStatemap.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("https://www.gkp-service.example/GkpService/server/user/pointAd/yuePoindAd",
                adStatemap,
                new TypeToken<ResponseModel<AdModel>>() {
                }.getType(),
                update_ad_state_network_refresh_type);
    }
    //更新订单状态
    private void updateOrder() {

        // Sends the tradeNumber field; its reply code leads to updateOrderStatus for BUSINESS_PAY
        // or to finishing for other types.
        HashMap<String, String> map = new HashMap<>();
        map.put("tradeNumber", tradeNumber);
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("https://www.gkp-service.example/GkpService/server/user/userOrder/updStatus",
                map,
                new TypeToken<ResponseModel>() {
                }.getType(),
                updateOrder_netowrk_refresh_type);
    }

    private void updateOrder(String tradeNumber) {

        // Same request as updateOrder() with a caller-given trade number; its separate reply code
        // makes the next step getWinState, which only GIFT_PAY needs.
        HashMap<String, String> map = new HashMap<>();
        map.put("tradeNumber", tradeNumber);
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("https://www.gkp-service.example/GkpService/server/user/userOrder/updStatus",
                map,
                new TypeToken<ResponseModel>() {
                }.getType(),
                updateOrder2_netowrk_refresh_type);
    }
    //更新订单状态
    private void updateOrderStatus() {
        // Sends orderId from the business submit reply; its reply sets RESULT_OK and finishes.
        showProgressDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        sendGkpHttpGet("https://www.gkp-service.example/GkpService/server/user/userOrder/updorderStatus",
                map,
                new TypeToken<ResponseModel<String>>() {
                }.getType(),
                userorderupdorderstatus_network_refresh_type);
    }

    //生成其他支付
    private void getOtherOrder(String price, String payWayStr, String rClass, String remark) {
        // Maps the pay way to the partner type code: alipay 1, unionpay 2, wxpay 3, balancePay 5;
        // any other string sends an empty type.
        String type = "";
        if ("alipay".equals(payWayStr)) {
            type = "1";
        } else if ("unionpay".equals(payWayStr)) {
            type = "2";
        } else if ("wxpay".equals(payWayStr)) {
            type = "3";
        } else if ("balancePay".equals(payWayStr)) {
            type = "5";
        }
        // Values are joined into the query as they are. Example: price "9.9", balancePay and
        // rClass "3" give "uNumber=<id>&price=9.9&type=5&rClass=3&remark=广告支付". The reply goes to
        // other_create_order_network_refresh_type.
        StringBuffer orderValue = new StringBuffer();
        orderValue.append("uNumber=");
        orderValue.append(ApplicationConfig.getOtherAccountModel().getuNumber());
        orderValue.append("&price=");
        orderValue.append(price);
        orderValue.append("&type=");
        orderValue.append(type);
        orderValue.append("&rClass=");
        orderValue.append(rClass);
        orderValue.append("&remark=");
        orderValue.append(remark);
        sendOtherHttpPost("https://www.partner-wallet.example/api/Tran/TranOrder?" + orderValue,
                new TypeToken<OtherResponse<OtherOrderModel>>() {
                }.getType(),
                other_create_order_network_refresh_type);

    }

    private void payByOtherBlance(String Oid) {
        // Spends balance against the order Oid from TranOrder; the reply updates the cached
        // balance and runs the type-specific follow-up.
        StringBuffer payValue = new StringBuffer();
        payValue.append("uNumber=");
        payValue.append(ApplicationConfig.getOtherAccountModel().getuNumber());
        payValue.append("&Oid=");
        payValue.append(Oid);

        sendOtherHttpPost("https://www.partner-wallet.example/api/Tran/Consume?" + payValue,
                new TypeToken<OtherResponse<OtherOrderModel>>() {
                }.getType(),
                other_balancePay_network_refresh_type);
    }

    private void getotherMoney(String Oid) {
        // Called after an external payment for OTHER_RECHARGE_PAY succeeds, to credit the order
        // Oid; the reply stores the new balance and finishes.
        StringBuffer payValue = new StringBuffer();
        payValue.append("uNumber=");
        payValue.append(ApplicationConfig.getOtherAccountModel().getuNumber());
        payValue.append("&Oid=");
        payValue.append(Oid);

        sendOtherHttpPost("https://www.partner-wallet.example/api/Tran/Recharge?" + payValue,
                new TypeToken<OtherResponse<OtherOrderModel>>() {
                }.getType(),
                other_rechage_network_refresh_type);
    }

    /**
     * Builds the order string with SignUtils, signs it, URL-encodes only the signature and appends
     * it with the sign type. If encoding throws, the raw signature is used. PayTask.pay blocks
     * until the user leaves Alipay, so it runs on a new thread; the result string is posted back
     * as alipay_pay_result_refresh_type.
     */
    public void payByAlipay(String sn, String subject, String body, String price) {
        //订单
        String orderInfo = SignUtils.getOrderInfo(sn, subject, body, price);
        // 对订单做签名
        String sign = SignUtils.sign(orderInfo);
        try {
            // 仅需对sign 做URL编码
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
                PayTask alipay = new PayTask(UserRechargeActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);
                aidsendMessage(alipay_pay_result_refresh_type, result);
            }
        };
        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private boolean verify(String msg, String sign64, String mode) {
        return true;
    }

    //pay_method-支付方式 1支付宝支付 2银联支付 3微信支付5余额支付
    private void getRechargeOrder(String payWayStr, String amountStr) {

        // Sends the stored account name and password with the pay method and the amount text the
        // user typed; this is the only request sent by POST through sendGkpHttpPost.
        HashMap<String, String> map = new HashMap<>();
        map.put("userName", AppContants.currentAccountModel.userName);
        map.put("userPwd", AppContants.currentAccountModel.userPwd);
        map.put("payMethod", payWayStr);
        map.put("amt", amountStr);
        sendGkpHttpPost("https://www.gkp-service.example/GkpService/server/user/wallet/recharge",
                map,
                new TypeToken<ResponseModel<RechargeModel>>() {
                }.getType(),
                recharge_network_refresh_type);
    }

    private void payByWX(String appid, String mch_id, String prepay_id, String packageValue,
                         String nonce_str, String timeStamp, String signValue) {


        // Overwrites the shared AppConfig.APP_ID with the app id from the server before
        // registering, so later WeChat calls anywhere in the app use this id. The payment outcome
        // reaches this activity only through wxReponse.
        AppConfig.APP_ID = appid;
        try {
            IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
            msgApi.registerApp(AppConfig.APP_ID);
            PayReq request = new PayReq();
            request.appId = appid;
            request.partnerId = mch_id;
            request.prepayId = prepay_id;
            request.packageValue = packageValue;
            request.nonceStr = nonce_str;
            request.timeStamp = timeStamp;
            request.sign = signValue;
            msgApi.sendReq(request);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void payByBlance(String orderSn, String payPurpose, String txnPwd) {

        showProgressDialog();
        HashMap<String, String> payMap = new HashMap<>();
        payMap.put("orderSn", orderSn);
        if (!TextUtils.isEmpty(payPurpose)) {
            payMap.put("orderSn", payPurpose);
        }
        if (!TextUtils.isEmpty(txnPwd)) {
            payMap.put("txnPwd", payPurpose);
        }
        sendGkpHttpGet("https://www.gkp-service.example/GkpService/server/user/payment/balancePay",
                payMap,
                new TypeToken<ResponseModel<String>>() {
                }.getType(),
                balancePay_network_refresh_type);
    }
    /**
     * Order models and inputs shared between steps: createOrderModel is set by the createScanOrder
     * reply and read by getWinState and by the balance-reply GIFT_PAY branch; product_id and money
     * come from initData.
     */
    RechargeModel createOrderModel;
    String product_id;
    String money;

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);

        switch (what) {
            case recharge_network_refresh_type:
                try {
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                        return;
                    }
                    ResponseModel<RechargeModel> responseModel = (ResponseModel) obj;
                    RechargeModel model = responseModel.getData();
                    // Only the Alipay and WeChat choices start a payment here; the bank branch has
                    // no body, and a balance choice starts nothing.
                    if (payRadioGroup.getCheckedRadioButtonId() == R.id.alipayChechbox) {

                        payByAlipay(model.orderList.getSn(), "用户充值", "普通充值", model.orderList.getAmount());
                    } else if (payRadioGroup.getCheckedRadioButtonId() == R.id.bankChechbox) {

                    } else if (payRadioGroup.getCheckedRadioButtonId() == R.id.wxChechbox) {
                        // The server returns the signed WeChat fields with the order; they are
                        // passed unchanged to payByWX.
                        WeiXinModel weixinModel = responseModel.getData().weixin;
                        payByWX(weixinModel.appid,
                                weixinModel.partnerid,
                                weixinModel.prepayid,
                                weixinModel.packageValue,
                                weixinModel.noncestr,
                                weixinModel.timestamp,
                                weixinModel.Sign);
                    }
                }catch (Throwable e){
                    LogUtils.e(TAG,e);
                }
                break;
            case alipay_pay_result_refresh_type:
                try {

                    // obj is the raw string that PayTask.pay returned, posted from the worker
                    // thread in payByAlipay.
                    if (obj != null) {
                        String resultInfo = (String) obj;
                        PayResult payResult = new PayResult(resultInfo);
                        String resultStatus = payResult.getResultStatus();
                        // resultStatus 为“9000”代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // The follow-up depends on the type: finish at once, fetch the draw
                            // result (GIFT_PAY), publish the ad, credit the recharge, or mark the
                            // business order paid.
                            if (mPayType == ORDER_PAY) {
                                NotifyMgr.showShortToast("支付成功");

                                // Asks AppMgr to refresh other open screens, identified by these
                                // ids, before closing.
                                AppMgr.getAppManager().refreshActivityData(new int[]{11, 12, 13},
                                        new int[]{101, 101, 101},
                                        new Object[]{null, null, null});
                                finish();
                            } else if (mPayType == GIFT_PAY) {
                                NotifyMgr.showShortToast("支付成功");
                                getWinState();
                            } else if (mPayType == USER_PAY) {

                                NotifyMgr.showShortToast("支付成功");
                                finish();
                            } else if (mPayType == YIYUANG_PAY) {

                                NotifyMgr.showShortToast("支付成功");
                                // Sends the record page address for the current user to the screen
                                // refreshed under id 5, then closes.
                                AppContants.mAppMgr.refreshActivityData(5,
                                        101,
                                        "http://www.gkp-service.example/GkpService/h5/yiyuan/goRecord"
                                                + "?userId=" + ApplicationConfig.getOtherAccountModel().getuNumber());
                                finish();
                            } else if (mPayType == OTHER_AD_PAY) {
                                NotifyMgr.showShortToast("支付成功");
                                updateAdState();
                            } else if (mPayType == OTHER_RECHARGE_PAY) {
                                // No toast here; the recharge reply stores the new balance and
                                // finishes the activity.
                                getotherMoney(otherOrderModel.getOid());
                            } else if (mPayType == BUSINESS_PAY) {
                                NotifyMgr.showShortToast("购买成功");
                                updateOrder();
                            }
                        } else {
                            // “8000”代表支付结果还在等待确认
                            if (TextUtils.equals(resultStatus, "8000")) {
                                // Neither pending nor failed payments close the activity, so the
                                // user can press okButton again.
                                NotifyMgr.showShortToast("支付结果确认中");
                            } else {
                                NotifyMgr.showShortToast("支付失败");
                            }
                        }
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }

                break;
            case createScanOrder_network_refresh_type:

                try {
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                        return;
                    }
                    ResponseModel<RechargeModel> createOrderResponseModel = (ResponseModel) obj;
                    // Kept in a field because getWinState and the balance-reply GIFT_PAY branch
                    // both read this order later.
                    createOrderModel = createOrderResponseModel.getData();
                    if (payRadioGroup.getCheckedRadioButtonId() == R.id.alipayChechbox) {

                        payByAlipay(createOrderModel.orderList.getSn(), "抽奖", "一元抽奖",
                                String.valueOf(createOrderModel.orderList.getAmount()));

                    } else if (payRadioGroup.getCheckedRadioButtonId() == R.id.balanceChechbox) {

                        // A balance payment goes through the partner order chain: TranOrder, then
                        // Consume, then updateOrder with this order's trade number, then
                        // getWinState once the status reply code is "100".
                        getOtherOrder(String.valueOf(createOrderModel.orderList.getAmount()),
                                "balancePay", "3", "一元抽奖");


                    } else if (payRadioGroup.getCheckedRadioButtonId() == R.id.bankChechbox) {
                    }
                }catch (Throwable e){
                    LogUtils.e(TAG,e);
                }
                break;
            case getWinResult_network_refresh_type:
                try {
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                        return;
                    }
                    ResponseModel<String> getWinResultResponseModel = (ResponseModel) obj;
                    // The draw result string from the server is passed to the screen refreshed
                    // under id 5.
                    AppContants.mAppMgr.refreshActivityData(5,
                            101,
                            getWinResultResponseModel.getData());
                    finish();
                }catch (Throwable e){
                    LogUtils.e(TAG,e);
                }
                break;
            case balancePay_network_refresh_type:
                try {

                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                        return;
                    }
                    // The server's message is shown as the toast, even when the payment succeeded.
                    ResponseModel<String> balancePayResponseModel = (ResponseModel) obj;
                    MsgModel balancePayMsgModel = balancePayResponseModel.getMsg();
                    NotifyMgr.showShortToast(balancePayMsgModel.getValue());
                    if (mPayType == GIFT_PAY) {
                        getWinState();
                    } else if (mPayType == ORDER_PAY) {
                        AppMgr.getAppManager().refreshActivityData(new int[]{11, 12, 13},
                                new int[]{101, 101, 101},
                                new Object[]{null, null, null});
                        finish();
                    } else if (mPayType == YIYUANG_PAY) {
                        AppContants.mAppMgr.refreshActivityData(5,
                                101,
                                "http://www.gkp-service.example/GkpService/h5/yiyuan/goRecord"
                                        + "?userId=" + ApplicationConfig.getOtherAccountModel().getuNumber());
                        finish();
                    }
                }catch (Throwable e){
                    LogUtils.e(TAG,e);
                }
                break;
            case bank_pay_result_refresh_type:
                try {

                    if (obj == null) {
                        NotifyMgr.showShortToast(obj.toString());
                        return;
                    }

                    // Same follow-ups as an Alipay success but without a success toast here;
                    // onActivityResult already built the message. For OTHER_AD_PAY the activity
                    // finishes while the ad update request is still in flight.
                    if (mPayType == GIFT_PAY) {
                        getWinState();
                    } else if (mPayType == ORDER_PAY) {
                        AppMgr.getAppManager().refreshActivityData(new int[]{11, 12, 13},
                                new int[]{101, 101, 101},
                                new Object[]{null, null, null});
                        finish();
                    } else if (mPayType == USER_PAY) {
                        finish();
                    } else if (mPayType == YIYUANG_PAY) {
                        AppContants.mAppMgr.refreshActivityData(5,
                                101,
                                "http://www.gkp-service.example/GkpService/h5/yiyuan/goRecord"
                                        + "?userId=" + ApplicationConfig.getOtherAccountModel().getuNumber());
                        finish();
                    } else if (mPayType == OTHER_AD_PAY) {
                        updateAdState();
                        finish();
                    } else if (mPayType == OTHER_RECHARGE_PAY) {
                        getotherMoney(otherOrderModel.getOid());
                    } else if (mPayType == BUSINESS_PAY) {

                        updateOrder();
                    }
                }catch (Throwable e){
                    LogUtils.e(TAG,e);
                }
                break;
            case wx_pay_result_refresh_type:
                try {

                    // Reached from wxReponse after ERR_OK with a null obj; the follow-ups match
                    // the bank result case.
                    if (mPayType == GIFT_PAY) {
                        getWinState();
                    } else if (mPayType == ORDER_PAY) {
                        AppMgr.getAppManager().refreshActivityData(new int[]{11, 12, 13},
                                new int[]{101, 101, 101},
                                new Object[]{null, null, null});
                        finish();
                    } else if (mPayType == USER_PAY) {
                        finish();
                    } else if (mPayType == YIYUANG_PAY) {
                        AppContants.mAppMgr.refreshActivityData(5,
                                101,
                                "http://www.gkp-service.example/GkpService/h5/yiyuan/goRecord"
                                        + "?userId=" + ApplicationConfig.getOtherAccountModel().getuNumber());
                        finish();
                    } else if (mPayType == OTHER_AD_PAY) {
                        updateAdState();
                        finish();
                    } else if (mPayType == OTHER_RECHARGE_PAY) {
                        getotherMoney(otherOrderModel.getOid());
                    } else if (mPayType == BUSINESS_PAY) {

                        updateOrder();
                    }
                }catch (Throwable e){
                    LogUtils.e(TAG,e);
                }
                break;

            case usersubmitproductorder_network_refresh_type:
                try {

                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                        return;
                    }
                    ResponseModel<OrderSubmitModel> submitResponseModel = (ResponseModel) obj;
                    // Takes the first order in the list; an empty list throws, which is logged,
                    // and the dialog is already dismissed.
                    tradeNumber = submitResponseModel.getData().orderList.get(0).tradeNumber;
                    if (payRadioGroup.getCheckedRadioButtonId() == R.id.alipayChechbox) {

                        payByAlipay(tradeNumber, "订单支付", "订单支付", String.valueOf(orderModel.amount));
                    } else if (payRadioGroup.getCheckedRadioButtonId() == R.id.balanceChechbox) {
                        // Balance payment goes through the partner order chain; once Consume
                        // succeeds, updateOrder sends the tradeNumber stored just above.
                        getOtherOrder("" + orderModel.amount, "balancePay", "3", "订单支付");

                    } else if (payRadioGroup.getCheckedRadioButtonId() == R.id.bankChechbox) {
                    } else if (payRadioGroup.getCheckedRadioButtonId() == R.id.wxChechbox) {
                        WeiXinModel weixinModel = submitResponseModel.getData().weixin;
                        payByWX(weixinModel.appid,
                                weixinModel.partnerid,
                                weixinModel.prepayid,
                                weixinModel.packageValue,
                                weixinModel.noncestr,
                                weixinModel.timestamp,
                                weixinModel.Sign);
                    }
                }catch (Throwable e){
                    LogUtils.e(TAG,e);
                }
                break;
            case yiyuanbuy_network_refresh_type:
                try {
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                        return;
                    }
                    ResponseModel<YiYuanCreateOrderModel> yiyuangResponseModel = (ResponseModel) obj;
                    YiYuanCreateOrderModel yiYuanCreateOrderModel = yiyuangResponseModel.getData();
                    if (payRadioGroup.getCheckedRadioButtonId() == R.id.alipayChechbox) {
                        // The order code from the server is used as the Alipay order number, and
                        // the amount is the money parsed in initData.
                        payByAlipay(yiYuanCreateOrderModel.yiyuanOrder.code, "订单支付", "订单支付", String.valueOf(money));
                    } else if (payRadioGroup.getCheckedRadioButtonId() == R.id.balanceChechbox) {
                        // Finishes through the YIYUANG_PAY branch of the balance reply once
                        // Consume succeeds.
                        getOtherOrder(money, "balancePay", "3", "一元抢购");

                    } else if (payRadioGroup.getCheckedRadioButtonId() == R.id.bankChechbox) {
                    } else if (payRadioGroup.getCheckedRadioButtonId() == R.id.wxChechbox) {
                        WeiXinModel weixinModel = yiyuangResponseModel.getData().weixin;
                        payByWX(weixinModel.appid,
                                weixinModel.partnerid,
                                weixinModel.prepayid,
                                weixinModel.packageValue,
                                weixinModel.noncestr,
                                weixinModel.timestamp,
                                weixinModel.Sign);
                    }
                }catch (Throwable e){
                    LogUtils.e(TAG,e);
                }
                break;
            case business_create_order_netowrk_refresh_type:
                try {
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                        return;
                    }
                    ResponseModel<BusinessPayOrderModel> businessPayResponseModel = (ResponseModel) obj;
                    // The dialog was dismissed just above, and the second request runs without
                    // one.
                    submitBusinessOrder(businessPayResponseModel.getData());
                }catch (Throwable e){
                    LogUtils.e(TAG,e);
                }
                break;
            case business_submit_order_netowrk_refresh_type:
                try {
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                        return;
                    }
                    ResponseModel<OrderSubmitModel> businessSubmitResponseModel = (ResponseModel) obj;
                    // Both ids come from the first submitted order: tradeNumber feeds updateOrder
                    // after payment, and orderId feeds updateOrderStatus after that.
                    tradeNumber = businessSubmitResponseModel.getData().orderList.get(0).tradeNumber;
                    orderId = businessSubmitResponseModel.getData().orderList.get(0).id;
                    if (payRadioGroup.getCheckedRadioButtonId() == R.id.alipayChechbox) {
                        payByAlipay(tradeNumber, "订单支付", "订单支付", businessModel.payMoney);
                    } else if (payRadioGroup.getCheckedRadioButtonId() == R.id.balanceChechbox) {
                        getOtherOrder("" + businessModel.payMoney, "balancePay", "3", "订单支付");

                    } else if (payRadioGroup.getCheckedRadioButtonId() == R.id.bankChechbox) {
                    } else if (payRadioGroup.getCheckedRadioButtonId() == R.id.wxChechbox) {
                        WeiXinModel weixinModel = businessSubmitResponseModel.getData().weixin;
                        payByWX(weixinModel.appid,
                                weixinModel.partnerid,
                                weixinModel.prepayid,
                                weixinModel.packageValue,
                                weixinModel.noncestr,
                                weixinModel.timestamp,
                                weixinModel.Sign);
                    }
                }catch (Throwable e){
                    LogUtils.e(TAG,e);
                }
                break;

            case userorderupdorderstatus_network_refresh_type:

                try {
                    // An error reply returns silently and leaves the activity open.
                    if (obj != null && obj instanceof MsgModel) {
                        return;
                    }
                    // RESULT_OK tells the calling screen that the business purchase completed.
                    setResult(RESULT_OK);
                    NotifyMgr.showShortToast("购买成功");
                    finish();
                }catch (Throwable e){
                    LogUtils.e(TAG,e);
                }
                break;
            case other_create_order_network_refresh_type:
                try {
                    dismissProgressDialog();
                    // Silent on a MsgModel; the ok path needs a non-null result list, and a null
                    // list shows the server message instead.
                    if (obj != null && obj instanceof MsgModel) {
                        return;
                    }
                    OtherResponse<OtherOrderModel> orderResponse = (OtherResponse) obj;
                    if (orderResponse.getResult() != null) {
                        otherOrderModel = orderResponse.getResult().get(0);
                        // The pay way is read from the radio checked now, not from the payWayStr
                        // that built the order. For Alipay the order's Oid becomes the order
                        // number and its point value becomes the price.
                        View checkRadio = findViewById(payRadioGroup.getCheckedRadioButtonId());
                        String types = checkRadio.getTag().toString();
                        if ("alipay".equals(types)) {
                            payByAlipay(otherOrderModel.getOid(), "账户充值", "充值订单",
                                    otherOrderModel.getPoint());
                        } else if ("unionpay".equals(types)) {

                        } else if ("wxpay".equals(types)) {


                        } else if ("balancePay".equals(types)) {

                            payByOtherBlance(otherOrderModel.getOid());
                        }
                    } else {
                        NotifyMgr.showShortToast(orderResponse.getMessage());
                    }
                }catch (Throwable e){
                    LogUtils.e(TAG,e);
                }
                break;
            case other_balancePay_network_refresh_type:
                try {
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        return;
                    }
                    OtherResponse<OtherOrderModel> blanceResponse = (OtherResponse) obj;
                    if (blanceResponse.getResult() != null) {
                        OtherOrderModel otherBlanceModel = blanceResponse.getResult().get(0);
                        // Stores the returned balance on the shared account model, so the next
                        // balance check in the okButton case and the label built in initData use
                        // the new value.
                        ApplicationConfig.getOtherAccountModel().setuPoint(otherBlanceModel.getPoint());
                        if (mPayType == OTHER_AD_PAY) {
                            updateAdState();
                        } else if (mPayType == ORDER_PAY) {
                            updateOrder();
                        } else if (mPayType == GIFT_PAY) {
                            // GIFT_PAY marks its own store order paid using the trade number from
                            // createOrderModel; the reply then fetches the draw result.
                            updateOrder(createOrderModel.orderList.getTradeNumber());
                        } else if (mPayType == BUSINESS_PAY) {
                            updateOrder();
                        } else if (mPayType == YIYUANG_PAY) {
                            AppContants.mAppMgr.refreshActivityData(5,
                                    101,
                                    "http://www.gkp-service.example/GkpService/h5/yiyuan/goRecord"
                                            + "?userId=" + ApplicationConfig.getOtherAccountModel().getuNumber());
                            finish();
                        }
                    } else {
                        NotifyMgr.showShortToast(blanceResponse.getMessage());
                    }
                }catch (Throwable e){
                    LogUtils.e(TAG,e);
                }
                break;
            case other_rechage_network_refresh_type:
                try {
                    if (obj != null && obj instanceof MsgModel) {
                        return;
                    }
                    OtherResponse<OtherOrderModel> pointResponse = (OtherResponse) obj;
                    if (pointResponse.getResult() != null && pointResponse.getResult() != null) {
                        OtherOrderModel pointOrderModel = pointResponse.getResult().get(0);
                        // Stores the credited balance; the activity finishes whether or not the
                        // result list was present.
                        ApplicationConfig.getOtherAccountModel().setuPoint(pointOrderModel.getPoint());
                    } else {
                        NotifyMgr.showShortToast(pointResponse.getMessage());
                    }
                    finish();
                }catch (Throwable e){
                    LogUtils.e(TAG,e);
                }
                break;
            case other_create_gkpad_order_network_refresh_type:
                try {
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                        return;
                    }
                    ResponseModel<RechargeModel> adOrderResponse = (ResponseModel) obj;
                    RechargeModel rechargeModel = adOrderResponse.getData();
                    if (payRadioGroup.getCheckedRadioButtonId() == R.id.alipayChechbox) {

                        // Only Alipay and WeChat start a payment; ad payments by balance never
                        // create this order, because getOrderByType sends them to getOtherOrder
                        // instead.
                        payByAlipay(rechargeModel.orderList.getSn(), "广告订单", "支付订单", String.valueOf(rechargeModel.orderList.getAmount()));
                    } else if (payRadioGroup.getCheckedRadioButtonId() == R.id.bankChechbox) {

                    } else if (payRadioGroup.getCheckedRadioButtonId() == R.id.wxChechbox) {
                        WeiXinModel weixinModel = adOrderResponse.getData().weixin;
                        payByWX(weixinModel.appid,
                                weixinModel.partnerid,
                                weixinModel.prepayid,
                                weixinModel.packageValue,
                                weixinModel.noncestr,
                                weixinModel.timestamp,
                                weixinModel.Sign);

                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case update_ad_state_network_refresh_type:
                try {
                    if (obj != null && obj instanceof MsgModel) {
                        // An error reply shows "发布失败" (publish failed) and keeps the activity
                        // open.
                        NotifyMgr.showShortToast("发布失败");
                        return;
                    }
                    // On success opens the ad list with status 1, then closes this screen.
                    Intent intent = new Intent(this, AdListActivity.class);
                    intent.putExtra("status", 1);
                    startActivity(intent);
                    NotifyMgr.showShortToast("发布成功");
                    finish();

                }catch (Throwable e){
                    LogUtils.e(TAG,e);
                }
                break;
            case updateOrder_netowrk_refresh_type:
                try {

                    if (obj != null && obj instanceof MsgModel) {
                    }
                    // businessModel is set only for BUSINESS_PAY, which needs one more status
                    // update; ORDER_PAY finishes here with RESULT_OK.
                    if (businessModel != null) {
                        updateOrderStatus();
                    } else {
                        NotifyMgr.showShortToast("支付成功");
                        setResult(RESULT_OK);
                        finish();
                    }

                }catch (Throwable e){
                    LogUtils.e(TAG,e);
                }
                break;
            case updateOrder2_netowrk_refresh_type:

                try {

                    // Only reply code "100" goes on to getWinState; any other code stops the
                    // GIFT_PAY flow with no message.
                    ResponseModel orderStatus = (ResponseModel) obj;
                    if ("100".equals(orderStatus.getCode())) {
                        getWinState();
                    }
                }catch (Throwable e){
                    LogUtils.e(TAG,e);
                }
                break;

            case R.id.navigationBack:
                try {
                    finish();
                }catch (Throwable e){
                    LogUtils.e(TAG,e);
                }
                break;
            case R.id.backButton:
                try {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }catch (Throwable e){
                    LogUtils.e(TAG,e);
                }
                break;
            case R.id.okButton:

                try {

                    // A disabled field still holds the price set in initData, so fixed-price types
                    // pass this check unless that price text is empty.
                    String amountStr = amountEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(amountStr)) {
                        NotifyMgr.showShortToast("金额不能为空");
                        return;
                    }
                    // If no radio is checked the id is -1, findViewById returns null, and the
                    // exception from reading its tag is only logged.
                    View tagView = findViewById(payRadioGroup.getCheckedRadioButtonId());
                    String payWay = tagView.getTag().toString();
                    if ("balancePay".equals(payWay)) {
                        double uPoint = 0;
                        if (!TextUtils.isEmpty(ApplicationConfig.getOtherAccountModel().getuPoint())) {
                            uPoint = Double.valueOf(ApplicationConfig.getOtherAccountModel().getuPoint());
                        }
                        // Example: balance "10.0" and amount "12.5" shows "余额不足" (insufficient
                        // balance) and sends nothing. Amount text that does not parse as a number
                        // throws, and the exception is only logged.
                        if (uPoint >= Double.valueOf(amountStr)) {
                            getOrderByType(mPayType, payWay, amountStr);
                        } else {
                            NotifyMgr.showShortToast("余额不足");
                        }
                    } else {

                        getOrderByType(mPayType, payWay, amountStr);

                    }
                }catch (Throwable e){
                    LogUtils.e(TAG,e);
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
        return R.string.activity_user_recharge_string;
    }

    @Override
    public void wxReponse(int resultcode) {
        // ERR_OK posts a message instead of acting directly, so the type-specific follow-up runs
        // in the wx_pay_result case of handleMessage. Result codes not listed here do nothing.
        switch (resultcode) {
            case BaseResp.ErrCode.ERR_OK:
                aidsendMessage(wx_pay_result_refresh_type, null);
                NotifyMgr.showShortToast("支付成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                NotifyMgr.showShortToast("取消支付");
                break;
            case BaseResp.ErrCode.ERR_COMM:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                NotifyMgr.showShortToast("支付失败");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles any result that carries data, whatever the request code.
        if (data != null) {
            String msg = "";
            //支付通知
            String payResult = data.getExtras().getString("pay_result");
            if (payResult.equalsIgnoreCase("success")) {
                //支付成功后，解析后台返回的数据
                if (data.hasExtra("result_data")) {
                    String result = data.getExtras().getString("result_data");
                    LogUtils.info("银联支付返回的结果:" + result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        String sign = resultJson.getString("sign");
                        String dataOrg = resultJson.getString("data");
                        verify(dataOrg, sign, "00");
                        // Only a success result whose data text contains "success" posts
                        // bank_pay_result_refresh_type and starts the follow-up. Every other
                        // outcome ends at the toast below, including success without result_data
                        // and unparsable JSON, which leaves msg empty.
                        if (!TextUtils.isEmpty(dataOrg) && dataOrg.indexOf("success") != -1) {
                            // 显示支付结果
                            msg = "支付成功！";
                            aidsendMessage(bank_pay_result_refresh_type, msg);
                            return;
                        } else {
                            msg = "支付失败！";
                        }
                    } catch (JSONException e) {
                    }
                } else {
                    //未收到签名信息
                    msg = "支付成功！";
                }
            } else if (payResult.equalsIgnoreCase("fail")) {
                msg = "支付失败！";
            } else if (payResult.equalsIgnoreCase("cancel")) {
                msg = "用户取消了支付";
            }
            NotifyMgr.showShortToast(msg);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Registration happens late in initData and is skipped if initData returns early or
            // throws, so unregistering can fail; the catch keeps that from breaking onDestroy.
            unregisterReceiver(wxPayResultBroadcast);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
