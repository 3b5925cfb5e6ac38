/*
 * Wraps one static method of a class found by name. The Method is looked up with getDeclaredMethod
 * on the first invoke and then cached, and it is called with a null receiver. Any failure,
 * including a missing class or method, is printed and yields null, and a failed lookup is retried
 * on the next call.
 */
package com.qihoo360.newssdk.apull.proxy.adxsdk.common.base;

import java.lang.reflect.Method;

public class BaseStaticMethod {
    private ClassReflector reflector;
    private final String methodName;
    private final Class<?>[] parameterTypes;
    public Method mStaticMethod;

    public BaseStaticMethod(ClassReflector reflector, String methodName, Class<?>... parameterTypes) {
        this.reflector = reflector;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
    }

    public BaseStaticMethod(String className, String methodName, Class<?>... parameterTypes) {
        this.reflector = new ClassReflector(className);
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
    }

    private void initMethod() throws NoSuchMethodException {
        if (mStaticMethod == null) {
            Class<?> clazz = reflector.reflectClass();
            mStaticMethod = clazz.getDeclaredMethod(methodName, parameterTypes);
        }
    }

    public Object invoke(Object... args) {
        try {
            initMethod();
            if (mStaticMethod != null) {
                // Because the receiver is null, the target method must be static.
                return mStaticMethod.invoke(null, args);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return null;
    }

}
