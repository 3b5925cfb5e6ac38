/*
 * Holds the three static Methods PermissionReflector invokes; each is null until assigned.
 */
package unnamed;

import java.lang.reflect.Method;

public class PermissionMethodHolder {
    public static Method checkPermissionMethod = null;
    public static Method grantPermissionMethod = null;
    public static Method grantPermissionListMethod = null;
}
