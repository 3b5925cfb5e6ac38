/*
 * Sells a chosen number of units at a unit price read from a config stream, after checking that
 * the user is logged in and still needs to pay. onCreate makes sure there is a login, using
 * request code 100, and then queryOrders runs on a worker thread. It compares the server's paid
 * total with the extra plugin instances counted locally, and either finishes with RESULT_OK or
 * shows the payment channels. Edits to the quantity go through refreshCount, which clamps the
 * value, updates the tip and total, and above 50 schedules a server discount query. Worker threads
 * and pay callbacks post message codes to the main-thread handler, which does all dialog, toast,
 * result and finish work.
 */
package com.qihoo.magic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerio.helper.Log;
import com.qihoo.magicmutiple.R;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AccountManager2;
import unnamed.ConfigStreams;
import unnamed.CommonDialog;
import unnamed.LoadingToastDialog;
import unnamed.PayApi;
import unnamed.StatReporter;
import unnamed.SupportUtils;
import unnamed.TrialPromotionPrefs;
import unnamed.UserPluginHelper;

public class PayActivity extends Activity implements View.OnClickListener {

    /**
     * Quantity being bought. refreshCount keeps it within 1..9999, and onCreate replaces the
     * initial 3 with the number parsed from the input field.
     */
    private int count = 3;
    /**
     * The pattern gives exactly two decimals, and onCreate sets HALF_UP rounding. For example, 3 *
     * 8.8f formats as "26.40".
     */
    DecimalFormat priceFormat = new DecimalFormat("##0.00");
    /**
     * Set just before refreshCount writes into the input so the text watcher skips that one change
     * instead of calling refreshCount again.
     */
    private boolean ignoreTextChange = false;
    private EditText numberInput;
    private TextView countTipView;
    private TextView totalMoneyView;
    private Button payButton;
    /**
     * "1" is the standard-price type. queryDiscount replaces it with the server's discount value
     * when the quantity is above 50.
     */
    private String payType = "1";
    /**
     * Channel code handed to PayApi.pay. The radio listeners in setupPayChannels change it.
     */
    private String payMethod = "MOBILE_WEIXIN";
    private TextView unitPriceView;
    private boolean paySuccess = false;
    /**
     * Unit price text from loadPrice, always parseable as a float.
     */
    private String price;
    /**
     * Formatted total last shown to the user, sent along with the pay request.
     */
    private String totalMoneyText;
    private LoadingToastDialog loadingDialog;

    /**
     * Each callback only logs, reports and posts a message code, so UI work happens in
     * handleMessage on the main thread. A success also stores the paid_account flag in the shared
     * IPC preferences before posting.
     */
    private PayApi.PayCallback payCallback = new PayApi.PayCallback() {
        @Override
        public void onOrderFailed() {
            Log.i("PayActivity", "payResutl onNetError");
            handler.sendEmptyMessage(MSG_RESULT_NETWORK_ERROR);
        }

        @Override
        public void onPaySuccess() {
            Log.i("PayActivity", "payResutl onSuccess");
            StatReporter.reportEvent("mutiple_user_pay_suc");
            Pref.getSharedPreferences(null).edit().putBoolean("paid_account", true).apply();
            handler.sendEmptyMessage(MSG_RESULT_SUCCESS);
        }

        @Override
        public void onPayFailed(String msg) {
            Log.i("PayActivity", "payResutl onFailed " + msg);
            handler.sendMessage(handler.obtainMessage(MSG_RESULT_FAIL, msg));
        }

        @Override
        public void onAccountInvalid() {
            Log.i("PayActivity", "payResutl onLoginExpire ");
            handler.sendEmptyMessage(MSG_LOGIN_REQUIRED);
        }
    };

    private static final int  MSG_PAY_CHANNEL = 1001;
    private static final int  MSG_RESULT_SUCCESS = 1004;
    private static final int  MSG_RESULT_FAIL = 1005;
    private static final int  MSG_RESULT_NETWORK_ERROR = 1006;
    private static final int  MSG_LOGIN_REQUIRED = 1007;
    private static final int  MSG_TIME_OUT = 1008;
    private static final int  MSG_DISCOUNT= 1009;
    private static final int MSG_LOADING_START = 1003;

