/*
 * Thin wrappers over Glide that log and swallow any exception thrown while starting a load.
 */
package com.almelix.gkp.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Glide 加载图片（网址字符串或资源 id）
 */
public class GlideUtils {
    private static final String TAG = GlideUtils.class.getName();

    public static void load(Object src, ImageView imageView) {
        try {
            // The load uses the view's own context, so the request follows that context's
            // lifecycle.
            Glide.with(imageView.getContext()).load(src).into(imageView);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    /** 只把 cornerType 一侧的两个角切成半径 radius 的圆角 */
    public static void loadRoundedCorners(Object src, int radius, RoundedCornersTransformation.CornerType cornerType, ImageView imageView) {
        try {
            Context context = imageView.getContext();
            // Loads as a bitmap so the RoundedCornersTransformation can be applied; its margin
            // argument is 0, so the corners are cut at the image edge.
            Glide.with(context).load(src).asBitmap()
                    .transform(new RoundedCornersTransformation(context, radius, 0, cornerType)).into(imageView);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }
}
