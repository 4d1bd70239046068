/*
 * An ImageView with no added behavior, offering only the code and XML-inflation constructors.
 */
package com.almelix.gkp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 广告轮播页的图片视图
 */
public class VpImageView extends ImageView {

    public VpImageView(Context context) {
        super(context);
    }

    public VpImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
