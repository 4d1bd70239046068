/*
 * Takes a withdrawal amount for the bank card passed in the intent and carries it through a chain
 * of three network calls. Tapping the save view checks the amount against a 100 minimum and
 * against the cached balance of ApplicationConfig's other account. It then stores the amount in
 * amt and shows a fee dialog. Confirming creates an order; that reply supplies the order id for a
 * balance payment, whose reply updates the cached balance and then files the withdrawal request.
 * Each request carries its own code, and handleMessage uses it to start the next step, so amt must
 * not change between the steps.
 */
package com.almelix.gkp.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.OtherOrderModel;
import com.almelix.gkp.model.OtherResponse;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.model.UserCardModel;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * 用户提现到银行卡
 * 目前其他支付的提现也在这里操作
 */
public class UserWithdrawalsBankActivity extends BaseActivity {
    /** 用户提现 */
    private static final int USER_WITHDRAWAL_NETWORK = 100;
    /** 用户提现创建订单 */
    private static final int OTHER_CREATE_ORDER_NETWORK_REFRESH_TYPE = 102;
    /** 用户提现订单尾款支付 */
    private static final int OTHER_BALANCEPAY_NETWORK_REFRESH_TYPE = 103;

    /** 银行名称 */
    private TextView txv_name;
    /** 银行账号 */
    private TextView txv_num;
    /** 银行类型 */
    private TextView txv_bank_type;
    /** 可提取金额 */
    private TextView txv_total;
    /** 确定 */
    private TextView txv_save;
    /** 提取金额 */
    private EditText edt_money;

