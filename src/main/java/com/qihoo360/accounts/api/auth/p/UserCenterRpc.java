package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.AppConfig2;

/**
 * One sign-in RPC: its method name, its parameters and, for calls on behalf of a signed-in
 * account, the Q/T cookies.
 */
public class UserCenterRpc extends AbsHttpPostHelper {

    private final String mMethod;
    private final ArrayList<NameValuePair> mParams = new ArrayList<NameValuePair>();
    private String mCookie;

    public UserCenterRpc(Context context, AppConfig2 authKey, String method) {
        super(context, authKey);
        mMethod = method;
    }

    public UserCenterRpc params(String key, String value) {
        mParams.add(new BasicNameValuePair(key, value));
        return this;
    }

    public UserCenterRpc cookie(String q, String t) {
        mCookie = "Q=" + q + "; T=" + t;
        return this;
    }

    @Override
    public String getMethod() {
        return mMethod;
    }

    @Override
    public String getCookie() {
        return mCookie;
    }

    @Override
    protected void initParams(ArrayList<NameValuePair> params) {
        params.addAll(mParams);
    }
}
