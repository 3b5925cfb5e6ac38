package com.qihoo.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.qihoo.magicmutiple.R;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.SsoAddAccountActivity;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.mobilesafe.ui.common.layout.CommonListRow1;

import localserver.AccountServer;
import localserver.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import unnamed.AccountManager2;
import unnamed.AppConfig2;
import unnamed.PayApi;
import unnamed.RegisterCallback;
import unnamed.RegisterHandler;
import unnamed.ResourceIds2;
import unnamed.TokenInfo;

/** Runs on the app's own Application: the code reads DockerApplication's context. */
@RunWith(RobolectricTestRunner.class)
public class CenterActivityTest {
    private PayServer server;
    private AccountServer accounts;

    @Before
    public void setUp() throws Exception {
        server = new PayServer();
        PayApi.serverUrl = server.url();
        accounts = new AccountServer();
        System.setProperty("accounts.server", accounts.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("accounts.server");
        accounts.stop();
        server.stop();
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void signedOutStartsSignInAndShowsTheAccountAfterwards() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final boolean[] registered = {false};
        new RegisterHandler(app, AppConfig2.getInstance(), new RegisterCallback() {
            public void onRegSuccess(TokenInfo info) { registered[0] = true; }
            public void onRegNeedCaptcha() { }
            public void onRegWrongCaptcha(int t, int errno, String m) { }
            public void onRegError(int t, int errno, String m) { }
        }).register("alice", "secret1", null, null);
        idleUntil(() -> registered[0]);

        AccountManager2.clearAccount(app);
        CenterActivity activity = Robolectric.buildActivity(CenterActivity.class).setup().get();
        CommonListRow1 row = (CommonListRow1) activity.findViewById(R.id.pay_account);
        assertEquals(activity.getString(R.string.dopen_set_center_logout), row.getStatusText().toString());

        row.performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no sign-in screen started", login);
        assertEquals(CenterActivity.ACTIVITY_REQUEST_LOGIN, login.requestCode);

        // The sign-in screen the host opened, with the host's listener: it saves the account.
        final SsoAddAccountActivity signIn = Robolectric.buildActivity(SsoAddAccountActivity.class, login.intent).setup().get();
        ((EditText) signIn.findViewById(ResourceIds2.ViewIds.qihoo_accounts_auto_complete_input)).setText("alice");
        ((EditText) signIn.findViewById(ResourceIds2.ViewIds.qihoo_accounts_password)).setText("secret1");
        signIn.findViewById(ResourceIds2.ViewIds.login_btn).performClick();
        idleUntil(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        QihooAccount account = AccountManager2.loadAccount(app);
        assertNotNull(account);

        server.addPaidOrder(account.qid, 4, 8.8);
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, shadowOf(signIn).getResultIntent());
        assertEquals("alice", row.getStatusText().toString());
        idleUntil(() -> Pref.getDefaultSharedPreferences().getInt("pay_server_count", -1) == 4);
        assertEquals(4, Pref.getDefaultSharedPreferences().getInt("pay_server_count", -1));
    }
}
