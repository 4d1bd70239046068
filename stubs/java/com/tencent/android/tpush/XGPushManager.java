// Stand-in for the Tencent XG push SDK: no push server here; registering always succeeds (answered
// on the main thread), and deliver() plays the server by handing a notification to the kept callback.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {

    private static String account;
    private static XGPushNotifactionCallback notifactionCallback;

    public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
        XGPushManager.account = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Passes the account as data, where XG's onSuccess gives the device token, and
                // onFail is never called.
                callback.onSuccess(account, 0);
            }
        });
    }

    public static void unregisterPush(Context context) {
        account = null;
        notifactionCallback = null;
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
        notifactionCallback = callback;
    }

    /** Hands n to the kept callback; false when nobody is registered or no callback is kept. */
    public static boolean deliver(XGNotifaction n) {
        XGPushNotifactionCallback callback = notifactionCallback;
        if (account == null || callback == null) {
            return false;
        }
        callback.handleNotify(n);
        return true;
    }
}
