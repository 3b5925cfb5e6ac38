/*
 * Bridges a callback interface loaded by name to a plain Java subclass. create builds a dynamic
 * proxy for the reflected interface, and the proxy routes every call to invoke. invoke forwards
 * only two-argument onAction calls to the abstract onAction and returns null for everything.
 * Failures in proxy creation and in dispatch are both swallowed, so create can return null.
 */
package com.qihoo360.newssdk.apull.proxy.adxsdk.common.base;

import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

public abstract class ActionCallBack implements InvocationHandler {
    public static final ClassReflector reflector = new ClassReflector("com.ak.torch.common.base.ActionCallBack");

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            String methodName = method.getName();
            // The match is by name and argument count only. The arguments are then cast, and a
            // failed cast is caught below.
            if (!TextUtils.isEmpty(methodName) && methodName.equals("onAction")) {
                if (args != null && args.length == 2) {
                    onAction((Integer) args[0], (JSONObject) args[1]);
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    public static Object create(ActionCallBack callback) {
        ClassLoader loader = ActionCallBack.class.getClassLoader();
        Object object = null;
        try {
            object = Proxy.newProxyInstance(
                    loader,
                    new Class[]{
                            reflector.reflectClass()
                    },
                    callback);
        } catch (Throwable e) {
        }
        return object;
    }

    public abstract void onAction(int action, JSONObject data);
}
