/*
 * Starts a mobile payment that needs the package com.tencent.mm, through a channel chosen from the
 * model. With a null activity or handler it returns silently, and if that package is not installed
 * it reports 200 on the handler. When isUrl is Y it opens the model's data as a URL in
 * WebPayActivity. Otherwise it parses the data as a JSON object and passes it to HeepayPlugin,
 * IappPayHelper or WechatPayPlugin according to channel_type.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.heepay.plugin.api.HeepayPlugin;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.valvifen.wallet.thirdpay.model.MobilePayModel;
import com.valvifen.wallet.webview.WebPayActivity;

import java.util.List;

import org.json.JSONObject;

public final class WechatPayDispatcher {
    public static void pay(Activity activity, MobilePayModel model, Handler handler) {
        if (activity == null || handler == null) {
            return;
        }
        PackageManager packageManager = activity.getPackageManager();
        // Scans every installed package for com.tencent.mm; a null list counts as not installed.
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        boolean installWechat = false;
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                if (installedPackages.get(i).packageName.equals("com.tencent.mm")) {
                    installWechat = true;
                    break;
                }
            }
        }
        if (!installWechat) {
            Message message = Message.obtain();
            message.what = 200;
            message.obj = "您未安装微信，请使用其他方式支付";
            handler.sendMessage(message);
            return;
        }
        // A URL payment hands off to WebPayActivity and finishes this activity. Empty data returns
        // without sending any message.
        if (model != null && model.isUrl.equals("Y") && model != null) {
            String str = model.data;
            if (TextUtils.isEmpty(str)) {
                return;
            }
            WebPayActivity.start(activity, "微信支付", str, 0);
            activity.finish();
            return;
        }
        try {
            // A null model reaches this line and throws, and the catch below reports that as a 200
            // error message.
            String str = model.data;
            if (TextUtils.isEmpty(str)) {
                return;
            }
            JSONObject payJson = new JSONObject(str);
            // optString gives the empty string for any missing field, so absent fields fail the
            // emptiness checks below.
            String channelType = payJson.optString("channel_type");
            String bankTradeCode = payJson.optString("bank_trade_code");
            String innerTradeCode = payJson.optString("inner_trade_code");
            String angentId = payJson.optString("angent_id");
            String nowParams = payJson.optString("now_params");
            // Every channel needs angent_id. Without it a Toast is shown and the activity
            // finishes, with no handler message.
            if (TextUtils.isEmpty(angentId)) {
                Toast.makeText(activity, "参数错误", Toast.LENGTH_SHORT).show();
                activity.finish();
            } else if (channelType.equals("HEEPAY_WEIXIN")) {
                if (TextUtils.isEmpty(innerTradeCode) || TextUtils.isEmpty(bankTradeCode)) {
                    Toast.makeText(activity, "交易参数错误", Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    // Builds a comma-separated list for HeepayPlugin: bank code, agent id, inner
                    // code and 30, for example B1,A1,I1,30.
                    StringBuilder heepayParams = new StringBuilder(
                            String.valueOf(bankTradeCode));
                    heepayParams.append(",").append(angentId).append(",")
                            .append(innerTradeCode);
                    new IappPayHelper();
                    StringBuilder heepayArgs = heepayParams.append(",30");
                    HeepayPlugin.pay(activity, heepayArgs.toString());
                }
            } else if (channelType.equals("IPAY_WEIXIN")) {
                if (TextUtils.isEmpty(bankTradeCode)) {
                    Toast.makeText(activity, "交易参数错误", Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    // IAppPay gets transid=bank code&appid=agent id, for example
                    // transid=B1&appid=A1. The agent id is also passed as the app id, and the
                    // result returns to the handler through IappPayCallback.
                    StringBuilder iappParamsPrefix = new StringBuilder("transid=").append(bankTradeCode);
                    StringBuilder iappParams = iappParamsPrefix.append("&appid=").append(angentId);
                    new IappPayHelper().startPay(activity, handler, angentId, iappParams.toString());
                }
            } else if ("NOW_WEIXIN_SDK".equals(channelType)) {
                if (TextUtils.isEmpty(nowParams)) {
                    Toast.makeText(activity, "交易参数错误", Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    new IappPayHelper();
                    // The plugin is initialised with the activity first. It is then set to return
                    // its result to the same activity and show a confirmation dialog, and paid
                    // with now_params as given.
                    WechatPayPlugin.getInstance().init(activity);
                    WechatPayPlugin wechatPayPlugin = WechatPayPlugin.getInstance();
                    wechatPayPlugin.setCallResultActivity(activity).setShowConfirmDialog(true).pay(nowParams);
                }

            }
        } catch (Exception e) {
            // A JSON error or any other exception is reported as a 200 failure. An unrecognised
            // channel_type does nothing at all.
            Message errorMessage = Message.obtain();
            errorMessage.what = 200;
            errorMessage.obj = "交易参数错误";
            handler.sendMessage(errorMessage);
        }
    }
}
