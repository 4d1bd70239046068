/*
 * Builds a non-cancelable loading dialog that shows an animated icon above a tip text. Its two
 * static factories differ only in whether the tip comes from a string resource id or a plain
 * string. The private constructor means instances are made only through these factories, and
 * callers show and dismiss the returned dialog themselves.
 */
package com.almelix.gkp.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almelix.gkp.R;

/**
 * @Description: 自定义加载中动画
 */

public class CustomLoadingDialog extends Dialog {

    private CustomLoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /** 
     * 得到自定义的progressDialog 
     */
    public static CustomLoadingDialog createLoadingDialog(Context context, int msgTipsResId) {

        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.customloadingdialog);// 加载布局
        ImageView icon = (ImageView) v.findViewById(R.id.img); // icon
        TextView tipTextView = (TextView) v.findViewById(R.id.tiptext);// 提示文字

        //加载动画 
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        // The animation starts while the view is built, before the dialog is shown, so it is
        // already running when the dialog appears.
        icon.startAnimation(anim);

        // 为设置提示文字框架的布局参数
        tipTextView.setText(msgTipsResId);
        CustomLoadingDialog loadingDialog = new CustomLoadingDialog(context, R.style.loading_dialog);
        // Not cancelable, so the back key does not close it; the code that shows it must call
        // dismiss.
        loadingDialog.setCancelable(false);
        // The inner customloadingdialog layout, not the inflated root, becomes the content,
        // stretched to fill the window styled by loading_dialog.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return loadingDialog;
    }

    /** 
     * 得到自定义的progressDialog 
     */
    public static CustomLoadingDialog createLoadingDialog(Context context, String msgTips) {

        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.customloadingdialog);// 加载布局
        ImageView icon = (ImageView) v.findViewById(R.id.img); // icon
        TextView tipTextView = (TextView) v.findViewById(R.id.tiptext);// 提示文字

        //加载动画 
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        icon.startAnimation(anim);

        // 为设置提示文字框架的布局参数
        tipTextView.setText(msgTips);
        CustomLoadingDialog loadingDialog = new CustomLoadingDialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return loadingDialog;
    }
}
