package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;

import unnamed.AppConfig2;
import unnamed.AsyncStringRequest;
import unnamed.NetworkUtils4;
import unnamed.PasswordEncoder;
import unnamed.RegisterCallback;
import unnamed.TokenInfo;

/**
 * Registration by phone: the number, the password and the SMS code the server sent to it
 * (CommonAccount.register with smscode). Results and error codes as RegisterHandler reports them.
 */
public class DownSmsRegister {

    private final Context mContext;
    private final AppConfig2 mConfig;
    private final RegisterCallback mListener;

    public DownSmsRegister(Context context, AppConfig2 config, RegisterCallback listener) {
        mContext = context;
        mConfig = config;
        mListener = listener;
    }

    public void register(String phone, String password, String smsCode, String headType, String fields) {
        if (!NetworkUtils4.isNetworkAvailable(mContext)) {
            mListener.onRegError(10001, 20100, null);
            return;
        }
        final String account = phone == null ? "" : phone.trim();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(smsCode)) {
            mListener.onRegError(10002, 20015, null);
            return;
        }
        UserCenterRpc rpc = new UserCenterRpc(mContext, mConfig, "CommonAccount.register")
                .params("account", account)
                .params("password", PasswordEncoder.md5(password))
                .params("smscode", smsCode)
                .params("type", "2")
                .params("pwdmethod", "1")
                .params("is_keep_alive", "1");
        if (!TextUtils.isEmpty(fields)) {
            rpc.params("fields", fields);
        }
        if (!TextUtils.isEmpty(headType)) {
            rpc.params("head_type", headType);
        }
        new AsyncStringRequest(mContext, rpc) {
            @Override
            protected void dataArrival(String data) {
                UserJsonInfo info = new UserJsonInfo();
                if (!info.from(data)) {
                    mListener.onRegError(10002, 20001, null);
                    return;
                }
                if (info.errno != 0) {
                    mListener.onRegError(10000, info.errno, TextUtils.isEmpty(info.errmsg) ? "" : info.errmsg);
                    return;
                }
                if (TextUtils.isEmpty(info.qid) || !info.updateUserCookie(getCookie())) {
                    mListener.onRegError(10002, 20002, null);
                    return;
                }
                TokenInfo token = info.toUserTokenInfo(account);
                mListener.onRegSuccess(token);
            }

            @Override
            public void exceptionCaught(Exception e) {
                int errorCode = e instanceof HttpRequestException ? ((HttpRequestException) e).getErrorCode() : 20107;
                mListener.onRegError(10001, errorCode, e.getMessage());
            }
        }.execute();
    }
}
