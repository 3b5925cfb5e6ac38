/*
 * Reflection helpers that find and call methods, private ones included, by walking a class and
 * then its superclasses. invoke chooses a method by name and by the runtime classes of its
 * arguments, boxing primitives for the check, while invokeWithTypes looks one up by an exact
 * parameter list. getAllInterfaces gathers every interface a class implements, directly or through
 * superclasses and superinterfaces. dpToPx converts density-independent pixels to pixels.
 */
package lanrovex;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class ReflectUtils {
    static final Class<?>[] EMPTY_CLASSES = new Class[0];
    static final Object[] EMPTY_ARGS = new Object[0];

    /**
     * Returns true unless the lengths differ, treating null the same as a zero-length array.
     * Example: null and {} match, but null and {x} do not.
     */
    static boolean argumentsMatch(Object[] a1, Object[] a2) {
        return !(a1 == null && a2 != null && a2.length > 0
                || a2 == null && a1 != null && a1.length > 0
                || (a1 != null && a2 != null && a1.length != a2.length));
    }

    /**
     * Returns the runtime class of each argument and keeps null for a null argument, so that
     * assignable can let it match any non-primitive parameter. A null args array gives null.
     */
    static Class<?>[] toClasses(Object... args) {
        Class<?>[] parameterTypes = null;
        if (args != null) {
            if (args.length == 0) {
                parameterTypes = EMPTY_CLASSES;
            } else {
                parameterTypes = new Class<?>[args.length];
                for (int i = 0; i < args.length; i++) {
                    parameterTypes[i] = (args[i] == null ? null : args[i].getClass());
                }
            }
        }
        return parameterTypes;
    }

    static Class<?>[] nullToEmptyClasses(Class<?>[] arr) {
        return arr == null || arr.length == 0 ? EMPTY_CLASSES : arr;
    }

    static Object[] nullToEmptyArgs(Object[] args) {
        return args == null || args.length == 0 ? EMPTY_ARGS : args;
    }


    /**
     * Recurses into each newly found interface so that superinterfaces are collected too; the
     * result of the set's add stops an interface from being visited twice.
     */
    private static void collectInterfaces(Class<?> c, HashSet<Class<?>> ifacesFound) {
        for (; c != null; c = c.getSuperclass()) {
            Class<?>[] ifaces = c.getInterfaces();
            for (Class<?> iface : ifaces)
                if (ifacesFound.add(iface))
                    collectInterfaces(iface, ifacesFound);
        }
    }

    /**
     * Returns null for a null class. The LinkedHashSet keeps the order in which interfaces were
     * first found, with a subclass's interfaces before its superclass's.
     */
    public static List<Class<?>> getAllInterfaces(Class<?> clazz) {
        if (clazz == null)
            return null;

        LinkedHashSet<Class<?>> ifacesFound = new LinkedHashSet<Class<?>>();
        collectInterfaces(clazz, ifacesFound);
        return new ArrayList<Class<?>>(ifacesFound);
    }

    /**
     * Calls the public or declared method of target's class (or a superclass) named methodName
     * whose parameters take args, boxing primitives.
     */
    public static Object invoke(Object target, String methodName, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        args = nullToEmptyArgs(args);
        Class<?>[] argTypes = toClasses(args);
        // Searches declared methods one class at a time, so a subclass method wins over one in a
        // superclass. Within a class the first match in getDeclaredMethods order is used, and that
        // order is not specified.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // argumentsMatch must pass first because assignable indexes argTypes by the
                // parameter count.
                if (m.getName().equals(methodName) && argumentsMatch(m.getParameterTypes(), args)
                        && assignable(m.getParameterTypes(), argTypes)) {
                    // setAccessible lets private and protected methods be called.
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + methodName);
    }

    /**
     * Needs the exact declared parameter types, and null types mean a no-argument method. Each
     * class up the chain is tried with getDeclaredMethod, and the first class that declares the
     * method is used.
     */
    public static Object invokeWithTypes(Object target, String methodName, Class<?>[] parameterTypes, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        parameterTypes = nullToEmptyClasses(parameterTypes);
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(methodName, parameterTypes);
                m.setAccessible(true);
                return m.invoke(target, nullToEmptyArgs(args));
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + methodName);
    }

    /**
     * A null argument fits any non-primitive parameter. Any other argument must be an instance of
     * the parameter type after boxing, so an Integer fits an int parameter. Example: params (int,
     * String) with argument types (Integer, null) pass.
     */
    private static boolean assignable(Class<?>[] params, Class<?>[] argTypes) {
        for (int i = 0; i < params.length; i++) {
            if (argTypes[i] == null) {
                if (params[i].isPrimitive()) {
                    return false;
                }
            } else if (!wrap(params[i]).isAssignableFrom(argTypes[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the box class for a primitive. The only primitive left after the checks is void,
     * which maps to Void.
     */
    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == int.class) return Integer.class;
        if (c == boolean.class) return Boolean.class;
        if (c == long.class) return Long.class;
        if (c == byte.class) return Byte.class;
        if (c == short.class) return Short.class;
        if (c == char.class) return Character.class;
        if (c == float.class) return Float.class;
        if (c == double.class) return Double.class;
        return Void.class;
    }

    private static int counter = 0;

    /**
     * Adding 0.5 before truncation rounds positive values to the nearest pixel. Example: 10 dp at
     * density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
     */
    public static int dpToPx(Context context, int dp) {
        // 获取屏幕密度
        float density = context.getResources().getDisplayMetrics().density;
        int px = (int) (dp * density + 0.5f);
        return px;
    }
}
