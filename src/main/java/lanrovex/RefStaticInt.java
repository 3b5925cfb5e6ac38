package lanrovex;

import android.support.annotation.NonNull;

import java.lang.reflect.Field;

public final class RefStaticInt {

    private Field mRef = null;

    public RefStaticInt(@NonNull Class<?> clazz, @NonNull Field field) throws NoSuchFieldException {
        mRef = clazz.getDeclaredField(field.getName());
        mRef.setAccessible(true);
    }

    public int get() {
        int ret = 0;

        try {
            ret = mRef.getInt(null);
        } catch (Exception e) {
        }

        return ret;
    }

    public void set(int value) {
        try {
            mRef.setInt(null, value);
        } catch (Exception e) {
        }
    }
}
