/*
 * Small helpers: a string read and write in a named preferences file, screen width, a mobile
 * number check and a ListView height fix.
 */
package com.almelix.gkp.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 通用工具
 */
public class Utils {

    /** 读取 fileName 偏好文件中的 key，没有时为 "" */
    public static String getLocalSave(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setLocalSave(Context context, String fileName, String key, String value) {
        // apply queues the disk write; a read right after in the same process already sees the new
        // value.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** 中国大陆 11 位手机号 */
    public static boolean isMobileNO(String mobiles) {
        // Requires 1, then a digit 3-9, then nine more digits: "13812345678" matches, while
        // "12812345678" and ten-digit strings do not.
        return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
    }

    /** 让嵌套在滚动视图中的 ListView 按全部子项撑开高度 */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) is an UNSPECIFIED spec, so each row reports its natural height
            // regardless of the list width.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows, so n rows add n-1 divider heights: three rows of 50 with
        // divider 2 give 154, and an empty list gives 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
