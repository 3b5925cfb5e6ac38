package lanrovex;

public class SingletonRef {

    public static Class Class = RefClass.init(SingletonRef.class, "android.util.Singleton");

    /**
     * mInstance is the cached value. get takes no arguments and returns it.
     */
    public static RefObject<Object> mInstance;

    @MethodParams({})
    public static RefMethod get;
}
