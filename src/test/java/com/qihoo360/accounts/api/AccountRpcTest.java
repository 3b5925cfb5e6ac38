package com.qihoo360.accounts.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;

import localserver.AccountServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import com.qihoo360.accounts.base.common.DefaultLocalAccounts;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;

import java.util.HashMap;
import java.util.Map;

import unnamed.AccountsConfig;
import unnamed.PasswordEncoder;
import unnamed.RpcCallback;
import unnamed.AppConfig2;
import unnamed.CaptchaCallback;
import unnamed.CaptchaFetcher;
import unnamed.CaptchaInfo;
import unnamed.LoginCallback;
import unnamed.LoginHandler;
import unnamed.RegisterCallback;
import unnamed.RegisterHandler;
import unnamed.SmsCodeCallback;
import unnamed.SmsCodeSender;
import unnamed.TokenInfo;
import unnamed.TokenRefreshCallback;
import unnamed.UserInfoRefresher;

/** The sign-in RPCs against the local sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountRpcTest {

    private AccountServer server;
    private Context context;
    private final List<Object> events = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        System.setProperty("accounts.server", server.url());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty("accounts.server");
        server.stop();
    }

    private Object await() throws InterruptedException {
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse("no callback", events.isEmpty());
        return events.remove(0);
    }

    private final LoginCallback login = new LoginCallback() {
        public void onLoginSuccess(TokenInfo info) { events.add(info); }
        public void onLoginNeedCaptcha() { events.add("captcha"); }
        public void onLoginNeedEmailActive(String email, String url) { events.add("active"); }
        public void onLoginWrongCaptcha() { events.add("wrongCaptcha"); }
        public void onLoginNeedDynamicPwd(int errno, String errmsg, JSONObject extra) { events.add("dynamic"); }
        public void onLoginError(int type, int errno, String errmsg, JSONObject data) {
            events.add(new int[] {type, errno, data == null ? -1 : data.optInt("restTimes", -1)});
        }
    };

    private TokenInfo register(String account, String password) throws Exception {
        new RegisterHandler(context, AppConfig2.getInstance(), new RegisterCallback() {
            public void onRegSuccess(TokenInfo info) { events.add(info); }
            public void onRegNeedCaptcha() { events.add("captcha"); }
            public void onRegWrongCaptcha(int t, int errno, String m) { events.add("wrongCaptcha"); }
            public void onRegError(int t, int errno, String m) { events.add(new int[] {t, errno}); }
        }).register(account, password, null, null);
        Object result = await();
        assertTrue(java.util.Arrays.toString(result instanceof int[] ? (int[]) result : null), result instanceof TokenInfo);
        return (TokenInfo) result;
    }

    @Test
    public void registerThenPasswordLoginGivesValidAccount() throws Exception {
        TokenInfo reg = register("alice", "secret1");
        assertNotNull(reg.qid);

        new LoginHandler(context, AppConfig2.getInstance(), login)
                .loginByPassword("alice", "secret1", null, null, "s", "", null);
        TokenInfo token = (TokenInfo) await();
        assertEquals(reg.qid, token.qid);
        QihooAccount account = token.toQihooAccount();
        assertTrue(account.isValid());
        assertEquals("alice", account.getAccountName());
    }

    @Test
    public void accountNameWithSurroundingSpacesLogsIn() throws Exception {
        TokenInfo reg = register("gina", "pw");

        new LoginHandler(context, AppConfig2.getInstance(), login)
                .loginByPassword("  gina ", "pw", null, null, "s", "", null);
        Object result = await();
        assertTrue(result instanceof TokenInfo);
        assertEquals(reg.qid, ((TokenInfo) result).qid);
    }

    @Test
    public void wrongPasswordThenCaptchaThenLogin() throws Exception {
        register("bob", "right");
        LoginHandler handler = new LoginHandler(context, AppConfig2.getInstance(), login);

        handler.loginByPassword("bob", "wrong", null, null, "s", "", null);
        int[] err = (int[]) await();
        assertEquals(10000, err[0]);
        assertEquals(5009, err[1]);
        assertEquals(4, err[2]);

        handler.loginByPassword("bob", "wrong", null, null, "s", "", null);
        await();
        handler.loginByPassword("bob", "right", null, null, "s", "", null);
        assertEquals("captcha", await());

        new CaptchaFetcher(context, AppConfig2.getInstance(), new CaptchaCallback() {
            public void onCaptchaSuccess(CaptchaInfo info) { events.add(info); }
            public void onCaptchaError(int errno) { events.add(errno); }
        }).fetchCaptcha();
        CaptchaInfo captcha = (CaptchaInfo) await();
        String text = server.captchaText(captcha.captchaId);
        assertEquals("CAPTCHA:" + text, new String(captcha.data, "UTF-8"));

        handler.loginByPassword("bob", "right", captcha.captchaId, text, "s", "", null);
        assertTrue(await() instanceof TokenInfo);
        handler.loginByPassword("bob", "right", captcha.captchaId, text, "s", "", null);
        assertEquals("wrongCaptcha", await());
        handler.loginByPassword("bob", "right", captcha.captchaId, null, "s", "", null);
        assertEquals(20016, ((int[]) await())[1]);
    }

    @Test
    public void smsCodeLogin() throws Exception {
        register("13800000001", "pw");
        new SmsCodeSender.Builder(context).setCallback(new SmsCodeCallback() {
            public void onSmsCodeSuccess(DownSmsResultInfo info) { events.add(info); }
            public void onSmsCodeNeedCaptcha() { events.add("captcha"); }
            public void onSmsCodeWrongCaptcha() { events.add("wrongCaptcha"); }
            public void onSmsCodeError(int t, int errno, String m) { events.add(errno); }
        }).build().sendSmsCode("13800000001", null);
        DownSmsResultInfo sent = (DownSmsResultInfo) await();
        assertFalse(sent.vt.isEmpty());

        new LoginHandler(context, AppConfig2.getInstance(), login)
                .loginBySmsCode("13800000001", server.sentSmsCode("13800000001"), null, null, "s", "", null);
        assertTrue(((TokenInfo) await()).toQihooAccount().isValid());
    }

    @Test
    public void signedInAccountRoundTripsThroughLocalStorage() throws Exception {
        register("dave", "pw");
        new LoginHandler(context, AppConfig2.getInstance(), login)
                .loginByPassword("dave", "pw", null, null, "s", "", null);
        QihooAccount account = ((TokenInfo) await()).toQihooAccount();

        AccountsConfig.useDefaultLocalAccounts();
        AccountsConfig.localAccounts.addAccount(context, account);
        QihooAccount[] saved = new DefaultLocalAccounts().getSavedAccounts(context);
        assertEquals(1, saved.length);
        assertEquals(account, saved[0]);
        assertEquals(account.tCookie, saved[0].tCookie);
        assertTrue(saved[0].isValid());

        AccountsConfig.localAccounts.removeAccount(context, account);
        assertFalse(new DefaultLocalAccounts().isAccountSaved(context, account));
    }

    private final RpcCallback rpc = new RpcCallback() {
        public void onRpcError(int type, int errno, String errmsg, RpcResponseInfo info) { events.add(new int[] {type, errno}); }
        public void onRpcSuccess(RpcResponseInfo info) { events.add(info); }
    };

    private String sendSms(String to) throws Exception {
        new SmsCodeSender.Builder(context).setCallback(new SmsCodeCallback() {
            public void onSmsCodeSuccess(DownSmsResultInfo info) { events.add(info); }
            public void onSmsCodeNeedCaptcha() { events.add("captcha"); }
            public void onSmsCodeWrongCaptcha() { events.add("wrongCaptcha"); }
            public void onSmsCodeError(int t, int errno, String m) { events.add(errno); }
        }).build().sendSmsCode(to, null);
        assertTrue(await() instanceof DownSmsResultInfo);
        return server.sentSmsCode(to);
    }

    @Test
    public void findPasswordResetsItAndSignsIn() throws Exception {
        register("13800000002", "old");
        final String code = sendSms("+8613800000002");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("account", "+8613800000002");
        params.put("smscode", code);
        params.put("newpwd", PasswordEncoder.md5("new"));
        params.put("autoLogin", "1");
        new QucRpc(context, AppConfig2.getInstance(), rpc)
                .request("CommonAccount.findAccountPwd", params, null, null, null, "user");
        RpcResponseInfo info = (RpcResponseInfo) await();
        UserJsonInfo user = new UserJsonInfo("user");
        user.from(info.getOriginalData());
        assertTrue(user.updateUserCookie(info.getCookies()));

        new LoginHandler(context, AppConfig2.getInstance(), login)
                .loginByPassword("13800000002", "new", null, null, "s", "", null);
        assertTrue(await() instanceof TokenInfo);
    }

    @Test
    public void bindMobileNeedsSessionAndCode() throws Exception {
        TokenInfo reg = register("erin", "pw");
        Map<String, String> qt = new HashMap<String, String>();
        qt.put("Q", reg.qToken);
        qt.put("T", reg.tToken);
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", "13900000003");
        params.put("smscode", "000000");
        QucRpc call = new QucRpc(context, AppConfig2.getInstance(), rpc);
        call.request("CommonAccount.bindMobile", params, qt);
        assertEquals(1351, ((int[]) await())[1]);

        params.put("smscode", sendSms("13900000003"));
        call.request("CommonAccount.bindMobile", params, null);
        assertEquals(1042, ((int[]) await())[1]);
        call.request("CommonAccount.bindMobile", params, qt);
        assertEquals(0, ((RpcResponseInfo) await()).errno);
    }

    @Test
    public void loginRefusesEmptyAccountAndUnknownUser() throws Exception {
        LoginHandler handler = new LoginHandler(context, AppConfig2.getInstance(), login);
        handler.loginByPassword("  ", "pw", null, null, "s", "", null);
        assertEquals(20015, ((int[]) await())[1]);
        handler.loginByPassword("nobody", "pw", null, null, "s", "", null);
        assertEquals(1037, ((int[]) await())[1]);
        assertFalse(server.methods().contains("CommonAccount.register"));
    }

    @Test
    public void userInfoRefreshUsesSessionCookies() throws Exception {
        TokenInfo reg = register("carol", "pw");
        server.setNickname("carol", "Caro");
        TokenRefreshCallback refresh = new TokenRefreshCallback() {
            public void onInvalidQT(String qt) { }
            public void onInvalidQT(int code, int errno, String m) { events.add("invalid"); }
            public void onRefreshSuccess(TokenInfo info) { events.add(info); }
            public void onRefreshError(int code, int errno, String m) { events.add(errno); }
        };
        new UserInfoRefresher(context, AppConfig2.getInstance(), refresh).refresh("carol", reg.qToken, reg.tToken);
        TokenInfo fresh = (TokenInfo) await();
        assertEquals("Caro", fresh.nickname);
        assertEquals(reg.qToken, fresh.qToken);

        new UserInfoRefresher(context, AppConfig2.getInstance(), refresh).refresh("carol", reg.qToken, "stale");
        assertEquals("invalid", await());
    }
}
