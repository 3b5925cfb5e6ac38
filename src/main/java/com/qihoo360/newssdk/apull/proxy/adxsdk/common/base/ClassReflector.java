package com.qihoo360.newssdk.apull.proxy.adxsdk.common.base;

import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.ExUtils;

/**
 * Loads one ad SDK class by name, once. When the SDK is not in the app the class stays null and
 * every wrapper built on it falls back to its default values.
 */
public class ClassReflector {
    private final String className;
    private Class<?> clazz;
    private boolean tried;

    public ClassReflector(String className) {
        this.className = className;
    }

    public synchronized Class<?> reflectClass() {
        if (!tried) {
            tried = true;
            try {
                clazz = Class.forName(className, true, ClassReflector.class.getClassLoader());
            } catch (Throwable th) {
                ExUtils.handleException(th);
            }
        }
        return clazz;
    }
}
