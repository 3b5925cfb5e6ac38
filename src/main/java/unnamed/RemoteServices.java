package unnamed;

import android.os.IBinder;

import com.qihoo360.mobilesafe.ipcpref.SpreferenceProvider;

import java.util.HashMap;

/**
 * The binder services that live in the core (provider) process, one instance per class. Outside
 * that process there is none, and getBinder returns null.
 */
public class RemoteServices {
    private static final HashMap<Class<?>, IBinder> services = new HashMap<Class<?>, IBinder>();

    public static synchronized IBinder getBinder(Class<? extends IBinder> cls) {
        if (!SpreferenceProvider.isProviderProcess) {
            return null;
        }
        IBinder binder = services.get(cls);
        if (binder == null) {
            try {
                binder = cls.newInstance();
                services.put(cls, binder);
            } catch (Exception e) {
                return null;
            }
        }
        return binder;
    }
}
