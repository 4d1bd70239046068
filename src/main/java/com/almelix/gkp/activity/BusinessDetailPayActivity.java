/*
 * Lets a logged-in user pay a merchant an entered amount. The merchant either arrives as the
 * "businessModel" extra or is fetched by the scanned "ID" through a GET whose reply comes back to
 * handleMessage under businessdetails_network_refresh_type. Tapping pay validates the amount,
 * stores it on the merchant model and hands that model to UserRechargeActivity. An OK result from
 * there closes this screen too.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.BusinessModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * 向商家付款：商家来自 "businessModel"，或按扫到的商家 "ID" 查询；输入金额后经 UserRechargeActivity 支付
 */
public class BusinessDetailPayActivity extends BaseActivity {

    private static final String TAG = BusinessDetailPayActivity.class.getName();

    /**
     * Message code for the merchant lookup reply; it shares one switch with view ids, so it must
     * not equal any of them.
     */
    private static final int businessdetails_network_refresh_type = 100;
    private static final int PAY_REQUEST_CODE = 101;

    /**
     * Null until the extra or the lookup supplies it; the pay tap does nothing while it is null.
     */
    private BusinessModel businessModel;
    private TextView txv_name;
    private EditText edt_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_detail_pay);
        try {
            initToolbar();
            txv_name = (TextView) findViewById(R.id.txv_name);
            edt_money = (EditText) findViewById(R.id.edt_money);
            // The tap reaches handleMessage with R.id.txv_pay as what.
            findViewById(R.id.txv_pay).setOnClickListener(this);
            businessModel = (BusinessModel) getIntent().getSerializableExtra("businessModel");
            String id = getIntent().getStringExtra("ID");
            // The extra takes precedence, and the id is used only when no model was passed. With
            // neither present, the screen closes.
            if (businessModel != null) {
                txv_name.setText(businessModel.name);
            } else if (!TextUtils.isEmpty(id)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", id);
                showProgressDialog();
                sendGkpHttpGet("http://www.gkp-service.example/GkpService/server/mch/business/details", map,
                        new TypeToken<ResponseModel<BusinessModel>>() {
                        }.getType(), businessdetails_network_refresh_type);
            } else {
                NotifyMgr.showShortToast("参数传入错误");
                finish();
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        try {
            switch (what) {
                case businessdetails_network_refresh_type:
                    dismissProgressDialog();
                    // A MsgModel reply carries an error text, so it is shown and the screen
                    // closes; any other reply is a ResponseModel.
                    if (obj instanceof MsgModel) {
                        NotifyMgr.showShortToast(((MsgModel) obj).getValue());
                        finish();
                    } else {
                        businessModel = ((ResponseModel<BusinessModel>) obj).getData();
                        if (businessModel == null) {
                            NotifyMgr.showShortToast("商家不存在");
                            finish();
                        } else {
                            txv_name.setText(businessModel.name);
                        }
                    }
                    break;
                case R.id.txv_pay:
                    // The login check comes first, so a logged-out user is sent to login even
                    // while the merchant lookup is still pending.
                    if (ApplicationConfig.getOtherAccountModel() == null) {
                        AppContants.mAppMgr.login(this);
                        NotifyMgr.showShortToast("请先登录");
                        return;
                    }
                    if (businessModel == null) {
                        return;
                    }
                    String money = edt_money.getText().toString().trim();
                    // Unparseable text becomes 0 and lands in the "enter a valid amount" branch:
                    // "abc" gives 0 and is rejected, "-3" is rejected, and "12.5" is accepted.
                    double amount;
                    try {
                        amount = Double.parseDouble(money);
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                    if (TextUtils.isEmpty(money)) {
                        NotifyMgr.showShortToast("金额不能为空");
                    } else if (!(amount > 0)) {
                        NotifyMgr.showShortToast("请输入正确的金额");
                    } else {
                        // The trimmed text, not the parsed double, travels to the payment screen,
                        // so "12.50" stays "12.50".
                        businessModel.payMoney = money;
                        Intent intent = new Intent(this, UserRechargeActivity.class);
                        intent.putExtra(UserRechargeActivity.PAY_TYPE, UserRechargeActivity.BUSINESS_PAY);
                        intent.putExtra(UserRechargeActivity.PAY_AMT, businessModel);
                        startActivityForResult(intent, PAY_REQUEST_CODE);
                    }
                    break;
                case R.id.navigationBack:
                    finish();
                    break;
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful payment closes this screen; a cancelled one leaves the entered amount
        // for another try.
        if (requestCode == PAY_REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public int getActivityMenuRes() {
        return 0;
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return R.drawable.abc_ic_ab_back_material;
    }

    @Override
    public int getActivityTitleContent() {
        return R.string.screen_business_pay_title;
    }
}
