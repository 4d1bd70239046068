/*
 * Receives a broadcast and hands its integer "resultCode" extra to one registered callback; until
 * setWxPayResultInterface has been called, received broadcasts are ignored.
 */
package com.almelix.gkp.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WxPayResultBroadcast extends BroadcastReceiver{

    private WxPayResultInterface wxPayResultInterface;

    public interface WxPayResultInterface{
        void wxReponse(int code);
    }

    public void setWxPayResultInterface(WxPayResultInterface wxPayResultInterface) {
        this.wxPayResultInterface = wxPayResultInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (wxPayResultInterface != null){
            // A broadcast without a resultCode extra is reported as 1.
            wxPayResultInterface.wxReponse(intent.getIntExtra("resultCode", 1));
        }
    }
}
