/*
 * Displays the user's share code and a QR code built from a value the server returns, and lets the
 * user save an image of the screen. onCreate sets up the toolbar and views, shows the account's
 * uNumber as text, then requests the QR content. handleMessage receives that content under
 * GETCODE_NETWORK_REFRESH_TYPE and renders it into codeImageView. A click on txv_pre is handled in
 * handleMessage under its view id and calls getandSave, which writes the current window to a PNG
 * file. Failures in setup and message handling are logged rather than thrown.
 */
package com.almelix.gkp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.gkp.AppConfig;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.LogUtils;
import com.almelix.gkp.utils.QrCodeBitmapUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Description：分享码
 **/

public class UserShareActivity extends BaseActivity {
    private final static String TAG = UserShareActivity.class.getName();
    private TextView shareCodeTextView;

    private ImageView codeImageView;

    /**
     * Request code that ties the QR content reply back to this request in handleMessage.
     */
    private static final int GETCODE_NETWORK_REFRESH_TYPE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_share);

        init();
    }

    /**
     * A throw inside initUi is caught there, so getQrcodeInfo still runs; anything else that fails
     * here is logged.
     */
    void init() {
        try {
            initToolbar();
            initUi();
            getQrcodeInfo();

        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    void initUi() {
        try {
            codeImageView = (ImageView) findViewById(R.id.codeImageView);
            shareCodeTextView = (TextView) findViewById(R.id.shareCodeTextView);

            TextView txv_pre = (TextView) findViewById(R.id.txv_pre);
            txv_pre.setText("保存");
            txv_pre.setOnClickListener(this);
            txv_pre.setVisibility(View.VISIBLE);

            // The same uNumber is sent as userId when the QR content is requested.
            shareCodeTextView.setText(ApplicationConfig.getOtherAccountModel().getuNumber());
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    private void getQrcodeInfo() {
        HashMap<String, String> map = new HashMap<>();
        // Without an account model, the request is sent with no userId parameter.
        if (ApplicationConfig.getOtherAccountModel() != null) {
            map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());

        }
        sendHttpGet("http://www.service.example/GkpService/server/user/agentUser/userRecord", map, new TypeToken<ResponseModel<String>>() {
        }.getType(), GETCODE_NETWORK_REFRESH_TYPE);
    }

    /**
     * Saves what the window currently shows, QR code included, as a PNG file under
     * AppConfig.SDCARD_IMG_ROOT.
     */
    private void getandSave() {
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();
        Bitmap Bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        View decorview = this.getWindow().getDecorView();
        decorview.setDrawingCacheEnabled(true);
        // Enabling the drawing cache on the decor view lets getDrawingCache return a bitmap of the
        // whole window's current content.
        Bmp = decorview.getDrawingCache();
        String SavePath = AppConfig.SDCARD_IMG_ROOT;
        try {
            File path = new File(SavePath);
            // The file name is the current time in milliseconds, so each save creates a new file
            // instead of replacing an earlier one.
            String filepath = SavePath + "/" + System.currentTimeMillis() + ".png";
            File file = new File(filepath);
            if (!path.exists())
                path.mkdirs();
            if (!file.exists())
                file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            if (fos != null) {
                // PNG is lossless, so the quality argument of 90 does not change the output.
                Bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();

                // The toast names the folder, not the file that was written.
                Toast.makeText(this, "截屏文件已保存至" + AppConfig.SDCARD_IMG_ROOT, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // An I/O failure is only printed, and no toast appears in that case.
            e.printStackTrace();
        }

    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        try {
            switch (what) {
                case GETCODE_NETWORK_REFRESH_TYPE:
                    // A MsgModel reply is a failure; its message is toasted and the image is left
                    // as it was.
                    if (obj != null && obj instanceof MsgModel) {
                        MsgModel errorMsgModel = (MsgModel) obj;
                        NotifyMgr.showShortToast(errorMsgModel.getValue());
                        return;
                    }
                    ResponseModel<String> codeModel = (ResponseModel<String>) obj;

                    Bitmap mBitmap = null;
                    try {
                        // The reply's data string is encoded at the qrcode_wh dimension, which
                        // getDimension returns in pixels and the cast truncates to an int.
                        mBitmap = QrCodeBitmapUtil.createQRCode(codeModel.getData(), (int) getResources().getDimension(R.dimen.qrcode_wh));
                    } catch (Exception e) {
                        // a failed QR code leaves the image empty
                    }
                    codeImageView.setImageBitmap(mBitmap);
                    break;
                case R.id.navigationBack:
                    finish();
                    break;
                case R.id.txv_pre:

                    getandSave();
                    break;
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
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
        return R.string.activity_user_share_string;
    }
}
