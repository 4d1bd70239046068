/*
 * Info messages use the fixed tag and a flag that starts true, so they print until initLog copies
 * BuildConfig.DEBUG into it.
 */
package com.almelix.gkp.utils;

import android.util.Log;

import com.almelix.gkp.BuildConfig;

/**
 * 日志工具：info 仅在调试包输出，e 总是输出
 */
public class LogUtils {
    private static final String TAG = "gkp";
    private static boolean debug = true;

    public static void initLog() {
        debug = BuildConfig.DEBUG;
    }

    public static void info(String msg) {
        if (debug) {
            // String.valueOf logs a null message as the text "null".
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
