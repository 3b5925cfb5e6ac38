package lanrovex;

import android.support.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class RefMethod<T> {

    private Method mRef = null;

    public RefMethod(@NonNull Class<?> clazz, @NonNull Field field) throws NoSuchMethodException {
        mRef = findMethod(clazz, field);
    }

    /**
     * The method named like the field, with the types of its MethodParams or MethodReflectParams;
     * without either, the first method of that name in the class or its superclasses.
     */
    static Method findMethod(Class<?> clazz, Field field) throws NoSuchMethodException {
        Method method = null;
        if (field.isAnnotationPresent(MethodParams.class)) {
            method = clazz.getDeclaredMethod(field.getName(), field.getAnnotation(MethodParams.class).value());
        } else if (field.isAnnotationPresent(MethodReflectParams.class)) {
            String[] strClasses = field.getAnnotation(MethodReflectParams.class).value();
            Class<?>[] types = new Class[strClasses.length];
            for (int i = 0; i < strClasses.length; i++) {
                try {
                    types[i] = classForName(strClasses[i]);
                } catch (ClassNotFoundException e) {
                    throw new NoSuchMethodException(field.getName() + ": " + strClasses[i]);
                }
            }
            method = clazz.getDeclaredMethod(field.getName(), types);
        } else {
            for (Class<?> c = clazz; c != null && method == null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(field.getName())) {
                        method = m;
                        break;
                    }
                }
            }
            if (method == null) {
                throw new NoSuchMethodException(field.getName());
            }
        }
        method.setAccessible(true);
        return method;
    }

    /**
     * Class.forName that also takes the primitive type names ("int", "boolean", ...).
     */
    static Class<?> classForName(String name) throws ClassNotFoundException {
        switch (name) {
            case "int": return int.class;
            case "long": return long.class;
            case "boolean": return boolean.class;
            case "byte": return byte.class;
            case "short": return short.class;
            case "char": return char.class;
            case "float": return float.class;
            case "double": return double.class;
            default: return Class.forName(name);
        }
    }

    public T invoke(Object receiver, Object... args) {
        T result = null;
        try {
            result = (T) mRef.invoke(receiver, args);
        } catch (Exception e) {
        }

        return result;
    }
}
