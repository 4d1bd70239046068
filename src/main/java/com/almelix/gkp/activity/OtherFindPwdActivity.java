/*
 * Lets a user reset the login password in two steps against a remote account service. Tapping send
 * checks the account field and requests a verification code; the reply reaches handleMessage under
 * getCode_network_refresh_type, is kept in otherCodeModel, and starts a 60-second countdown that
 * disables the send button. Tapping save checks the account, code and password, compares the
 * entered code with the stored one, and posts the reset with identifiers from otherCodeModel. That
 * reply returns under retrievePwd_network_refresh_type and closes the screen on success, so
 * otherCodeModel is the state that links the two steps.
 */
package com.almelix.gkp.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.OtherAccountModel;
import com.almelix.gkp.model.OtherCodeModel;
import com.almelix.gkp.model.OtherResponse;
import com.almelix.gkp.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * @ClassName: OtherFindPwdActivity
 * @Description: 第三方找回密码界面的Activity
 */
public class OtherFindPwdActivity extends BaseActivity {
    private static final String TAG = OtherFindPwdActivity.class.getName();
    /**
     * Message ids that route network replies back into handleMessage; they must stay distinct from
     * each other and from the view ids switched on there.
     */
    private static final int retrievePwd_network_refresh_type = 100;
    private static final int getCode_network_refresh_type = 101;
    private EditText edt_user, edt_code, edt_pwd;
    private Button sendButton, saveButton;
    /**
     * Countdown for the send button; a new instance is created on every code reply.
     */
    private TimeCount time = null;
    /**
     * First result of the latest code reply; null until one arrives, and it supplies the uNumber
     * and Cid sent with the reset.
     */
    private OtherCodeModel otherCodeModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd_other);
        initUi();
        initToolbar();
    }

    private void initUi() {
        edt_user = (EditText) findViewById(R.id.edt_user);
        edt_code = (EditText) findViewById(R.id.edt_code);
        edt_pwd = (EditText) findViewById(R.id.edt_pwd);
        sendButton = (Button) findViewById(R.id.sendButton);
        saveButton = (Button) findViewById(R.id.saveButton);
        // Clicks on both buttons are handled in handleMessage, which switches on these view ids.
        saveButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case R.id.saveButton:
                try {
                    String userNameStr = edt_user.getText().toString().trim();
                    // Checks run in order: account, code, code fetched, code match, password; the
                    // first failure shows a toast and stops without sending anything.
                    if (TextUtils.isEmpty(userNameStr)) {
                        NotifyMgr.showShortToast("账号不能为空");
                        return;
                    }
                    String codeStr = edt_code.getText().toString().trim();
                    if (TextUtils.isEmpty(codeStr)) {
                        NotifyMgr.showShortToast("验证码不能为空");
                        return;
                    }
                    // Saving is refused until a code reply has set otherCodeModel, which resetPwd
                    // reads for uNumber and Cid.
                    if (otherCodeModel == null) {
                        NotifyMgr.showShortToast("请获取验证码");
                        return;
                    } else {
                        // When the stored code is empty the comparison is skipped and any
                        // non-empty entry passes; otherwise the trimmed input must equal it
                        // exactly, case included.
                        if (!TextUtils.isEmpty(otherCodeModel.getCode())) {
                            if (!otherCodeModel.getCode().equals(codeStr)) {
                                NotifyMgr.showShortToast("验证码错误");
                                return;
                            }
                        }
                    }
                    String pwdStr = edt_pwd.getText().toString().trim();
                    if (TextUtils.isEmpty(pwdStr)) {
                        NotifyMgr.showShortToast("密码不能为空");
                        return;
                    }

                    // This screen always sends the reset with type "1".
                    resetPwd(pwdStr, "1");

                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case R.id.sendButton:
                try {
                    String userName = edt_user.getText().toString().trim();
                    if (TextUtils.isEmpty(userName)) {
                        NotifyMgr.showShortToast("账号不能为空");
                        return;
                    }

                    getCodeByUser(userName);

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
            case getCode_network_refresh_type:
                try {
                    dismissProgressDialog();
                    // On an error reply the text is shown and the method returns before the
                    // countdown starts, so the send button stays usable.
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsg = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsg.getValue());
                        return;
                    }
                    OtherResponse<OtherCodeModel> otherResponse = (OtherResponse<OtherCodeModel>) obj;
                    if (otherResponse != null
                            && otherResponse.getResult() != null) {
                        // Only the first element of the result list is kept.
                        otherCodeModel = otherResponse.getResult().get(0);
                    } else {
                        NotifyMgr.showShortToast(otherResponse.getMessage());
                    }

                    // 60000 ms in total with a tick every 1000 ms.
                    time = new TimeCount(60000, 1000);
                    time.start();

                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
            case retrievePwd_network_refresh_type:
                try {
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsg = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsg.getValue());
                        return;
                    }
                    OtherResponse<OtherAccountModel> retrievePwdResponse = (OtherResponse<OtherAccountModel>) obj;

                    if (retrievePwdResponse != null
                            && retrievePwdResponse.getResult() != null) {
                        // Success means the first result's res equals "1"; any other value shows
                        // the failure toast and keeps the screen open for another try.
                        if ("1".equals(retrievePwdResponse.getResult().get(0)
                                .getRes())) {
                            NotifyMgr.showShortToast("登陆密码修改成功");

                            finish();

                        } else {
                            NotifyMgr.showShortToast("登陆密码修改失败");
                        }
                    } else {

                        NotifyMgr.showShortToast(retrievePwdResponse
                                .getMessage());
                    }

                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }

                break;
        }
    }

    /**
     * Requests a code for the given account and routes the reply to getCode_network_refresh_type,
     * parsed as OtherResponse<OtherCodeModel>.
     */
    private void getCodeByUser(String user) {
        showProgressDialog();

        StringBuffer value = new StringBuffer();
        value.append("http://www.exchange.example/api/user/Ucode?lName=");
        // The account is URL-encoded so characters such as spaces or & do not break the query
        // string.
        value.append(Uri.encode(user));

        sendOtherHttpPost(value.toString(),
                new TypeToken<OtherResponse<OtherCodeModel>>() {
                }.getType(), getCode_network_refresh_type);
    }

    /**
     * Builds the reset form from the fetched uNumber and Cid plus the entered code and password;
     * it relies on otherCodeModel being non-null, which the save handler ensures before calling
     * it.
     */
    private void resetPwd(String pwdStr, String type) {
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("uNumber", otherCodeModel.getuNumber());
        params.put("Cid", otherCodeModel.getCid());
        params.put("code", edt_code.getText().toString().trim());
        params.put("pwd", pwdStr);
        params.put("type", type);

        // The reply is parsed as OtherResponse<OtherAccountModel> and handled under
        // retrievePwd_network_refresh_type.
        sendGkpHttpPost("https://www.exchange.example/api/user/upwd", params,
                new TypeToken<OtherResponse<OtherAccountModel>>() {
                }.getType(), retrievePwd_network_refresh_type);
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
        return R.string.activity_find_pwd_string;
    }

    /**
     * Keeps the send button disabled for the countdown: each tick disables it and shows the
     * remaining seconds, and onFinish restores the label and makes it clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendButton.setText("重新发送");
            sendButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendButton.setClickable(false);
            // Integer division drops the milliseconds, e.g. 45999 ms left shows "重新发送45s".
            sendButton.setText("重新发送" + millisUntilFinished / 1000 + "s");
        }
    }

}
