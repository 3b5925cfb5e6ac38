/*
 * Reads system properties through the hidden SystemProperties.get by reflection, giving null on
 * any failure or non-string result, and tests the UI version property for a fixed prefix.
 */
package unnamed;

public final class SystemPropertyUtils {


    public static String getSystemProperty(final String key) {
        String value = null;

        try {
            Object getObj = ReflectUtil.invokeStaticMethod("android.os.SystemProperties", "get",
                    new Class[]{String.class}, key);

            if (getObj != null && getObj instanceof String) {
                value = (String) getObj;
            }

        } catch (final Throwable e) {

        }


        return value;
    }


    public static boolean is360Rom() {

        String ui_version = getSystemProperty("ro.build.uiversion");

        // A missing property or a failed lookup counts as false.
        if (ui_version == null) {
            return false;
        }

        return ui_version.startsWith("360");
    }
}
