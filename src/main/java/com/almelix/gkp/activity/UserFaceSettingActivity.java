/*
 * Shows the face-recognition settings. A checkbox is read from SPUtil under
 * AppContants.FACERECOGNITIONSTATE, defaulting to enabled, and written straight back on every
 * change. A "重新录入" link starts UserFaceActivity for a result, and whatever comes back for that
 * request, this screen closes.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.utils.SPUtil;

public class UserFaceSettingActivity extends BaseActivity {

    private static final int USERFACE_REQUEST_CODE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_face_setting);
        initToolbar();
        initView();
    }

    private void initView() {
        TextView txv_pre = (TextView) findViewById(R.id.txv_pre);
        txv_pre.setText("重新录入");
        txv_pre.setOnClickListener(this);
        txv_pre.setVisibility(View.VISIBLE);
        CheckBox cb_open = (CheckBox) findViewById(R.id.cb_open);
        // With a default of true, face recognition counts as on until the user first unticks it;
        // the cast assumes the stored value is a Boolean.
        boolean isUse = (Boolean) SPUtil.get(this, AppContants.FACERECOGNITIONSTATE,true);
        cb_open.setChecked(isUse);
        cb_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved immediately, so there is no separate save step.
                SPUtil.put(UserFaceSettingActivity.this,AppContants.FACERECOGNITIONSTATE,isChecked);
            }
        });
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
        return R.string.activity_user_face_setting;
    }


    /**
     * 点击事件处理
     */
    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case R.id.navigationBack:
                finish();
                break;
            case R.id.txv_pre:
                // The request code lets onActivityResult recognise the return from face capture.
                startActivityForResult(new Intent(this,UserFaceActivity.class),USERFACE_REQUEST_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case USERFACE_REQUEST_CODE:
                // resultCode is ignored, so this screen finishes whether capture succeeded or was
                // cancelled.
                finish();
                break;
        }
    }


}
