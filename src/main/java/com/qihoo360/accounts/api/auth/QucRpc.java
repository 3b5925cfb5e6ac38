package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;

import java.util.List;
import java.util.Map;

import unnamed.AppConfig2;
import unnamed.AsyncStringRequest;
import unnamed.NetworkUtils4;
import unnamed.RpcCallback;

/**
 * A generic sign-in RPC: a method with its parameters, optionally on behalf of a Q/T session,
 * answered through RpcCallback with errno 0 as success. The error types follow the handlers:
 * 10000 server errno, 10001 network, 10002 unreadable reply.
 */
public class QucRpc {

    /** Builds the reply model from the reply text. */
    public interface ResponseParser {
        RpcResponseInfo parser(String response);
    }

    private final Context mContext;
    private final AppConfig2 mConfig;
    private final RpcCallback mCallback;

    public QucRpc(Context context, AppConfig2 config, RpcCallback callback) {
        mContext = context;
        mConfig = config;
        mCallback = callback;
    }

    public void request(String method, Map<String, String> params, Map<String, String> qt) {
        request(method, params, qt, null, CoreConstant.ResponseDataType.RESPONSE_STRING, null);
    }

    public void request(String method, Map<String, String> params, Map<String, String> qt,
            List<String> headers, CoreConstant.ResponseDataType type) {
        request(method, params, qt, headers, type, null);
    }

    public void request(String method, Map<String, String> params, Map<String, String> qt,
            List<String> headers, CoreConstant.ResponseDataType type, String dataKey) {
        send(method, params, qt, headers, null, dataKey);
    }

    public void request(String method, Map<String, String> params, Map<String, String> qt,
            List<String> headers, ResponseParser parser) {
        send(method, params, qt, headers, parser, null);
    }

    public void requestWithParser(String method, Map<String, String> params, Map<String, String> qt,
            List<String> headers, ResponseParser parser) {
        send(method, params, qt, headers, parser, null);
    }

    private void send(String method, Map<String, String> params, Map<String, String> qt,
            List<String> headers, final ResponseParser parser, final String dataKey) {
        if (!NetworkUtils4.isNetworkAvailable(mContext)) {
            mCallback.onRpcError(10001, 20100, null, null);
            return;
        }
        UserCenterRpc rpc = new UserCenterRpc(mContext, mConfig, method);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                rpc.params(e.getKey(), e.getValue());
            }
        }
        if (qt != null && !TextUtils.isEmpty(qt.get("Q")) && !TextUtils.isEmpty(qt.get("T"))) {
            rpc.cookie(qt.get("Q"), qt.get("T"));
        }
        new AsyncStringRequest(mContext, rpc, headers) {
            @Override
            protected void dataArrival(String data) {
                RpcResponseInfo info = parser != null ? parser.parser(data) : new RpcResponseInfo();
                if (info == null) {
                    mCallback.onRpcError(10002, 20001, null, null);
                    return;
                }
                info.setCookies(getCookie());
                if (!info.from(data)) {
                    mCallback.onRpcError(10002, 20001, null, info);
                    return;
                }
                if (info.errno != 0) {
                    mCallback.onRpcError(10000, info.errno, info.errmsg, info);
                    return;
                }
                if (dataKey != null && info.getJsonObject().opt(dataKey) != null) {
                    info.setString(info.getJsonObject().opt(dataKey).toString());
                }
                mCallback.onRpcSuccess(info);
            }

            @Override
            public void exceptionCaught(Exception e) {
                int errno = e instanceof HttpRequestException ? ((HttpRequestException) e).getErrorCode() : 20107;
                mCallback.onRpcError(10001, errno, e.getMessage(), null);
            }
        }.execute();
    }
}
