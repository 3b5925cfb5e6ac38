package com.qihoo.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.magicmutiple.R;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.mobilesafe.ui.common.layout.CommonListRow1;

import localserver.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import unnamed.AccountManager2;
import unnamed.PayApi;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CenterActivityTest {
    private PayServer server;

    @Before
    public void setUp() throws Exception {
        server = new PayServer();
        PayApi.serverUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signedOutStartsSignInAndShowsTheAccountAfterwards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager2.clearAccount(app);
        CenterActivity activity = Robolectric.buildActivity(CenterActivity.class).setup().get();
        CommonListRow1 row = (CommonListRow1) activity.findViewById(R.id.pay_account);
        assertEquals(activity.getString(R.string.dopen_set_center_logout), row.getStatusText().toString());

        row.performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no sign-in screen started", login);
        assertEquals(CenterActivity.ACTIVITY_REQUEST_LOGIN, login.requestCode);

        // The sign-in screens save the account and answer login=true.
        server.addPaidOrder("3003", 4, 8.8);
        QihooAccount account = new QihooAccount("alice", "3003", "qtoken", "ttoken", false, null);
        AccountManager2.saveAccount(app, account);
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("login", true));
        assertEquals("alice", row.getStatusText().toString());

        long end = System.currentTimeMillis() + 10000;
        while (Pref.getDefaultSharedPreferences().getInt("pay_server_count", -1) != 4 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(4, Pref.getDefaultSharedPreferences().getInt("pay_server_count", -1));
    }
}
