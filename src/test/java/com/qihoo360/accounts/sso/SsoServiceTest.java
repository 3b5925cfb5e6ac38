package com.qihoo360.accounts.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;
import android.widget.ListView;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.cli.QihooSsoAPI;
import com.qihoo360.accounts.sso.svc.AccountService;

import java.util.concurrent.Callable;

import localserver.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppConfig2;
import unnamed.LoginLauncher;
import unnamed.LoginPageOptions;
import unnamed.RegisterCallback;
import unnamed.RegisterHandler;
import unnamed.ResourceIds2;
import unnamed.TokenInfo;

/** Sign-in through the SSO activity, and the accounts the in-process SSO service lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SsoServiceTest {

    private AccountServer server;
    private Application app;
    private IBinder binder;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        System.setProperty("accounts.server", server.url());
        app = RuntimeEnvironment.getApplication();
        // A signed-out screen (AccountManager2.startLogin) keeps the process-wide SSO API: start without it.
        ReflectionHelpers.setStaticField(QihooSsoAPI.class, "instance", null);
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        // the manifest's AccountService, hosted in this process: binding to it hands out its binder
        Intent bind = new Intent("com.qihoo360.accounts.action.START_SERVICE").putExtra("sdk_version", 2);
        AccountService service = Robolectric.buildService(AccountService.class, bind).create().get();
        binder = service.onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AccountService.class), binder);
    }

    @After
    public void tearDown() {
        QihooSsoAPI.getInstance(app).release();
        System.clearProperty("accounts.server");
        server.stop();
    }

    private void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private TokenInfo register(String account, String password) throws Exception {
        final TokenInfo[] reg = {null};
        new RegisterHandler(app, AppConfig2.getInstance(), new RegisterCallback() {
            public void onRegSuccess(TokenInfo info) { reg[0] = info; }
            public void onRegNeedCaptcha() { }
            public void onRegWrongCaptcha(int t, int errno, String m) { }
            public void onRegError(int t, int errno, String m) { }
        }).register(account, password, null, null);
        idleUntil(() -> reg[0] != null);
        assertNotNull(reg[0]);
        return reg[0];
    }

    private QihooAccount[] listed() throws Exception {
        final QihooSsoAPI sso = QihooSsoAPI.getInstance(app);
        final QihooAccount[][] accounts = {null};
        idleUntil(() -> (accounts[0] = sso.getAccounts()) != null);
        assertNotNull("the SSO service never connected", accounts[0]);
        return accounts[0];
    }

    @Test
    public void signInThroughTheSsoActivityListsTheAccount() throws Exception {
        register("henry", "secret1");
        Intent intent = LoginLauncher.createLoginIntent(app, new LoginPageOptions().setFullPage(false).build(),
                null, "qihoo_account_login_view");
        assertEquals(SsoAddAccountActivity.class.getName(), intent.getComponent().getClassName());

        final SsoAddAccountActivity activity = Robolectric.buildActivity(SsoAddAccountActivity.class, intent).setup().get();
        assertEquals(0, listed().length);
        ((EditText) activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_auto_complete_input)).setText("henry");
        ((EditText) activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_password)).setText("secret1");
        activity.findViewById(ResourceIds2.ViewIds.login_btn).performClick();
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        QihooAccount[] accounts = listed();
        assertEquals(1, accounts.length);
        assertEquals("henry", accounts[0].getAccountName());
        assertTrue(accounts[0].isInPackage);
    }

    @Test
    public void aRefreshedAccountStaysListedWithTheNewProfile() throws Exception {
        TokenInfo info = register("ivy", "secret1");
        listed();
        assertTrue(QihooSsoAPI.getInstance(app).attachAccount(info.toQihooAccount()));
        server.setNickname("ivy", "Ivy B.");

        // listing refreshes each account from the server; a changed one is written back
        listed();
        final QihooAccount[][] now = {null};
        idleUntil(() -> {
            now[0] = QihooSsoAPI.getInstance(app).getAccounts();
            return now[0] != null && (now[0].length == 0 || "Ivy B.".equals(now[0][0].getNickname()));
        });
        assertEquals(1, now[0].length);
        assertEquals("Ivy B.", now[0][0].getNickname());
    }

    @Test
    public void anAccountSharedThroughSsoIsOfferedAndSignsIn() throws Exception {
        TokenInfo info = register("jack", "secret1");
        listed();
        assertTrue(QihooSsoAPI.getInstance(app).attachAccount(info.toQihooAccount()));

        Intent intent = LoginLauncher.createLoginIntent(app, new LoginPageOptions().setFullPage(false).build(),
                null, "qihoo_account_login_view");
        final SsoAddAccountActivity activity = Robolectric.buildActivity(SsoAddAccountActivity.class, intent).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(unnamed.AppResources2.Id.qihoo_accounts_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        QihooAccount account = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertEquals("jack", account.getAccountName());
    }

    @Test(expected = SecurityException.class)
    public void theServiceRefusesAPackageNotOfTheCaller() throws Exception {
        IQihooAccountManager.Stub.asInterface(binder).getAccounts("com.example.other", null);
    }
}
