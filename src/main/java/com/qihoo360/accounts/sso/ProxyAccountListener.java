/*
 * Wraps another IAccountListener. On a successful login or registration it first attaches the
 * account to the SSO API, with the display name adjusted, and then forwards the event to the
 * wrapped listener. Errors are only forwarded. With a null wrapped listener every handler returns
 * false, and with a null SSO API nothing is attached.
 */
package com.qihoo360.accounts.sso;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.cli.QihooSsoAPI;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;

import unnamed.TokenInfo;

/**
 * 监听用户成功登录消息，并写入到对应的sso。
 *
 */
public class ProxyAccountListener implements IAccountListener {

    private IAccountListener mOriginalListener;
    private QihooSsoAPI mSsoAPI;

    public ProxyAccountListener(QihooSsoAPI sso, IAccountListener originalListener) {
        this.mSsoAPI = sso;
        this.mOriginalListener = originalListener;
    }

    @Override
    public boolean handleLoginError(int type, int code, String errorMsg) {
        return mOriginalListener != null ? mOriginalListener.handleLoginError(type, code, errorMsg) : false;
    }

    @Override
    public boolean handleLoginSuccess(AppViewActivity ui, TokenInfo tokenInfo) {

        if (mSsoAPI != null) {
            // Attaching comes before delegation, so the SSO store is updated before the wrapped
            // listener sees the event.
            mSsoAPI.attachAccount(replaceShowName(tokenInfo));
        }

        return mOriginalListener != null ? mOriginalListener.handleLoginSuccess(ui, tokenInfo) : false;
    }

    @Override
    public boolean handleRegisterError(int type, int code, String errorMsg) {
        return mOriginalListener != null ? mOriginalListener.handleRegisterError(type, code, errorMsg) : false;
    }

    @Override
    public boolean handleRegisterSuccess(AppViewActivity ui, TokenInfo tokenInfo) {

        if (mSsoAPI != null) {
            mSsoAPI.attachAccount(replaceShowName(tokenInfo));
        }

        return mOriginalListener != null ? mOriginalListener.handleRegisterSuccess(ui, tokenInfo) : false;
    }

    private QihooAccount replaceShowName(TokenInfo tokenInfo) {

        QihooAccount account = tokenInfo.toQihooAccount();
        // The prefix is tested before trimming, so a leading space keeps the prefix. For example,
        // "+86 12345" becomes "12345". A null accountName throws.
        if (account.accountName.startsWith("+86")) {
            account.accountName = account.accountName.trim().substring("+86".length()).trim();
        }

        return account;
    }
}
