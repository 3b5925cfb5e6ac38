/*
 * Calls a public static method by class and method name through reflection.
 */
package unnamed;

import java.lang.reflect.Method;

public class ReflectUtil {

    public static Object invokeStaticMethod(String className, String methordName, Class<?>[] paramTypes,
            Object... args) {
        Object obj = null;
        try {
            Class<?> clazz = Class.forName(className);
            if (clazz != null) {
                Method m = clazz.getMethod(methordName, paramTypes);
                if (m != null) {
                    m.setAccessible(true);
                    // A null result can mean failure, a void method or a real null; callers cannot
                    // tell them apart.
                    obj = m.invoke(null, args);
                }
            }
        } catch (Exception e) {
        }
        return obj;
    }
}
