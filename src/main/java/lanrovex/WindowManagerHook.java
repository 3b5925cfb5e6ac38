package lanrovex;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the window manager service (IWindowManager): asBinder answers the original binder; every other call goes to
 * the service unchanged.
 */
final class WindowManagerHook extends HostPackageHook {

    WindowManagerHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
    }
}
