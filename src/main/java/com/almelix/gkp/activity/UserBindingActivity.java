/*
 * Scans a QR code with the camera, or decodes one from a gallery image, and binds the current user
 * to the agent, business or user the code names. Both sources pass a recognised string to
 * setRecommendBinding through the sysUserId field. That method picks a binding type from markers
 * in the string, cuts out the id and sends one request. handleMessage reports the outcome and
 * always closes the screen. The camera runs only between onStart and onStop, so preview resumes
 * after the gallery picker returns.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.qrcode.core.QRCodeView;
import com.almelix.gkp.qrcode.zxing.QRCodeDecoder;
import com.almelix.gkp.qrcode.zxing.ZXingView;
import com.almelix.gkp.utils.LogUtils;
import com.almelix.gkp.utils.Utils;
import com.almelix.gkp.views.CustomLoadingDialog;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;

public class UserBindingActivity extends BaseActivity implements QRCodeView.Delegate{

    private static final String TAG = UserBindingActivity.class.getSimpleName();

    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 1000;

    /**
     * Created in onCreate but not referenced again in this class; progress display goes through
     * showProgressDialog.
     */
    private CustomLoadingDialog loadingDialog;
    private static final int NETWORK_USER_BINDING = 100;

    private TextView txv_skip;
    private QRCodeView mQRCodeView;
    /**
     * Holds the raw scanned text until setRecommendBinding replaces it with the id cut out of it.
     */
    private String sysUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_binding);

        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);

        txv_skip = (TextView) findViewById(R.id.txv_skip);
        // Only txv_skip gets this listener here; the other onClick cases run only if their views
        // also deliver clicks to this activity.
        txv_skip.setOnClickListener(this);

        loadingDialog = CustomLoadingDialog.createLoadingDialog(UserBindingActivity.this, R.string.loading_binding);

        init();
    }

    private void init()
    {
        try
        {
            mQRCodeView.setDelegate(this);

            // Spotting starts before onStart opens the camera.
            mQRCodeView.startSpot();
            mQRCodeView.showScanRect();

        }
        catch (Throwable e)
        {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mQRCodeView.startCamera();	// 打开后置摄像头开始预览，但是并未开始识别

    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();  // 销毁二维码扫描控件
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Restarting spotting keeps the scanner running after an empty or unrecognised code; it is
        // stopped only once a known marker is found, so one code does not send several bindings.
        vibrate();
        mQRCodeView.startSpot();
        if (!TextUtils.isEmpty(result)) {
            LogUtils.e(TAG, "===========onDecodeQRCodeSuccess");
            // Only these four markers are accepted; the same check is repeated for gallery images
            // in onActivityResult.
            if (result.contains("GkpService")
                    || result.contains("GKPUSER=")
                    || result.contains("GKPId=") || result.contains("agent=")) {
                mQRCodeView.stopSpot();
                sysUserId = result;
                setRecommendBinding();
            } else {
                Toast.makeText(UserBindingActivity.this, "无法识别二维码", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.txv_skip:
                finish();
                break;
            case R.id.start_spot:
                mQRCodeView.startSpot();
                break;
            case R.id.stop_spot:
                mQRCodeView.stopSpot();
                break;
            case R.id.show_rect:
                mQRCodeView.showScanRect();
                break;
            case R.id.hidden_rect:
                mQRCodeView.hiddenScanRect();
                break;
            case R.id.start_spot_showrect:
                mQRCodeView.startSpotAndShowRect();
                break;
            case R.id.stop_spot_hiddenrect:
                mQRCodeView.stopSpotAndHiddenRect();
                break;
            case R.id.start_preview:
                mQRCodeView.startCamera();
                break;
            case R.id.stop_preview:
                mQRCodeView.stopCamera();
                break;
            case R.id.scan_barcode:
                mQRCodeView.changeToScanBarcodeStyle();
                break;
            case R.id.scan_qrcode:
                mQRCodeView.changeToScanQRCodeStyle();
                break;
            case R.id.open_flashlight:
                mQRCodeView.openFlashlight();
                break;
            case R.id.close_flashlight:
                mQRCodeView.closeFlashlight();
                break;
            case R.id.choose_qrcde_from_gallery:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan frame is shown again whatever the result, including a cancelled pick.
        mQRCodeView.showScanRect();
        if (requestCode == REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY && resultCode == RESULT_OK && data != null) {
            String picturePath;
            try {
                Uri selectedImage = data.getData();
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                // Resolves the picked image to a file path through the MediaStore DATA column. If
                // the query or cursor fails, the catch falls back to the URI's own path.
                Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                picturePath = c.getString(columnIndex);
                c.close();
            } catch (Exception e) {
                picturePath = data.getData().getPath();
            }

            // Some providers return no file path for the picked image
            if (picturePath == null || !new File(picturePath).exists()) {
                return;
            }

            // Unlike the camera path, this success does not stop spotting.
            QRCodeDecoder.decodeQRCode(BitmapFactory.decodeFile(picturePath), new QRCodeDecoder.Delegate() {
                @Override
                public void onDecodeQRCodeSuccess(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        LogUtils.e(TAG, "===========onDecodeQRCodeSuccess");
                        if (result.contains("GkpService")
                                || result.contains("GKPUSER=")
                                || result.contains("GKPId=")
                                || result.contains("agent=")) {
                            sysUserId = result;
                            setRecommendBinding();
                        } else {
                            Toast.makeText(UserBindingActivity.this, "无法识别二维码", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onDecodeQRCodeFailure() {
                    Toast.makeText(UserBindingActivity.this, "未发现二维码", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // Agent=? 代理商
    // isBindingAgent? 物业
    // GKPUSER? 普通用户
    // GKPId? 集采
    private void setRecommendBinding() {
        // Dismissed in handleMessage, which dismisses the dialog for every message it gets.
        showProgressDialog();
        HashMap<String, String> map = new HashMap<String, String>();
        String urlRecommend = "/server/user/agentUser/isBindingAgent";
        // userId is sent only when an account is present; the request goes without it otherwise.
        if (ApplicationConfig.getOtherAccountModel() != null) {
            map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        }
        String adcode = Utils.getLocalSave(AppContants.mContext, "gkp_save_file", "adcode");
        map.put("areaCode", adcode);

        // Agent=? 代理商
        if (!TextUtils.isEmpty(sysUserId) && sysUserId.contains("agent=")) {
            map.put("type", "1");
            sysUserId = sysUserId.substring("agent=".length(), sysUserId.length());
        }
        // isBindingAgent? 物业
        else if (!TextUtils.isEmpty(sysUserId) && sysUserId.contains("isBindingAgent")) {
            // Takes the text after "userId=" in the '?' piece containing userId. For example,
            // "x/isBindingAgent?userId=42" splits into "x/isBindingAgent" and "userId=42", giving
            // "42".
            String[] str = sysUserId.split("\\?");
            for (String s : str) {
                if (s.contains("userId")) {
                    sysUserId = s.substring("userId=".length(), s.length());
                }
            }
            map.put("type", "2");
        }
        // GKPUSER? 普通用户
        else if (!TextUtils.isEmpty(sysUserId) && sysUserId.contains("GKPUSER=")) {
            map.put("type", "2");
            sysUserId = sysUserId.substring("GKPUSER=".length(), sysUserId.length());
        }
        // GKPId? 集采
        else if (!TextUtils.isEmpty(sysUserId) && sysUserId.contains("GKPId=")) {
            map.put("type", "3");
            sysUserId = sysUserId.substring("GKPId=".length(), sysUserId.length());
        }
        // GKPService
        else if (!TextUtils.isEmpty(sysUserId) && sysUserId.contains("GkpService")) {
            // Takes the text after "businessId=" in the '&' piece containing businessId. For
            // example, "…GkpService…?a=1&businessId=9" gives "9". With no such piece, the full
            // scanned string is sent as parentId.
            String[] str = sysUserId.split("&");
            for (String s : str) {
                if (s.contains("businessId")) {
                    sysUserId = s.substring("businessId=".length(), s.length());
                }
            }
            map.put("type", "3");
        }
        map.put("parentId", TextUtils.isEmpty(sysUserId) ? "" : sysUserId);
        map.put("isApp", "1");
        // The response comes back to handleMessage under NETWORK_USER_BINDING.
        sendHttpGet("http://www.gkp-server.example/GkpService" + urlRecommend, map, new TypeToken<ResponseModel<String>>() {
        }.getType(), NETWORK_USER_BINDING);
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        dismissProgressDialog();
        switch (what) {
            case NETWORK_USER_BINDING:
                // A MsgModel carries the server's failure text; any other result counts as
                // success, and the screen closes in both cases.
                if (obj != null && obj instanceof MsgModel) {
                    MsgModel model = (MsgModel) obj;
                    NotifyMgr.showShortToast(model.getValue());
                } else {
                    NotifyMgr.showShortToast("绑定成功！");
                }
                finish();
                break;
        }
    }

    @Override
    public int getActivityMenuRes() {
        // These three return 0 where UserAddressActivity supplies a menu, an up icon and a title
        // resource.
        return 0;
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return 0;
    }

    @Override
    public int getActivityTitleContent() {
        return 0;
    }

}
