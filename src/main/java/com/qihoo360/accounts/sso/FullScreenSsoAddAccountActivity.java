/*
 * Full-screen add-account screen that hands its SSO handling to an SsoAccountLogin helper. It
 * forwards saved-state setup, activity results and destruction to that helper.
 */
package com.qihoo360.accounts.sso;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity;

/**
 * 全屏登录界面。
 *
 */
public class FullScreenSsoAddAccountActivity extends FullScreenAddAccountActivity {

    private SsoAccountLogin mSsoAccountLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper is created before super.onCreate so it is non-null if the superclass calls
        // initBundle from there.
        mSsoAccountLogin = new SsoAccountLogin(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBundle(Bundle savedInstanceState) {
        // Replaces the superclass initBundle entirely; super is not called.
        mSsoAccountLogin.init(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSsoAccountLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The helper is torn down before the activity itself.
        mSsoAccountLogin.onDestroy();
        super.onDestroy();
    }
}
