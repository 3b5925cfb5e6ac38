package com.qihoo360.accounts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.tools.RcLayoutHelper;
import com.qihoo360.accounts.ui.widget.SwipeBackLayout;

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
import org.robolectric.annotation.GraphicsMode;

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
        return openPage("qihoo_account_login_view");
    }

    private AddAccountActivity openPage(String firstPage) {
        Bundle config = new Bundle();
        config.putBoolean("qihoo_account_is_full_page", false);
        Intent intent = LoginLauncher.createLoginIntent(RuntimeEnvironment.getApplication(), config, null,
                firstPage);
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

    private void register(String account, String password) throws Exception {
        final boolean[] registered = {false};
        new RegisterHandler(RuntimeEnvironment.getApplication(), AppConfig2.getInstance(), new RegisterCallback() {
            public void onRegSuccess(TokenInfo info) { registered[0] = true; }
            public void onRegNeedCaptcha() { }
            public void onRegWrongCaptcha(int t, int errno, String m) { }
            public void onRegError(int t, int errno, String m) { }
        }).register(account, password, null, null);
        idleUntil(() -> registered[0]);
        assertTrue(registered[0]);
    }

    @Test
    public void smsCodeSignInReturnsTheAccount() throws Exception {
        register("+8613800000009", "pw");
        savedCountryIsChina();

        final AddAccountActivity activity = openPage("qihoo_account_sms_phone_login_view");
        ((EditText) activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_phone_et)).setText("13800000009");
        activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_send_sms_code).performClick();
        idleUntil(() -> server.sentSmsCode("+8613800000009") != null);
        ((EditText) activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_sms_code))
                .setText(server.sentSmsCode("+8613800000009"));
        activity.findViewById(ResourceIds2.ViewIds.login_btn).performClick();
        idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        QihooAccount account = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertTrue(account.isValid());
    }

    @Test
    public void smsPageSendsToTheLastOverseasNumber() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("qihoo_account_last_phone", 0).edit()
                .putString("phone", "9012345678").putString("name", "Japan").putString("code", "+81")
                .putString("pattern", "\\s*[0-9]{10}").commit();
        new LastLoginPlatformSaver(RuntimeEnvironment.getApplication()).saveData("SMS");
        Bundle config = new Bundle();
        config.putBoolean("show_last_account", true);
        config.putBoolean("support_oversea_type", true);
        Intent intent = LoginLauncher.createLoginIntent(RuntimeEnvironment.getApplication(), config, null,
                "qihoo_account_sms_phone_login_view");
        AddAccountActivity activity = Robolectric.buildActivity(AddAccountActivity.class, intent).setup().get();
        activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_send_sms_code).performClick();
        idleUntil(() -> server.sentSmsCode("+819012345678") != null);

        assertTrue(server.sentSmsCode("+819012345678") != null);
    }

    @Test
    public void phoneAndPasswordSignInReturnsTheAccount() throws Exception {
        register("+8613800000011", "secret1");
        savedCountryIsChina();

        final AddAccountActivity activity = openPage("qihoo_account_phone_pwd_login_view");
        ((EditText) activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_phone_et)).setText("13800000011");
        ((EditText) activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_password)).setText("secret1");
        activity.findViewById(ResourceIds2.ViewIds.login_btn).performClick();
        idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        QihooAccount account = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertEquals("+8613800000011", account.getAccountName());
        assertTrue(account.isValid());
        assertEquals("+8613800000011", account.getSecureMobile());
        assertEquals(1, account.getLoginType());
    }

    private void savedCountryIsChina() {
        // the phone pages' default country, as a previous run of the screens saved it
        RuntimeEnvironment.getApplication().getSharedPreferences("qihoo_account_country", 0).edit()
                .putString("name", "China").putString("code", "+86").commit();
    }

    private void typeCode(AddAccountActivity activity, String phone) throws Exception {
        ((EditText) activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_phone_et)).setText(phone);
        activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_send_sms_code).performClick();
        idleUntil(() -> server.sentSmsCode("+86" + phone) != null);
        ((EditText) activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_sms_code))
                .setText(server.sentSmsCode("+86" + phone));
    }

    @Test
    public void registerByMobileSignsTheNewAccountIn() throws Exception {
        savedCountryIsChina();
        final AddAccountActivity activity = openPage("qihoo_account_mobile_register");
        typeCode(activity, "13700000001");
        ((EditText) activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_password)).setText("Secret12x");
        activity.findViewById(ResourceIds2.ViewIds.register_btn).performClick();
        idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(server.hasAccount("+8613700000001"));
        QihooAccount account = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertTrue(account.isValid());
    }

    private void registerByEmail(AddAccountActivity activity, String email) {
        ((EditText) activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_auto_complete_input)).setText(email);
        ((EditText) activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_password)).setText("Secret12x");
        activity.findViewById(ResourceIds2.ViewIds.register_btn).performClick();
    }

    @Test
    public void registerByEmailSignsTheNewAccountIn() throws Exception {
        Bundle config = new Bundle();
        config.putBoolean("qihoo_account_is_full_page", false);
        config.putInt("add_email_type", 255); // as the host's AccountManager2.startLogin asks: no activation step
        Intent intent = LoginLauncher.createLoginIntent(RuntimeEnvironment.getApplication(), config, null,
                "qihoo_account_email_register");
        final AddAccountActivity activity = Robolectric.buildActivity(AddAccountActivity.class, intent).setup().get();
        registerByEmail(activity, "erin@mail.example");
        idleUntil(activity::isFinishing);

        assertTrue(server.hasAccount("erin@mail.example"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        QihooAccount account = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertTrue(account.isValid());
    }

    @Test
    public void registerByEmailWithActivationSendsTheActivationMail() throws Exception {
        final AddAccountActivity activity = openPage("qihoo_account_email_register");
        registerByEmail(activity, "ivy@example.org");
        idleUntil(() -> activity.findViewById(ResourceIds2.ViewIds.register_email_submit) != null);
        assertEquals("ivy@example.org",
                ((TextView) activity.findViewById(ResourceIds2.ViewIds.register_email_addr)).getText().toString());

        activity.findViewById(ResourceIds2.ViewIds.register_email_submit).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(server.methods().contains("CommonAccount.sendActiveEmail"));
        // then the user's mail site opens, as the server named it
        assertEquals("http://mail.example.org", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void findPasswordSetsTheNewOne() throws Exception {
        register("+8613600000001", "oldSecret1");
        savedCountryIsChina();
        final AddAccountActivity activity = openPage("qihoo_account_find_pwd");
        typeCode(activity, "13600000001");
        ((EditText) activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_password)).setText("Secret12x");
        activity.findViewById(ResourceIds2.ViewIds.reset_pwd_btn).performClick();
        idleUntil(() -> server.methods().contains("CommonAccount.findAccountPwd") && activity.isFinishing());

        assertTrue(server.methods().contains("CommonAccount.findAccountPwd"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void bindPhoneBindsItToTheSignedInAccount() throws Exception {
        final TokenInfo[] reg = {null};
        new RegisterHandler(RuntimeEnvironment.getApplication(), AppConfig2.getInstance(), new RegisterCallback() {
            public void onRegSuccess(TokenInfo info) { reg[0] = info; }
            public void onRegNeedCaptcha() { }
            public void onRegWrongCaptcha(int t, int errno, String m) { }
            public void onRegError(int t, int errno, String m) { }
        }).register("grace", "pw", null, null);
        idleUntil(() -> reg[0] != null);
        savedCountryIsChina();

        Bundle config = new Bundle();
        config.putString("qihoo_account_q", reg[0].qToken);
        config.putString("qihoo_account_t", reg[0].tToken);
        Intent intent = LoginLauncher.createLoginIntent(RuntimeEnvironment.getApplication(), config, null,
                "qihoo_account_bind_mobile");
        final AddAccountActivity activity = Robolectric.buildActivity(AddAccountActivity.class, intent).setup().get();
        typeCode(activity, "13500000001");
        activity.findViewById(ResourceIds2.ViewIds.bind_btn).performClick();
        idleUntil(activity::isFinishing);

        assertEquals(2834, shadowOf(activity).getResultCode());
        QihooAccount account = shadowOf(activity).getResultIntent().getParcelableExtra("qihoo_account_user_info");
        assertEquals(reg[0].qid, account.qid);
        assertTrue(account.isValid());
        assertFalse(reg[0].qToken.equals(account.qCookie));
    }

    @Test
    public void countryPickerReturnsTheTappedCountry() throws Exception {
        final AddAccountActivity activity = openPage("qihoo_account_select_country");
        final ListView list = (ListView) activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_select_country_list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Country c = (Country) list.getAdapter().getItem(i);
            if ("Japan".equals(c.getCountryName())) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Country picked = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertEquals("+81", picked.getCountryCode());
    }

    @Test
    public void webPageLoadsItsAddress() throws Exception {
        Bundle config = new Bundle();
        config.putBoolean("qihoo_account_is_full_page", false);
        config.putString("url", "https://accounts.example/reg/protocol");
        Intent intent = LoginLauncher.createLoginIntent(RuntimeEnvironment.getApplication(), config, null,
                "qihoo_account_web_view");
        AddAccountActivity activity = Robolectric.buildActivity(AddAccountActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(ResourceIds2.ViewIds.web_view);
        assertEquals("https://accounts.example/reg/protocol", shadowOf(web).getLastLoadedUrl());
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

    @Test
    public void tapOnSheetAreaWithoutHandlerIsAClick() {
        final int[] clicks = {0};
        SwipeBackLayout sheet = new SwipeBackLayout(RuntimeEnvironment.getApplication());
        sheet.addView(new View(RuntimeEnvironment.getApplication()));
        sheet.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            public void onViewPositionChanged(float a, float s) { }
            public void onClickEvent() { clicks[0]++; }
        });
        sheet.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1, clicks[0]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circleMaskClearsTheCorners() {
        RcLayoutHelper helper = new RcLayoutHelper(RuntimeEnvironment.getApplication(), null);
        helper.setCircle(true);
        helper.onSizeChanged(null, 20, 20, 0, 0);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        helper.onClipDraw(canvas);
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(Color.RED, bitmap.getPixel(10, 10));
    }
}
