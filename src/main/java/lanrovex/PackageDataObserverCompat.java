package lanrovex;

public class PackageDataObserverCompat {

    private static Class observerClass;

    /**
     * Loaded lazily by name and cached; the unsynchronized check may load it twice, which is
     * harmless.
     */
    public static Class getObserverClass() throws ClassNotFoundException {
        if (observerClass == null) {
            observerClass = Class.forName("android.content.pm.IPackageDataObserver");
        }
        return observerClass;
    }

    public static boolean isObserverInstance(Object obj) throws ClassNotFoundException {
        return obj != null && getObserverClass().isInstance(obj);
    }
}
