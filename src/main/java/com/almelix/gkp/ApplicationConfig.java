/*
 * Sets up process-wide state when the app starts. onCreate reads saved settings, puts shared
 * objects into static AppContants fields, restores a logged-in account from SPUtil storage,
 * records the screen size and device id, and loads the last saved coordinates. The static
 * otherAccountModel is the current account. setAccount writes it to storage and then either
 * registers push under the account's uNumber or, when given null, unregisters. After a successful
 * registration, a notification callback is installed that posts a system notification and plays
 * the preloaded sound.
 */
package com.almelix.gkp;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.almelix.gkp.activity.OtherMainActivity;
import com.almelix.gkp.logic.AppMgr;
import com.almelix.gkp.model.OtherAccountModel;
import com.almelix.gkp.utils.LogUtils;
import com.almelix.gkp.utils.SPUtil;
import com.almelix.gkp.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valnovan.library.LibraryApplication;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;

import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Application配置类
 */
public class ApplicationConfig extends LibraryApplication {
    private static final String TAG = ApplicationConfig.class.getName();

    /**
     * Holds a single stream of the alarm audio type, so a new play takes the place of one still
     * sounding.
     */
    private SoundPool mSoundPool;
    /**
     * Maps the fixed key 1000 to the sound id returned by load; handleNotify looks the sound up by
     * this key.
     */
    private HashMap<Integer, Integer> soundPoolMap;

    /**
     * Static so any screen can read it through getOtherAccountModel; null means no user is logged
     * in, and AdCouldActivity sends the user to login in that case.
     */
    private static OtherAccountModel otherAccountModel;
    /**
     * Default true when the preference was never saved; initPush reads it again each time it runs.
     */
    private boolean isPushOpen;
    /**
     * Holds the saved coordinates as [lat, lng] strings; stays null until a non-empty "latlng"
     * value is found.
     */
    private static String[] locationArray;

    @Override
    public void onCreate() {
        super.onCreate();

        // initData must run first: it sets AppContants.mContext, which initScreent and
        // initLocation read, and it creates the sound pool that the push callback registered from
        // initAccount plays.
        LogUtils.initLog();
        initData();
        initAccount();
        initScreent();
        initLocation();
       
    }

