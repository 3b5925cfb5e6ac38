/*
 * Calls the static methods held in PermissionMethodHolder by reflection, passing a package name, a
 * uid and either a single int or a list of objects built with constructors of
 * PermissionClassHolder.permissionClass. Each entry point returns false without invoking anything
 * when AppEnv.skipAutoCheck is set. The three caught reflection exceptions are printed and also
 * leave the result false; otherwise the invoked method's return value is unboxed as a boolean.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class PermissionReflector {

    /**
     * Passes null as the receiver, which is the form a static method takes.
     */
    public static boolean checkPermission(String packageName, int uid, int order) {
        Object result = false;
        if (AppEnv.skipAutoCheck) {
            return (boolean) result;
        }
        try {
            result = PermissionMethodHolder.checkPermissionMethod.invoke(null, packageName, uid, order);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return (boolean) result;
    }

    /**
     * Same flow as checkPermission, but it invokes grantPermissionMethod.
     */
    public static boolean checkPermissionWithOp(String packageName, int uid, int order) {
        Object result = false;
        if (AppEnv.skipAutoCheck) {
            return (boolean) result;
        }
        try {
            result = PermissionMethodHolder.grantPermissionMethod.invoke(null, packageName, uid, order);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return (boolean) result;
    }

    public static boolean checkPermissionList(String packageName, int uid, List<PermissionRequestItem> list) {
        Object result = false;
        if (AppEnv.skipAutoCheck) {
            return (boolean) result;
        }
        // A null or empty list returns false before any reflection.
        if (list == null || list.size() == 0) {
            return (boolean) result;
        }
        try {
            // The built list can be shorter than the input, since items that cannot be converted
            // are dropped, and it is empty when permissionClass is null; it is passed on either
            // way.
            List<Object> parameterList = buildPermissionObjects(list);
            result = PermissionMethodHolder.grantPermissionListMethod.invoke(null, packageName, uid,
                    parameterList);
        } catch (IllegalArgumentException e) {
        	e.printStackTrace();
        } catch (IllegalAccessException e) {
        	e.printStackTrace();
        } catch (InvocationTargetException e) {
        	e.printStackTrace();
        }
        return (boolean) result;
    }

    /** The (int, valueType) constructor of permissionClass, or null when it can't be looked up. */
    private static Constructor<?> findConstructor(Class<?> valueType) {
        try {
            return PermissionClassHolder.permissionClass.getDeclaredConstructor(int.class, valueType);
        } catch (SecurityException e) {
        	e.printStackTrace();
        } catch (NoSuchMethodException e) {
        	e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns each request item into a permissionClass instance chosen by its type tag, 1 int, 2
     * float, 3 String, 4 long, through the matching (int, value) constructor. newInstance boxes
     * the arguments and reflection unboxes them for primitive parameters; for example, an item (7,
     * 30L) of type 4 becomes longConstructor.newInstance(7, 30L).
     */
    private static List<Object> buildPermissionObjects(List<PermissionRequestItem> settings) {
        List<Object> result = new ArrayList<>();
        if (PermissionClassHolder.permissionClass == null) {
            return result;
        }
        // A lookup failure leaves only that constructor null, and its item type is skipped.
        Constructor<?> intConstructor = findConstructor(int.class);
        Constructor<?> floatConstructor = findConstructor(float.class);
        Constructor<?> stringConstructor = findConstructor(String.class);
        Constructor<?> longConstructor = findConstructor(long.class);
        Object permission = null;
        // A constructor exception skips only that item; the remaining items are still converted.
        for (PermissionRequestItem item : settings) {
            try {
                // Type 0, or a type whose constructor was not found, falls into the else branch
                // and adds nothing.
                if (item.getType() == 1 && intConstructor != null) {
                    permission = intConstructor.newInstance(item.getPermissionId(), item.getIntValue());
                } else if (item.getType() == 2 && floatConstructor != null) {
                    permission = floatConstructor.newInstance(item.getPermissionId(), item.getFloatValue());
                } else if (item.getType() == 3 && stringConstructor != null) {
                    permission = stringConstructor.newInstance(item.getPermissionId(), item.getStringValue());
                } else if (item.getType() == 4 && longConstructor != null) {
                    permission = longConstructor.newInstance(item.getPermissionId(), item.getLongValue());
                } else {
                    permission = null;
                }
                if (permission != null) {
                    result.add(permission);
                }
            } catch (IllegalArgumentException e) {
            	e.printStackTrace();
            } catch (InstantiationException e) {
            	e.printStackTrace();
            } catch (IllegalAccessException e) {
            	e.printStackTrace();
            } catch (InvocationTargetException e) {
            	e.printStackTrace();
            }
        }
        return result;
    }
}
