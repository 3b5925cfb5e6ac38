package lanrovex;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the Flyme permission service (IFlymePermissionService): asBinder answers the original binder; every other call goes to
 * the service unchanged.
 */
final class FlymePermissionHook extends HostPackageHook {

    FlymePermissionHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
    }
}
