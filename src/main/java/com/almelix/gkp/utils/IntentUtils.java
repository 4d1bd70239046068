/*
 * Launches system screens from an activity: the dialer prefilled with a number, and a one-photo
 * pick flow. The pick flow starts the nested PhotoPickerActivity, which asks the system content
 * picker for an image and decodes it into a Photo. It replaces the contents of the shared
 * ImageUtil.tempSelectBitmap list with that photo and returns only its path to the caller's
 * onActivityResult, so the caller reads the bitmap from the shared list after the result arrives.
 */
package com.almelix.gkp.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.almelix.gkp.model.Photo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class IntentUtils {
    private static final String TAG = IntentUtils.class.getName();

    /** 打开拨号界面 */
    public static void toIntentPhone(Activity activity, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }

    /** 打开图片选择器：选中的图片放入 ImageUtil.tempSelectBitmap，其路径以 "SELECTED_PHOTOS" 回到 onActivityResult(requestCode) */
    public static void startPhotoPickerActivity(Activity activity, int requestCode, int maxCount) {
        activity.startActivityForResult(new Intent(activity, PhotoPickerActivity.class), requestCode);
    }

    /** 经系统图片选择器选取一张图片 */
    public static class PhotoPickerActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // onActivityResult below does not check request code 1, since this activity starts
            // only this one request.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE), 1);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    Photo photo = new Photo();
                    photo.setBitmap(BitmapFactory.decodeStream(in));
                    photo.setPath(data.getData().getPath());
                    // Clearing first leaves exactly this one photo in the shared list.
                    ImageUtil.tempSelectBitmap.clear();
                    ImageUtil.tempSelectBitmap.add(photo);
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photo.getPath()))));
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
            }
            // Finishing in every case, including cancel or a decode error, returns to the caller;
            // without setResult the caller sees RESULT_CANCELED.
            finish();
        }
    }
}
