package com.qihoo.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.qihoo.magic.databases.DockerDBProvider;
import com.qihoo.magicmutiple.R;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.valvifen.wallet.thirdpay.ThirdPartyPayActivity;
import com.valvifen.wallet.thirdpay.model.MobilePayModel;
import com.valvifen.wallet.webview.BaseFragment;
import com.valvifen.wallet.webview.WebPayActivity;

import localserver.PayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import unnamed.AccountManager2;
import unnamed.CommonDialog;
import unnamed.DockerDbHelper;
import unnamed.PayApi;

/** Runs on the app's own Application: the code reads DockerApplication's context. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    private PayServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new PayServer();
        PayApi.serverUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void runUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pricesTheCountFromPayDatAndAsksSignedOutUserToSignIn() throws Exception {
        AccountManager2.clearAccount(app);
        // An updated pay.dat in private storage beats the bundled asset.
        FileOutputStream out = app.openFileOutput("pay.dat", 0);
        out.write("6.6".getBytes("UTF-8"));
        out.close();

        PayActivity activity = Robolectric.buildActivity(PayActivity.class).setup().get();
        assertEquals(activity.getString(R.string.pay_unit, "6.6"), ((TextView) activity.findViewById(R.id.pay_one_price)).getText().toString());
        // Three copies to start with.
        assertEquals(activity.getString(R.string.pay_total_submit_money, "19.80"), ((TextView) activity.findViewById(R.id.pay_total_money)).getText().toString());
        activity.findViewById(R.id.pay_num_plus).performClick();
        assertEquals(activity.getString(R.string.pay_total_submit_money, "26.40"), ((TextView) activity.findViewById(R.id.pay_total_money)).getText().toString());

        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void orderIsCreatedOnTheServerButStaysUnpaid() throws Exception {
        AccountManager2.saveAccount(app, new QihooAccount("user", "1001", "qtoken", "ttoken", false, null));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);

        final PayActivity activity = Robolectric.buildActivity(PayActivity.class).setup().get();
        runUntil(() -> server.requests().size() >= 1);
        assertTrue(server.requests().get(0).startsWith("/GetOrder.php?qid=1001"));
        assertEquals(0, Pref.getDefaultSharedPreferences().getInt("pay_server_count", -1));

        activity.findViewById(R.id.pay_btn).performClick();
        final ShadowActivity shadow = shadowOf(activity);
        runUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadow.getNextStartedActivityForResult();
        assertEquals(ThirdPartyPayActivity.class.getName(), pay.intent.getComponent().getClassName());
        // The order is for the count and total the screen shows.
        assertEquals(activity.getString(R.string.pay_total_submit_money, "26.40"),
                ((TextView) activity.findViewById(R.id.pay_total_money)).getText().toString());
        String create = server.requests().stream().filter(r -> r.contains("/CreateOrder.php")).findFirst().get();
        assertTrue(create, create.contains("rec_amount=26.40") && create.contains("count=3"));
        assertEquals(1, server.orders("1001").size());
        assertFalse(server.orders("1001").get(0).paid);

        // The wallet runs the WeChat channel; the billing stand-in answers "not paid".
        final ThirdPartyPayActivity wallet = Robolectric.buildActivity(ThirdPartyPayActivity.class, pay.intent).create().get();
        runUntil(() -> wallet.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wallet).getResultCode());
        Intent result = shadowOf(wallet).getResultIntent();
        assertEquals(300, result.getIntExtra("pay_state", 0));

        shadow.receiveResult(pay.intent, shadowOf(wallet).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertFalse(Pref.getSharedPreferences(null).getBoolean("paid_account", false));
        assertEquals(0, Pref.getDefaultSharedPreferences().getInt("pay_server_count", -1));
    }

    @Test
    public void aboveFiftyCopiesTheServerPricesTheOrder() throws Exception {
        AccountManager2.saveAccount(app, new QihooAccount("user", "1002", "qtoken", "ttoken", false, null));
        server.setDiscount(0.5);
        final PayActivity activity = Robolectric.buildActivity(PayActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.pay_num_input)).setText("60");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the query waits for typing to pause
        final TextView total = (TextView) activity.findViewById(R.id.pay_total_money);
        final String discounted = activity.getString(R.string.pay_total_submit_money, "264.00");
        runUntil(() -> discounted.equals(total.getText().toString()));

        assertEquals(discounted, total.getText().toString());
        assertTrue(activity.findViewById(R.id.pay_btn).isEnabled());
        assertTrue(server.requests().get(server.requests().size() - 1).startsWith("/GetPrice.php?qid=1002"));

        // Paid at that price, the order shows in the history with the amount paid.
        activity.findViewById(R.id.pay_btn).performClick();
        runUntil(() -> server.orders("1002").size() == 1);
        server.orders("1002").get(0).paid = true;
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final ListView list = (ListView) history.findViewById(R.id.listView);
        runUntil(() -> list.getAdapter() != null);
        assertEquals(discounted, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvPrice)).getText().toString());
    }

    @Test
    public void weChatOrderThatCannotBeReadEndsAsAFailure() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        Intent it = new Intent(app, ThirdPartyPayActivity.class)
                .putExtra(ThirdPartyPayActivity.ORDER_DATA, new MobilePayModel(new JSONObject().put("data", "N1")))
                .putExtra(ThirdPartyPayActivity.THIRD_TYPE, ThirdPartyPayActivity.TYPE_WEIXIN);
        final ThirdPartyPayActivity wallet = Robolectric.buildActivity(ThirdPartyPayActivity.class, it).create().get();
        runUntil(() -> wallet.isFinishing());
        assertEquals(200, shadowOf(wallet).getResultIntent().getIntExtra("pay_state", 0));
    }

    @Test
    public void alipayStatusOutsideTheKnownOnesEndsAsAFailure() throws Exception {
        PayTask.setAnswer("resultStatus={5000};memo={repeat};result={}");
        try {
            Intent it = new Intent(app, ThirdPartyPayActivity.class)
                    .putExtra(ThirdPartyPayActivity.ORDER_DATA, new MobilePayModel(new JSONObject().put("data", "A1")))
                    .putExtra(ThirdPartyPayActivity.THIRD_TYPE, ThirdPartyPayActivity.TYPE_ZFB);
            final ThirdPartyPayActivity wallet = Robolectric.buildActivity(ThirdPartyPayActivity.class, it).create().get();
            runUntil(() -> wallet.isFinishing());
            assertEquals(200, shadowOf(wallet).getResultIntent().getIntExtra("pay_state", 0));
        } finally {
            PayTask.setAnswer(null);
        }
    }

    /** One more copy of pkg among the clones: a row in the host's plugins table. */
    private void cloneApp(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(DockerDBProvider.class, DockerDbHelper.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("package_name", pkg);
        row.put("groupid", 0);
        row.put("position_index", 0);
        row.put("mutiple_name", pkg);
        app.getContentResolver().insert(DockerDbHelper.PluginsTable.CONTENT_URI, row);
    }

    @Test
    public void paidSlotsMustExceedTheExtraCopiesInUse() throws Exception {
        AccountManager2.saveAccount(app, new QihooAccount("user", "1003", "qtoken", "ttoken", false, null));
        cloneApp("com.tencent.mm");
        cloneApp("com.tencent.mm");
        cloneApp("com.tencent.mm"); // the first copy is free: two extra copies in use
        server.addPaidOrder("1003", 2, 8.8);
        final PayActivity first = Robolectric.buildActivity(PayActivity.class).setup().get();
        runUntil(() -> Pref.getDefaultSharedPreferences().getInt("pay_server_count", -1) == 2);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("two paid slots for two extra copies still asks to pay", first.isFinishing());

        server.addPaidOrder("1003", 1, 8.8);
        final PayActivity second = Robolectric.buildActivity(PayActivity.class).setup().get();
        runUntil(second::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
    }

    @Test
    public void aWalletPageFragmentSetsTheTitleBarIcon() {
        Intent open = new Intent(app, WebPayActivity.class).putExtra("title", "Pay").putExtra("url", "about:blank");
        WebPayActivity page = Robolectric.buildActivity(WebPayActivity.class, open).setup().get();
        BaseFragment fragment = new BaseFragment();
        page.getFragmentManager().beginTransaction().add(fragment, "page").commitNow();

        fragment.setLeftImageButton(R.drawable.add_app_expand);
        ImageView back = page.findViewById(10002);
        assertEquals(R.drawable.add_app_expand, shadowOf(back.getDrawable()).getCreatedFromResId());
    }
}
