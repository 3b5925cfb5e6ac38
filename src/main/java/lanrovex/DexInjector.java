package lanrovex;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.lang.reflect.Array;

public class DexInjector {

    /**
     * Appends the new dex elements after the existing ones, so classes already in this loader win
     * over same-named classes in dexPath.
     */
    public static void injectDexPath(String dexPath, String optimizedDir) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        DexClassLoader loader = new DexClassLoader(dexPath, optimizedDir, dexPath, getPathClassLoader());
        Object mergedElements = mergeArrays(
                getDexElements(getPathList(getPathClassLoader())),
                getDexElements(getPathList(loader))
        );
        Object pathList = getPathList(getPathClassLoader());
        // Writes back into the same pathList object whose elements were read, replacing the whole
        // array at once.
        ReflectFieldUtil.setField(pathList, pathList.getClass(), "dexElements", mergedElements);
    }

    private static PathClassLoader getPathClassLoader() {
        // Assumes this class was loaded by a PathClassLoader; otherwise the cast throws.
        return (PathClassLoader) DexInjector.class.getClassLoader();
    }

    private static Object getDexElements(Object obj) throws IllegalAccessException, NoSuchFieldException {
        return ReflectFieldUtil.getField(obj, obj.getClass(), "dexElements");

    }

    private static Object getPathList(Object obj) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return ReflectFieldUtil.getField(obj, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    /**
     * The result takes the first array's component type; for example lengths 3 and 2 give 5 slots,
     * holding obj1[0..2] then obj2[0..1].
     */
    private static Object mergeArrays(Object obj1, Object obj2) {
        Class<?> componentType = obj1.getClass().getComponentType();
        int i = Array.getLength(obj1);
        int j = Array.getLength(obj2);
        int k = i + j;
        Object result = Array.newInstance(componentType, k);
        for (int m = 0; m < k; ++m) {
            if (m < i) {
                Array.set(result, m, Array.get(obj1, m));
            } else {
                Array.set(result, m, Array.get(obj2, m - i));
            }
        }
        return result;
    }
}
