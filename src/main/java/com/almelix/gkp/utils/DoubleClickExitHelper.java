/*
 * Back-key handler for an activity: the first press shows a toast and records the time, and a
 * second press within the interval finishes the activity.
 */
package com.almelix.gkp.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.almelix.gkp.logic.NotifyMgr;

/**
 * 2 秒内连按两次返回键退出
 */
public class DoubleClickExitHelper {
    private static final long INTERVAL = 2000;
    private final Activity mActivity;
    private long mLastBackTime;

    public DoubleClickExitHelper(Activity activity) {
        mActivity = activity;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        // Uses the elapsed-time clock, so wall-clock changes have no effect. A press 2000 ms or
        // more after the last one only restarts the window, and every back press returns true;
        // other keys return false.
        if (mLastBackTime > 0 && now - mLastBackTime < INTERVAL) {
            mActivity.finish();
        } else {
            mLastBackTime = now;
            NotifyMgr.showShortToast("再按一次退出程序");
        }
        return true;
    }
}
