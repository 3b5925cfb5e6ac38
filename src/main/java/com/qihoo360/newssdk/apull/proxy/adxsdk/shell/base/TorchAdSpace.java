package com.qihoo360.newssdk.apull.proxy.adxsdk.shell.base;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseReflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * torch ad space
 *
 */
public class TorchAdSpace extends BaseReflect {

    /**
     * Cached once per process by reflectMethods; shared by every instance.
     */
    private static Constructor<?> TorchAdSpace_M;
    private static Method setAdNum_M;
    private static Method addAdSize_M;

    public TorchAdSpace(String adSpaceId) {
        super();
        // Depends on reflectMethods having run during super() so the constructor handle is set;
        // otherwise the wrapped object is whatever invokeConstructor gives for a null handle.
        this.reflectObj = invokeConstructor(TorchAdSpace_M, adSpaceId);
    }

    @Override
    public void reflectMethods(Class<?> cls) throws NoSuchMethodException {
        // Each handle is looked up only while still null, so repeated construction costs no
        // further reflection.
        if (TorchAdSpace_M == null) {
            TorchAdSpace_M = cls.getConstructor(String.class);
        }
        if (setAdNum_M == null) {
            setAdNum_M = cls.getDeclaredMethod("setAdNum", int.class);
        }
        if (addAdSize_M == null) {
            addAdSize_M = cls.getDeclaredMethod("addAdSize", int.class, int.class);
        }
    }

    @Override
    public String getReflectName() {
        return "com.ak.torch.shell.base.TorchAdSpace";
    }

    /**
     * set ad request number
     *
     * @param AdNum ad number
     * @return TorchAdSpace
     */
    public TorchAdSpace setAdNum(int AdNum) {
        // Returns this even when the reflective call fails, so chained calls never stop on an
        // error.
        invokeSafely(setAdNum_M, AdNum);
        return this;
    }

    /**
     * set ad size
     *
     * @param maxWidthDp  max width in dp
     * @param maxHeightDp max height in dp
     * @return TorchAdSpace
     */
    public TorchAdSpace addAdSize(int maxWidthDp, int maxHeightDp) {
        invokeSafely(addAdSize_M, maxWidthDp, maxHeightDp);
        return this;
    }
}
