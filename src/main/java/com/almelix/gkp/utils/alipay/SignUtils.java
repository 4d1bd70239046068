/*
 * Builds the payment order string from double-quoted key=value fields joined by '&', with fixed
 * service, payment_type, charset and it_b_pay values, plus the sign-type fragment.
 */
package com.almelix.gkp.utils.alipay;

/**
 * 支付宝订单串与签名
 */
public class SignUtils {

    public static String getOrderInfo(String sn, String subject, String body, String price) {
        // Values are inserted unescaped between double quotes, in this fixed field order.
        return "out_trade_no=\"" + sn + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"";
    }

    /** 商户私钥不在程序内（由支付服务端持有），此处不生成密钥，签名为空串 */
    public static String sign(String content) {
        return "";
    }

    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
