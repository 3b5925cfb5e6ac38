// Stand-in for the Heepay WeChat payment plug-in (a billing service that is not rebuilt). It pays
// nothing: the calling activity gets back, through onActivityResult with result code 0x1020, the
// plug-in's "failed" answer (respCode -1), unless a test sets another respCode.
package com.heepay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class HeepayPlugin {
    public static final int RESULT_CODE = 0x1020;
    private static String answer = "-1";

    public static void pay(final Activity activity, String params) {
        final Intent data = new Intent();
        data.putExtra("respCode", answer);
        data.putExtra("respMessage", "not paid");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(activity, 0, RESULT_CODE, data);
            }
        });
    }

    static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(activity, requestCode, resultCode, data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** For tests only: the respCode of the next payments; "-1" restores "unpaid". */
    public static void setAnswer(String respCode) {
        answer = respCode;
    }
}
