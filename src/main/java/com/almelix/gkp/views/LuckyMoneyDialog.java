/*
 * Shows a non-cancelable lucky-money dialog with an amount, an ad image, a slogan line and a fixed
 * cover image. The ad image and the cover have rounded corners only on the top and only on the
 * bottom respectively, both with a radius of 30. Both the close and the scan buttons only dismiss
 * the dialog.
 */
package com.almelix.gkp.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almelix.gkp.R;
import com.almelix.gkp.utils.GlideUtils;
import com.almelix.gkp.utils.ImgUtil;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * @Description: 红包弹框
 */

public class LuckyMoneyDialog extends Dialog implements View.OnClickListener {

    private TextView luckyMoneyAmount;
    private ImageView adImageView;
    private TextView sloganTextView;
    private ImageView coverImageView;

    public LuckyMoneyDialog(Context context, String amount, String adImg, String sloganText) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.layout_luckymoney_dialog);
        setCancelable(false);

        luckyMoneyAmount = (TextView) findViewById(R.id.luckyMoneyAmount);
        luckyMoneyAmount.setText(amount);

        adImageView = (ImageView) findViewById(R.id.adImageView);
        if (!TextUtils.isEmpty(adImg)) {
            // The pipe is escaped because split takes a regular expression, where a bare pipe
            // means alternation; "a.jpg|b.jpg" keeps "a.jpg". An empty or null adImg skips the
            // split and is passed on unchanged.
            String[] imgArray = adImg.split("\\|");
            if (imgArray != null && imgArray.length > 0) {
                adImg = imgArray[0];
            }
        }
        // ImgUtil.getImgUrl turns the stored image value into the address that GlideUtils loads.
        GlideUtils.loadRoundedCorners(ImgUtil.getImgUrl(adImg), 30, RoundedCornersTransformation.CornerType.TOP, adImageView);

        sloganTextView = (TextView) findViewById(R.id.sloganTextView);
        sloganTextView.setText(sloganText);

        coverImageView = (ImageView) findViewById(R.id.coverImageView);
        GlideUtils.loadRoundedCorners(R.mipmap.luckymoney_cover, 30, RoundedCornersTransformation.CornerType.BOTTOM, coverImageView);

        findViewById(R.id.closeButton).setOnClickListener(this);
        findViewById(R.id.scanButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeButton:
                dismiss();
                break;
            // The scan button does exactly what the close button does: it only dismisses the
            // dialog.
            case R.id.scanButton:
                dismiss();
                break;
            default:
                break;
        }
    }


}
