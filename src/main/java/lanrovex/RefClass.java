/*
 * Fills a holder class's static wrapper fields by reflection against a target class. The static
 * table maps each wrapper type to its (Class, Field) constructor. init walks the holder's static
 * fields, builds the matching wrapper for each one and stores it in that field, so wrappers are
 * usable only after init has run for the holder.
 */
package lanrovex;

import android.support.annotation.NonNull;

import com.dralerio.helper.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public final class RefClass {
    private static final String TAG = RefClass.class.getSimpleName();

    /**
     * Keyed by exact wrapper class; generic arguments are erased, so a RefObject<String> field
     * still matches RefObject.class.
     */
    private static final HashMap<Class<?>, Constructor<?>> refConstructors = new HashMap<>();

    static {
        // If one getConstructor call throws, the block stops and every type after it stays
        // unregistered.
        try {
            refConstructors.put(RefObject.class, RefObject.class.getConstructor(Class.class, Field.class));
            refConstructors.put(RefMethod.class, RefMethod.class.getConstructor(Class.class, Field.class));
            refConstructors.put(RefInt.class, RefInt.class.getConstructor(Class.class, Field.class));
            refConstructors.put(RefLong.class, RefLong.class.getConstructor(Class.class, Field.class));
            refConstructors.put(RefBoolean.class, RefBoolean.class.getConstructor(Class.class, Field.class));

            refConstructors.put(RefStaticObject.class, RefStaticObject.class.getConstructor(Class.class, Field.class));
            refConstructors.put(RefStaticMethod.class, RefStaticMethod.class.getConstructor(Class.class, Field.class));
            refConstructors.put(RefStaticInt.class, RefStaticInt.class.getConstructor(Class.class, Field.class));
            refConstructors.put(RefConstructor.class, RefConstructor.class.getConstructor(Class.class, Field.class));
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage());
        }
    }

    /**
     * An unknown class name is logged and returns null without touching the holder's fields.
     */
    public static Class<?> init(@NonNull Class<?> clazz, @NonNull String strClass) {
        Class<?> target = null;
        try {
            target = Class.forName(strClass);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }

        return target != null ? init(clazz, target) : null;
    }

    public static Class<?> init(@NonNull Class<?> clazz, @NonNull Class<?> target) {
        try {
            Field[] fields = clazz.getDeclaredFields();
            if (fields == null) {
                return target;
            }

            for (Field field : fields) {
                int modifier = field.getModifiers();
                // Only static fields can take the field.set(null, ...) below.
                if (!Modifier.isStatic(modifier)) {
                    continue;
                }

                // The lookup matches the exact declared type, so a field of any other type is left
                // as it is. For a static RefInt mCount, this builds new RefInt(target, field),
                // which looks up target's own mCount.
                Constructor constr = refConstructors.get(field.getType());
                if (constr != null) {
                    // A member missing on this platform leaves only its own field null.
                    try {
                        field.set(null, constr.newInstance(target, field));
                    } catch (Exception e) {
                        // newInstance wraps the wrapper constructor's failure, such as
                        // NoSuchFieldException, in InvocationTargetException, so the cause is
                        // logged when there is one.
                        Log.w(TAG, "ref member %s.%s: %s", target.getName(), field.getName(), e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        } catch (Exception e) {
            // Fields already set before the failure keep their wrappers.
            target = null;
            Log.e(TAG, "ERROR: ref class init error. " + e.getMessage());
        }

        return target;
    }
}
