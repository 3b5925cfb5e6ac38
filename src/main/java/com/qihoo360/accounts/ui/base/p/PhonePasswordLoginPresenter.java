/*
 * Adds country handling to password login by phone number. On create it starts from the default
 * country and, when the arguments ask to show the last account and the last platform was PhonePwd,
 * restores the saved phone entry and its country. A country picker result replaces mCountry, and a
 * successful login saves the phone with that country and records PhonePwd before the base class
 * handles the token.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.tools.saver.PhoneLastLoginSaver;
import com.qihoo360.accounts.ui.base.v.IOverseaPhoneLoginView;

import unnamed.ClickCallback;
import unnamed.CountryIndexEntry;
import unnamed.CountryPrefs;
import unnamed.TokenInfo;

public class PhonePasswordLoginPresenter extends BasePasswordLoginPresenter<IOverseaPhoneLoginView> {
	private PhoneLastLoginSaver mPhoneLastLoginSaver;
	private Country mCountry;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCountry = CountryPrefs.getDefaultCountry(mActivity);
		mPhoneLastLoginSaver = new PhoneLastLoginSaver(mActivity);
		boolean showLastLoginPhone = savedInstanceState.getBoolean(
			"show_last_account") && "PhonePwd".equals(
			new LastLoginPlatformSaver(mActivity).getData());
		if (showLastLoginPhone) {
			CountryIndexEntry entry = mPhoneLastLoginSaver.getData();
			// If the saved entry has no country, nothing is shown and the default country is kept.
			Country savedCountry = entry.getCountry();
			if (savedCountry != null) {
				mCountry = savedCountry;
			}
			String entryLetter = entry.getLetter();
			// Both a country and a non-empty number are needed to fill the view; an entry with
			// only a country changes mCountry but fills nothing.
			if (savedCountry != null && !TextUtils.isEmpty(entryLetter)) {
				mView.setLastLoginPhone(mCountry.getCountryCode(), mCountry.getCountryName(), entryLetter);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mView.setCountryAction(new ClickCallback() {
			@Override
			public void call() {
				showView("qihoo_account_select_country", null, CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT);
			}
		});
	}

	/**
	 * The saved country is whichever was set last: the default, the restored entry's or the picked
	 * one.
	 */
	@Override
	public void onSuccess(final TokenInfo tokenInfo) {
		if (mPhoneLastLoginSaver != null) {
			mPhoneLastLoginSaver.saveData(new CountryIndexEntry(mView.getPhoneNumber(), mCountry));
		}
		new LastLoginPlatformSaver(mActivity).saveData("PhonePwd");
		super.onSuccess(tokenInfo);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful country-select result changes the country used when the login is
		// saved.
		if (requestCode == CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT && resultCode == Activity.RESULT_OK) {
			Country country = data.getParcelableExtra("data");
			mCountry = country;
			mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
		}
	}
}
