/*
 * Glide setup that takes over the library module's options and component registrations and changes
 * only the bitmap decode format, to DecodeFormat.DEFAULT.
 */
package com.almelix.gkp.logic;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.valnovan.library.logic.LibraryGlideModule;

public class SimpleGlideModule extends LibraryGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The parent's options are applied first, so the decode format set below replaces any
        // format the parent chose.
        super.applyOptions(context, builder);

        // 设置位图解码格式
        builder.setDecodeFormat(DecodeFormat.DEFAULT);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        super.registerComponents(context, glide);
    }
}
