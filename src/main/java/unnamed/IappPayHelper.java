/*
 * Starts an IAppPay payment and keeps the result Handler in a package-private field that
 * IappPayCallback reads.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import com.iapppay.alpha.interfaces.callback.IPayResultCallback;
import com.iapppay.alpha.sdk.main.IAppPay;

public final class IappPayHelper {
    Handler resultHandler;
    private IPayResultCallback payCallback = new IappPayCallback(this);

    public final void startPay(Activity activity, Handler handler, String appId, String paramsStr) {
        // This is set before the SDK starts, because the callback reads it when the result
        // arrives.
        this.resultHandler = handler;
        IAppPay.init(activity, paramsStr, appId);
        IAppPay.startPay(activity, paramsStr, 403, this.payCallback);
    }
}