    /***
     * 初始化数据等
     */
    private void initData() {
        isPushOpen = (boolean) SPUtil.get(ApplicationConfig.this, AppContants.PUSHOPENSTATE, true);
        AppContants.mAppMgr = new AppMgr();
        AppContants.mContext = getApplicationContext();
        AppContants.currentAccountModel = AppMgr.getLocalAccount();
        try {
            // On API 23 and above, Gson also skips final fields besides static and transient ones.
            // Any failure is only logged, which leaves mGson unassigned.
            if (Build.VERSION.SDK_INT >= 23) {
                GsonBuilder builder = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                AppContants.mGson = builder.create();
            } else {
                AppContants.mGson = new Gson();
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }

        mSoundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
        soundPoolMap = new HashMap<Integer, Integer>();
        // load returns an id at once while decoding continues in the background; the sound is
        // played only later, when a push arrives.
        soundPoolMap.put(1000, mSoundPool.load(ApplicationConfig.this, R.raw.push, 1));
    }

    private void initLocation(){
        // Stored as "lat,lng", for example "31.2,121.4", which becomes ["31.2", "121.4"]; an empty
        // or missing value leaves the array as it was.
        String latlng = Utils.getLocalSave(AppContants.mContext, "gkp_save_file", "latlng");
        if (!TextUtils.isEmpty(latlng)){
            locationArray = latlng.split(",");
        }
    }


    private void initScreent() {
        try {
            // The sizes are raw pixels for the orientation at startup.
            DisplayMetrics metrics = AppContants.mContext.getResources().getDisplayMetrics();
            AppContants.mScreenHeight = metrics.heightPixels;
            AppContants.mScreenWidth = metrics.widthPixels;
            LogUtils.info(metrics.density + "==" + metrics.densityDpi + "==" + AppContants.mScreenWidth + "==" + AppContants.mScreenHeight + "");
            //保存手机IMEI
            TelephonyManager tm = (TelephonyManager) AppContants.mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // The device id is read only when READ_PHONE_STATE is granted; otherwise
            // AppContants.IMIE keeps its earlier value. Any exception here is logged and startup
            // continues.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                AppContants.IMIE = tm.getDeviceId();
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }

    }


    /**
     * The local model shadows the static field. A session is restored only when both Account and
     * Pwd are non-empty; otherwise the static account stays null and push is not registered.
     */
    private void initAccount() {
        OtherAccountModel otherAccountModel = new OtherAccountModel();

        otherAccountModel.setAccount((String) SPUtil.get(this, "Account", ""));
        otherAccountModel.setPwd((String) SPUtil.get(this, "Pwd", ""));
        if (!TextUtils.isEmpty(otherAccountModel.getAccount()) && !TextUtils.isEmpty(otherAccountModel.getPwd())) {
            otherAccountModel.setRes((String) SPUtil.get(this, "Res", ""));
            otherAccountModel.setlCode((String) SPUtil.get(this, "lCode", ""));
            otherAccountModel.setUserName((String) SPUtil.get(this, "userName", ""));
            otherAccountModel.setuPhone((String) SPUtil.get(this, "uPhone", ""));
            otherAccountModel.setuPoint((String) SPUtil.get(this, "uPoint", ""));
            otherAccountModel.setuAvInt((String) SPUtil.get(this, "uAvInt", ""));
            otherAccountModel.setuProCode((String) SPUtil.get(this, "uProCode", ""));
            otherAccountModel.setuStatus((String) SPUtil.get(this, "uStatus", ""));
            otherAccountModel.setSessionId((String) SPUtil.get(this, "sessionId", ""));
            otherAccountModel.setName((String) SPUtil.get(this, "Name", ""));
            otherAccountModel.setPhone((String) SPUtil.get(this, "Phone", ""));
            otherAccountModel.setuNumber((String) SPUtil.get(this, "uNumber", ""));

            // The static field must be set before initPush, because initPush reads uNumber from
            // it.
            setOtherAccountModel(otherAccountModel);
            initPush();
        }

    }

    private void initPush() {
        // Reading the setting again here lets a later setAccount call respect a changed push
        // setting.
        isPushOpen = (boolean) SPUtil.get(ApplicationConfig.this, AppContants.PUSHOPENSTATE, true);
        if (isPushOpen) {
            LogUtils.info("getCurrentUser：" + otherAccountModel.getuNumber());
            XGPushConfig.enableDebug(ApplicationConfig.this, true);
            // Push is registered with uNumber as the account. The notification callback is
            // installed only on success, so after a failed registration incoming pushes get no
            // custom handling.
            XGPushManager.registerPush(ApplicationConfig.this, otherAccountModel.getuNumber(), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object o, int i) {
                    initXGNotifactionCallback();
                    LogUtils.info("registerPush：onSuccess");
                }

                @Override
                public void onFail(Object o, int i, String s) {
                    LogUtils.info("registerPush：onFail");
                }
            });
        }
    }


    private void initXGNotifactionCallback(){
        try {
            XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {
                @Override
                public void handleNotify(XGNotifaction xGNotifaction) {
                    LogUtils.info("处理信鸽通知：" + xGNotifaction);
                    // The push title becomes the notification text. The stored sound then plays at
                    // full volume on both channels, priority 0, no loop, normal rate.
                    showNotification(xGNotifaction.getTitle());
                    mSoundPool.play(soundPoolMap.get(1000), 1, 1, 0, 0, 1);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-null account is saved under the same keys initAccount reads, so the next launch
     * restores it. Null skips saving, clears the static account and unregisters push.
     */
    public void setAccount(OtherAccountModel account) {

        if (account != null) {
            SPUtil.put(this, "Res", account.getRes());
            SPUtil.put(this, "uNumber", account.getuNumber());
            SPUtil.put(this, "lCode", account.getlCode());
            SPUtil.put(this, "userName", account.getUserName());
            SPUtil.put(this, "uPhone", account.getuPhone());
            SPUtil.put(this, "uPoint", account.getuPoint());
            SPUtil.put(this, "uAvInt", account.getuAvInt());
            SPUtil.put(this, "uProCode", account.getuProCode());
            SPUtil.put(this, "uStatus", account.getuStatus());
            SPUtil.put(this, "sessionId", account.getSessionId());
            SPUtil.put(this, "Name", account.getName());
            SPUtil.put(this, "Phone", account.getPhone());
            SPUtil.put(this, "Account", account.getAccount());
            SPUtil.put(this, "Pwd", account.getPwd());
        }

        // The account is published before initPush, which reads its uNumber.
        setOtherAccountModel(account);

        if (account == null) {
            XGPushManager.unregisterPush(ApplicationConfig.this);
        } else {
            initPush();
        }
    }

    /**
     * Wipes every stored value except the push setting, which is saved first and written back. The
     * in-memory account is not touched here.
     */
    public void clearAccount() {
        boolean pushOpen = (boolean) SPUtil.get(this, AppContants.PUSHOPENSTATE, true);
        SPUtil.clear(this);
        SPUtil.put(this, AppContants.PUSHOPENSTATE, pushOpen);
    }

    /**
     * Every notification uses id 0, so a new one replaces the one shown before. A tap opens
     * OtherMainActivity, and FLAG_CANCEL_CURRENT replaces any earlier pending intent.
     */
    private void showNotification(String contentText) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent i = new Intent(ApplicationConfig.this, OtherMainActivity.class);

        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = null;
        if (Build.VERSION.SDK_INT < 11) {// 3.0以下
            notification = new Notification(R.mipmap.ic_launcher, "您的收益到账了!", System.currentTimeMillis());
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 16) {
            Notification.Builder builder = new Notification.Builder(ApplicationConfig.this).setContentTitle("您的收益到账了!").setContentText(contentText).setContentIntent(pi).setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(true).setOngoing(true);
            // getNotification is used in this range because Builder.build only exists from API 16.
            notification = builder.getNotification();
        } else if (Build.VERSION.SDK_INT >= 16) {// 4.1
            notification = new Notification.Builder(ApplicationConfig.this).setContentTitle("您的收益到账了!").setContentText(contentText).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pi).build();
        }
        // Added on every branch, so the user's clear-all action does not remove the notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        nm.notify(0, notification);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached and before onCreate, so classes in
        // secondary dex files can load on older devices.
        MultiDex.install(base);
    }

    @Override
    public String getOwnCacheDirectory() {
        return AppConfig.SDCARD_IMG_ROOT;
    }

    public static String[] getLocationArray() {
        return locationArray;
    }

    public static void setLocationArray(String[] locationArray) {
        ApplicationConfig.locationArray = locationArray;
    }

    public static OtherAccountModel getOtherAccountModel() {
        return otherAccountModel;
    }

    public static void setOtherAccountModel(OtherAccountModel otherAccountModel) {
        ApplicationConfig.otherAccountModel = otherAccountModel;
        // Each change also reloads AppContants.currentAccountModel from AppMgr, so both account
        // references are updated together.
        AppContants.currentAccountModel = AppMgr.getLocalAccount();
    }
}
