/*
 * Shows a splash ad by first asking SplashViewFactory for a type 1 view and, when that view
 * reports no ad, falling back to type 2. It passes itself to the factory as the listener, and
 * forwards every other callback unchanged to the caller's AdListener when one was given.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.msadsdk.comm.source.MSSource;

public class SplashAdController implements SplashView2.SplashListener {
    private final SplashViewFactory loader;
    private SplashView2 current;

    public interface AdListener extends SplashView2.SplashListener {}

    private final AdListener listener;
    private int callCount = 0;

    public SplashAdController(Context context, ViewGroup container, View skipView, AdListener listener, int timeout) {

        this.listener = listener;

        loader = new SplashViewFactory(context, container, skipView, this, timeout);

        // Counts the type 1 attempt, so onNoAd allows exactly one fallback.
        callCount++;

        current = loader.createSplashView(1);

        // A null type 1 view is reported as -404 at once, without trying type 2.
        if (current == null && this.listener != null) {
            this.listener.onNoAd(-404);
        }

    }

    @Override
    public void onAdDismiss() {
        if (this.listener != null) {
            this.listener.onAdDismiss();
        }
    }

    @Override
    public void onNoAd(int errorCode) {
        AdLog.debug("onNoAd() errCode = " + errorCode);

        // callCount is 1 after the constructor, so the first onNoAd raises it to 2 and tries type
        // 2, forwarding the error only if that view is null. A second onNoAd resets it to 0 and
        // forwards, so a further onNoAd after the reset would try type 2 again.
        if (callCount < 2) {
            callCount++;
            SplashView2 next = loader.createSplashView(2);
            if (next != null) {
                current = next;
            } else if (this.listener != null) {
                this.listener.onNoAd(errorCode);
            }
        } else {
            callCount = 0;
        	if (this.listener != null) {
        		this.listener.onNoAd(errorCode);
			}
        }
    }

    @Override
    public void onAdLoaded(MSSource source) {
        if (this.listener != null) {
            this.listener.onAdLoaded(source);
        }
    }

    @Override
    public void onAdShow() {
        if (this.listener != null) {
            this.listener.onAdShow();
        }
    }

    @Override
    public void onCountdown(long millisUntilFinished) {
        if (this.listener != null) {
            this.listener.onCountdown(millisUntilFinished);
        }
    }

}
