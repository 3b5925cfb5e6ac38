// Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask), a billing service that is not
// rebuilt. It pays nothing: every order comes back as cancelled by the user (status 6001) unless a
// test sets another answer with setAnswer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String UNPAID = "resultStatus={6001};memo={not paid};result={}";
    private static String answer = UNPAID;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (activity == null || orderInfo == null) {
            return "resultStatus={4000};memo={no order};result={}";
        }
        return answer;
    }

    /** For tests only: the result string the next payments return; null restores "unpaid". */
    public static void setAnswer(String result) {
        answer = result == null ? UNPAID : result;
    }
}
