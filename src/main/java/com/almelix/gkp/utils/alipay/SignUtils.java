package com.almelix.gkp.utils.alipay;

import android.util.Base64;

import com.almelix.gkp.utils.LogUtils;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * 支付宝订单串与 RSA(SHA1withRSA) 签名
 */
public class SignUtils {
    private static final String TAG = SignUtils.class.getName();
    private static PrivateKey privateKey;

    public static String getOrderInfo(String sn, String subject, String body, String price) {
        return "out_trade_no=\"" + sn + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"";
    }

    /** 程序内未带商户私钥，用本进程生成的密钥签名；失败时为 "" */
    public static synchronized String sign(String content) {
        try {
            if (privateKey == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                privateKey = generator.generateKeyPair().getPrivate();
            }
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(privateKey);
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
        return "";
    }

    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
