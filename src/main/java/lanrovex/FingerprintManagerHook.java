package lanrovex;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

public class FingerprintManagerHook extends BaseHook {

    FingerprintManagerHook(Context hostContext, IInterface origInterface) {
        super(hostContext, origInterface);
    }

    @Override
    protected boolean isEnabled() {
        // Disabled below API 23 (M), the release that introduced FingerprintManager.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    protected void registerHooks() {
        // Every listed method gets the same DefaultMethodHook; no method is answered specially
        // here.
        hooks.put("authenticate", new DefaultMethodHook(context));
        hooks.put("cancelAuthentication", new DefaultMethodHook(context));
        hooks.put("enroll", new DefaultMethodHook(context));
        hooks.put("getEnrolledFingerprints", new DefaultMethodHook(context));
        hooks.put("isHardwareDetected", new DefaultMethodHook(context));
        hooks.put("hasEnrolledFingerprints", new DefaultMethodHook(context));
        hooks.put("getAuthenticatorId", new DefaultMethodHook(context));
    }
}
