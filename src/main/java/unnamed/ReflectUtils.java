package unnamed;

import lanrovex.ReflectFieldUtil;

/** Reads a field declared by the class named className from target; null when it can't be read. */
public class ReflectUtils {
    public static Object getField(String className, Object target, String fieldName) {
        try {
            return ReflectFieldUtil.getField(target, Class.forName(className), fieldName);
        } catch (Exception e) {
            return null;
        }
    }
}
