// Stand-in for the iapppay payment SDK (a billing service that is not rebuilt). It pays nothing:
// startPay answers "cancelled" (code 2) on the main thread, unless a test sets another code.
package com.iapppay.alpha.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iapppay.alpha.interfaces.callback.IPayResultCallback;

public class IAppPay {
    public static final int PAY_CANCEL = 2;
    private static int answer = PAY_CANCEL;
    private static String appId;

    public static void init(Activity activity, String params, String id) {
        appId = id;
    }

    public static void startPay(Activity activity, final String params, int screenType, final IPayResultCallback callback) {
        final int code = appId == null ? 3 : answer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(code, null, code == 3 ? "not initialised" : "not paid");
            }
        });
    }

    /** For tests only: the code the next payments answer with; PAY_CANCEL restores "unpaid". */
    public static void setAnswer(int code) {
        answer = code;
    }
}
