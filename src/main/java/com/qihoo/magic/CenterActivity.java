/*
 * User-center screen that shows the login state in a list row and offers payment history, purchase
 * and account switching. updateAccountStatus runs on creation and on every onResume; it picks the
 * name to show and toggles the buy and login-tip rows. Tapping the account row either starts login
 * with request code 100 or shows an overlay panel, whose rows log out, open PayActivity or dismiss
 * the panel. onActivityResult handles the login result: it resets the pay prompt time, stores a
 * report timestamp and calls queryPayStatus. queryPayStatus fetches the order count on a worker
 * thread and posts any failure back through handler.
 */
package com.qihoo.magic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dralerio.helper.Log;
import com.qihoo.magic.core.DockerActivity;
import com.qihoo.magicmutiple.R;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.mobilesafe.ui.common.layout.CommonListRow1;

import unnamed.AccountManager2;
import unnamed.NetworkUtils;
import unnamed.PayApi;
import unnamed.StatReporter;

public class CenterActivity extends DockerActivity implements View.OnClickListener {

    private static final String TAG = CenterActivity.class.getSimpleName();
    
    private RelativeLayout loginTipsLayout;
    private RelativeLayout buyAccountLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center);
        initViews();
    }

    private RelativeLayout cancelLayout;
    
    /**
     * Created in initViews on the main thread, so the Runnables that queryPayStatus posts to it
     * run on the main thread.
     */
    private Handler handler;
    private void initViews() {
        handler = new Handler();
        payAccountRow = (CommonListRow1) findViewById(R.id.pay_account);
        findViewById(R.id.pay_history).setOnClickListener(this);
        findViewById(R.id.set_back).setOnClickListener(this);
        payAccountRow.setOnClickListener(this);
        accountPanel = (RelativeLayout) findViewById(R.id.rl_account_panel);
        accountPanel.setOnClickListener(this);
        buyAccountLayout = (RelativeLayout) findViewById(R.id.rl_buy_account);
        loginTipsLayout = (RelativeLayout) findViewById(R.id.rl_login_tips);
        buyAccountLayout.setOnClickListener(this);
        accountLayout = (RelativeLayout) findViewById(R.id.rl_account);
        accountLayout.setOnClickListener(this);

        cancelLayout = (RelativeLayout) findViewById(R.id.rl_cancel);
        cancelLayout.setOnClickListener(this);

        updateAccountStatus();
    }
    @Override
    protected void onResume() {
        super.onResume();
        updateAccountStatus();

    }

    private CommonListRow1 payAccountRow = null;

    /**
     * The shown name falls back from account name to nickname to username. For example, an empty
     * account name with the nickname "Ann" shows "Ann". When logged in but no account record
     * loads, the logout text is shown while the buy and login-tip rows still become visible.
     */
    private void updateAccountStatus() {
        if (AccountManager2.isLoggedIn(this)) {
            QihooAccount account = AccountManager2.loadAccount(this);
            if (account != null) {
                String accountName = account.getAccountName();

                if (TextUtils.isEmpty(accountName)) {
                    accountName = account.getNickname();
                }
                if (TextUtils.isEmpty(accountName)) {
                    accountName = account.getUsername();
                }
                payAccountRow.setStatusText(accountName);

            } else {
                payAccountRow.setStatusText(R.string.dopen_set_center_logout);
            }
            buyAccountLayout.setVisibility(View.VISIBLE);
            loginTipsLayout.setVisibility(View.VISIBLE);
        } else {
            payAccountRow.setStatusText(R.string.dopen_set_center_logout);
            buyAccountLayout.setVisibility(View.GONE);
            loginTipsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_back:
                finish();
                break;
            case R.id.pay_account:
                // The same row does two things: it starts login when logged out, and opens the
                // account panel when logged in.
                if (!AccountManager2.isLoggedIn(this)) { //未登录
                    AccountManager2.startLogin(this, ACTIVITY_REQUEST_LOGIN);
                } else { //已登录
                    accountPanel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.pay_history:
                StatReporter.reportEvent("mutiple_user_setting_history_click");
                // The network is checked before the history screen opens; offline, only a toast is
                // shown.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    startActivity(new Intent(this, HistoryActivity.class));
                } else {
                    Toast.makeText(this, R.string.feedback_failed_caused_by_network, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rl_account_panel:
                accountPanel.setVisibility(View.GONE);
                break;
            // Logs out: the account is cleared, the tip row is hidden and the panel is closed. If
            // the login check then reports logged out, the login screen opens at once, so this row
            // acts as a switch-account action.
            case R.id.rl_account:
                AccountManager2.clearAccount(this);
                loginTipsLayout.setVisibility(View.GONE);
                // Both per-account preference values are reset to zero, so counts from the
                // previous account do not carry over to the next login.
                Pref.getDefaultSharedPreferences().edit().putLong("need_pay_show_time", 0L).apply();
                Pref.getDefaultSharedPreferences().edit().putInt("pay_server_count",0).apply();
                payAccountRow.setStatusText(R.string.dopen_set_center_logout);
                accountPanel.setVisibility(View.GONE);
                if (!AccountManager2.isLoggedIn(this)) { //未登录
                    AccountManager2.startLogin(this, ACTIVITY_REQUEST_LOGIN);
                }
                break;
            case R.id.rl_buy_account:
                Intent intent = new Intent(CenterActivity.this , PayActivity.class);
                intent.putExtra("from_user_center",true);
                startActivity(intent);
                accountPanel.setVisibility(View.GONE);
                break;
            case R.id.rl_cancel:
                accountPanel.setVisibility(View.GONE);
                break;
        }
    }

    private RelativeLayout accountPanel;
    private RelativeLayout accountLayout;

    /**
     * Request code passed to AccountManager2.startLogin and matched in onActivityResult.
     */
    public static final int ACTIVITY_REQUEST_LOGIN = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,"onActivityResult requestCode " + requestCode + " data " + data);
        if (requestCode == ACTIVITY_REQUEST_LOGIN) { // 登录
            boolean isLogin = false;
            // A null data intent counts as not logged in. recordLoginInfo runs whenever data is
            // present, even when the "login" extra is false.
            if (data != null) {
                PayApi.recordLoginInfo(this, 1);
                isLogin = data.getBooleanExtra("login", false);
            }
            if (isLogin) {
                Pref.getDefaultSharedPreferences().edit().putLong("need_pay_show_time", 0L).apply();
                // commit() writes this timestamp synchronously, unlike the apply() calls around
                // it.
                Pref.getDefaultSharedPreferences().edit().putLong("user_stat_report_timestamp", System.currentTimeMillis()).commit();
                // The query is asynchronous, so updateAccountStatus refreshes the row right away
                // without waiting for the order count.
                queryPayStatus();
                updateAccountStatus();
            }
        }
    }
    private void queryPayStatus(){

        new Thread(new Runnable() {
            @Override
            public void run() {

                final PayApi.OrderCountResult result = PayApi.queryOrderCount(CenterActivity.this, 0L , 0L);

                // A null result does nothing: no toast, and no stored count.
                if (result != null) {
                    if (result.hasError()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // result is final and already known to be non-null here, so the
                                // message always includes getErrorMessage().
                                Toast.makeText(CenterActivity.this, result != null ? "pay query fail :" + result.getErrorMessage():"pay query fail", Toast.LENGTH_LONG).show();
                                // Error code -202, or that exact server message, sends the user
                                // back to login, whose result again comes into onActivityResult.
                                // Any other error ends the screen with RESULT_CANCELED.
                                if (-202 == result.errorCode || "用户信息错误".equals(result.getErrorMessage())) {
                                    AccountManager2.startLogin(CenterActivity.this, ACTIVITY_REQUEST_LOGIN);
                                    return;
                                }
                                CenterActivity.this.setResult(RESULT_CANCELED);
                                finish();
                            }
                        });

                    } else {
                        // On success the total is stored as "pay_server_count", the same key that
                        // logout resets to 0.
                        int count = result.getTotalPosition();
                        Pref.getDefaultSharedPreferences().edit().putInt("pay_server_count",count).apply();
                    }
                }
            }
        }).start();
    }
}
