/*
 * Takes one face photo with the system camera app into a fixed file. When the file comes back
 * non-empty, it opens UserFaceBindingActivity with the file's absolute path as "faceFile" and
 * closes with RESULT_OK. The path is chosen once in onCreate and reused for every attempt.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.utils.LogUtils;

import java.io.File;

/**
 * 人脸采集：用系统相机拍一张照片，成功后交给 UserFaceBindingActivity（"faceFile" = 图片路径）
 */
public class UserFaceActivity extends BaseActivity {

    private static final String TAG = UserFaceActivity.class.getName();

    private static final int TAKE_PHOTO_REQUEST_CODE = 100;

    private File faceFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_face);
        try {
            initToolbar();
            findViewById(R.id.txv_take).setOnClickListener(this);
            File dir = getExternalFilesDir(null);
            // getExternalFilesDir returns null when app-specific external storage is unavailable,
            // for example with no mounted media, so internal files are used then.
            faceFile = new File(dir != null ? dir : getFilesDir(), "face.jpg");
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case R.id.txv_take:
                try {
                    // The old photo is removed first, so the size check after capture can only
                    // pass on a file written by this capture.
                    faceFile.delete();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera app writes the full image to this file instead of returning it in
                    // the result intent, which is why the result data is never read.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(faceFile));
                    startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                    NotifyMgr.showShortToast("无法打开相机");
                }
                break;
            case R.id.navigationBack:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_PHOTO_REQUEST_CODE && resultCode == RESULT_OK) {
            // RESULT_OK alone is not trusted: a missing or zero-length file counts as a failed
            // shot, and the screen stays open for another try.
            if (faceFile.exists() && faceFile.length() > 0) {
                Intent intent = new Intent(this, UserFaceBindingActivity.class);
                intent.putExtra("faceFile", faceFile.getAbsolutePath());
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            } else {
                NotifyMgr.showShortToast("拍照失败，请重试");
            }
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
        return R.string.screen_user_face_title;
    }
}
