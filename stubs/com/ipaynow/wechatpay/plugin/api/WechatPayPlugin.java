// Stand-in for the ipaynow WeChat payment plug-in (a billing service that is not rebuilt). It pays
// nothing: the result activity gets back respCode "02" (cancelled by the user) through
// onActivityResult, unless a test sets another respCode.
package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class WechatPayPlugin {
    private static final WechatPayPlugin INSTANCE = new WechatPayPlugin();
    private static String answer = "02";
    private Activity resultActivity;
    private boolean showConfirmDialog;

    public static WechatPayPlugin getInstance() {
        return INSTANCE;
    }

    public WechatPayPlugin init(Activity activity) {
        resultActivity = activity;
        return this;
    }

    public WechatPayPlugin setCallResultActivity(Activity activity) {
        resultActivity = activity;
        return this;
    }

    public WechatPayPlugin setShowConfirmDialog(boolean show) {
        showConfirmDialog = show;
        return this;
    }

    public void pay(String params) {
        final Activity target = resultActivity;
        final Intent data = new Intent();
        data.putExtra("respCode", answer);
        data.putExtra("errorCode", "");
        data.putExtra("respMsg", "not paid");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(target, 0, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** For tests only: the respCode of the next payments; "02" restores "unpaid". */
    public static void setAnswer(String respCode) {
        answer = respCode;
    }
}
