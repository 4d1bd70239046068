/*
 * Lets the user edit a nickname and saves it to two services in turn. Tapping the toolbar's save
 * text checks the field and posts the new name to the other-api service. Only when that reply is
 * not a MsgModel does updateUser send the same name to the gkp server. Only when that second reply
 * is also not a MsgModel does the screen return RESULT_OK and close. Network replies and view
 * clicks both come through handleMessage, told apart by the what code.
 */
package com.almelix.gkp.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.AccountModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.OtherResponse;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.model.UpdateModel;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class UserInfoActivity extends BaseActivity {
    private static final int OTHER_UPDATE_NETWORK_REFRESH_TYPE = 1000;
    private final static int UPDATEUSER_NETWORK_DATA = 1001;
    private EditText edt_nike;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
        initEvent();
        initToolbar();
    }

    private void initView() {
        TextView txv_pre = (TextView)findViewById(R.id.txv_pre);
        // The toolbar's pre text view is reused as the save action, so it is relabelled and made
        // visible here.
        txv_pre.setText("保存");
        txv_pre.setVisibility(View.VISIBLE);
        edt_nike = (EditText)findViewById(R.id.edt_nike);
        // TextUtils.isEmpty treats null and "" alike, so an account with no stored name opens with
        // an empty field.
        edt_nike.setText(TextUtils.isEmpty(ApplicationConfig.getOtherAccountModel().getUserName())?"":ApplicationConfig.getOtherAccountModel().getUserName());
    }

    private void initEvent(){
        findViewById(R.id.txv_pre).setOnClickListener(this);
    }

    private void updateUserName () {
        // The text is trimmed, so a name made only of spaces counts as empty and is rejected
        // before any request goes out.
        String nickName = edt_nike.getText().toString().trim();
        if(TextUtils.isEmpty(nickName)){
            NotifyMgr.showShortToast("昵称不能为空!");
            return;
        }

        // Both values pass through Uri.encode, so a nickname such as "a b" is sent as uName=a%20b,
        // and an & inside the name cannot split the query.
        String query = "uNumber=" + Uri.encode(ApplicationConfig.getOtherAccountModel().getuNumber()) + "&uName=" + Uri.encode(nickName);
        showProgressDialog();
        sendOtherHttpPost("http://www.other-api.example/api/User/UpdateUserName?" + query,
                new TypeToken<OtherResponse<UpdateModel>>() {
                }.getType(), OTHER_UPDATE_NETWORK_REFRESH_TYPE);
    }

    private void updateUser() {
        HashMap<String, String> parames = new HashMap();
        parames.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        // Reads the field again and trims it the same way updateUserName did.
        parames.put("nickName",edt_nike.getText().toString().trim());
        sendHttpGet("http://www.gkp-server.example/GkpService/server/user/agentUser/updNickName",parames,
                new TypeToken<ResponseModel<AccountModel>>() {
                }.getType(), UPDATEUSER_NETWORK_DATA);
    }

    @Override
    public void handleMessage(int what, Object object) {
        // Runs for every message, clicks included, so the dialog shown by updateUserName is closed
        // whichever reply or event arrives.
        dismissProgressDialog();
        super.handleMessage(what, object);
        switch (what) {
            case OTHER_UPDATE_NETWORK_REFRESH_TYPE:
                // A MsgModel marks a failed call; anything else, null included, counts as success
                // and starts the second update.
                if (object != null && object instanceof MsgModel) {
                    NotifyMgr.showShortToast("修改失败！");
                } else {
                    updateUser();
                }
                break;
            case UPDATEUSER_NETWORK_DATA:
                if (object != null && object instanceof MsgModel) {
                    NotifyMgr.showShortToast("修改失败！");
                } else {
                    // RESULT_OK tells the calling screen that the nickname was saved.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case R.id.navigationBack:
                finish();
                break;
            case R.id.txv_pre:
                updateUserName();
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
        return R.string.activity_user_info;
    }
}
