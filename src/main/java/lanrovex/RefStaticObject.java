package lanrovex;

import android.support.annotation.NonNull;

import java.lang.reflect.Field;

public final class RefStaticObject<T> {

    private Field mRef = null;

    public RefStaticObject(@NonNull Class<?> clazz, @NonNull Field field) throws NoSuchFieldException {
        mRef = clazz.getDeclaredField(field.getName());
        mRef.setAccessible(true);
    }

    public T get() {
        T result = null;
        try {
            result = (T) mRef.get(null);
        } catch (Exception e) {
        }

        return result;
    }

    public void set(T value) {
        try {
            mRef.set(null, value);
        } catch (Exception e) {
        }
    }
}
