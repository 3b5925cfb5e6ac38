/*
 * Holds the reflected Class whose constructors PermissionReflector uses; null until assigned.
 */
package unnamed;

public class PermissionClassHolder {
    public static Class<?> permissionClass = null;
}
