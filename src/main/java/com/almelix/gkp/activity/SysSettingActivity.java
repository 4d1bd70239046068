/*
 * Settings page that shows the installed version name, a push-notification switch and an entry to
 * the about page. The switch state is saved with SPUtil and defaults to on. Turning it off
 * unregisters XG push, and turning it on registers again only when an account model exists. A
 * successful registration installs a callback that turns each incoming push into a local system
 * notification opening OtherMainActivity. Clicks come back through handleMessage, keyed by view
 * id.
 */
package com.almelix.gkp.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.utils.LogUtils;
import com.almelix.gkp.utils.SPUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;

public class SysSettingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_setting);
        initToolbar();

        TextView txv_version = (TextView) findViewById(R.id.txv_version);

        try {
            PackageManager pm = getPackageManager();
            // Flags 0 asks for no extra package data. If the lookup fails, the label keeps its
            // layout text.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String versionName = pi.versionName;

            txv_version.setText("V." + versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        CheckBox cb_open = (CheckBox) findViewById(R.id.cb_open);
        // Defaults to true when nothing has been stored, so push counts as on for a new install.
        boolean isOpen = (boolean) SPUtil.get(this, AppContants.PUSHOPENSTATE, true);
        cb_open.setChecked(isOpen);
        cb_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved before acting, so the stored state follows the switch even if registration
                // fails.
                SPUtil.put(SysSettingActivity.this,AppContants.PUSHOPENSTATE,isChecked);
                if(!isChecked) {
                    XGPushManager.unregisterPush(getApplication());
                }else{
                    if (ApplicationConfig.getOtherAccountModel() != null) {
                        initPush();
                    }
                }
            }
        });

        findViewById(R.id.rl_about).setOnClickListener(this);

    }



    private void initPush() {
        XGPushConfig.enableDebug(this, true);
        // The account's uNumber is used as the push account. The callback runs later, and only
        // onSuccess installs the notification callback.
        XGPushManager.registerPush(this,
                ApplicationConfig.getOtherAccountModel().getuNumber(),
                new XGIOperateCallback() {

                    @Override
                    public void onSuccess(Object data, int flag) {// 成功

                        initXGNotifactionCallback();
                        LogUtils.info("registerPush：onSuccess");

                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {// 失败

                        LogUtils.info("registerPush：onFail");

                    }

                });
    }

    /**
     * 信鸽通知的监听
     */
    private void initXGNotifactionCallback() {
        try {
            XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {

                @Override
                public void handleNotify(XGNotifaction xGNotifaction) {
                    LogUtils.info("处理信鸽通知：" + xGNotifaction);

                    // Only the push title is used, as the notification's content text.
                    showNotification(xGNotifaction.getTitle());

                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    private void showNotification(String contentText) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, OtherMainActivity.class);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the new
        // intent is the one delivered.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = null;

        // There are three build paths by API level: the plain constructor below 11,
        // Builder.getNotification from 11 to 15, and Builder.build from 16 on.
        if (Build.VERSION.SDK_INT < 11) {
            notification = new Notification(R.mipmap.ic_launcher, "您的收益到账了!",
                    System.currentTimeMillis());
            // 震动
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // 指示灯
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        } else if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 16) {
            Notification.Builder builder = new Notification.Builder(this)
                    .setContentTitle("您的收益到账了!")
                    .setContentText(contentText)
                    .setContentIntent(pi)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true).setOngoing(true);
            notification = builder.getNotification();
        } else if (Build.VERSION.SDK_INT >= 16) {
            notification = new Notification.Builder(this)
                    .setContentTitle("您的收益到账了!").setContentText(contentText)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pi).build();
        }
        // 不可清除
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // The fixed id 0 makes each new push replace the notification already shown instead of
        // adding another.
        nm.notify(0, notification);
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            // Toolbar back closes the page.
            case R.id.navigationBack:
                finish();
                break;

            case R.id.rl_about:


                // Opens the about page in the in-app web view, with its address and title passed
                // as extras.
                Intent aboutIntent = new Intent(this, CustomWebViewActivity.class);
                aboutIntent.putExtra("webview_url", "http://www.shop.example/GkpService/server/common/util/about");
                aboutIntent.putExtra("webview_title", "关于我们");
                startActivity(aboutIntent);
                break;
        }
    }

    @Override
    public int getActivityMenuRes() {
        return 0;
    }

    /**
     * Unlike the product page, this page supplies a title resource.
     */
    @Override
    public int getActivityTitleContent() {
        return R.string.activity_sys_setting;
    }



    @Override
    public int gethomeAsUpIndicatorIcon() {
        return R.mipmap.back;
    }



}
