package lanrovex;

import android.support.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class RefStaticMethod<T> {

    private Method mRef = null;

    public RefStaticMethod(@NonNull Class<?> clazz, @NonNull Field field) throws NoSuchMethodException {
        mRef = RefMethod.findMethod(clazz, field);
    }

    public T invoke(Object... args) {
        T result = null;
        try {
            result = (T) mRef.invoke(null, args);
        } catch (Exception e) {
        }

        return result;
    }
}
