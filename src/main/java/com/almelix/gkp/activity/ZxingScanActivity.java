/*
 * Extends the scanner with two modes fixed in onCreate. When launched for a result, it hides the
 * type picker and returns the raw text as "data". Otherwise it claims a red packet or a gift
 * itself. A red-packet claim chains three requests: claim, create a points order, then recharge by
 * that order's id. Each reply arrives in handleMessage under its own code, and the chain ends by
 * updating the cached points. A gift claim opens the returned link in WebViewActivity.
 */
package com.almelix.gkp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.LuckMoneyModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.OtherOrderModel;
import com.almelix.gkp.model.OtherResponse;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.LogUtils;
import com.almelix.gkp.views.LuckyMoneyDialog;
import com.google.gson.reflect.TypeToken;

/**
 * 扫码：以 startActivityForResult 打开时把扫到的内容作为 "data" 返回；
 * 直接打开时（银豹商家页）按所选类型自行领取红包或大礼
 */
public class ZxingScanActivity extends OtherScanActivity {

    private static final String TAG = ZxingScanActivity.class.getName();
    private static final String SCAN_CODE_URL = "http://www.gkp-service.example/GkpService/server/user/scanCode/scan";

    private static final int GET_RED_NETWORK_DATA = 100;
    private static final int GET_GIFT_NETWORK_DATA = 101;
    private static final int HTTP_LUCKMONEY_ORDER = 102;
    private static final int HTTP_LUCKMONEY_RECHARGE = 103;

    /**
     * True only when the screen was started with startActivityForResult, since getCallingActivity
     * is null otherwise.
     */
    private boolean forResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            forResult = getCallingActivity() != null;
            // The inherited pay option is hidden and red is preselected, so only red or gift can
            // be chosen.
            findViewById(R.id.rb_pay).setVisibility(View.GONE);
            rg_type.check(R.id.rb_red);
            rg_type.setVisibility(forResult ? View.GONE : View.VISIBLE);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        if (forResult) {
            Intent intent = new Intent();
            intent.putExtra("data", result);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        if (ApplicationConfig.getOtherAccountModel() == null) {
            NotifyMgr.showShortToast("请先登录");
            finish();
            return;
        }
        // Any http link must be a scan-code link; non-http text is treated as a bare code and
        // appended to SCAN_CODE_URL below.
        if (result.startsWith("http://") && !result.startsWith(SCAN_CODE_URL)) {
            NotifyMgr.showShortToast("二维码无效");
            finish();
            return;
        }
        // Anything other than gift counts as red, which gives the type query value 0 for red and 1
        // for gift.
        boolean red = rg_type.getCheckedRadioButtonId() != R.id.rb_gift;
        // With gift selected, scanned text "abc" becomes SCAN_CODE_URL +
        // "abc&type=1&isApp=true&userId=" followed by the account's uNumber. A full scan-code link
        // keeps its own query and gets the same suffix.
        String url = (result.startsWith("http://") ? result : SCAN_CODE_URL + result)
                + "&type=" + (red ? 0 : 1) + "&isApp=true&userId=" + ApplicationConfig.getOtherAccountModel().getuNumber();
        showProgressDialog();
        // The reply types differ: red returns a LuckMoneyModel, while gift returns a String link.
        if (red) {
            sendGkpHttpGet(url, null, new TypeToken<ResponseModel<LuckMoneyModel>>() {
            }.getType(), GET_RED_NETWORK_DATA);
        } else {
            sendGkpHttpGet(url, null, new TypeToken<ResponseModel<String>>() {
            }.getType(), GET_GIFT_NETWORK_DATA);
        }
    }

    /**
     * 红包金额记入积分账户：先建订单，再按订单号充值
     */
    private void getOtherOrder(String price) {
        // price is the red-packet amount from String.valueOf(double), so 2 arrives as "2.0". The
        // reply is handled under HTTP_LUCKMONEY_ORDER.
        String url = "http://points.example/api/Tran/TranOrder?uNumber=" + ApplicationConfig.getOtherAccountModel().getuNumber()
                + "&price=" + price + "&type=5&rClass=1&remark=红包";
        sendOtherHttpPost(url, new TypeToken<OtherResponse<OtherOrderModel>>() {
        }.getType(), HTTP_LUCKMONEY_ORDER);
    }

    /**
     * Called only with the Oid of the first order in the HTTP_LUCKMONEY_ORDER reply; its reply is
     * handled under HTTP_LUCKMONEY_RECHARGE.
     */
    private void getLuckMoney(String Oid) {
        String url = "http://points.example/api/Tran/Recharge?uNumber=" + ApplicationConfig.getOtherAccountModel().getuNumber()
                + "&Oid=" + Oid;
        sendOtherHttpPost(url, new TypeToken<OtherResponse<OtherOrderModel>>() {
        }.getType(), HTTP_LUCKMONEY_RECHARGE);
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        try {
            switch (what) {
                case GET_RED_NETWORK_DATA:
                    dismissProgressDialog();
                    if (obj instanceof MsgModel) {
                        NotifyMgr.showShortToast(((MsgModel) obj).getValue());
                        finish();
                    } else {
                        LuckMoneyModel luckMoneyModel = ((ResponseModel<LuckMoneyModel>) obj).getData();
                        // The points order is requested while the dialog is showing, and the
                        // screen finishes only when the dialog is dismissed.
                        LuckyMoneyDialog dialog = new LuckyMoneyDialog(this, String.valueOf(luckMoneyModel.price),
                                luckMoneyModel.image, luckMoneyModel.slogan);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                finish();
                            }
                        });
                        dialog.show();
                        getOtherOrder(String.valueOf(luckMoneyModel.price));
                    }
                    break;
                case GET_GIFT_NETWORK_DATA:
                    dismissProgressDialog();
                    if (obj instanceof MsgModel) {
                        NotifyMgr.showShortToast(((MsgModel) obj).getValue());
                    } else {
                        Intent intent = new Intent(this, WebViewActivity.class);
                        intent.putExtra(WebViewActivity.URL_DATA, ((ResponseModel<String>) obj).getData());
                        startActivity(intent);
                    }
                    // Gift handling always closes the scanner, after an error as well as after
                    // success.
                    finish();
                    break;
                case HTTP_LUCKMONEY_ORDER:
                    // Only the first entry of the result list is used; a reply of another type or
                    // a null result stops the chain here.
                    if (obj instanceof OtherResponse && ((OtherResponse<OtherOrderModel>) obj).getResult() != null) {
                        getLuckMoney(((OtherResponse<OtherOrderModel>) obj).getResult().get(0).getOid());
                    }
                    break;
                case HTTP_LUCKMONEY_RECHARGE:
                    if (obj instanceof OtherResponse && ((OtherResponse<OtherOrderModel>) obj).getResult() != null) {
                        // Stores the returned point balance on the cached account, which
                        // AppMgr.getLocalAccount reads back as available money.
                        ApplicationConfig.getOtherAccountModel().setuPoint(((OtherResponse<OtherOrderModel>) obj).getResult().get(0).getPoint());
                    }
                    break;
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
    }
}
