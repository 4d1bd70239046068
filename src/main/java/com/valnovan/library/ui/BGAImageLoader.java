package com.valnovan.library.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片加载
 */
public abstract class  BGAImageLoader  {

    protected String getPath(String path) {
        path = path == null ? "" : path;
        return path.startsWith("http") || path.startsWith("file") ? path : "file://" + path;
    }

    /**
     * 显示图片
     *
     * @param activity
     * @param imageView
     * @param path
     * @param defaultDrawableId
     * @param errorDrawableId
     * @param width
     * @param height
     */
    public abstract void displayImage(Activity activity, ImageView imageView, String path, @DrawableRes int defaultDrawableId, @DrawableRes int errorDrawableId, int width, int height, DisplayDelegate delegate);

    /**
     * 下载图片
     *
     * @param context
     * @param path
     */
    public abstract void downloadImage(Context context, String path, DownloadDelegate delegate);




    public interface DisplayDelegate {
        /**
         * 显示图片回调
         *
         * @param imageView
         * @param uri
         */
        void onSuccess(View imageView, String uri);
    }

    public interface DownloadDelegate {
        /**
         * 下载成功回调
         *
         * @param imageUrl
         */
        void onSuccess(String imageUrl, Bitmap bitmap);

        /**
         * 下载失败回调
         *
         * @param imageUrl
         */
        void onFailed(String imageUrl);
    }
}
