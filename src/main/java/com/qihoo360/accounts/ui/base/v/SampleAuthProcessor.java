package com.qihoo360.accounts.ui.base.v;

import android.os.Bundle;

import unnamed.AuthHandler;
import unnamed.BasePresenter;

/**
 * The handler of a third-party sign-in button: it signs in through the platform (isAuthLogin),
 * so the presenter asks it for its auth listener rather than for an event of its own.
 */
public abstract class SampleAuthProcessor implements AuthHandler {

    @Override
    public boolean isAuthLogin() {
        return true;
    }

    @Override
    public boolean executeEvent(String clickId, BasePresenter presenter, Bundle requestParam) {
        return false;
    }
}
