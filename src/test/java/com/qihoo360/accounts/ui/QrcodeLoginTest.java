package com.qihoo360.accounts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.a.EmptyViewDialogAddAccountActivity;
import com.qihoo360.accounts.ui.a.QrcodeOkActivity;

import localserver.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import unnamed.AppConfig2;
import unnamed.QrLoginController;
import unnamed.RegisterCallback;
import unnamed.RegisterHandler;
import unnamed.ResourceIds2;
import unnamed.TokenInfo;

/** The QR-code sign-in page against the local sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QrcodeLoginTest {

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

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private TokenInfo account;

    private QrcodeOkActivity open(String token) throws Exception {
        return open("kate", token);
    }

    private QrcodeOkActivity open(String name, String token) throws Exception {
        final TokenInfo[] reg = {null};
        new RegisterHandler(RuntimeEnvironment.getApplication(), AppConfig2.getInstance(), new RegisterCallback() {
            public void onRegSuccess(TokenInfo info) { reg[0] = info; }
            public void onRegNeedCaptcha() { }
            public void onRegWrongCaptcha(int t, int errno, String m) { }
            public void onRegError(int t, int errno, String m) { }
        }).register(name, "secret1", null, null);
        idleUntil(() -> reg[0] != null);
        account = reg[0];
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrcodeOkActivity.class)
                .putExtra(QrLoginController.KEY_QRCODE_TOKEN, token)
                .putExtra(QrLoginController.KEY_ACCOUNT, reg[0].toQihooAccount());
        return Robolectric.buildActivity(QrcodeOkActivity.class, intent).setup().get();
    }

    @Test
    public void scannedCodeIsConfirmedForTheSignedInAccount() throws Exception {
        String token = server.newQrcode();
        final QrcodeOkActivity activity = open(token);
        final Button login = (Button) activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_qrcode_login_btn);
        final String confirm = activity.getString(ResourceIds2.StringIds.qihoo_accounts_scan_confirm_login);
        idleUntil(() -> confirm.equals(login.getText().toString()));
        assertTrue(server.qrcodeState(token).startsWith("scanned:"));

        login.performClick();
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(server.qrcodeState(token).startsWith("confirmed:"));
    }

    @Test
    public void unknownCodeShowsExpiredAndClosesOnRescan() throws Exception {
        final QrcodeOkActivity activity = open("no-such-code");
        final TextView remind = (TextView) activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_remind_txt);
        final String expired = activity.getString(ResourceIds2.StringIds.qihoo_accounts_qrcode_expire);
        idleUntil(() -> expired.equals(remind.getText().toString()));
        assertEquals(expired, remind.getText().toString());

        activity.findViewById(ResourceIds2.ViewIds.qihoo_accounts_qrcode_login_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Starts the bind-phone flow for the signed-in account; its first page opens the next one in its own activity. */
    private EmptyViewDialogAddAccountActivity startBindPhone(QrcodeOkActivity activity) throws Exception {
        activity.toBindPhonePage(account.toQihooAccount(), null, 7);
        Intent bind = shadowOf(activity).getNextStartedActivityForResult().intent;
        final EmptyViewDialogAddAccountActivity page = Robolectric.buildActivity(EmptyViewDialogAddAccountActivity.class, bind).setup().get();
        // The page picks its next page 300 ms after the answer.
        for (int i = 0; i < 500 && !page.isFinishing() && shadowOf(page).peekNextStartedActivityForResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return page;
    }

    @Test
    public void bindPhoneGoesOnToTheBindPageForAnAccountWithoutAPhone() throws Exception {
        EmptyViewDialogAddAccountActivity page = startBindPhone(open(server.newQrcode()));

        assertTrue(server.methods().contains("AccountToken.getSecWays"));
        assertFalse(page.isFinishing());
        assertEquals("qihoo_account_bind_mobile",
                shadowOf(page).getNextStartedActivityForResult().intent.getStringExtra("qihoo_account_first_page"));
    }

    @Test
    @Config(application = com.qihoo.magic.DockerApplication.class)
    public void phoneIsBoundToAnEmailOnlyAccountAfterItsEmailIsVerified() throws Exception {
        EmptyViewDialogAddAccountActivity flow = startBindPhone(open("kate@example.com", server.newQrcode()));
        Intent next = shadowOf(flow).getNextStartedActivityForResult().intent;
        assertEquals("qihoo_account_sec_ways", next.getStringExtra("qihoo_account_first_page"));
        final AddAccountActivity page = Robolectric.buildActivity(AddAccountActivity.class, next).setup().get();
        ((ViewGroup) page.findViewById(ResourceIds2.ViewIds.sec_ways_container)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The e-mail page: the code the mail carried, then on to the bind page.
        page.findViewById(ResourceIds2.ViewIds.qihoo_accounts_send_sms_code).performClick();
        idleUntil(() -> server.sentEmsCode("kate@example.com") != null);
        ((EditText) page.findViewById(ResourceIds2.ViewIds.qihoo_accounts_sms_code)).setText(server.sentEmsCode("kate@example.com"));
        page.findViewById(ResourceIds2.ViewIds.next_btn).performClick();
        idleUntil(() -> page.findViewById(ResourceIds2.ViewIds.bind_btn) != null);
        assertNotNull(page.findViewById(ResourceIds2.ViewIds.bind_btn));

        RuntimeEnvironment.getApplication().getSharedPreferences("qihoo_account_country", 0).edit()
                .putString("name", "China").putString("code", "+86").commit();
        ((EditText) page.findViewById(ResourceIds2.ViewIds.qihoo_accounts_phone_et)).setText("13800000021");
        page.findViewById(ResourceIds2.ViewIds.qihoo_accounts_send_sms_code).performClick();
        idleUntil(() -> server.sentSmsCode("+8613800000021") != null);
        ((EditText) page.findViewById(ResourceIds2.ViewIds.qihoo_accounts_sms_code)).setText(server.sentSmsCode("+8613800000021"));
        page.findViewById(ResourceIds2.ViewIds.bind_btn).performClick();
        idleUntil(page::isFinishing);

        // 2834: bound, and the account's info refreshed with the session the bind set.
        assertEquals(2834, shadowOf(page).getResultCode());
        QihooAccount bound = shadowOf(page).getResultIntent().getParcelableExtra("qihoo_account_user_info");
        assertEquals(account.qid, bound.qid);
        assertTrue(bound.isValid());
    }
}
