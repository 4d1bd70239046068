/*
 * Shows an ad passed in as the serializable extra "admModel". Its title goes on top, and each
 * entry of its "|"-separated image list gets one full-width image view loaded through GlideUtils.
 * A missing extra ends the screen with a toast, and the toolbar back button is the only message
 * handled.
 */
package com.almelix.gkp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.AdModel;
import com.almelix.gkp.utils.GlideUtils;
import com.almelix.gkp.utils.ImgUtil;
import com.almelix.gkp.utils.LogUtils;

/**
 * 广告详情：显示 "admModel" 的标题和全部图片
 */
public class AdvertActivity extends BaseActivity {

    private static final String TAG = AdvertActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);
        try {
            initToolbar();
            // The key must be spelled "admModel" exactly by callers, or the extra reads as null
            // and the screen closes at once.
            AdModel adModel = (AdModel) getIntent().getSerializableExtra("admModel");
            if (adModel == null) {
                NotifyMgr.showShortToast("参数传入错误");
                finish();
                return;
            }
            ((TextView) findViewById(R.id.txv_title)).setText(adModel.getTitle());
            LinearLayout ll_images = (LinearLayout) findViewById(R.id.ll_images);
            if (!TextUtils.isEmpty(adModel.getImages())) {
                // split takes a regex, so the pipe is escaped. For example, "a.jpg||b.jpg " yields
                // "a.jpg", "" and "b.jpg ", and the blank middle entry is skipped. Trimming is
                // only used for the blank test, so the untrimmed entry is what reaches getImgUrl.
                for (String image : adModel.getImages().split("\\|")) {
                    if (TextUtils.isEmpty(image.trim())) {
                        continue;
                    }
                    ImageView imageView = new ImageView(this);
                    // Lets each image keep its aspect ratio inside the wrap-content height instead
                    // of being stretched to the view's box.
                    imageView.setAdjustViewBounds(true);
                    ll_images.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    GlideUtils.load(ImgUtil.getImgUrl(image), imageView);
                }
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case R.id.navigationBack:
                finish();
                break;
        }
    }

    @Override
    public int getActivityMenuRes() {
        return 0;
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return R.drawable.abc_ic_ab_back_material;
    }

    @Override
    public int getActivityTitleContent() {
        return R.string.screen_advert_title;
    }
}
