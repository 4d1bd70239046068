/*
 * Splits the raw payment result on ';' and takes resultStatus from the text between the first '{'
 * and last '}' of its part.
 */
package com.almelix.gkp.utils.alipay;

import android.text.TextUtils;

/**
 * 解析支付宝返回串 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                int start = part.indexOf('{');
                int end = part.lastIndexOf('}');
                // A missing or unbraced field leaves resultStatus null; "resultStatus={9000}"
                // gives "9000".
                if (start >= 0 && end > start) {
                    resultStatus = part.substring(start + 1, end);
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
