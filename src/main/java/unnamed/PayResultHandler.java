/*
 * Turns the payment result codes sent by the payment helpers into a finishTrade call on
 * ThirdPartyPayActivity, with a result code string and a message.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.valvifen.wallet.thirdpay.ThirdPartyPayActivity;

public final class PayResultHandler extends Handler {
    private ThirdPartyPayActivity activity;

    public PayResultHandler(ThirdPartyPayActivity activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        try {
            super.handleMessage(msg);
            // 100 reports success, 200 forwards obj as the failure text, and both 300 and 400 are
            // reported as a user cancel. Other codes are ignored, as is any exception, such as a
            // 200 message with a null obj.
            switch (msg.what) {
                case 100:
                    activity.finishTrade(msg.what, "0", "支付成功");
                    break;
                case 200:
                    this.activity.finishTrade(msg.what, "-2", msg.obj.toString());
                    break;
                case 300:
                    this.activity.finishTrade(300, "-1", "用户取消支付");
                    break;
                case 400:
                    this.activity.finishTrade(300, "-1", "用户取消支付");
                    break;
            }
        } catch (Exception e) {
        }
    }
}
