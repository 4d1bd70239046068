/*
 * Keeps a static stack of live activities and a map from integer keys to one refresh listener
 * each. Through that map, any code can push a what/data message to a registered LibraryActivity or
 * LibraryFragment. Both collections are guarded by locking on themselves. The class also opens the
 * login screen and builds an AccountModel from the logged-in OtherAccountModel.
 */
package com.almelix.gkp.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.activity.LoginActivity;
import com.almelix.gkp.model.AccountModel;
import com.almelix.gkp.model.OtherAccountModel;
import com.almelix.gkp.utils.LogUtils;
import com.valnovan.library.activity.LibraryActivity;
import com.valnovan.library.activity.LibraryFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Activity 栈管理与跨界面数据刷新
 */
public class AppMgr {
    private static final String TAG = AppMgr.class.getName();

    private static final Stack<Activity> activityStack = new Stack<>();
    private static final Map<Integer, Object> refreshListeners = new HashMap<>();
    /**
     * Created lazily in the synchronized getAppManager; the collections are static, so every
     * instance sees the same data.
     */
    private static AppMgr instance;

    public static synchronized AppMgr getAppManager() {
        if (instance == null) {
            instance = new AppMgr();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        synchronized (activityStack) {
            activityStack.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        synchronized (activityStack) {
            activityStack.remove(activity);
        }
    }

    /**
     * @param listener LibraryActivity 或 LibraryFragment，null 表示注销该 key
     */
    public void setActivtyDataRefreshListener(Object listener, int key) {
        synchronized (refreshListeners) {
            if (listener == null) {
                refreshListeners.remove(key);
            } else {
                // One listener per key; registering again under the same key replaces the earlier
                // listener.
                refreshListeners.put(key, listener);
            }
        }
    }

    public void refreshActivityData(int key, int what, Object data) {
        Object listener;
        synchronized (refreshListeners) {
            listener = refreshListeners.get(key);
        }
        try {
            // A listener of another type, or no listener for the key, makes the call do nothing.
            if (listener instanceof LibraryActivity) {
                ((LibraryActivity) listener).aidsendMessage(what, data);
            } else if (listener instanceof LibraryFragment) {
                ((LibraryFragment) listener).aidsendMessage(what, data);
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    public void refreshActivityData(int[] keys, int[] whats, Object[] datas) {
        // The three arrays are read in step by index, so whats and datas must be at least as long
        // as keys.
        for (int i = 0; i < keys.length; i++) {
            refreshActivityData(keys[i], whats[i], datas[i]);
        }
    }

    public void login(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 当前登录账号（手机号与密码）对应的旧版账号，没有时返回 null
     */
    public static AccountModel getLocalAccount() {
        OtherAccountModel other = ApplicationConfig.getOtherAccountModel();
        if (other == null) {
            return null;
        }
        AccountModel account = new AccountModel();
        account.userName = other.getAccount();
        account.userPwd = other.getPwd();
        // An empty point string leaves availableMoney at 0, while "120.5" gives 120.5. Non-numeric
        // text makes Double.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(other.getuPoint())) {
            account.setAvailableMoney(Double.valueOf(other.getuPoint()));
        }
        return account;
    }
}
