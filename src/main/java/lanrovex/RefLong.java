/*
 * Binds to a long field of the target class with the holder field's name, and reads or writes it
 * without ever throwing.
 */
package lanrovex;

import android.support.annotation.NonNull;

import java.lang.reflect.Field;

public final class RefLong {

    private Field mRef = null;

    public RefLong(@NonNull Class<?> clazz, @NonNull Field field) throws NoSuchFieldException {
        mRef = clazz.getDeclaredField(field.getName());
        mRef.setAccessible(true);
    }

    /**
     * Returns 0L on any failure, so a zero result can't tell a stored 0 from an error.
     */
    public long get(Object referrer) {
        long ret = 0L;

        try {
            ret = mRef.getLong(referrer);
        } catch (Exception e) {
        }

        return ret;
    }

    public void set(Object referrer, long value) {
        try {
            mRef.setLong(referrer, value);
        } catch (Exception e) {
        }
    }
}
