/*
 * Passes request and response bundles between processes of the same app through package-scoped
 * broadcasts. sendRequest records result listeners by request id and broadcasts the request. The
 * request receiver hands it to a background handler thread, which asks each registered handler and
 * broadcasts any non-null answer. The response receiver hands responses to that same thread, which
 * calls and then clears the listeners waiting on that id. The constructor sets up the receivers
 * and thread, and finalize tears them down.
 */
package com.qihoo.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dralerio.droidplugin.PluginApplication;
import com.qihoo.lanrovex.IPCUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IpcDispatcher {

    private final RequestReceiver requestReceiver = new RequestReceiver();
    private final ResponseReceiver responseReceiver = new ResponseReceiver();
    /**
     * Several sendRequest calls with the same id share one list, and every listener in it receives
     * the next response for that id.
     */
    private final Map<Integer, List<IPCUtils.RequestResultListener>> resultListeners = new HashMap<Integer, List<IPCUtils.RequestResultListener>>();
    private final List<IPCUtils.RequestHandlerListener> requestListeners = new ArrayList<IPCUtils.RequestHandlerListener>();
    private final Context context;
    /**
     * The looper of this thread runs dispatchMessage, so request handlers and result listeners run
     * here rather than inside onReceive.
     */
    private HandlerThread ipcThread;
    private Handler handler;

    public IpcDispatcher() {
        // If the app context is null, no receivers or thread are set up, and sendRequest returns
        // -1.
        context = PluginApplication.getAppContext();

        registerReceivers();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        unregisterReceivers();
    }

    /**
     * Returns 0 once the request is broadcast and -1 when there is no context. A null listener
     * still sends the request, but nothing waits for its answer. The listener is stored under the
     * lock before the broadcast goes out, so a response handled afterwards finds it.
     */
    public int sendRequest(int requestId, Bundle requestParam, IPCUtils.RequestResultListener listener) {
        if (context != null) {
            synchronized (resultListeners) {
                if (listener != null) {
                    List<IPCUtils.RequestResultListener> listeners = resultListeners.get(requestId);
                    if (listeners != null) {
                        listeners.add(listener);
                    } else {
                        listeners = new ArrayList<IPCUtils.RequestResultListener>();
                        resultListeners.put(requestId, listeners);
                        listeners.add(listener);
                    }
                }

                Intent intent = new Intent(context.getPackageName() + ".intent.action.IPC_REQUEST");
                // setPackage limits delivery to this app's own package, which also supplies the
                // action prefix.
                intent.setPackage(context.getPackageName());
                intent.putExtra("request_id", requestId);
                intent.putExtra("request_para", requestParam);
                context.sendBroadcast(intent);
                return 0;
            }
        }

        return -1;
    }

    /**
     * Removes every occurrence of the listener, compared by identity, across all request ids.
     * Walking each list backwards keeps the indexes valid during removal, and emptied lists stay
     * in the map.
     */
    public void removeResultListener(IPCUtils.RequestResultListener resultListener) {
        synchronized (resultListeners) {
            Set<Integer> keys = resultListeners.keySet();
            for (Integer k : keys) {
                List<IPCUtils.RequestResultListener> listeners = resultListeners.get(k);
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    if (listeners.get(i) == resultListener) {
                        listeners.remove(i);
                    }
                }
            }
        }
    }

    public void addRequestHandler(IPCUtils.RequestHandlerListener requestHandlerListener) {
        synchronized (requestListeners) {
            if (requestHandlerListener != null) {
                requestListeners.add(requestHandlerListener);
            }
        }
    }

    public void removeRequestHandler(IPCUtils.RequestHandlerListener requestHandlerListener) {
        synchronized (requestListeners) {
            requestListeners.remove(requestHandlerListener);
        }
    }

    /**
     * A message with what 1 carries a request and what 2 a response; in both, arg1 is the request
     * id set by the receivers.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1: // request
                handleRequest(msg);
                break;
            case 2: // response
                handleResponse(msg);
                break;
        }
    }

    private void handleRequest(Message msg) {
        int requestId = msg.arg1;
        Bundle requestParam = (Bundle) msg.obj;

        // Every handler is asked in turn. Each non-null bundle is broadcast as its own response
        // with status 0, so one request can produce several responses.
        synchronized (requestListeners) {
            for (IPCUtils.RequestHandlerListener listener : requestListeners) {
                Bundle ret = listener.onRequest(requestId, requestParam);
                if (ret != null) {
                    Intent intent = new Intent(context.getPackageName() + ".intent.action.IPC_RESPONSE");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("request_id", requestId);
                    intent.putExtra("request_ret", 0);
                    intent.putExtra("request_data", ret);
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    private void handleResponse(Message msg) {
        int requestId = msg.arg1;
        int ret = msg.arg2;
        Bundle data = (Bundle) msg.obj;

        synchronized (resultListeners) {
            List<IPCUtils.RequestResultListener> listeners = resultListeners.get(requestId);
            if (listeners != null) {
                for (IPCUtils.RequestResultListener listener : listeners) {
                    listener.onResult(requestId, ret, data);
                }
                // Clearing after the calls makes each listener one-shot: it receives a single
                // response and must be registered again for the next.
                listeners.clear();
            }
        }
    }

    /**
     * The receivers are registered without a handler, so onReceive runs on the app's main thread
     * and only forwards a message to ipcThread. RECEIVER_NOT_EXPORTED keeps broadcasts from other
     * apps out.
     */
    private void registerReceivers() {
        if (context != null) {
            ipcThread = new HandlerThread("MyIPCThread");
            ipcThread.start();
            handler = new Handler(ipcThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    IpcDispatcher.this.dispatchMessage(msg);
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(context.getPackageName() + ".intent.action.IPC_RESPONSE");
            context.registerReceiver(responseReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

            IntentFilter requestFilter = new IntentFilter();
            requestFilter.addAction(context.getPackageName() + ".intent.action.IPC_REQUEST");
            context.registerReceiver(requestReceiver, requestFilter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    private void unregisterReceivers() {
        if (context != null) {
            if (ipcThread != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                // Quitting the looper ends ipcThread and discards any messages still queued.
                ipcThread.getLooper().quit();
            }

            context.unregisterReceiver(responseReceiver);
            context.unregisterReceiver(requestReceiver);
        }
    }

    class ResponseReceiver extends BroadcastReceiver {

        private ResponseReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent data) {
            if (data != null) {
                // Missing extras read as -1, so a response with no id goes to listeners registered
                // under -1, and a missing status arrives as -1.
                int requestId = data.getIntExtra("request_id", -1);
                int ret = data.getIntExtra("request_ret", -1);
                Bundle bd = data.getBundleExtra("request_data");

                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(2, requestId, ret, bd));
                }
            }
        }
    }

    class RequestReceiver extends BroadcastReceiver {

        private RequestReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent data) {
            if (data != null) {
                int requestId = data.getIntExtra("request_id", -1);
                Bundle bd = data.getBundleExtra("request_para");
                if (handler != null) {
                    // The request id fills both arg1 and arg2; handleRequest reads only arg1.
                    handler.sendMessage(handler.obtainMessage(1, requestId, requestId, bd));
                }
            }
        }
    }
}
