/*
 * Auth-login presenter that, when basic account info must be completed, closes its loading dialog
 * and opens the complete-user-info view with arguments built from the account, token and auth
 * type.
 */
package com.qihoo360.accounts.ui.base.p;

public class AuthLoginByAutoCompleteInfoPresenter extends AbsAuthLoginPresenter {

    /**
     * 自动补全基本信息.
     */
    @Override
    public void onNeedCompleteInfo(String qid, String userToken, boolean isNewUser, String authType) {
        closeDialog();
        showView("qihoo_account_complete_user_info",
                CompleteUserInfoPresenter.generateArgs(qid, userToken, isNewUser, authType));
    }
}
