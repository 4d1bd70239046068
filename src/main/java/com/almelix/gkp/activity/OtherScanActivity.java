/*
 * Runs the ZXingView camera scanner and returns the first decoded text to the caller as "data",
 * together with a "scanType" read from the radio group at the moment of the scan. The camera
 * follows the activity lifecycle: it starts in onStart, stops in onStop and is released in
 * onDestroy. The fields are protected because ZxingScanActivity reuses the same view and radio
 * group.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.qrcode.core.QRCodeView;
import com.almelix.gkp.qrcode.zxing.ZXingView;
import com.almelix.gkp.utils.LogUtils;

/**
 * 扫一扫：用户选扫码类型（0 商家付款，1 红包，2 大礼），扫到后返回 "data" 与 "scanType"
 */
public class OtherScanActivity extends BaseActivity implements QRCodeView.Delegate {

    private static final String TAG = OtherScanActivity.class.getName();

    /**
     * Assigned in onCreate, which subclasses call through super before touching it.
     */
    protected QRCodeView mQRCodeView;
    protected RadioGroup rg_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_scan);
        try {
            initToolbar();
            mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
            mQRCodeView.setDelegate(this);
            rg_type = (RadioGroup) findViewById(R.id.rg_type);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Spotting is restarted together with the camera, so each return to the foreground resumes
        // both; onStop only stops the camera.
        mQRCodeView.startCamera();
        mQRCodeView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Stays 0 for the pay button or no selection; rb_red checked gives 1, and rb_gift gives 2.
        int scanType = 0;
        if (rg_type.getCheckedRadioButtonId() == R.id.rb_red) {
            scanType = 1;
        } else if (rg_type.getCheckedRadioButtonId() == R.id.rb_gift) {
            scanType = 2;
        }
        Intent intent = new Intent();
        intent.putExtra("data", result);
        intent.putExtra("scanType", scanType);
        // The screen closes after the first decoded result, and the caller reads both extras from
        // the returned intent.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        NotifyMgr.showShortToast("打开相机出错");
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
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
        return R.drawable.abc_ic_ab_back_material;
    }

    @Override
    public int getActivityTitleContent() {
        return R.string.screen_scan_title;
    }
}
