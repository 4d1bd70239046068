/*
 * Broadcast receiver that, for every intent it receives, creates a WeChat Open SDK API handle for
 * the context and registers the app under AppConfig.APP_ID, whatever the intent's action.
 */
package com.almelix.gkp.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almelix.gkp.AppConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// 将该app注册到微信
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp(AppConfig.APP_ID);
	}
	
}
