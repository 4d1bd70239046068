/*
 * Logs the user in with account and password, stores the returned account on the application
 * object, and closes. init registers this activity with the app manager under 6, and onDestroy
 * clears that entry. The public close_refresh_type makes handleMessage finish the screen. Button
 * clicks and network responses both arrive in handleMessage, keyed by view id or request type. A
 * Google app-indexing client is built in initData, connected and started in onStart, and ended and
 * disconnected in onStop.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.OtherAccountModel;
import com.almelix.gkp.model.OtherResponse;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.LogUtils;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class LoginActivity
        extends BaseActivity {
    private static final String TAG = LoginActivity.class.getName();
    /**
     * Public so other code can send it. handleMessage finishes the login screen when it arrives.
     */
    public static final int close_refresh_type = 101;
    private static final int other_login_network_refresh_type = 102;
    private static final int other_check_network_refresh_type = 103;

    EditText userNameEditText;
    EditText pwdEditText;
    Button loginButton;
    TextView regButton;
    TextView forgetPwdButton;

    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();

    }

    /**
     * Registers with the app manager before any UI setup, and onDestroy clears the same entry 6. A
     * throwable escaping any step is logged, and the later steps are skipped.
     */
    void init() {
        try {
            AppContants.mAppMgr.setActivtyDataRefreshListener(this, 6);
            initToolbar();
            initUi();
            initData();
            initListener();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initUi() {
        try {
            setVisibleGone(View.GONE);
            userNameEditText = (EditText) findViewById(R.id.userNameEditText);
            pwdEditText = (EditText) findViewById(R.id.pwdEditText);
            regButton = (TextView) findViewById(R.id.regButton);
            forgetPwdButton = (TextView) findViewById(R.id.forgetPwdButton);
            loginButton = (Button) findViewById(R.id.loginButton);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initData() {
        try {
            // Only built here; onStart connects it, so onStart relies on init having run during
            // onCreate.
            client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initListener() {
        try {
            // This activity is the click listener for all three buttons, and handleMessage
            // dispatches on their view ids.
            loginButton.setOnClickListener(this);
            regButton.setOnClickListener(this);
            forgetPwdButton.setOnClickListener(this);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Describes this screen as a completed view action for app indexing. onStart and onStop each
     * build it again, so the start and end calls describe the same action.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Login Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        // Starts the indexing action after connecting. onStop ends it and then disconnects, in the
        // reverse order.
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    /**
     * Trims both fields and checks them in order, stopping at the first empty one with a toast.
     * Only when both are filled does it show progress and post name and pwd. The reply comes back
     * as other_login_network_refresh_type.
     */
    private void login() {
        String userNameStr = userNameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(userNameStr)) {
            NotifyMgr.showShortToast("账号不能为空!");
            return;
        }
        String pwdStr = pwdEditText.getText().toString().trim();
        if (TextUtils.isEmpty(pwdStr)) {
            NotifyMgr.showShortToast("密码不能为空!");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("name", userNameStr);
            params.put("pwd", pwdStr);
            showProgressDialog();

            sendGkpHttpPost("https://login.example/api/user/login", params, new TypeToken<OtherResponse<OtherAccountModel>>() {
            }.getType(), other_login_network_refresh_type);
        }
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        try {
            switch (what) {
                case close_refresh_type:
                    finish();
                    break;
                case other_login_network_refresh_type:
                    dismissProgressDialog();
                    // A MsgModel means the request failed; its text is shown and nothing else
                    // changes.
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel msgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(msgModel.getValue());
                        return;
                    }
                    OtherResponse<OtherAccountModel> otherResponse = (OtherResponse<OtherAccountModel>) obj;
                    if (otherResponse != null && otherResponse.getResult() != null) {
                        // Takes the first account in the result list and adds the entered name and
                        // password before saving it on the application object. The activity then
                        // closes.
                        OtherAccountModel otherAccountModel = otherResponse.getResult().get(0);
                        otherAccountModel.setAccount(userNameEditText.getText().toString());
                        otherAccountModel.setPwd(pwdEditText.getText().toString());
                        ApplicationConfig applicationConfig = (ApplicationConfig) getApplication();
                        applicationConfig.setAccount(otherAccountModel);

                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, otherResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case other_check_network_refresh_type:
                    dismissProgressDialog();
                    if (obj != null && obj instanceof MsgModel) {
                        finish();
                        return;
                    }
                    // The data is read as a string code. A code of 0 opens the binding screen
                    // before this one closes, and any other code just closes. A MsgModel here also
                    // just closes.
                    String code = (String) ((ResponseModel) obj).getData();
                    if ("0".equals(code)) {
                        startActivity(new Intent(this, UserBindingActivity.class));
                    }
                    finish();
                    break;
                case R.id.navigationBack:
                    finish();
                    break;
                case R.id.loginButton:
                    login();
                    break;
                case R.id.regButton:
                    startActivity(new Intent(this, OtherRegeditActivity.class));
                    break;
                case R.id.forgetPwdButton:
                    startActivity(new Intent(this, OtherFindPwdActivity.class));
                    break;
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the registration made in init, so the manager stops holding this activity once it
        // is destroyed.
        AppContants.mAppMgr.setActivtyDataRefreshListener(null, 6);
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
        return R.string.activity_login_string;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Ends the same indexing action that onStart began, before disconnecting the client.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

}
