/*
 * Gets pendant views through the PendantCallback from SecurityAppManager, always passing 22 and 4.
 * Without that interface, load never invokes its callback and createView returns null.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * 挂件视图的加载入口;
 */
public class PendantLoader {
    private static final String TAG = PendantLoader.class.getSimpleName();

    public static void load(final Context context, final PendantCallback.Listener callback) {
        PendantCallback pendantCallback = SecurityAppManager.getCallbackInterface();
        if (pendantCallback != null) {
            // The result arrives through callback, not a return value.
            pendantCallback.requestPendant(context, 22, 4, callback);
        }
    }

    public static View createView(final Context context) {
        PendantCallback pendantCallback = SecurityAppManager.getCallbackInterface();
        if (pendantCallback != null) {
            return pendantCallback.createPendantView(context, 22, 4);
        }
        return null;
    }
}
