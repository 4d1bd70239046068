/*
 * Lists nine state colours as fill, edge and text triples, each resolved with a Context, plus one
 * colour read without one.
 */
package com.valnovan.library.ui.androidbootstrap.api.attributes;

import android.content.Context;
import android.support.annotation.ColorInt;

/**
 * The colours a view takes in its default, active and disabled states.
 */
public interface BootstrapBrand {

    /**
     * Implementations return resolved colour ints, not resource ids.
     */
    @ColorInt int defaultFill(Context context);

    @ColorInt int defaultEdge(Context context);

    @ColorInt int defaultTextColor(Context context);

    @ColorInt int activeFill(Context context);

    @ColorInt int activeEdge(Context context);

    @ColorInt int activeTextColor(Context context);

    @ColorInt int disabledFill(Context context);

    @ColorInt int disabledEdge(Context context);

    @ColorInt int disabledTextColor(Context context);

    @ColorInt int getColor();
}
