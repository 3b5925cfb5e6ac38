/*
 * Maps this enum's three constants to the constants of an external SDK enum loaded by reflection,
 * matched by toString. init must run first. Before it runs, or if loading fails, getReflectObj
 * returns null.
 */
package com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.cfg;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.ClassReflector;
import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.ExUtils;

import java.util.HashMap;
import java.util.Map;

public enum BrowserType {
    Inner, Default, Sys;

    /**
     * init fills this with the external constants, keyed by their toString. getReflectObj looks up
     * this constant's own toString here.
     */
    private static Map<String, Object> map = new HashMap<String, Object>();
    public static final ClassReflector reflector = new ClassReflector("com.qq.e.ads.cfg.BrowserType");

    public static void init() {
        try {
            Class<?> cls = reflector.reflectClass();
            Object[] array = cls.getEnumConstants();
            if (array != null) {
                for (Object obj : array) {
                    if (obj != null) {
                        String key = obj.toString();
                        map.put(key, obj);
                    }
                }
            }
        } catch (Throwable e) {
            ExUtils.handleException(e);
        }
    }

    public Object getReflectObj() {
        String key = this.toString();
        return map.get(key);
    }
}
