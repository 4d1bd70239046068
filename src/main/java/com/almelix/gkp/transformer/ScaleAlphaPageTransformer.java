/*
 * Shrinks ViewPager pages linearly from full size at the centre to 0.85 one page away, clamping
 * positions beyond ±1 so off-screen pages keep the minimum.
 */
package com.almelix.gkp.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleAlphaPageTransformer implements ViewPager.PageTransformer {

    public static final float MIN_SCALE = 0.85f;
    public static final float MAX_SCALE = 1.0f;

    @Override
    public void transformPage(View view, float position) {
        if(position<-1){
            position=-1;
        }else if(position>1){
            position=1;
        }

        // Example: position -0.4 gives tempScale 0.6 and scale 0.85+0.6*0.15=0.94.
        float tempScale=position<0? (MAX_SCALE+position) : (MAX_SCALE-position);

        float scale=MIN_SCALE+tempScale* (MAX_SCALE-MIN_SCALE);

        view.setScaleX(scale);
        view.setScaleY(scale);

    }
}
