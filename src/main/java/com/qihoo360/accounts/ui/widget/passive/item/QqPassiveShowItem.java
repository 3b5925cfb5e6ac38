package com.qihoo360.accounts.ui.widget.passive.item;

import unnamed.ResourceIds2;
import android.content.Context;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.oauth.listener.QQAuthListener;
import com.qihoo360.accounts.ui.base.v.SampleAuthProcessor;

import unnamed.AuthHandler;
import unnamed.LoginCallback2;
import unnamed.OAuthCallback;
import unnamed.PlatformItem;
import unnamed.ResourceIds2.ColorIds;
import unnamed.ResourceIds2.DrawableIds;
import unnamed.ResourceIds2.StringIds;

/**
 * Passive login entry for QQ; it reuses SampleAuthProcessor and supplies only the QQ
 * listener.
 */
public class QqPassiveShowItem implements PlatformItem{

    @Override
    public String getPlatformName() {
        // Platform key is the lowercase "qq", matched exactly as written.
        return "qq";
    }

    @Override
    public AuthHandler getProcessor() {
        return new SampleAuthProcessor(){
            @Override
            public OAuthCallback createAuthListener(Context context, Bundle passiveParams,
                    LoginCallback2 callback) {
                // Builds a new QQAuthListener per call; it carries the passive params and
                // reports through the given callback.
                return new QQAuthListener(context, passiveParams, callback);
            }
        };
    }

    @Override
    public int getMainShowNameRes() {
        return StringIds.qihoo_accounts_quick_login_qq;
    }

    @Override
    public int getIconRes() {
        return DrawableIds.icon_qq;
    }

    @Override
    public int getShowNameRes() {
        return StringIds.qihoo_accounts_auth_qq;
    }

    @Override
    public int getShowColorResId() {
        // Uses a QQ-specific color rather than the shared main color.
        return ColorIds.qihoo_accounts_passive_qq;
    }

    @Override
    public int getMainIconRes() {
        return DrawableIds.but_icon_qq;
    }
}
