/*
 * Lists the account's security verification addresses and opens email verification for the one the
 * user taps. onCreate takes the SecWaysModel out of the argument bundle and keeps that same
 * bundle. onResume shows an entry for the login email and one for the secondary email, each only
 * when its address is non-empty. A tap merges VerifySecWayEmailPresenter's arguments into the kept
 * bundle and opens the email verification view with it.
 */
package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.model.SecWaysModel;

import unnamed.ClickCallback;
import unnamed.EmailVerifyView;
import unnamed.BasePresenter;
import unnamed.ResourceIds;
import unnamed.ResourceIds2;
import unnamed.ViewThemer;

public class SecWaysPresenter extends BasePresenter<EmailVerifyView> {

    private SecWaysModel mSecWaysModel;
    /**
     * This is the very Bundle handed to onCreate, so entries added by putAll sit beside the
     * original model and vt entries when the next view is opened.
     */
    private Bundle mArgBundle;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        mArgBundle = saveInstanceState;
        // The key matches the one generateArgsBundle writes. If it is absent the model is null and
        // onResume shows no entries.
        mSecWaysModel = (SecWaysModel)saveInstanceState.getSerializable("qihoo_account_sec_ways");
    }

    /**
     * Builds the arguments onCreate expects. The vt string is stored under its own key but is not
     * read anywhere in this class.
     */
    public static Bundle generateArgsBundle(SecWaysModel secWays, String vt) {
        Bundle argBundle = new Bundle();
        argBundle.putSerializable("qihoo_account_sec_ways", secWays);
        argBundle.putString("qihoo_account_sec_ways_vt", vt);
        return argBundle;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSecWaysModel != null) {
            // Both entries can appear, or neither. An empty or null address skips that entry and
            // its click handler.
            if (!TextUtils.isEmpty(mSecWaysModel.mLoginEmail)) {
                mView.showLoginEmailView(mSecWaysModel.mLoginEmail, new ClickCallback() {

                    @Override
                    public void call() {
                        Bundle bundle = VerifySecWayEmailPresenter.generateArgsBundle(mSecWaysModel.mLoginEmail
                                , "loginEmail"
                                , ViewThemer.getResourceString(mActivity, ResourceIds2.StringIds.qihoo_accounts_tips_verify_login_email));
                        // Both clicks build their bundle with the same generator, so a later click
                        // overwrites the values an earlier click stored under the same keys.
                        mArgBundle.putAll(bundle);
                        showView("qihoo_account_verify_sec_way_email", mArgBundle);
                    }
                });
            }

            if (!TextUtils.isEmpty(mSecWaysModel.mSecEmail)) {
                mView.showSecEmailView(mSecWaysModel.mSecEmail, new ClickCallback() {

                    @Override
                    public void call() {
                        Bundle bundle = VerifySecWayEmailPresenter.generateArgsBundle(mSecWaysModel.mSecEmail
                                , "secEmail"
                                , ViewThemer.getResourceString(mActivity, ResourceIds2.StringIds.qihoo_accounts_tips_verify_sec_email));
                        mArgBundle.putAll(bundle);
                        showView("qihoo_account_verify_sec_way_email", mArgBundle);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
