package lanrovex;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the persistent-data-block service (IPersistentDataBlockService): asBinder answers the original binder; every other call goes to
 * the service unchanged.
 */
final class PersistentDataBlockHook extends HostPackageHook {

    PersistentDataBlockHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
    }
}
