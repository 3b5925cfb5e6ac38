/*
 * Describes the Sina Weibo login entry through resource ids for its labels, icons and a
 * Weibo-specific color. Its processor builds a SinaWeiboAuthListener as its authorization
 * listener. Every other handler behaviour is inherited from SampleAuthProcessor, so this class
 * only picks the listener type.
 */
package com.qihoo360.accounts.ui.widget.passive.item;

import unnamed.ResourceIds2;
import android.content.Context;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.oauth.listener.SinaWeiboAuthListener;
import com.qihoo360.accounts.ui.base.v.SampleAuthProcessor;

import unnamed.AuthHandler;
import unnamed.LoginCallback2;
import unnamed.OAuthCallback;
import unnamed.PlatformItem;
import unnamed.ResourceIds2.ColorIds;
import unnamed.ResourceIds2.DrawableIds;
import unnamed.ResourceIds2.StringIds;

public class SinaWeiboPassiveShowItem implements PlatformItem{
    @Override
    public String getPlatformName() {
        return "Sina";
    }

    @Override
    public AuthHandler getProcessor() {
        // Each call yields a new anonymous SampleAuthProcessor subclass.
        return new SampleAuthProcessor(){
            @Override
            public OAuthCallback createAuthListener(Context context, Bundle passiveParams,
                    LoginCallback2 callback) {
                // Context, params and callback go straight into the listener constructor, so each
                // call makes a new listener.
                return new SinaWeiboAuthListener(context, passiveParams, callback);
            }
        };
    }
    @Override
    public int getMainShowNameRes() {
        return StringIds.qihoo_accounts_quick_login_sina;
    }
    @Override
    public int getIconRes() {
        return DrawableIds.icon_weibo;
    }

    @Override
    public int getShowNameRes() {
        return StringIds.qihoo_accounts_auth_sina;
    }

    @Override
    public int getShowColorResId() {
        // The phone items share qihoo_accounts_main, but this entry uses its own passive color.
        return ColorIds.qihoo_accounts_passive_weibo;
    }

    @Override
    public int getMainIconRes() {
        return DrawableIds.but_icon_weibo;
    }
}
