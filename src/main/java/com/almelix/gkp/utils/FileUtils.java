/*
 * Reads a whole asset file into a string decoded as UTF-8.
 */
package com.almelix.gkp.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FileUtils {
    private static final String TAG = FileUtils.class.getName();

    /** 读取 assets 下的 json 文件，失败时为 "" */
    public static String readLocalJson(Context context, String fileName) {
        // The stream is closed by try-with-resources; a missing asset and an empty asset give
        // callers the same result, and a failure is only logged.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
        return "";
    }
}
