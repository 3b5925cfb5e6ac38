/*
 * Keeps one static Fingerprint instance, created through FingerprintFactor on first init, and
 * wires its callback so any authentication outcome dismisses the screen through ScreenDispatcher.
 * Only success also notifies FingerprintDispatcher listeners, before the dismiss. release drops
 * the instance and the listeners.
 */
package unnamed;

import android.content.Context;

import com.qihoo360.chargescreensdk.fingerprint.Fingerprint;
import com.qihoo360.chargescreensdk.fingerprint.FingerprintFactor;

/**
 * 指纹监控,只保留一个实例.
 */
public class FingerprintHelper {
    private static final String TAG = FingerprintHelper.class.getSimpleName();

    private static Context appContext;
    private static Fingerprint fingerprint;

    public static void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (fingerprint == null) {
            // The instance is built from the caller's context, not the stored application context;
            // the null check keeps repeated init calls from creating a second instance.
            fingerprint = FingerprintFactor.getFingerprint(context);
            bindCallback(fingerprint);
        }
    }

    /**
     * 释放指纹实例,并清空指纹监听者;
     */
    public static void release() {
        // release does not stop listening; call stopFingerprint first, because afterwards the
        // reference is null and stopFingerprint does nothing.
        if (appContext != null) {
            appContext = null;
        }
        if (fingerprint != null) {
            fingerprint = null;
        }
        FingerprintDispatcher.clearListeners();
    }

    public static void stopFingerprint() {
        if (fingerprint != null) {
            fingerprint.stopListening();
        }
    }

    /**
     * 查询指纹识别功能是否可用;
     */
    public static boolean isFingerprintAvailable() {
        // Stays false when init has not run or either check throws.
        boolean canStartFingerprint = false;
        if (fingerprint != null) {
            try {
                // 是否录入了指纹; 是否可用(硬件环境);
                canStartFingerprint = fingerprint.hasEnrolledFingerprints() && fingerprint.isAuthAvailable();
            } catch (Throwable ignore) {

            }
        }

        return canStartFingerprint;
    }

    /**
     * 为指纹识别服务实现者绑定回调方法;
     */
    public static void bindCallback(Fingerprint fingerprint) {
        // A null argument is ignored and leaves no callback bound.
        if (fingerprint != null) {
            fingerprint.setCallback(new Fingerprint.Callback() {
                @Override
                public void onAuthenticationSucceeded() {
                    // 通知指纹监听者
                    FingerprintDispatcher.notifySucceeded();
                    // 通知屏幕监听者
                    ScreenDispatcher.notifyDismiss();
                }

                @Override
                public void onAuthenticationFailed() {
                    ScreenDispatcher.notifyDismiss();
                }

                @Override
                public void onAuthenticationError() {
                    ScreenDispatcher.notifyDismiss();
                }
            });
        }
    }
}
