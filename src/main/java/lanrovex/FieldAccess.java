package lanrovex;

import java.lang.reflect.Field;

/**
 * Field reads and writes by name, looking through the class and its superclasses.
 */
public class FieldAccess {

    /**
     * The field named fieldName in cls or a superclass, made accessible when forceAccess is set;
     * null when none has it.
     */
    public static Field findField(Class<?> cls, String fieldName, boolean forceAccess) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                if (forceAccess) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Field requireField(Class<?> cls, String fieldName) throws IllegalAccessException {
        Field field = findField(cls, fieldName, true);
        if (field == null) {
            throw new IllegalAccessException("no field " + fieldName + " in " + cls.getName());
        }
        return field;
    }

    public static Object readField(Object target, String fieldName) throws IllegalAccessException {
        return requireField(target.getClass(), fieldName).get(target);
    }

    public static void writeField(Object target, String fieldName, Object value) throws IllegalAccessException {
        requireField(target.getClass(), fieldName).set(target, value);
    }

    public static Object getStaticField(Class<?> cls, String fieldName) throws IllegalAccessException {
        return requireField(cls, fieldName).get(null);
    }
}
