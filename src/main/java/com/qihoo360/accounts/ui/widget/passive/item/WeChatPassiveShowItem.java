/*
 * Describes the WeChat login entry through resource ids for its labels, icons and a
 * WeChat-specific color. Its processor overrides only listener creation and returns a
 * WeixinAuthListener. The remaining handler behaviour comes from SampleAuthProcessor unchanged.
 */
package com.qihoo360.accounts.ui.widget.passive.item;

import unnamed.ResourceIds2;
import android.content.Context;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.oauth.listener.WeixinAuthListener;
import com.qihoo360.accounts.ui.base.v.SampleAuthProcessor;

import unnamed.AuthHandler;
import unnamed.LoginCallback2;
import unnamed.OAuthCallback;
import unnamed.PlatformItem;
import unnamed.ResourceIds2.ColorIds;
import unnamed.ResourceIds2.DrawableIds;
import unnamed.ResourceIds2.StringIds;

public class WeChatPassiveShowItem implements PlatformItem{

    @Override
    public String getPlatformName() {
        return "weixin";
    }

    @Override
    public AuthHandler getProcessor() {
        // A new processor instance is returned on each call.
        return new SampleAuthProcessor(){
            @Override
            public OAuthCallback createAuthListener(Context context, Bundle passiveParams,
                    LoginCallback2 callback) {
                // The three arguments are forwarded as given, and a separate listener is created
                // for every request.
                return new WeixinAuthListener(context, passiveParams, callback);
            }
        };
    }

    @Override
    public int getMainShowNameRes() {
        return StringIds.qihoo_accounts_quick_login_wechat;
    }

    @Override
    public int getIconRes() {
        return DrawableIds.icon_weixin;
    }

    @Override
    public int getShowNameRes() {
        return StringIds.qihoo_accounts_auth_wechat;
    }

    @Override
    public int getShowColorResId() {
        // This differs from the shared qihoo_accounts_main color used by both phone entries.
        return ColorIds.qihoo_accounts_passive_wechat;
    }

    @Override
    public int getMainIconRes() {
        return DrawableIds.but_icon_weixin;
    }
}
