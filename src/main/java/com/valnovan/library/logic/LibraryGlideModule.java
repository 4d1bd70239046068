/*
 * Makes Glide prefer decoding bitmaps with 8 bits per channel plus alpha, four bytes a pixel.
 */
package com.valnovan.library.logic;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide defaults of the library; the app's module extends it and is named in the manifest.
 */
public abstract class LibraryGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * Registers no components; subclasses add their own here.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
