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

/**
 * Passive login entry for the account + password sign-in; like the phone items, it shows a local view and
 * has no OAuth step.
 */
public class QihooAccountPassiveShowItem implements PlatformItem{
    @Override
    public String getPlatformName() {
        // Platform key "default_360", the type of a signed-in account; it must differ from the other items' keys so each stays
        // distinct.
        return "default_360";
    }

    @Override
    public AuthHandler getProcessor() {
        return new AuthHandler() {

            @Override
            public boolean isAuthLogin() {
                return false;
            }

            @Override
            public boolean executeEvent(String eventName, BasePresenter presenter, Bundle passiveParams) {
                // Opens the account login view; passiveParams are forwarded unchanged and
                // eventName is ignored.
                presenter.showView("qihoo_account_login_view", passiveParams, false);
                // Always returns false, the same as the SMS item.
                return false;
            }

            @Override
            public OAuthCallback createAuthListener(Context context,
                    Bundle passiveParams, LoginCallback2 callback) {
                // Returns null because this item has no OAuth listener, so callers must not
                // dereference the result.
                return null;
            }
        };
    }

    @Override
    public int getMainShowNameRes() {
        return StringIds.qihoo_accounts_quick_login_360;
    }

    @Override
    public int getIconRes() {
        return DrawableIds.icon_360;
    }

    @Override
    public int getShowNameRes() {
        return StringIds.qihoo_accounts_auth_360;
    }

    @Override
    public int getShowColorResId() {
        return ColorIds.qihoo_accounts_main;
    }

    @Override
    public int getMainIconRes() {
        return DrawableIds.but_icon_360;
    }

}
