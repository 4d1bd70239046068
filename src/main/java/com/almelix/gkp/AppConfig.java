/*
 * Holds app-wide constants: local storage folders under the external storage root, and request
 * paths that are appended to AppContants.pospalhost. APP_ID is the only mutable value, and a
 * server response overwrites it before payment.
 */
package com.almelix.gkp;

import android.os.Environment;

/**
 * 应用配置常量
 */
public class AppConfig {
    /** 微信 APP_ID，支付前由服务端下发的值覆盖 */
    public static String APP_ID = "";

    /**
     * Resolved once when the class initializes, so both roots keep the path that external storage
     * had at that moment.
     */
    public static final String SDCARD_APK_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gkp/apk";
    public static final String SDCARD_IMG_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gkp/img";

    /** 银豹开放接口路径，发往 AppContants.pospalhost + 路径 */
    public static final String queryProductPages = "/pospal-api2/openapi/v1/productOpenApi/queryProductPages";
    public static final String queryProductImagePages = "/pospal-api2/openapi/v1/productOpenApi/queryProductImagePages";
    public static final String addOnLineOrder = "/pospal-api2/openapi/v1/orderOpenApi/addOnLineOrder";
    public static final String shipOrder = "/pospal-api2/openapi/v1/orderOpenApi/shipOrder";
    public static final String completeOrder = "/pospal-api2/openapi/v1/orderOpenApi/completeOrder";
}
