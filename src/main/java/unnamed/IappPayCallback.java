/*
 * Turns the IAppPay SDK's result into a Message on the owning IappPayHelper's resultHandler, using
 * the same what codes as the other payment paths: 100 success, 200 failure, 300 cancel, 400
 * pending. Nothing is sent while that handler is null.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import com.iapppay.alpha.interfaces.callback.IPayResultCallback;
import com.iapppay.alpha.sdk.main.IAppPayOrderUtils;

final class IappPayCallback implements IPayResultCallback {
    private IappPayHelper owner;

    IappPayCallback(IappPayHelper payHelper) {
        owner = payHelper;
    }

    public final void onPayResult(int paramInt, String paramString1, String paramString2) {
        Message message = Message.obtain();
        switch (paramInt) {
            case 0:
                // Code 0 still needs its signed result checked against a fixed key. Only a passing
                // check sends 100; a failing one becomes a 200 message whose text falls back to a
                // generic failure string when empty.
                if (IAppPayOrderUtils.checkPayResult(paramString1, "3002522565")) {
                    if (owner.resultHandler != null) {
                        owner.resultHandler.sendEmptyMessage(100);
                    }
                    break;
                }
                message.what = 200;
                if (TextUtils.isEmpty(paramString2)) {
                    paramString2 = "订单支付失败";
                }
                break;
            case 3:
                // Code 3 is a failure unless its text mentions 取消, which makes it a cancel (300).
                // Texts about installing or the version of the app are replaced with fixed prompts
                // to pay another way.
                message.what = 200;
                if ((!TextUtils.isEmpty(paramString2)) && (paramString2.contains("取消"))) {
                    message.what = 300;
                }
                if (paramString2.contains("安装微信")) {
                    paramString2 = "您未安装微信，请使用其他方式支付";
                    break;
                }

                if (paramString2.contains("版本")) {
                    paramString2 = "您的微信版本太低，请使用其他方式支付";
                }
                break;
            case 4:
                message.what = 400;
                break;
            case 2:
                message.what = 300;
                break;
            default:
                message.what = 200;
        }
        // The possibly rewritten text travels as obj; for codes 2 and 4 it is the SDK's text
        // unchanged.
        message.obj = paramString2;
        if (owner.resultHandler != null) {
            owner.resultHandler.sendMessage(message);
        }

    }
}