    private long lastClickTime = 0;

    /**
     * Five minutes, 300000 ms. Each MSG_LOADING_START schedules MSG_TIME_OUT with this delay, and
     * it ends the screen if it fires.
     */
    private static final long TIME_OUT = 5 * 60 * 1000;
    private boolean fromUserCenter = false;

    /**
     * Created as a field while the activity is constructed, so it is bound to the main looper and
     * handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                // Dismisses any current dialog before showing a new one so dialogs do not stack.
                // msg.obj, when present, replaces the default loading text.
                case MSG_LOADING_START:
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    String loadMsg = getString(R.string.dopen_loading_app);
                    if (msg.obj != null) {
                        loadMsg = (String) msg.obj;
                    }
                    loadingDialog = new LoadingToastDialog(PayActivity.this, loadMsg);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    handler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
                    break;

                // Sent once queryOrders finds that payment is still needed, or gets no result at
                // all.
                case MSG_PAY_CHANNEL:

                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    setupPayChannels();
                    break;
                case MSG_RESULT_SUCCESS:
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    paySuccess = true;
                    Log.i("PayActivity", "pay result suc " + paySuccess);
                    if (paySuccess) {
                        setResult(RESULT_OK);
                    }else{
                        setResult(RESULT_CANCELED);
                    }
                    finish();

                    break;
                // msg.obj holds the failure text from onPayFailed. The toast is shown after finish
                // is requested, inside a try that swallows any exception.
                case MSG_RESULT_FAIL:
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    try {
                        Log.i("PayActivity", "pay result suc " + paySuccess);
                        if (paySuccess) {
                            setResult(RESULT_OK);
                        }else{
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                        Toast.makeText(PayActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
                    }catch(Exception e) {

                    }
                    break;
                case MSG_RESULT_NETWORK_ERROR:
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(PayActivity.this, getString(R.string.pay_pay_err_net), Toast.LENGTH_LONG).show();

                    Log.i("PayActivity", "pay result suc " + paySuccess);
                    if (paySuccess) {
                        setResult(RESULT_OK);
                    }else{
                        setResult(RESULT_CANCELED);
                    }
                    finish();

                    break;
                case MSG_LOGIN_REQUIRED:
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(PayActivity.this, getString(R.string.pay_login_expired), Toast.LENGTH_LONG).show();

                    Log.i("PayActivity", "pay result suc " + paySuccess);
                    if (paySuccess) {
                        setResult(RESULT_OK);
                    }else{
                        setResult(RESULT_CANCELED);
                    }
                    finish();

                    break;
                case MSG_TIME_OUT:
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(PayActivity.this, getString(R.string.pay_pay_timeout), Toast.LENGTH_LONG).show();

                    Log.i("PayActivity", "pay result suc " + paySuccess);
                    if (paySuccess) {
                        setResult(RESULT_OK);
                    }else{
                        setResult(RESULT_CANCELED);
                    }
                    finish();

                    break;
                // Arrives 300 ms after the last quantity change above 50. It shows a loading
                // dialog, which also starts the timeout, then queries the discount.
                case MSG_DISCOUNT:
                    Message message = handler.obtainMessage(MSG_LOADING_START, getString(R.string.pay_msg_oreder_discount));
                    handler.sendMessage(message);
                    StatReporter.reportEvent("mutiple_user_pay_discount");
                    queryDiscount();
                    break;


            }
        }
    };

    /**
     * Returns the text of pay.dat as-is if it parses as a float. A null stream, empty text,
     * unparseable text such as "abc", or any exception yields "8.8". Valid text is returned in its
     * original form, not reformatted.
     */
    private String loadPrice() {
        String price = "8.8";
        InputStream in = null;
        try {
            in = ConfigStreams.openStream(DockerApplication.getAppContext(),"pay.dat");
            if (null == in) {
                price = "8.8";
                Log.i("PayActivity", "price v5 file is null");
            }else{
                price = SupportUtils.readText(new InputStreamReader(in));
                if (TextUtils.isEmpty(price)) {
                    price = "8.8";
                }else{

                    try {
                        float priceV5 = Float.parseFloat(price);
                        Log.i("PayActivity", "v5 price " + priceV5);
                    }catch(Exception e) {
                        price = "8.8";
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            price = "8.8";
        }
        return price;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_back:
                finish();
                break;
            case R.id.pay_num_plus:

                // Debounce of 300 ms shared by plus and minus, because both use lastClickTime. A
                // tap within 300 ms of the last accepted tap is ignored.
                long curTime = System.currentTimeMillis();
                if (curTime - lastClickTime > 300) {
                    lastClickTime = curTime;
                    ++count;
                    refreshCount();
                }
                break;
            case R.id.pay_num_minus:
                curTime = System.currentTimeMillis();
                if (curTime - lastClickTime > 300) {
                    lastClickTime = curTime;
                    --count;
                    refreshCount();
                }
                break;
            // Shows the loading dialog first, then starts payment. The outcome returns through
            // onActivityResult with request code 101.
            case R.id.pay_btn:
                Message message = handler.obtainMessage(MSG_LOADING_START, getString(R.string.pay_msg_oreder_paying));
                handler.sendMessage(message);
                StatReporter.reportEvent("mutiple_user_pay_click");
                 startPay();
                break;
        }
    }

    /**
     * Builds the price UI, then branches on login state. A missing login shows a dialog, an
     * invalid account restarts login, and a valid one goes straight to queryOrders.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);
        setContentView(R.layout.activity_pay);
        // Package whose icon is shown unless the install_pkg extra names another. If that package
        // is not found, the Throwable is swallowed and the layout's default image stays.
        String app_info_pkg = "com.tencent.mm";

        Intent intent = getIntent();

        if (null != intent) {
            String pkg = intent.getStringExtra("install_pkg");
            fromUserCenter = intent.getBooleanExtra("from_user_center", false);
            if (!TextUtils.isEmpty(pkg)) {
                app_info_pkg = pkg;
            }
        }
        ImageView iconView = (ImageView) findViewById(R.id.pay_pkg_icon);
        try {
            PackageManager pm = getPackageManager();
            Drawable icon = pm.getApplicationIcon(pm.getApplicationInfo(app_info_pkg, 0));
            iconView.setImageDrawable(icon);
        }catch(Throwable e){

        }
        countTipView = (TextView)findViewById(R.id.pay_count_tip);
        findViewById(R.id.pay_num_plus).setOnClickListener(this);
        findViewById(R.id.pay_num_minus).setOnClickListener(this);
        findViewById(R.id.set_back).setOnClickListener(this);
        payButton = (Button)findViewById(R.id.pay_btn);
        payButton.setOnClickListener(this);
        price = loadPrice();
        unitPriceView = (TextView)findViewById(R.id.pay_one_price);
        unitPriceView.setText(getString(R.string.pay_unit, price));
        totalMoneyView = (TextView)findViewById(R.id.pay_total_money);
        // Computed with the initial count of 3, the count the layout's input starts with.
        totalMoneyText = priceFormat.format(count * Float.parseFloat(price));


        numberInput = (EditText)findViewById(R.id.pay_num_input);
        // Replaces the field default with the layout's starting text. Integer.parseInt throws if
        // that text is not a whole number.
        count = Integer.parseInt(numberInput.getText().toString());
        totalMoneyView.setText(getString(R.string.pay_total_submit_money, priceFormat.format(Float.parseFloat(price) * count)));
        try {
            // Puts the caret after the last digit so typing appends.
            numberInput.setSelection(numberInput.getText().toString().length());
        }catch(Throwable e) {

        }
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Empty input counts as 1, and refreshCount then writes "1" back into the field,
            // consuming the skip flag it sets itself.
            @Override
            public void afterTextChanged(Editable s) {
                 if (ignoreTextChange) {
                     ignoreTextChange = false;
                     return;
                 }
                 Log.i("PayActivity", "afterTextChanged :" + s);
                String ss = s.toString();
                if (TextUtils.isEmpty(ss)) {
                    ss = "1";
                }
                PayActivity.this.count = Integer.parseInt(ss);
                refreshCount();
            }
        });

        // Without a login the dialog offers login (request code 100) or leaving with a result from
        // paySuccess. It is not cancelable, so one of the two buttons must be pressed.
        if (!AccountManager2.isLoggedIn(this)) {
            final CommonDialog dialog = new CommonDialog(this, getString(R.string.pay_no_login), getString(R.string.pay_no_login_content));

            dialog.setOkButton(getString(R.string.pay_login_now), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatReporter.reportEvent("mutiple_user_login_click");
                    AccountManager2.startLogin(PayActivity.this, 100);
                    dialog.dismiss();
                }
            });
            dialog.setCancelButton(getString(R.string.pay_login_later), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Log.i("PayActivity", "pay result suc " + paySuccess);
                    if (paySuccess) {
                        setResult(RESULT_OK);
                    }else{
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                }
            });

            dialog.setCancelable(false);

            dialog.show();
        }else{
            QihooAccount account = AccountManager2.loadAccount(this);
            // A stored account that is missing or invalid records login info with 0 and starts
            // login again. Its outcome is handled in onActivityResult.
            if (null != account && account.isValid()) {
                queryOrders();
            }else {
                PayApi.recordLoginInfo(PayActivity.this, 0);
                AccountManager2.startLogin(PayActivity.this, 100);
            }
        }
    }

    /**
     * Clamps count to 1..9999, toasting when it had to clamp. The tip is picked as follows: below
     * 20 default, 20–39 tip1, 40–49 tip2, 50 and up tip3. For example, 45 uses tip2 at standard
     * price, while 51 disables pay and schedules a discount query.
     */
    private void refreshCount() {
        if (count < 1) {
            Toast.makeText(PayActivity.this, R.string.pay_count_duration, Toast.LENGTH_LONG).show();
            count = 1;
        }
        if (count > 9999) {
            Toast.makeText(PayActivity.this, R.string.pay_count_duration, Toast.LENGTH_LONG).show();
            count = 9999;
        }
        if (count < 20) {
            countTipView.setText(R.string.pay_page_default_tip);
        }else if (count < 40) {
            countTipView.setText(R.string.pay_page_tip1);
        }else if (count < 50) {
            countTipView.setText(R.string.pay_page_tip2);
        }else{
            countTipView.setText(R.string.pay_page_tip3);
        }
        // Must be set before setText, otherwise the watcher would parse the same number and call
        // refreshCount again.
        ignoreTextChange = true;
        numberInput.setText(""+count);
        try {
            numberInput.setSelection(numberInput.getText().toString().length());
        }catch(Throwable e) {

        }
        // Dropping any pending discount query makes rapid changes collapse into one query, 300 ms
        // after the last change.
        handler.removeMessages(MSG_DISCOUNT);
        // Exactly 50 still uses the local unit price. It only shows tip3.
        if (count <= 50) {
            payType = "1";
            payButton.setEnabled(true);
            unitPriceView.setText(getString(R.string.pay_unit, price));
            totalMoneyText = priceFormat.format( Float.parseFloat(price) * count);
            totalMoneyView.setText(getString(R.string.pay_total_submit_money, totalMoneyText));
        }else{
            //数量超过50时向服务器查询优惠价格
            payButton.setEnabled(false);
            // Pay stays disabled until the discount result re-enables it, so no order can be
            // placed at a stale total.
            handler.sendEmptyMessageDelayed(MSG_DISCOUNT, 300);
        }
    }

    /**
     * Runs the server query off the main thread and posts the outcome back. On failure it cancels
     * and finishes. On success the unit price shown is total divided by count; for example, 400
     * for 80 shows "5.00".
     */
    private void queryDiscount() {
        StatReporter.reportEvent("mutiple_user_pay_click");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // count is read when the thread runs, not when the query was scheduled.
                final PayApi.PriceResult result = PayApi.queryDiscount(PayActivity.this, count);
                if (null == result || result.hasError()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(PayActivity.this, null != result?"query discount :" + result.getErrorMessage() : "query discount fail", Toast.LENGTH_LONG).show();
                            if (null != loadingDialog) {
                                loadingDialog.dismiss();
                            }
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });

                }else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != loadingDialog) {
                                loadingDialog.dismiss();
                            }
                            payButton.setEnabled(true);
                            payType = result.getDiscount();
                            unitPriceView.setText(getString(R.string.pay_unit, priceFormat.format(result.getPrice().doubleValue() / count)));
                            totalMoneyText = priceFormat.format(result.getPrice() );
                            totalMoneyView.setText(getString(R.string.pay_total_submit_money,totalMoneyText));

                        }
                    });

                }
            }
        }).start();
    }

    /**
     * Asks the server how many units the account has paid for, on a worker thread. The loading
     * dialog is requested through the handler because this thread must not touch views.
     */
    private void queryOrders() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Message message = handler.obtainMessage(MSG_LOADING_START, getString(R.string.pay_msg_oreder_query));
                handler.sendMessage(message);
                final PayApi.OrderCountResult result = PayApi.queryOrderCount(PayActivity.this, 0L, 0L);
                Log.i("PayActivity", "list:" + (null!= result? result.toString(): "null"));
                // No result at all is treated as still needing payment, so the channels are shown.
                if (null == result) {
                    handler.sendEmptyMessage(MSG_PAY_CHANNEL);
                }else if (result.hasError()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(PayActivity.this, null != result?"pay query fail :" + result.getErrorMessage() : "pay query fail", Toast.LENGTH_LONG).show();
                            if (null != loadingDialog) {
                                loadingDialog.dismiss();
                            }
                            // Error code -202 or that specific error message means the account
                            // data was rejected, so login is restarted instead of closing.
                            if (-202 == result.errorCode || "用户信息错误".equals(result.getErrorMessage())) {
                                AccountManager2.startLogin(PayActivity.this, 100);
                            }else{
                                setResult(RESULT_CANCELED);
                                finish();
                            }

                        }
                    });

                }else{
                    int allSize = result.getTotalPosition();
                    // Stores the server's paid total in shared preferences for later reads.
                    Pref.getDefaultSharedPreferences().edit().putInt("pay_server_count", allSize).apply();
                    int isntallSize = countInstalledPackages(PayActivity.this);
                    Log.i("PayActivity", "allSize " + allSize + " isntallSize " + isntallSize);

                    // One local instance is excluded while MainActivity.paying is set or a trial
                    // promotion package is recorded.
                    if (MainActivity.paying || !TextUtils.isEmpty(TrialPromotionPrefs.getPromotionPkg())) {
                        --isntallSize;
                        Log.i("PayActivity", "allSize " + allSize + " isntallSize excluede trial " + isntallSize);
                    }

                    // For example, 5 paid and 3 counted gives an excess of 2, so the screen toasts
                    // that no payment is needed and finishes with RESULT_OK. If 3 are paid and 3
                    // counted, the channels are shown.
                    if (allSize > isntallSize) {
                        paySuccess = true;
                        Log.i("PayActivity", "pay result suc " + paySuccess);
                        if (paySuccess) {
                            setResult(RESULT_OK);
                        }else{
                            setResult(RESULT_CANCELED);
                        }
                        final int excess = allSize - isntallSize;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(PayActivity.this, getString(R.string.no_need_pay, excess), Toast.LENGTH_LONG).show();
                            }
                        });

                        finish();
                    }else{
                        handler.sendEmptyMessage(MSG_PAY_CHANNEL);
                    }

                }
            }
        }).start();
    }

    /**
     * Counts only instances beyond the first of each package. For example, records A, A, A, B give
     * A=2 and B=0, a total of 2. Per-package stats report the full counts, 3 and 1. A null list
     * returns 0.
     */
    public static int countInstalledPackages(Context context){
        int isntallSize = 0;
        List<UserPluginHelper.PluginRecord> infos = UserPluginHelper.queryPluginList(context);
        if (infos != null) {
            Map<String, Integer> relevantCounts = new HashMap<String, Integer>();
            for (UserPluginHelper.PluginRecord info : infos) {
                String packageName = info.packageName;
                if (relevantCounts.containsKey(packageName)) {
                    relevantCounts.put(packageName, relevantCounts.get(packageName) + 1);
                }else{
                    // The first record of a package is stored as 0, so it does not count toward
                    // the total.
                    relevantCounts.put(packageName, 0);
                }
            }
            Collection<Integer> instances = relevantCounts.values();
            for (Integer instance : instances) {
                isntallSize += instance.intValue();
            }
            Set<String> pkgs = relevantCounts.keySet();
            for (String pkg : pkgs) {
                HashMap<String, String> extraMap = new HashMap<String, String>();
                extraMap.put("pkg", pkg);
                // Adds back the first record so the reported value is the real number of records
                // for that package.
                extraMap.put("count", String.valueOf(relevantCounts.get(pkg) + 1));
                StatReporter.sendEventWithMap(context, "mutiple_user_per_pkg_count", extraMap);
            }
        }
        return isntallSize;
    }

    /**
     * Request 100 is the login flow: success refreshes orders, failure closes. Any other request
     * is payment, and only 101 with RESULT_OK and data is passed to PayApi.onPayResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("PayActivity", "onActivityResult requestCode " + requestCode + " data " + data);
        if (requestCode == 100) {
            boolean isLogin = false;
            if (null != data) {
                isLogin = data.getBooleanExtra("login", false);
            }
            Log.i("PayActivity", "is login ? " + isLogin);
            if (isLogin) {
                // Uses commit, so the timestamp is written before the login is recorded and orders
                // are queried.
                Pref.getDefaultSharedPreferences().edit().putLong("user_stat_report_timestamp", System.currentTimeMillis()).commit();
                PayApi.recordLoginInfo(PayActivity.this, 1);
                StatReporter.reportEvent("mutiple_user_login_suc");
                queryOrders();
            }else{
                Toast.makeText(PayActivity.this, getString(R.string.pay_login_fail), Toast.LENGTH_LONG).show();
                Log.i("PayActivity", "pay result suc " + paySuccess);
                if (paySuccess) {
                    setResult(RESULT_OK);
                }else{
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        }else {
            if (requestCode == 101 && resultCode == RESULT_OK && null != data) {
                PayApi.onPayResult(payCallback, data);
            } else {
                // Every other payment return shows the timeout text and finishes without calling
                // setResult.
                Toast.makeText(PayActivity.this, getString(R.string.pay_pay_timeout), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Dismisses the dialog so it is not left attached to a destroyed window, and removes the
     * pending timeout so it cannot fire after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
        handler.removeMessages(MSG_TIME_OUT);
    }

    /**
     * Quantity comes from the input text, while type, method and total come from the fields last
     * set by refreshCount, queryDiscount and the channel radios.
     */
    private void startPay() {
        PayApi.pay(PayActivity.this, payType, numberInput.getText().toString(), "8.8", payMethod, null, payCallback, totalMoneyText, 101);
    }


    /**
     * Each listener unchecks the other button when its own becomes checked, so payMethod follows
     * whichever of the two radios was checked last.
     */
    private void setupPayChannels() {

        final RadioButton wechatButton = (RadioButton) findViewById(R.id.pay_wechat);
        final RadioButton zhifubaoButton = (RadioButton) findViewById(R.id.pay_zhifubao);

        wechatButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    payMethod = "MOBILE_WEIXIN";
                    zhifubaoButton.setChecked(false);
                }
            }
        });

        zhifubaoButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    payMethod = "MOBILE_ZFB";
                    wechatButton.setChecked(false);
                }
            }
        });
    }


}
