package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.QihooAccount;

import unnamed.LoginView;

/**
 * The account + password sign-in page as its presenter drives it: the saved accounts to pick
 * from, the fields an automatic sign-in fills in, and the end of a sign-in.
 */
public interface IAccountLoginView extends LoginView {

    void setAccount(String account);

    void setPassword(String pwd);

    void showLastLoggedAccount(boolean isShow);

    void updateSavedAccounts(QihooAccount[] accounts);

    void onLoginSuccess();
}
