/*
 * Resolves colour resources and derives darker variants or variants with a new alpha.
 */
package com.valnovan.library.ui.androidbootstrap.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

public class ColorUtils {

    /**
     * Turns a colour resource id into the colour int the other methods work on.
     */
    public static @ColorInt int resolveColor(@ColorRes int color, Context context) {
        return ContextCompat.getColor(context, color);
    }

    /**
     * Lowers each RGB channel by the given fraction (0.1f = 10% darker); alpha is kept.
     */
    public static @ColorInt int decreaseRgbChannels(Context context, @ColorRes int color, float percent) {
        // Each channel is multiplied by 1 - percent and truncated: with percent 0.1, red 200
        // becomes 180 and 15 becomes 13.
        int c = resolveColor(color, context);
        float f = 1f - percent;
        return Color.argb(Color.alpha(c), (int) (Color.red(c) * f), (int) (Color.green(c) * f), (int) (Color.blue(c) * f));
    }

    /**
     * The colour with its alpha set to the given value, kept within 0..255.
     */
    public static @ColorInt int increaseOpacity(Context context, @ColorRes int color, int alpha) {
        int c = resolveColor(color, context);
        // The given alpha replaces the colour's own rather than being added: 300 becomes 255 and
        // -5 becomes 0.
        return Color.argb(Math.max(0, Math.min(255, alpha)), Color.red(c), Color.green(c), Color.blue(c));
    }
}
