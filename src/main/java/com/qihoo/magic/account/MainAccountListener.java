/*
 * Handles the results of the account screens. On login or register success it saves the account
 * from the token, returns RESULT_OK with the extra "login" set to true, and finishes the screen.
 * Registering also reports a stat event first. Both success handlers return true. Both error
 * handlers return false and do nothing else.
 */
package com.qihoo.magic.account;

import android.app.Activity;
import android.content.Intent;

import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;

import unnamed.AccountManager2;
import unnamed.StatReporter;
import unnamed.TokenInfo;

public class MainAccountListener implements IAccountListener {
	@Override
    public boolean handleLoginSuccess(AppViewActivity activity, TokenInfo tokenInfo) {
        // The account is saved before the result is set and the screen is finished, so the caller
        // can read it at once when the result comes back.
        AccountManager2.saveAccount(activity, tokenInfo.toQihooAccount());
        Intent intent = new Intent();
        intent.putExtra("login", true);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        return true;
    }

    @Override
    public boolean handleRegisterSuccess(AppViewActivity activity, TokenInfo tokenInfo) {
    	//注册成功
        StatReporter.reportEvent("mutiple_user_regist_suc");
        AccountManager2.saveAccount(activity, tokenInfo.toQihooAccount());
        Intent intent = new Intent();
        intent.putExtra("login", true);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        return true;
    }

    @Override
    public boolean handleLoginError(int code, int subCode, String message) {
        return false;
    }

    @Override
    public boolean handleRegisterError(int code, int subCode, String message) {
        return false;
    }
}
