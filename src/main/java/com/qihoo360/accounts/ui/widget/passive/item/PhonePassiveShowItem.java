/*
 * Describes the SMS phone-login entry for a list of login platforms, with fixed resource ids for
 * its labels, icons and color. Its handler runs no external authorization and instead asks the
 * presenter to switch to the SMS phone login view with the caller's parameters.
 */
package com.qihoo360.accounts.ui.widget.passive.item;

import unnamed.ResourceIds2;
import android.content.Context;
import android.os.Bundle;

import unnamed.AuthHandler;
import unnamed.BasePresenter;
import unnamed.LoginCallback2;
import unnamed.OAuthCallback;
import unnamed.PlatformItem;
import unnamed.ResourceIds2.ColorIds;
import unnamed.ResourceIds2.DrawableIds;
import unnamed.ResourceIds2.StringIds;

public class PhonePassiveShowItem implements PlatformItem{
    @Override
    public String getPlatformName() {
        return "SMS";
    }

    @Override
    public AuthHandler getProcessor() {
        // A fresh anonymous handler is built on each call, and it holds no state between uses.
        return new AuthHandler() {

            @Override
            public boolean isAuthLogin() {
                return false;
            }

            @Override
            public boolean executeEvent(String eventName, BasePresenter presenter, Bundle passiveParams) {
                // The event name is ignored, so any event opens this same view with the bundle
                // passed through unchanged.
                presenter.showView("qihoo_account_sms_phone_login_view", passiveParams, false);
                return false;
            }

            @Override
            public OAuthCallback createAuthListener(Context context,
                    Bundle passiveParams, LoginCallback2 callback) {
                // This item makes no OAuth listener, matching isAuthLogin returning false, so
                // callers receive null.
                return null;
            }
        };
    }

    @Override
    public int getMainShowNameRes() {
        return StringIds.qihoo_accounts_quick_login_phone;
    }

    @Override
    public int getIconRes() {
        return DrawableIds.icon_sms;
    }

    @Override
    public int getShowNameRes() {
        return StringIds.qihoo_accounts_auth_phone;
    }

    @Override
    public int getShowColorResId() {
        return ColorIds.qihoo_accounts_main;
    }

    @Override
    public int getMainIconRes() {
        return DrawableIds.but_icon_sms;
    }

}
