package com.qihoo360.accounts.ui.base.v;

import unnamed.ClickCallback;
import unnamed.LoginView;

/**
 * The phone + password sign-in page, with the country the number belongs to.
 */
public interface IOverseaPhoneLoginView extends LoginView {

    String getPhoneNumber();

    void setCountryAction(ClickCallback callback);

    void setLastLoginPhone(String countryCode, String abbrName, String phone);

    void updateSelectedCountryInfo(String countryCode, String countryAbbrName);
}
