/*
 * Holds the app context used for toasts and the download cache folder.
 */
package com.valnovan.library.comm;

import android.content.Context;

public class LibraryGlobal {

    /**
     * The application context, set in LibraryApplication.onCreate.
     */
    public static Context mContext;
}
