package lanrovex;

import android.content.pm.ProviderInfo;
import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ContentProviderHolderCompat {
    private static Class holderClass;

    /**
     * Below API 26 the holder is a nested class of IActivityManager; from 26 on it is a top-level
     * class.
     */
    public static Class getHolderClass() throws ClassNotFoundException {
        if (holderClass == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                holderClass = Class.forName("android.app.IActivityManager$ContentProviderHolder");
            } else {
                holderClass = Class.forName("android.app.ContentProviderHolder");
            }
        }
        return holderClass;
    }

    /**
     * Needs the public constructor taking a ProviderInfo; info must be a ProviderInfo or null, or
     * newInstance throws.
     */
    public static Object newHolder(Object info) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Constructor constructor = getHolderClass().getConstructor(ProviderInfo.class);
        return constructor.newInstance(info);
    }
}
