/*
 * Keeps process-wide static state that screens share: one Gson instance, the current account, the
 * AppMgr and context references, the screen size, and the credentials and host that the open API
 * paths in AppConfig are sent with.
 */
package com.almelix.gkp;

import android.content.Context;

import com.almelix.gkp.logic.AppMgr;
import com.almelix.gkp.model.AccountModel;
import com.google.gson.Gson;

/**
 * 全局静态数据与偏好键
 */
public class AppContants {
    public static final String PUSHOPENSTATE = "push_open_state";
    public static final String FACERECOGNITIONSTATE = "face_recognition_state";

    public static Gson mGson = new Gson();
    public static AccountModel currentAccountModel;
    public static AppMgr mAppMgr;
    public static Context mContext;
    public static int mScreenWidth;
    public static int mScreenHeight;
    public static String IMIE;

    public static String pospalId;
    public static String pospalKey;
    public static String pospalhost = "https://area.pospal.example";
}
