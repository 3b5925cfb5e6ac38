package lanrovex;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the Bluetooth manager service (IBluetoothManager): asBinder answers the original binder; every other call goes to
 * the service unchanged.
 */
final class BluetoothHook extends HostPackageHook {

    BluetoothHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
    }
}
