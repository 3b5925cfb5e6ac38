/*
 * Reads or writes a field declared directly on the given class, even a private one, by making it
 * accessible through reflection.
 */
package lanrovex;

import java.lang.reflect.Field;

public class ReflectFieldUtil {
    /**
     * Pass null as obj for static fields.
     */
    public static Object getField(Object obj, Class<?> cls, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Field declaredField = cls.getDeclaredField(fieldName);
        declaredField.setAccessible(true);
        return declaredField.get(obj);
    }

    public static void setField(Object obj, Class<?> cls, String fieldName, Object value) throws IllegalAccessException, NoSuchFieldException {
        Field declaredField = cls.getDeclaredField(fieldName);
        declaredField.setAccessible(true);
        declaredField.set(obj, value);
    }
}
