/*
 * Base for request helpers that post encrypted parameters. It holds the context and a ParamsHelper
 * built from the auth config, and routes URI building, parameter encryption and response
 * decryption through that helper. getCryptedParams first collects subclass parameters via
 * initParams, then lets ParamsHelper add its own for getMethod(), and encrypts the whole list
 * last.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import unnamed.AppConfig2;
import unnamed.ParamsHelper;
import unnamed.RequestHelper;

public abstract class AbsHttpPostHelper implements RequestHelper {

    protected final Context mContext;
    protected final ParamsHelper mParamsTools;
    protected final AppConfig2 mAuthKey;

    public AbsHttpPostHelper(Context context, AppConfig2 authKey) {
        mContext = context;
        mAuthKey = authKey;
        mParamsTools = new ParamsHelper(authKey);
    }

    @Override
    public URI getUri() {
        // Yields null when build throws, so callers must handle a null URI.
        URI result = null;
        try {
            result = mParamsTools.build();
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public String deCryptResult(String res) {
        return mParamsTools.decrypt(mContext, res);
    }

    @Override
    public String getCookie() {
        return null;
    }

    @Override
    public List<NameValuePair> getCryptedParams() {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        this.initParams(list);
        mParamsTools.prepareParams(mContext, getMethod(), list);
        return mParamsTools.encryptParams(list);
    }

    protected void initParams(ArrayList<NameValuePair> params) {
    }
}
