package com.qihoo.magic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;
import com.qihoo360.accounts.QihooAccount;

import localserver.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AccountManager2;
import unnamed.PayApi;

/** Runs on the app's own Application: the code reads DockerApplication's context. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private PayServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new PayServer();
        PayApi.serverUrl = server.url();
        AccountManager2.saveAccount(app, new QihooAccount("user", "2002", "qtoken", "ttoken", false, null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void listsTheAccountsOrders() throws Exception {
        server.addPaidOrder("2002", 3, 8.8);
        server.addPaidOrder("9999", 7, 8.8);
        final HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);

        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.pay_history_itme_count, "3"), ((TextView) row.findViewById(R.id.tvCount)).getText().toString());
        assertEquals(activity.getString(R.string.pay_total_submit_money, "26.40"), ((TextView) row.findViewById(R.id.tvPrice)).getText().toString());
    }

    @Test
    public void showsTheNoOrderTipWhenTheServerHoldsNone() throws Exception {
        final HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final TextView tip = (TextView) activity.findViewById(R.id.tvTip);
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.dopen_set_center_nopay), tip.getText().toString());
    }
}
