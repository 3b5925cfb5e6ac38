/*
 * Static facade that routes cross-process requests through one shared IpcDispatcher. Callers send
 * a request code and a Bundle with invokeRequest and receive the answer on a
 * RequestResultListener. Handlers registered with registerRequestHandler return Bundles in reply.
 * Every method only forwards to that single dispatcher, so registrations and removals from any
 * caller act on the same dispatcher.
 */
package com.qihoo.lanrovex;

import android.os.Bundle;

import com.qihoo.plugin.IpcDispatcher;

/**
 * 封装的跨进程消息分发类
 */

public class IPCUtils {

    private static final IpcDispatcher requestDispatcher = new IpcDispatcher();

    /**
     * 跨进程请求
     */
    public static void invokeRequest(int requestCode, Bundle data, RequestResultListener listener) {
        requestDispatcher.sendRequest(requestCode, data, listener);
    }

    /**
     * 移除相关的监听器
     */
    public static void removeRequestResultListener(RequestResultListener listener) {
        requestDispatcher.removeResultListener(listener);
    }

    /**
     * 注册跨进程请求数据的回调处理类
     */
    public static void registerRequestHandler(RequestHandlerListener listener) {
        requestDispatcher.addRequestHandler(listener);
    }

    /**
     * 解除相关的监听器
     */
    public static void unRegisterRequestHandler(RequestHandlerListener listener) {
        requestDispatcher.removeRequestHandler(listener);
    }

    /**
     * Implemented by the side that answers requests; the returned Bundle is the reply data for the
     * given request code.
     */
    public interface RequestHandlerListener {
        Bundle onRequest(int requestCode, Bundle bundle);
    }

    public interface RequestResultListener {
        void onResult(int requestCode, int resultCode, Bundle resultData);
    }
}
