package lanrovex;

/**
 * @see Icon
 */
public class IconRef {

    /**
     * Handle for the Icon class. It exposes the mString1 field and getType.
     */
    public static Class Class = RefClass.init(IconRef.class, "android.graphics.drawable.Icon");
    public static RefObject<String> mString1;
    public static RefMethod<Integer> getType;
}
