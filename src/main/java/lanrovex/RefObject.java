/*
 * Binds to a field of any type in the target class, matched by the holder field's name, with typed
 * reads and writes that never throw.
 */
package lanrovex;

import android.support.annotation.NonNull;

import java.lang.reflect.Field;

public final class RefObject<T> {

    private Field mRef = null;

    public RefObject(@NonNull Class<?> clazz, @NonNull Field field) throws NoSuchFieldException {
        mRef = clazz.getDeclaredField(field.getName());
        mRef.setAccessible(true);
    }

    /**
     * The cast to T is unchecked, so a wrong T fails later at the caller; read errors return null.
     */
    public T get(Object referrer) {
        T result = null;
        try {
            result = (T) mRef.get(referrer);

        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Write errors, such as a value of the wrong type, are silently dropped.
     */
    public void set(Object referrer, T value) {
        try {
            mRef.set(referrer, value);
        } catch (Exception e) {
        }
    }
}
