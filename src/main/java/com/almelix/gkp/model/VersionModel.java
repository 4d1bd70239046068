/*
 * Serializable version information with code, name, build values, download URL, release notes and
 * app URL, all as strings.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

/**
 * 版本信息Model
 */
public class VersionModel implements Serializable {
    public String versionCode;//版本编号

    public String versionName;//版本名称

    public String build;

    public String downloadURL;

    public String lastBuild;

    public String releaseNote;//版本说明

    public String appUrl;//下载地址
}
