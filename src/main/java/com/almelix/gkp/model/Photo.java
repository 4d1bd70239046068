/*
 * Holds a selected picture as a public url, a Bitmap and a path. ImageUtil.clearBitmap recycles
 * the Bitmap and sets it to null, after which getBitmap returns null.
 */
package com.almelix.gkp.model;

import android.graphics.Bitmap;

/**
 * 已选图片
 */
public class Photo {
    public String url;
    private Bitmap bitmap;
    private String path;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
