package lanrovex;

import android.os.IBinder;

/**
 * @see android.bluetooth.IBluetoothManager
 */
public class IBluetoothManagerRef {

    public static Class Class = RefClass.init(IBluetoothManagerRef.class, "android.bluetooth.IBluetoothManager");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "android.bluetooth.IBluetoothManager$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}
