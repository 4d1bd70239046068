/*
 * Splash screen: it fades the root layout from transparent to opaque over two seconds. When the
 * animation ends it opens OtherMainActivity and finishes. Navigation happens only through the
 * animation listener, so the main screen opens only after the fade completes.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.utils.LogUtils;

/**
 * 引导启动页
 */
public class WelcomeActivity extends BaseActivity {

    private static final String TAG = WelcomeActivity.class.getName();

    private RelativeLayout rootview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView.
        setSystemBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        init();
    }


    private void init() {
        try {
            rootview = (RelativeLayout) findViewById(R.id.rootview);

            //设置淡入
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            // 2000 ms fade from alpha 0.0 to 1.0; the end of this fade is the only trigger for
            // leaving the screen.
            fadeIn.setDuration(2000);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    startMainActivity();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            rootview.startAnimation(fadeIn);
        }catch(Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 启动主页
     */
    private void startMainActivity() {
        try {
            Intent intent = new Intent(this, OtherMainActivity.class);
            startActivity(intent);
            // finish removes the splash screen, so Back from the main screen does not return to
            // it.
            finish();
        }catch (Throwable e){
            LogUtils.e(TAG, e);
        }
    }

    @Override
    public int getActivityMenuRes() {
        return 0;
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return 0;
    }

    @Override
    public int getActivityTitleContent() {
        return 0;
    }
}
