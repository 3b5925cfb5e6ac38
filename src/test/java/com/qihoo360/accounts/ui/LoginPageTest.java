package com.qihoo360.accounts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.a.AddAccountActivity;

import localserver.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.AppConfig2;
import unnamed.LoginLauncher;
import unnamed.RegisterCallback;
import unnamed.RegisterHandler;
import unnamed.ResourceIds2;
import unnamed.TokenInfo;

/** The sign-in screen's first page (account + password) against the local sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginPageTest {

    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        System.setProperty("accounts.server", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("accounts.server");
        server.stop();
    }

    private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private AddAccountActivity openLoginPage() {
        Bundle config = new Bundle();
        config.putBoolean("qihoo_account_is_full_page", false);
        Intent intent = LoginLauncher.createLoginIntent(RuntimeEnvironment.getApplication(), config, null,
                "qihoo_account_login_view");
        ActivityController<AddAccountActivity> controller = Robolectric.buildActivity(AddAccountActivity.class, intent);
        return controller.setup().get();
    }

    private void signIn(AddAccountActivity activity, String account, String password) {
        ((EditText) activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_auto_complete_input)).setText(account);
        ((EditText) activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_password)).setText(password);
        activity.findViewById(ResourceIds2.ViewIds.login_btn).performClick();
    }

    @Test
    public void passwordSignInReturnsTheAccount() throws Exception {
        final boolean[] registered = {false};
        new RegisterHandler(RuntimeEnvironment.getApplication(), AppConfig2.getInstance(), new RegisterCallback() {
            public void onRegSuccess(TokenInfo info) { registered[0] = true; }
            public void onRegNeedCaptcha() { }
            public void onRegWrongCaptcha(int t, int errno, String m) { }
            public void onRegError(int t, int errno, String m) { }
        }).register("frank", "secret1", null, null);
        idleUntil(() -> registered[0]);
        assertTrue(registered[0]);

        final AddAccountActivity activity = openLoginPage();
        signIn(activity, "frank", "secret1");
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        QihooAccount account = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertEquals("frank", account.getAccountName());
        assertTrue(account.isValid());
    }

    @Test
    public void emptyAccountIsRefusedWithoutARequest() throws Exception {
        AddAccountActivity activity = openLoginPage();
        signIn(activity, "", "secret1");
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertFalse(server.methods().contains("UserIntf.login"));
    }
}
