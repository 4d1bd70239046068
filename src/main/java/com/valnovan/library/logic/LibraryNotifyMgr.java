/*
 * Shows short toasts with the context kept in LibraryGlobal, so callers need no context of their
 * own.
 */
package com.valnovan.library.logic;

import android.widget.Toast;

import com.valnovan.library.comm.LibraryGlobal;

public class LibraryNotifyMgr {

    public static void showShortToast(String msg) {
        Toast.makeText(LibraryGlobal.mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
