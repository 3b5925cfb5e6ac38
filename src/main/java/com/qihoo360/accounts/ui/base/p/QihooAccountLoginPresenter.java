/*
 * Runs account password login backed by locally saved accounts. On create it loads the saved
 * accounts from a named store, shows the last logged account when the last platform was
 * default_360, and can fill in and submit credentials passed through generateAutoLoginBundle. On
 * success the user id is added to the saved accounts and default_360 is recorded before the base
 * class finishes the login.
 */
package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.base.common.DefaultLocalAccounts;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.IAccountLoginView;

import unnamed.DialogUtils;
import unnamed.TokenInfo;

public class QihooAccountLoginPresenter extends BasePasswordLoginPresenter<IAccountLoginView> {

	private DefaultLocalAccounts mDefaultLocalAccounts;

	public static final String KEY_AUTO_LOGIN = "_quc_subpage_auto_login";
	public static final String KEY_AUTO_LOGIN_ACCOUNT = "_quc_subpage_auto_login_account";
	public static final String KEY_AUTO_LOGIN_PWD = "_quc_subpage_auto_login_pwd";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDefaultLocalAccounts = new DefaultLocalAccounts();
		mDefaultLocalAccounts.setSpName("C30E7C20E6EACF818767E41CD72EADD8");
		final QihooAccount[] acounts = mDefaultLocalAccounts.getSavedAccounts(mActivity);
		boolean showLastAccount = savedInstanceState.getBoolean("show_last_account");
		if ("default_360".equals(
			new LastLoginPlatformSaver(mActivity).getData())) {
			mView.showLastLoggedAccount(showLastAccount);
		}
		mView.updateSavedAccounts(acounts);
		// The account is filled when present, the password only together with an account, and
		// login starts only when the flag is set and both are non-empty; any exception while
		// reading is ignored.
		try {
			String autoAccount = savedInstanceState.getString(KEY_AUTO_LOGIN_ACCOUNT);
			String autoPwd = savedInstanceState.getString(KEY_AUTO_LOGIN_PWD);
			boolean autoLogin = savedInstanceState.getBoolean(KEY_AUTO_LOGIN);
			if (!TextUtils.isEmpty(autoAccount)) {
				mView.setAccount(autoAccount);
			}
			if (!TextUtils.isEmpty(autoAccount) && !TextUtils.isEmpty(autoPwd)) {
				mView.setPassword(autoPwd);
			}
			if (autoLogin && !TextUtils.isEmpty(autoAccount) && !TextUtils.isEmpty(
				autoPwd)) {
				doCommandLogin();
			}
		} catch (Exception e) {}
	}

	/**
	 * Builds the bundle whose keys onCreate reads, with auto login always on.
	 */
	public static Bundle generateAutoLoginBundle(String autoAccount, String autoPwd) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_AUTO_LOGIN_ACCOUNT, autoAccount);
		bundle.putString(KEY_AUTO_LOGIN_PWD, autoPwd);
		bundle.putBoolean(KEY_AUTO_LOGIN, true);
		return bundle;
	}

	@Override
	public void onSuccess(final TokenInfo tokenInfo) {
		// An empty user id skips saving; only the user id comes from the token.
		if (mDefaultLocalAccounts != null && !TextUtils.isEmpty(tokenInfo.userId)) {
			final QihooAccount mAccountResult = new QihooAccount("noused", tokenInfo.userId, "noused",
				"noused", false, null);
			mDefaultLocalAccounts.addAccount(mActivity, mAccountResult);
		}
		new LastLoginPlatformSaver(mActivity).saveData("default_360");
		if (mView != null) {
			mView.onLoginSuccess();
		}
		super.onSuccess(tokenInfo);
	}

	@Override
	public void onDestroy() {
		DialogUtils.dismissDialogIfShowing(mLoadingDialog);
		super.onDestroy();
	}
}
