/*
 * Read-only versionCode and apkUrl, both kept as strings; any numeric comparison is left to
 * callers.
 */
package com.almelix.gkp.model;

public class OtherVersion {
    private String versionCode;
    private String apkUrl;

    public String getVersionCode() {
        return versionCode;
    }

    public String getApkUrl() {
        return apkUrl;
    }
}
