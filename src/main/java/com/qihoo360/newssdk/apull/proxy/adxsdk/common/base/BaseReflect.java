/*
 * Base for wrappers around an object whose class is known only by name. A subclass names the
 * class, looks up its Method handles in reflectMethods, and then calls them through invokeSafely
 * against reflectObj. The lookup runs at construction and again before each invocation until it
 * succeeds. Every reflective failure is passed to ExUtils.handleException and becomes a null
 * result.
 */
package com.qihoo360.newssdk.apull.proxy.adxsdk.common.base;

import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.ExUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public abstract class BaseReflect {
    private boolean hasRefect = false;

    /**
     * This field is initialised before the constructor body runs. As a result, getReflectName is
     * called while the subclass is still being built and must not depend on the subclass's own
     * fields.
     */
    protected final ClassReflector reflector = new ClassReflector(getReflectName());
    public Object reflectObj;

    public BaseReflect() {
        checkReflect();
    }

    public BaseReflect(Object obj) {
        reflectObj = obj;
        checkReflect();
    }

    public abstract String getReflectName();

    public Class<?> getReflectClass() {
        return reflector.reflectClass();
    }

    public abstract void reflectMethods(Class<?> reflectClass) throws NoSuchMethodException;

    public final Object getReflectObj() {
        return this.reflectObj;
    }

    /**
     * The unchecked cast means a wrong T fails in the caller rather than here.
     */
    public <T> T invokeSafely(Method method, Object... args) {
        Object result = invokeSafely(this.reflectObj, method, args);

        if (null != result) {
            return (T) result;
        }

        return null;
    }

    public Object invokeSafely(Object obj, Method method, Object... args) {
        checkReflect();

        Object r = null;
        try {
            r = method.invoke(obj, args);
        } catch (Throwable th) {
            ExUtils.handleException(th);
        }

        return r;
    }

    private void checkReflect() {
        try {
            if (!hasRefect) {
                Class<?> clazz = getReflectClass();
                reflectMethods(clazz);
                hasRefect = true;
            }
        } catch (Throwable th) {
            ExUtils.handleException(th);
        }
    }

    public Object invokeConstructor(Constructor<?> constructor, Object... args) {
        if (null != constructor) {
            try {
                return constructor.newInstance(args);
            } catch (Throwable th) {
                ExUtils.handleException(th);
            }
        }
        return null;
    }
}
