/*
 * Resolves one constructor of the target class and calls it by reflection, returning null instead
 * of throwing when the call fails.
 */
package lanrovex;

import android.support.annotation.NonNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public final class RefConstructor<T> {

    private Constructor<?> ref = null;

    /**
     * Parameter types come from MethodParams as classes, else from MethodReflectParams as names,
     * else the no-argument constructor is used; if no such constructor exists,
     * NoSuchMethodException propagates to RefClass, which logs it.
     */
    public RefConstructor(@NonNull Class<?> clazz, @NonNull Field field) throws NoSuchMethodException {
        if (field.isAnnotationPresent(MethodParams.class)) {
            MethodParams methodParams = field.getAnnotation(MethodParams.class);
            ref = clazz.getDeclaredConstructor(methodParams.value());
        } else if(field.isAnnotationPresent(MethodReflectParams.class)){
            MethodReflectParams reflectParams = field.getAnnotation(MethodReflectParams.class);
            String[] strClasses = reflectParams.value();
            Class<?>[] types = new Class[strClasses.length];
            for(int i=0; i<strClasses.length;i++){
                try {
                    // A name that fails to resolve leaves its slot null, with only a stack trace
                    // printed.
                    types[i] = RefMethod.classForName(strClasses[i]);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            ref = clazz.getDeclaredConstructor(types);
        }else {
            ref = clazz.getDeclaredConstructor();
        }

        // Allows private constructors to be called.
        ref.setAccessible(true);
    }

    public T newInstance() {
        T ret = null;

        try {
            ret = (T) ref.newInstance();
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Arguments must match the resolved parameter types; a mismatch or a throwing constructor
     * gives null.
     */
    public T newInstance(Object... params) {
        T ret = null;

        try {
            ret = (T) ref.newInstance(params);
        } catch (Exception e) {
        }

        return ret;
    }
}
