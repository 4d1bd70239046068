// Stand-in for the Alipay SDK PayTask: no payment is made here, so pay() answers "cancelled by the
// user" (6001); only a test may set the next answer once with setNextResult.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";
    private static String nextResult;

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer of the next pay() call, used once. */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    /**
     * orderInfo and showLoading are ignored here; Alipay's pay() opens its checkout for orderInfo.
     */
    public String pay(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            String result = nextResult;
            nextResult = null;
            return result != null ? result : UNPAID;
        }
    }
}
