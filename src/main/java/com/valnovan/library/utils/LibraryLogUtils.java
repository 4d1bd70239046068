/*
 * Thin wrappers over android.util.Log, with a fixed tag for info messages.
 */
package com.valnovan.library.utils;

import android.util.Log;

public class LibraryLogUtils {

    private static final String TAG = LibraryLogUtils.class.getName();

    public static void info(String msg) {
        // String.valueOf turns a null msg into the text null.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
