package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 兼容低版本android系统的putBinder方法
 */

public class BundleCompat {
    private static final String TAG = BundleCompat.class.getSimpleName();

    /**
     * Inserts an IBinder value into the mapping of the underlying Bundle,
     * replacing any existing value for the given key.  Either key or value may
     * be null.
     *
     * @param key   a String, or null
     * @param value an IBinder object, or null
     */
    public static void putBinder(Bundle bundle, String key, IBinder value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bundle.putBinder(key, value);
        } else {
            try {
                Class bClass = Class.forName("android.os.Bundle");
                Method method = bClass.getDeclaredMethod("putIBinder", String.class, IBinder.class);
                method.setAccessible(true);
                method.invoke(bundle, key, value);
            } catch (Exception e) {
                Log.e(TAG, "" + e);
            }

        }
    }
}
