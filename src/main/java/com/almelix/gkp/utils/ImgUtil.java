/*
 * Returns the first address of a '|'-separated image field, trimmed; "a.jpg | b.jpg" gives
 * "a.jpg".
 */
package com.almelix.gkp.utils;

import android.text.TextUtils;

public class ImgUtil {

    /** 图片字段可含多张以 "|" 分隔的地址，取第一张；空时为 "" */
    public static String getImgUrl(String img) {
        if (TextUtils.isEmpty(img)) {
            return "";
        }
        int end = img.indexOf('|');
        return (end >= 0 ? img.substring(0, end) : img).trim();
    }
}
