// Stand-in for the Tencent XG push SDK: settings; there is no SDK log to switch here.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    public static void enableDebug(Context context, boolean debug) {
    }
}
