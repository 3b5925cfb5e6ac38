/*
 * Runnable that starts an Alipay payment, using the model's data as the order string and reporting
 * through the activity's mHandler, so the blocking PayTask call can run on another thread.
 */
package unnamed;

import com.valvifen.wallet.thirdpay.ThirdPartyPayActivity;
import com.valvifen.wallet.thirdpay.model.MobilePayModel;

public final class AlipayRunnable implements Runnable {
    private ThirdPartyPayActivity activity;
    private final MobilePayModel model;

    public AlipayRunnable(ThirdPartyPayActivity paramThirdPartyPayActivity, MobilePayModel paramMobilePayModel) {
        this.activity = paramThirdPartyPayActivity;
        this.model = paramMobilePayModel;
    }

    public final void run() {
        AlipayHelper.payWithAlipay(this.activity, this.model.data, this.activity.mHandler);
    }
}
