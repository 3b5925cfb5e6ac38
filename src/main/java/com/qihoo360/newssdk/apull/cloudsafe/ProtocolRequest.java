/*
 * Runs encrypted queries against a server and returns the raw reply bytes, either synchronously
 * through query or on a new thread through queryAsync, whose callback runs on the main thread.
 * Each query first looks for a cached, unexpired session key stored under the current key array in
 * a static map shared by all instances. With none, a V6Protocol query fills a fresh session key
 * and caches it if a reply came back. With one, a V11Protocol query uses it; when the server
 * reports that key invalid, the V6 path runs again and recaches.
 */
package com.qihoo360.newssdk.apull.cloudsafe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProtocolRequest {
    public static final int ERR_CODE_UDP_DIRECT_SUCCESS = 100;
    public static final int ERR_CODE_UDP_SUCCESS = 101;
    public static final int ERR_CODE_HTTP_SUCCESS = 102;
    public static final int ERR_CODE_HTTP_TIMEOUT = 103;
    private static final boolean DEBUG = false;
    //--------------------------------------------------------//
    //    服务器返回结果不是由protocol进行析包，--------		  //
    //    返回结果直接交由用户处理，返回的为byte[]
    //--------------------------------------------------------//
    private static final String TAG = "ProtocolRequest";

    // 默认公钥（占位值）
    private static final byte[][] NEW_PUBLIC_NACL_KEY_DEFAULT = new byte[][]
            {
                    new byte[32],
                    new byte[32],
            };

    /**
     * Shared by all instances and synchronized for access from several threads; HashMap compares
     * array keys by identity, so two arrays with equal contents are separate entries and callers
     * must reuse the same array to hit the cache.
     */
    private static Map<byte[][], V6Protocol.SessionKey> sKeyMap = Collections.synchronizedMap(new HashMap<byte[][], V6Protocol.SessionKey>());
    /**
     * Bound to the main looper, so every async callback runs on the main thread, whichever thread
     * posted it.
     */
    private final InternalHandler sHandler = new InternalHandler(Looper.getMainLooper());
    private NetworkRequest mNetworkRequest = null;
    /**
     * Starts as the shared constant array, so instances that never call setKeyAndMethod share one
     * cache entry.
     */
    private byte[][] mKey = NEW_PUBLIC_NACL_KEY_DEFAULT;
    /**
     * Cast to a byte and passed to both protocols; V11 writes it into header byte 10.
     */
    private int mMethod = 0x0a;

    public ProtocolRequest(String httpAddress, String udpIpAddress, boolean useUdpRequest) {
        mNetworkRequest = new NetworkRequest(httpAddress, udpIpAddress, useUdpRequest);
    }

    /**
     * Affects queries started afterwards: the key array selects the cache entry and the method
     * byte goes into the packet.
     */
    public void setKeyAndMethod(byte[][] key, int method) {
        mKey = key;
        mMethod = method;
    }

    public ProtocolRequest.CheckResult query(byte[] data) {
        return doQuery(data);
    }

    /**
     * Starts a new thread for each call; the callback runs later on the main thread with the
     * original data and the result.
     */
    public void queryAsync(byte[] data, ProtocolRequest.ICallBack callback) {
        Thread thread = new Thread(new MyRunnable(data, callback));
        thread.start();
    }

    /**
     * A null key falls back to the default array. The cached key is returned only while
     * currentTimeMillis is below its mExpiry and its symmetric key is set; otherwise null, which
     * makes doQuery take the V6 path.
     */
    private static V6Protocol.SessionKey getSessionSymmetricKey(byte key[][]) {
        long currTime = System.currentTimeMillis();

        if (key == null) {
            key = NEW_PUBLIC_NACL_KEY_DEFAULT;
        }

        V6Protocol.SessionKey sessionKey = sKeyMap.get(key);
        if (sessionKey == null) {
            return null;
        } else {
            if (currTime < sessionKey.mExpiry && sessionKey.mSessionSymmetricKey != null) {
                return sessionKey;
            }
        }

        return null;
    }

    private CheckResult doQuery(byte[] data) {
        ProtocolRequest.CheckResult result = new CheckResult();
        // Null or empty input returns a result whose mData is null and whose two ints are 0;
        // doQuery fills only mData.
        if (data == null || data.length == 0) {
            return result;
        }

        V6Protocol.SessionKey sessionKey = getSessionSymmetricKey(mKey);

        if (sessionKey == null) {
            // 生成对称密钥
            sessionKey = new V6Protocol.SessionKey();
            V6Protocol protocol = new V6Protocol(mNetworkRequest, mKey, (byte) mMethod);
            result.mData = protocol.query(data, sessionKey);

            // Caches only after a non-null reply, so a failed exchange leaves no entry and the
            // next call tries V6 again.
            if (result.mData != null) {
                sKeyMap.put(mKey, sessionKey);
            }
        } else {
            byte[] symmetricKey = sessionKey.mSessionSymmetricKey;
            byte[] kid = sessionKey.mKid;

            V11Protocol protocol = new V11Protocol(mNetworkRequest, symmetricKey, kid, (byte) mMethod);
            result.mData = protocol.query(data);

            if (result.mData == null) {
                // Only this error code triggers the V6 retry; any other V11 failure leaves mData
                // null.
                if (protocol.getErrorNum() == V11Protocol.ERROR_SYMMETRICKEY_INVALID) {
                    V6Protocol oldProtocol = new V6Protocol(mNetworkRequest, mKey, (byte) mMethod);
                    result.mData = oldProtocol.query(data, sessionKey);

                    if (result.mData != null) {
                        sKeyMap.put(mKey, sessionKey);
                    }
                }
            }

        }

        return result;
    }

    public static class CheckResult {
        // --------------------------------------------------------//
        // 服务器返回结果不是由protocol进行析包，--------		  //
        // 返回结果直接交由用户处理，返回的为byte[] 结果字节 		  //
        // --------------------------------------------------------//
        public byte[] mData;
        // 结果查询类型
        public int mErrcode;
        // 返回数据的原始大小
        public int mPackageSize;
    }

    /**
     * Called on the main thread and receives the request bytes exactly as they were passed to
     * queryAsync.
     */
    public interface ICallBack {
        void onQueryFinished(byte[] requestData, ProtocolRequest.CheckResult result);
    }

    // 异步回调

    class MyRunnable implements Runnable {
        private byte[] mRequestData;
        private ProtocolRequest.ICallBack mCallback;

        public MyRunnable(byte[] requestData, ProtocolRequest.ICallBack callback) {
            super();
            mRequestData = requestData;
            mCallback = callback;
        }

        @Override
        public void run() {
            // Runs on the worker thread, so the network wait never blocks the main thread.
            ProtocolRequest.CheckResult result = doQuery(mRequestData);

            // What 1 matches MSG_QUERY_FINISHED and the case handled in InternalHandler.
            sHandler.sendMessage(sHandler.obtainMessage(1, new ProtocolRequest.CallBackResult(mRequestData, mCallback, result)));
        }

    }

    class InternalHandler extends Handler {
        InternalHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Unpacks the bundle built in MyRunnable and hands the data and result to the
                    // caller's callback.
                    ProtocolRequest.CallBackResult result = (ProtocolRequest.CallBackResult) msg.obj;
                    result.mCallback.onQueryFinished(result.mData, result.mResult);
                    break;
                default:
                    super.handleMessage(msg);
                    break;

            }
        }
    }

    private static final int MSG_QUERY_FINISHED = 1;

    /**
     * Bundle of final fields carrying the callback, request bytes and result from the worker
     * thread to the handler.
     */
    static class CallBackResult {
        final ProtocolRequest.ICallBack mCallback;
        final byte[] mData;
        final ProtocolRequest.CheckResult mResult;

        CallBackResult(byte[] data, ProtocolRequest.ICallBack callback, ProtocolRequest.CheckResult result) {
            mCallback = callback;
            mData = data;
            mResult = result;
        }
    }
}
