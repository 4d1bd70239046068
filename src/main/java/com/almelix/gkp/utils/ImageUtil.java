/*
 * Keeps a process-wide list of selected photos, and offers helpers to free a photo's bitmap and to
 * write a bitmap into the image folder.
 */
package com.almelix.gkp.utils;

import android.graphics.Bitmap;

import com.almelix.gkp.AppConfig;
import com.almelix.gkp.model.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的暂存与保存
 */
public class ImageUtil {
    private static final String TAG = ImageUtil.class.getName();

    /**
     * Static and shared across the process; entries stay until removed, and clearing a photo's
     * bitmap does not remove the photo from this list.
     */
    public static List<Photo> tempSelectBitmap = new ArrayList<>();

    public static void clearBitmap(Photo photo) {
        if (photo != null && photo.getBitmap() != null) {
            // Recycles only a bitmap that is not already recycled, then drops the reference so
            // getBitmap returns null.
            if (!photo.getBitmap().isRecycled()) {
                photo.getBitmap().recycle();
            }
            photo.setBitmap(null);
        }
    }

    /** 保存到 AppConfig.SDCARD_IMG_ROOT + fileName（fileName 以 "/" 开头） */
    public static void saveBitmapFile(Bitmap bitmap, String fileName) {
        File dir = new File(AppConfig.SDCARD_IMG_ROOT);
        if (!dir.exists()) {
            // The mkdirs result is not checked; if the folder still does not exist, opening the
            // stream fails and the error is only logged.
            dir.mkdirs();
        }
        // The format follows the extension, ignoring case: .png is written as PNG, and any other
        // name, such as a.jpg or a.webp, is written as JPEG at quality 90.
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(new File(AppConfig.SDCARD_IMG_ROOT + fileName))) {
            bitmap.compress(format, 90, out);
            out.flush();
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }
}
