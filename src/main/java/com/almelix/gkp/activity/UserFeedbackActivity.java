/*
 * Collects free-text feedback and submits it to the server. A submitButton click trims the text
 * and rejects empty input with a toast; otherwise the text is sent as "content". The reply returns
 * under request type 100. An error message leaves the screen open with the text intact, while a
 * normal reply shows the server's message and closes the screen.
 */
package com.almelix.gkp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * 用户反馈
 */
public class UserFeedbackActivity extends BaseActivity {


    private static final String TAG = UserFeedbackActivity.class.getName();

    /**
     * 保存意见
     */
    private static final int saveProblem_network_refresh_type = 100;

    /**
     * 文字编辑
     */
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        init();
    }

    void init() {
        try {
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
            editText = (EditText) findViewById(R.id.editText);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initData() {
    }

    void initListener() {
    }

    /**
     * 提交内容
     *
     * @param value 内容
     */
    private void saveFeedBack(String value) {
        showProgressDialog();
        HashMap<String, String> map = new HashMap<String, String>();
        // The value is already trimmed by the submitButton handler, which never calls this with
        // empty text.
        map.put("content", value);
        sendGkpHttpGet("http://www.app-server.example/GkpService/server/user/my/saveProblem", map, new TypeToken<ResponseModel<String>>() {
        }.getType(), saveProblem_network_refresh_type);
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case saveProblem_network_refresh_type:
                try {
                    dismissProgressDialog();
                    // On a server error the screen stays open with the typed text intact, so the
                    // user can submit again.
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                    } else {
                        ResponseModel<String> contentResponseModel = (ResponseModel<String>) obj;
                        MsgModel contentMsgModel = contentResponseModel.getMsg();
                        NotifyMgr.showShortToast(contentMsgModel.getValue());
                        // The screen closes only after a reply without an error message, once the
                        // server's message has been shown.
                        finish();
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
            case R.id.submitButton:
                try {
                    // Trimming first means input made only of spaces counts as empty and is not
                    // sent.
                    String txtStr = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(txtStr)) {
                        NotifyMgr.showShortToast("建议不能为空");
                    } else {
                        saveFeedBack(txtStr);
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
                break;
        }
    }

    @Override
    public int getActivityMenuRes() {
        // Unlike the other screens here, this one returns a toolbar menu resource instead of 0.
        return R.menu.userfeedback;
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return R.mipmap.back;
    }

    @Override
    public int getActivityTitleContent() {
        return R.string.activity_feedback_string;
    }

}
