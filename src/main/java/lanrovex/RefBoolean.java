/*
 * Binds to a boolean field of the target class that has the same name as the holder field, and
 * reads or writes it with every reflection error swallowed.
 */
package lanrovex;

import android.support.annotation.NonNull;

import java.lang.reflect.Field;

public final class RefBoolean {

    private Field mRef = null;

    public RefBoolean(@NonNull Class<?> clazz, @NonNull Field field) throws NoSuchFieldException {
        mRef = clazz.getDeclaredField(field.getName());
        mRef.setAccessible(true);
    }

    /**
     * Pass null as referrer for a static field; any failure returns false.
     */
    public boolean get(Object referrer) {
        boolean ret = false;

        try {
            ret = mRef.getBoolean(referrer);
        } catch (Exception e) {
        }

        return ret;
    }

    public void set(Object referrer, boolean value) {
        try {
            mRef.setBoolean(referrer, value);
        } catch (Exception e) {
        }
    }
}
