package lanrovex;

import java.lang.reflect.InvocationTargetException;

public class SystemPropertiesCompat {
    private static Class<?> systemPropertiesClass;

    private static Class getSystemPropertiesClass() throws ClassNotFoundException {
        if (systemPropertiesClass == null) {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
        }
        return systemPropertiesClass;
    }

    private static String readProperty(String key, String def) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Calls the two-argument get(key, def), which returns def when the property is unset.
        return (String) unnamed.ReflectUtil.invokeStaticMethod(getSystemPropertiesClass().getName(), "get", new Class[]{String.class, String.class}, key, def);
    }

    /**
     * On any reflection failure the given default is returned, so callers never see an exception.
     */
    public static String getProperty(String key, String def) {
        try {
            def = readProperty(key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }
}
