/*
 * Binds a captured face image to the signed-in account once the user proves ownership: by typing
 * the account password, or, when the account is a mobile number, by entering an SMS code fetched
 * from the server. Clicks and network replies both arrive in handleMessage, keyed by view id or
 * request type. A code request stores an OtherCodeModel and starts a 60-second resend countdown.
 * The upload posts the image file from the launching intent's "faceFile" extra together with
 * account fields, and its reply returns through the same handler. On a success code the result is
 * set OK, the face settings screen is opened and this one closes.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.OtherCodeModel;
import com.almelix.gkp.model.OtherResponse;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.LogUtils;
import com.almelix.gkp.utils.Utils;
import com.almelix.gkp.views.CustomLoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valnovan.library.utils.okhttp.callback.ResultCallback;
import com.valnovan.library.utils.okhttp.request.OkHttpRequest;

import java.io.File;
import java.util.HashMap;

import okhttp3.Request;

public class UserFaceBindingActivity extends BaseActivity {

    /**
     * Request type ids share handleMessage's what value with the view ids below, so they must not
     * collide with any of them.
     */
    private static final int GETCODE_NETWORK_REFRESH_TYPE = 100;
    private static final int UPDATE_NETWORK_REFRESH_TYPE = 101;
    private Button btn_send;
    private TimeCount time = null;
    private EditText edt_pwd, edt_code;
    private TextView txv_accout;
    private RelativeLayout rl_code;
    /**
     * Set only by a successful code request; updateFaceInfo checks the typed code against it and
     * sends its cid, and for password accounts it stays null so cid is sent as an empty string.
     */
    private OtherCodeModel otherCodeModel;
    private String faceFile;
    /**
     * Created once in initData, shown just before the upload starts and dismissed when either
     * upload callback reports back.
     */
    private CustomLoadingDialog updateDialog;

    /**
     * 网络请求及点击事件处理
     */
    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case GETCODE_NETWORK_REFRESH_TYPE:
                // getCode opened the progress dialog, so it is closed on both the error and the
                // success path.
                dismissProgressDialog();
                // A MsgModel means the request failed with a server message, so the countdown is
                // not started and the send button stays usable.
                if (obj != null && obj instanceof MsgModel) {
                    MsgModel errorMsgModel = (MsgModel) obj;
                    NotifyMgr.showShortToast(errorMsgModel.getValue());
                } else {
                    OtherResponse<OtherCodeModel> codeResponseModel = (OtherResponse<OtherCodeModel>) obj;
                    if (codeResponseModel != null) {
                        // Only the first result item is kept, and a later successful request
                        // overwrites it. A null response still starts the countdown below.
                        otherCodeModel = codeResponseModel.getResult().get(0);
                    }
                    // Runs for 60 s with a tick every 1 s, which keeps the send button locked
                    // until onFinish.
                    time = new TimeCount(60000, 1000);
                    time.start();
                }
                break;
            case UPDATE_NETWORK_REFRESH_TYPE:
                // Dismissed before obj is inspected because the error callback (null) and the
                // parsed response both land here.
                updateDialog.dismiss();
                if (obj != null) {
                    ResponseModel<String> resultModel = (ResponseModel<String>) obj;
                    // Only the server code "100" is treated as success; any other code shows the
                    // server's own message text.
                    if ("100".equals(resultModel.getCode())) {
                        // RESULT_OK tells a caller that started this screen for a result that
                        // binding succeeded; finish runs after the settings screen is launched.
                        setResult(RESULT_OK);
                        Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(this, UserFaceSettingActivity.class));
                        finish();
                    } else {
                        Toast.makeText(this, resultModel.getMsg().getValue(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Null is what the upload's onError posts.
                    Toast.makeText(this, "绑定失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.navigationBack:
                finish();
                break;
            case R.id.btn_send:
                // The code is requested for the stored account, not for anything the user typed.
                getCode(ApplicationConfig.getOtherAccountModel().getAccount());
                break;
            case R.id.txv_ok:
                updateFaceInfo();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_face_binding);
        // initData runs first so faceFile and updateDialog exist before any click can reach
        // updateFaceInfo.
        initData();
        initToolbar();
        initView();
        initEvent();
    }

    private void initData() {
        faceFile = getIntent().getStringExtra("faceFile");
        updateDialog = CustomLoadingDialog.createLoadingDialog(this, "正在上传...");
    }

    private void initView() {
        btn_send = (Button) findViewById(R.id.btn_send);
        edt_pwd = (EditText) findViewById(R.id.edt_pwd);
        edt_code = (EditText) findViewById(R.id.edt_code);
        txv_accout = (TextView) findViewById(R.id.txv_accout);
        rl_code = (RelativeLayout) findViewById(R.id.rl_code);
        txv_accout.setText(ApplicationConfig.getOtherAccountModel().getAccount());
        // Non-mobile accounts verify with the password and mobile accounts with an SMS code, so
        // exactly one of the two inputs is visible; updateFaceInfo repeats this same test so that
        // validation matches the visible field.
        if (!Utils.isMobileNO(ApplicationConfig.getOtherAccountModel().getAccount())) {
            edt_pwd.setVisibility(View.VISIBLE);
            rl_code.setVisibility(View.GONE);
        } else {
            edt_pwd.setVisibility(View.GONE);
            rl_code.setVisibility(View.VISIBLE);
        }
    }

    private void initEvent() {
        // Clicks on these views arrive in handleMessage under their view ids.
        btn_send.setOnClickListener(this);
        findViewById(R.id.txv_ok).setOnClickListener(this);
    }


    private void getCode(String tel) {
        showProgressDialog();
        // The phone number is appended to the query as is; the reply is parsed as
        // OtherResponse<OtherCodeModel> and delivered under GETCODE_NETWORK_REFRESH_TYPE.
        sendOtherHttpPost("http://www.sms-code.example/api/user/Rcode?phone=" + tel,
                new TypeToken<OtherResponse<OtherCodeModel>>() {
                }.getType(), GETCODE_NETWORK_REFRESH_TYPE);
    }

    private void updateFaceInfo() {
        if (!Utils.isMobileNO(ApplicationConfig.getOtherAccountModel().getAccount())) {
            if (TextUtils.isEmpty(edt_pwd.getText())) {
                Toast.makeText(this, "请输入密码校验！", Toast.LENGTH_SHORT).show();
                return;
            }

            // The typed password is compared with the one held in ApplicationConfig, without a
            // network call.
            if (!edt_pwd.getText().toString().equals(ApplicationConfig.getOtherAccountModel().getPwd())) {
                Toast.makeText(this, "输入密码错误！", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (TextUtils.isEmpty(edt_code.getText())) {
                Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
                return;
            }

            // Stops verification when no code has been fetched yet, which would otherwise
            // dereference null below.
            if (otherCodeModel == null) {
                Toast.makeText(this, "请获取验证码！", Toast.LENGTH_SHORT).show();
                return;
            }

            // Exact string match against the fetched code, so surrounding spaces make it fail.
            if (!edt_code.getText().toString().equals(otherCodeModel.getCode())) {
                Toast.makeText(this, "验证码错误！", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The file is checked only after verification passes, so input errors are reported first.
        File face = new File(faceFile);
        if (!face.isFile()) {
            Toast.makeText(this, "人脸图像不存在！", Toast.LENGTH_SHORT).show();
        } else {
            updateDialog.show();
            // code and pwd are both sent in either mode; the one not used is the text of the
            // hidden field, normally empty.
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
            map.put("userName", ApplicationConfig.getOtherAccountModel().getAccount());
            map.put("cid", otherCodeModel == null ? "" : otherCodeModel.getCid());
            map.put("code", edt_code.getText().toString());
            map.put("pwd", edt_pwd.getText().toString());
            // Multipart upload: the map goes as form fields and the image goes under the part name
            // "fileImg".
            new OkHttpRequest.Builder().url("https://www.app-server.example/GkpService/server/common/util/oosUpload")
                    .params(map)
                    .files(new Pair<>("fileImg", face))
                    .upload(new ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            // Null makes handleMessage show the generic failure toast.
                            aidHandleMessage(UPDATE_NETWORK_REFRESH_TYPE, null);
                        }

                        @Override
                        public void onResponse(String response) {
                            // The body is parsed here and passed on under the same request type,
                            // where the dialog is dismissed and the code is checked.
                            ResponseModel<String> resultModel = new Gson().fromJson(response,
                                    new TypeToken<ResponseModel<String>>() {
                                    }.getType());
                            aidHandleMessage(UPDATE_NETWORK_REFRESH_TYPE, resultModel);
                        }

                        @Override
                        public void inProgress(float progress) {
                            super.inProgress(progress);
                            // Upload progress is only logged; the dialog shows no percentage.
                            LogUtils.e("progress", progress);
                        }
                    });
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
        return R.string.activity_user_face_buliding;
    }

    /**
     * Drives the resend button's label and clickability while a fetched code is counting down.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btn_send.setText("重新发送");
            btn_send.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Disabling on every tick keeps the button locked for the whole countdown; onFinish
            // turns it back on.
            btn_send.setClickable(false);
            // Integer division drops the remainder, e.g. 42500 ms remaining shows as "重新发送42s".
            btn_send.setText("重新发送" + millisUntilFinished / 1000 + "s");
        }
    }

}
