package lanrovex;

import android.content.pm.ParceledListSlice;

import java.util.List;

public class ParceledListSliceCompat {

    private static Class sliceClass;

    public static Class getSliceClass() throws ClassNotFoundException {
        if (sliceClass == null) {
            sliceClass = Class.forName("android.content.pm.ParceledListSlice");
        }
        return sliceClass;
    }

    /**
     * Returns false for null or when the class is absent, instead of throwing.
     */
    public static boolean isParceledListSlice(Object obj) {
        if (obj != null) {
            try {
                return getSliceClass().isInstance(obj);
            } catch (ClassNotFoundException e) {
            }
        }
        return false;
    }

    /**
     * The platform's ParceledListSlice holding list, the type that binder calls answering a list
     * return.
     */
    public static Object create(List list) {
        return new ParceledListSlice(list);
    }
}
