/*
 * Collects a name, a 支付宝 account and an amount, and posts them with the stored account's
 * credentials as a cash-out request. onCreate inflates the layout, keeps the window's decor view
 * and runs init. init sets up the toolbar, looks up the fields, shows the available balance as the
 * amount hint and makes the activity the button's click listener. handleMessage switches over both
 * view ids and the request code. The confirm-button case checks the fields and sends the request,
 * and the reply comes back under the request code to show the server's message and close the
 * screen.
 */
package com.almelix.gkp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * 用户提现到支付宝界面
 */
public class UserWithdrawalsAliActivity extends BaseActivity {
    private static final String TAG = UserWithdrawalsAliActivity.class.getName();

    /** 提现 */
    private static final int takeCash_network_refresh_type = 100;

    /**
     * Set in onCreate after setContentView; initUi finds every widget through it, so it must be
     * assigned before init runs.
     */
    private View mView;
    /** 姓名 */
    private EditText nameEditText;
    /** 支付宝账号 */
    private EditText alipayEditText;
    /** 金额 */
    private EditText amountEditText;
    /** 提现按钮 */
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_withdrawals);
        mView = getWindow().getDecorView();
        init();
    }

    private void init() {
        // Each step is wrapped so a failure is logged instead of thrown; initData and initListener
        // use the fields that initUi assigns.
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
            nameEditText = (EditText) mView.findViewById(R.id.nameEditText);
            alipayEditText = (EditText) mView.findViewById(R.id.alipayEditText);
            amountEditText = (EditText) mView.findViewById(R.id.amountEditText);

            okButton = (Button) mView.findViewById(R.id.okButton);

        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void initData() {
        try {
            // Reads the balance from the shared AppContants.currentAccountModel; if that model is
            // null, the exception is caught and logged and no hint is set.
            amountEditText.setHint("可转出金额为:" + AppContants.currentAccountModel.availableMoney);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void initListener() {
        try {
            // Registers the activity itself as the listener; the field checks and the request live
            // in the okButton case of handleMessage.
            okButton.setOnClickListener(this);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    public void handleMessage(final int what, final Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case takeCash_network_refresh_type:
                try {
                    // Hides the dialog shown after the request was sent, on both the error branch
                    // and the success branch.
                    dismissProgressDialog();

                    // error msg
                    if (obj != null && obj instanceof MsgModel) {
                        // A MsgModel reply carries only a message: it is toasted and the screen
                        // stays open so the user can try again.
                        MsgModel errorMsgModel = (MsgModel) obj;

                        NotifyMgr.showShortToast(errorMsgModel.getValue());

                        return;
                    }

                    // Any other reply is taken as ResponseModel<String>; its message is toasted
                    // and the screen closes without checking a result code.
                    ResponseModel<String> responseModel = (ResponseModel<String>) obj;

                    MsgModel msgModel = responseModel.getMsg();

                    NotifyMgr.showShortToast(msgModel.getValue());
                    finish();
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
            case R.id.okButton:
                try {
                    //姓名
                    String nameStr = nameEditText.getText().toString().trim();
                    // Fields are checked in the order name, account, amount, each after trimming,
                    // so input made only of spaces counts as empty; the first empty one stops with
                    // a toast and nothing is sent.
                    if (TextUtils.isEmpty(nameStr)) {
                        NotifyMgr.showShortToast("姓名不能为空");
                        return;
                    }

                    //支付宝账号
                    String alipayStr = alipayEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(alipayStr)) {
                        NotifyMgr.showShortToast("支付宝账号不能为空");
                        return;
                    }

                    //金额
                    String amountStr = amountEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(amountStr)) {
                        NotifyMgr.showShortToast("金额不能为空");
                        return;
                    }

                    // Only emptiness is checked, so the amount text goes out exactly as typed,
                    // with no number or balance check.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("userName", AppContants.currentAccountModel.userName);
                    map.put("userPwd", AppContants.currentAccountModel.userPwd);
                    map.put("name", nameStr);
                    map.put("accountNo", alipayStr);
                    map.put("amt", amountStr);

                    sendGkpHttpPost("https://www.service.example/GkpService/server/user/wallet/takeCash", map,
                            new TypeToken<ResponseModel<String>>() {}.getType(),
                            takeCash_network_refresh_type);

                    // Shown after the send call; the takeCash case above dismisses it when the
                    // reply arrives.
                    showProgressDialog();
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case R.id.outButton:
                try {
                    // Shows only a fixed toast text; no request is made for this button.
                    NotifyMgr.showShortToast("转出说明");
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
        }
    }

    @Override
    public int getActivityMenuRes() {
        return R.menu.userwithdrawals;
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return R.mipmap.back;
    }

    @Override
    public int getActivityTitleContent() {
        return R.string.activity_user_withdrawals_string;
    }
}
