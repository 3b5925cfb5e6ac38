/*
 * Binds to an int field of the target class with the holder field's name, and reads or writes it
 * without ever throwing.
 */
package lanrovex;

import android.support.annotation.NonNull;

import java.lang.reflect.Field;

public final class RefInt {

    private Field mRef = null;

    public RefInt(@NonNull Class<?> clazz, @NonNull Field field) throws NoSuchFieldException {
        mRef = clazz.getDeclaredField(field.getName());
        mRef.setAccessible(true);
    }

    /**
     * Returns 0 on any failure, so a zero result can't tell a stored 0 from an error.
     */
    public int get(Object referrer) {
        int ret = 0;

        try {
            ret = mRef.getInt(referrer);
        } catch (Exception e) {
        }

        return ret;
    }

    public void set(Object referrer, int value) {
        try {
            mRef.setInt(referrer, value);
        } catch (Exception e) {
        }
    }
}
