// Stand-in for the Tencent XG push SDK: receives the notifications the push server sends.
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {

    void handleNotify(XGNotifaction notifaction);
}
