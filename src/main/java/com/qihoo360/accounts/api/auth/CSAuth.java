package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.api.http.HttpRequestException;

import java.util.List;

import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.AsyncStringRequest;

/**
 * Asks the sign-in server about account-service apps (CommonAccount.csAuth with the apps as
 * CsAuthServer JSON in "servers"); the answer is one CsAuthResult per app it knows.
 */
public class CSAuth {

    public interface AuthListener {
        void onAuthSuccess(List<CsAuthResult> results);

        void onAuthFailed(int type, int code, String error);
    }

    private final Context mContext;
    private final AppConfig2 mConfig;
    private final AuthListener mListener;

    public CSAuth(Context context, AppConfig2 config, AuthListener listener) {
        mContext = context;
        mConfig = config;
        mListener = listener;
    }

    public void request(String servers) {
        UserCenterRpc rpc = new UserCenterRpc(mContext, mConfig, "CommonAccount.csAuth")
                .params("servers", servers);
        new AsyncStringRequest(mContext, rpc) {
            @Override
            protected void dataArrival(String data) {
                JSONObject json;
                try {
                    json = new JSONObject(data);
                } catch (Exception e) {
                    mListener.onAuthFailed(10002, 20001, null);
                    return;
                }
                int errno = json.optInt("errno", -1);
                if (errno != 0) {
                    mListener.onAuthFailed(10000, errno, json.optString("errmsg"));
                    return;
                }
                mListener.onAuthSuccess(CsAuthResult.fromJson(json.optJSONArray("data")));
            }

            @Override
            public void exceptionCaught(Exception e) {
                int errorCode = e instanceof HttpRequestException ? ((HttpRequestException) e).getErrorCode() : 20107;
                mListener.onAuthFailed(10001, errorCode, e.getMessage());
            }
        }.execute();
    }
}
