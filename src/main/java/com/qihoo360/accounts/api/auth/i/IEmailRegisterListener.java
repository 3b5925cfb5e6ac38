package com.qihoo360.accounts.api.auth.i;

import unnamed.RegisterCallback;

/**
 * A register listener that also hears when an activation mail was sent.
 */
public interface IEmailRegisterListener extends RegisterCallback {

    void onRegSuccess(String mailHostUrl);
}
