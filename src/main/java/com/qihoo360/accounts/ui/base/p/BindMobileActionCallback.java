/*
 * Callback for a successful mobile binding; extending Serializable lets an instance be stored in a
 * Bundle or Intent.
 */
package com.qihoo360.accounts.ui.base.p;

import com.qihoo360.accounts.ui.base.AppViewActivity;

import java.io.Serializable;

import unnamed.TokenInfo;

public interface BindMobileActionCallback extends Serializable{
    public void bindMobileSuccess(AppViewActivity activity, TokenInfo bundle);
}
