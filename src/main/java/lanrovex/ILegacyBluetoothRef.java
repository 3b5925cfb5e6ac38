package lanrovex;

import android.os.IBinder;

/**
 * @see android.bluetooth.IBluetooth
 */
public class ILegacyBluetoothRef {

    public static Class Class = RefClass.init(ILegacyBluetoothRef.class, "android.bluetooth.IBluetooth");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "android.bluetooth.IBluetooth$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}
