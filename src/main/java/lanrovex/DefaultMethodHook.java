package lanrovex;

import android.content.Context;

/**
 * Handler that passes the call to the original unchanged unless a subclass steps in.
 */
public class DefaultMethodHook extends com.dralerio.droidplugin.hook.MethodHook {
    public DefaultMethodHook(Context context) {
        super(context);
    }
}