    /**
     * Read from the "cardModel" intent extra; when present it fills the card labels and supplies
     * bankId in saveWithDrawsOrder.
     */
    private UserCardModel cardModel;
    /**
     * Amount that passed validation, kept as text; it is sent as the order price and again as amt
     * in the final withdrawal request.
     */
    private String amt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_othrt_user_withdrawals);
        initToolbar();
        // initData must run before initView because initView fills the labels from cardModel.
        initData();
        initView();
    }

    private void initData() {
        cardModel = (UserCardModel) getIntent().getSerializableExtra("cardModel");
    }

    private void initView() {
        txv_name = (TextView) findViewById(R.id.txv_name);
        txv_num = (TextView) findViewById(R.id.txv_num);
        txv_bank_type = (TextView) findViewById(R.id.txv_bank_type);

        txv_total = (TextView) findViewById(R.id.txv_total);
        txv_save = (TextView) findViewById(R.id.txv_save);

        edt_money = (EditText) findViewById(R.id.edt_money);
        if (cardModel != null) {
            // A null or empty card field is shown as blank text.
            txv_num.setText(TextUtils.isEmpty(cardModel.getBankNo()) ? "" : cardModel.getBankNo());
            txv_name.setText(TextUtils.isEmpty(cardModel.getName()) ? "" : cardModel.getName());
            txv_bank_type.setText(TextUtils.isEmpty(cardModel.getBankType()) ? "" : cardModel.getBankType());
        }
        String money = "可提取金额 " + ApplicationConfig.getOtherAccountModel().getuPoint() + " 元";
        txv_total.setText(money);
        SpannableStringBuilder style = new SpannableStringBuilder(txv_total.getText().toString());
        // The span starts at index 6, just past the 6-character prefix "可提取金额 ", and ends at
        // length minus 2, before the trailing " 元", so only the number is red. For a balance of 50
        // the text has 10 characters and indices 6 to 8 cover "50".
        style.setSpan(new ForegroundColorSpan(Color.RED), 6, money.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txv_total.setText(style);
        txv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navigationBack:

                finish();
                break;
            case R.id.txv_save:

                userWithdrawals();
                break;
        }
    }

    /** 用户提现 */
    public void userWithdrawals() {
        // An empty field only gets a prompt toast, and nothing else happens.
        if (TextUtils.isEmpty(edt_money.getText())) {
            Toast.makeText(this, "提现金额", Toast.LENGTH_SHORT).show();
        } else {
            //创建订单
            //发起提现
            double money;
            try {
                // Text that does not parse becomes 0, so the minimum check below rejects it; for
                // example "abc" gives 0 and the 最低提现额度100元 toast.
                money = Double.valueOf(edt_money.getText().toString());
            } catch (NumberFormatException e) {
                money = 0;
            }
            if (money < 100) {
                Toast.makeText(this, "最低提现额度100元", Toast.LENGTH_SHORT).show();
                return;
            }
            // The upper limit is checked only when the cached balance string is non-empty.
            if (!TextUtils.isEmpty(ApplicationConfig.getOtherAccountModel().getuPoint())) {
                if (money > Double.valueOf(ApplicationConfig.getOtherAccountModel().getuPoint())) {
                    Toast.makeText(this, "提现金额过大", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Stored through String.valueOf(double), so input "150" is sent later as "150.0".
            amt = String.valueOf(money);
            showNormalDialog(money);
        }
    }

    /**
     * 提前提现手续费dialog
     * @param money
     */
    private void showNormalDialog(double money) {
        double discount = 0.01;
        // Fee is 1% of the amount and is only displayed: for 200 the dialog reads a fee of 2.00
        // and 198.00 received, while amt still holds the full amount.
        String val = String.format("%s%.2f%s%.2f%s", "提现手续费:", money * discount, "元,实际到账", (1.0 - discount) * money, "元");
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(val);
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button starts the order chain; cancelling just closes
                        // the dialog.
                        getOtherOrder();
                        dialog.dismiss();
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // 显示
        normalDialog.show();
    }

    /** 创建提现订单 type=5 表示提现 */
    private void getOtherOrder() {
        // Query carries the other account's number, amt, type 5 and rClass 2; the reply comes back
        // under OTHER_CREATE_ORDER_NETWORK_REFRESH_TYPE.
        StringBuffer param = new StringBuffer();
        param.append("uNumber=");
        param.append(ApplicationConfig.getOtherAccountModel().getuNumber());
        param.append("&price=");
        param.append(amt);
        param.append("&type=");
        param.append("5");
        param.append("&rClass=");
        param.append("2");
        param.append("&remark=");
        param.append("提现");
        sendOtherHttpPost("http://www.payment.example/api/Tran/TranOrder?" + param, new TypeToken<OtherResponse<OtherOrderModel>>() {
        }.getType(), OTHER_CREATE_ORDER_NETWORK_REFRESH_TYPE);
    }

    /** 余额完成订单调用接口 */
    private void payByOtherBlance(String oid) {
        // Called only from the order-creation reply, with the id of the order just created; the
        // reply comes back under OTHER_BALANCEPAY_NETWORK_REFRESH_TYPE.
        StringBuffer param = new StringBuffer();
        param.append("uNumber=");
        param.append(ApplicationConfig.getOtherAccountModel().getuNumber());
        param.append("&Oid=");
        param.append(oid);
        sendOtherHttpPost("http://www.payment.example/api/Tran/Consume?" + param,
                new TypeToken<OtherResponse<OtherOrderModel>>() {
                }.getType(), OTHER_BALANCEPAY_NETWORK_REFRESH_TYPE);
    }

    /** 申请提现请求接口 */
    private void saveWithDrawsOrder() {
        // Last step, sent only after the balance payment returned a result. userId is the other
        // account's number and bankId comes from cardModel; the reply comes back under
        // USER_WITHDRAWAL_NETWORK.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        map.put("amt", amt);
        map.put("bankId", cardModel.getId());
        sendHttpGet("http://www.service.example/GkpService/server/user/wallet/userTakeCash", map,
                new TypeToken<ResponseModel>() {
                }.getType(), USER_WITHDRAWAL_NETWORK);
    }

    @Override
    public void handleMessage(final int what, final Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case USER_WITHDRAWAL_NETWORK:
                // A MsgModel reply shows its text and leaves the screen open.
                if (obj instanceof MsgModel) {
                    Toast.makeText(this, ((MsgModel) obj).getValue(), Toast.LENGTH_SHORT).show();
                    break;
                }
                ResponseModel<String> responseModel = (ResponseModel<String>) obj;
                // The success toast appears only when the code is "100", but the screen closes for
                // any ResponseModel reply.
                if ("100".equals(responseModel.getCode())) {
                    Toast.makeText(this, "提现已申请，请耐心等候", Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
            case OTHER_CREATE_ORDER_NETWORK_REFRESH_TYPE:
                dismissProgressDialog();
                // error msg
                if (obj != null && obj instanceof MsgModel) {
                    // An error message ends the chain at this step without a toast.
                    break;
                }
                OtherResponse<OtherOrderModel> response = (OtherResponse<OtherOrderModel>) obj;
                // Takes the first result's order id to start the balance payment; a null result
                // list shows the failure toast and stops the chain.
                if (response.getResult() != null) {
                    OtherOrderModel model = response.getResult().get(0);
                    //创建订单成功 开始支付尾款
                    payByOtherBlance(model.getOid());
                } else {
                    Toast.makeText(this, "提现失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case OTHER_BALANCEPAY_NETWORK_REFRESH_TYPE:
                dismissProgressDialog();
                // error msg
                if (obj != null && obj instanceof MsgModel) {
                    break;
                }
                OtherResponse<OtherOrderModel> balancePayResponser = (OtherResponse<OtherOrderModel>) obj;
                if (balancePayResponser.getResult() != null) {
                    OtherOrderModel orderModel = balancePayResponser.getResult().get(0);
                    // Caches the point value returned by the payment as the new balance before
                    // filing the withdrawal, so later balance checks use it.
                    ApplicationConfig.getOtherAccountModel().setuPoint(orderModel.getPoint());
                    saveWithDrawsOrder();
                } else {
                    Toast.makeText(this, "提现失败", Toast.LENGTH_SHORT).show();
                }
                break;
            // Back navigation is also handled in onClick; both paths simply finish.
            case R.id.navigationBack:
                finish();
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
        return R.string.activity_with_drawals;
    }
}
