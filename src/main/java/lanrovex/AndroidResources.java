package lanrovex;

/**
 * @see com.android.internal.R
 */
public class AndroidResources {

    /**
     * The framework's styleable arrays and their indexes.
     */
    public static class AttrIds {
        public static Class Class = RefClass.init(AttrIds.class, "com.android.internal.R$styleable");
        public static RefStaticObject<int[]> Window;
        public static RefStaticInt Window_windowIsTranslucent;
        public static RefStaticInt Window_windowIsFloating;
        public static RefStaticInt Window_windowShowWallpaper;
    }
}
