/*
 * Runs an order string through the Alipay SDK's PayTask and reports the outcome to a Handler as a
 * Message. The SDK's result status is grouped into what codes: 100 success, 200 failure, 300
 * cancel or network error, 400 result still being confirmed. PayTask.pay blocks until the payment
 * UI returns, and AlipayRunnable wraps this call in a Runnable.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.valvifen.wallet.thirdpay.model.AliPayResult;

public class AlipayHelper {
    private static final String TAG = AlipayHelper.class.getSimpleName();

    public static void payWithAlipay(Activity paramActivity, String paramString, Handler paramHandler) {
        Message localMessage = new Message();
        try {
            boolean bool = true;
            PayTask localPayTask = new PayTask(paramActivity);
            // The raw result string replaces the order string, and AliPayResult parses it for the
            // status code compared below.
            paramString = localPayTask.pay(paramString, bool);
            AliPayResult alipayResult = new AliPayResult(paramString);
            String aliResultStatus = alipayResult.getResultStatus();
            // Status 9000 is the success case, sent as what 100.
            if (TextUtils.equals(aliResultStatus, "9000")) {
                localMessage.obj = "订单支付成功";
                paramHandler.sendEmptyMessage(100);
            } else if (TextUtils.equals(aliResultStatus, "8000")) {
                localMessage.what = 400;
                localMessage.obj = "支付结果确认中";
                paramHandler.sendMessage(localMessage);
            } else if (TextUtils.equals(aliResultStatus, "4000")) {
                localMessage.what = 200;
                localMessage.obj = "订单支付失败";
                paramHandler.sendMessage(localMessage);
            } else if (TextUtils.equals(aliResultStatus, "6001")) {
                localMessage.what = 300;
                localMessage.obj = "用户中途取消";
                paramHandler.sendMessage(localMessage);
            } else if (TextUtils.equals(aliResultStatus, "6002")) {
                localMessage.what = 300;
                localMessage.obj = "网络连接出错";
                paramHandler.sendMessage(localMessage);
            } else {
                // Any status not listed, including a null one, is reported as a plain failure,
                // 200.
                localMessage.what = 200;
                localMessage.obj = "订单支付失败";
                paramHandler.sendMessage(localMessage);
            }
        } catch (Exception localException) {
            // Any exception during payment is reported as 200 with a prompt to open the payment
            // app first.
            localMessage.what = 200;
            localMessage.obj = "请先打开支付宝";
            paramHandler.sendMessage(localMessage);
            // Looper.prepare gives this thread a message queue so the Toast can be created here;
            // Looper.loop then blocks the thread while it processes that queue.
            Looper.prepare();
            Toast.makeText(paramActivity, "请先打开支付宝", Toast.LENGTH_SHORT).show();
            Looper.loop();
        }
    }
}
