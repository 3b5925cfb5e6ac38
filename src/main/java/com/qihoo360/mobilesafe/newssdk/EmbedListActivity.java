/*
 * Shows an embedded ad list from the news SDK, keeps the app offers it returns, and shows a reward
 * dialog when the user comes back after acting on one of them. onCreate builds the views, gives
 * NoAdManager the default preferences and starts a load. SDK callbacks and a 6-second timeout post
 * messages to MessageHandler, which switches between the list, the retry layout and a hidden state
 * on the main thread. appList is filled by onDataLoad and read by checkPendingApp on each resume.
 * checkPendingApp sets openedApp and targetPkg, which ReceiveListener later uses to report, launch
 * the app and signal the install.
 */
package com.qihoo360.mobilesafe.newssdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.magic.SetActivity;
import com.qihoo.magicmutiple.R;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.newssdk.apull.export.DownloadCallback;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.export.AdStatusListener;
import com.qihoo360.newssdk.exportui.NewsEmbedView;
import com.qihoo360.newssdk.pref.impl.NoAdManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.utils.NetUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.NoAdDialog;
import unnamed.NewsStatsManager;
import unnamed.LoadingDialog;

public class EmbedListActivity extends Activity implements View.OnClickListener {
    private static final String tag = EmbedListActivity.class.getSimpleName();
    NewsEmbedView newsView;
    /**
     * Holds the activity only through a weak reference, so queued messages, including the delayed
     * timeout, do nothing once the activity has been collected.
     */
    private final Handler handler = new MessageHandler(this);
    private LoadingDialog loadingDialog;
    private FrameLayout appContainer;
    private View retryLayout, requestAdView;
    private TextView contentLine2, contentLine3;
    private NoAdDialog noAdDialog;
    /**
     * dialogShown is set the first time the open-app dialog appears and is never cleared here, so
     * that dialog shows at most once per activity instance; fromSet decides in exitActivity
     * whether SetActivity is reopened.
     */
    private boolean dialogShown, fromSet = true;
    /**
     * App templates from the latest non-empty load; a null or empty result keeps the previous
     * contents.
     */
    private List<TemplateApullApp> appList = new ArrayList<TemplateApullApp>();
    /**
     * openedApp and targetPkg are set by checkPendingApp and read by ReceiveListener, whose dialog
     * is only created after a match was found.
     */
    private TemplateApullApp openedApp;
    private String targetPkg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.embed_list_activity);

        // Defaults to true when the extra is absent, so only callers that pass false get
        // SetActivity reopened on exit.
        this.fromSet = getIntent().getBooleanExtra("com.qihoo.magic.from_set", true);

        initViews();

        // Gives the SDK's no-ad manager the same default preferences this class reads and writes
        // for the no-ad tip flag.
        initNoAdManager();

        loadAd();
    }

    private void initNoAdManager() {
        NoAdManager.setNoAdManager(new NoAdManager.INoAdManager() {
            @Override
            public SharedPreferences getSharedPref() {
                return Pref.getDefaultSharedPreferences();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped until a load has returned app templates, because checkPendingApp needs them to
        // match the pending package.
        if (appList.size() != 0) {
            handler.sendEmptyMessage(MessageHandler.MSG_CHECK_PACKAGE);
        }
    }

    private void initViews() {
        appContainer = (FrameLayout) findViewById(R.id.list_app_container);
        retryLayout = findViewById(R.id.list_retry_layout);
        requestAdView = findViewById(R.id.request_ad);
        contentLine2 = (TextView) findViewById(R.id.content_line2);
        contentLine3 = (TextView) findViewById(R.id.content_line3);

        findViewById(R.id.request_ad).setOnClickListener(this);
        findViewById(R.id.ad_back).setOnClickListener(this);
        retryLayout.setOnClickListener(this);
        retryLayout.setVisibility(View.GONE);

        // The loading dialog stays up until a result, a failure, the timeout or a matched pending
        // app calls dismissLoading.
        loadingDialog = new LoadingDialog(this, R.string.loading);
        loadingDialog.show();
        initDescText();
    }

    private void initDescText() {
        ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(
                R.color.no_ad_special_text_color));
        String descContentLine2 = getResources().getString(R.string.desc_content_line_2);
        SpannableString spannable2 = new SpannableString(descContentLine2);
        // The same span object colors the fixed character ranges [3,6) here and [22,26) below;
        // setSpan throws if a localized string is shorter than the range end, so the strings need
        // at least 6 and 26 characters.
        spannable2.setSpan(span2, 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentLine2.append(spannable2);

        String descContentLine3 = getResources().getString(R.string.desc_content_line_3);
        SpannableString spannable3 = new SpannableString(descContentLine3);
        spannable3.setSpan(span2, 22, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentLine3.append(spannable3);
    }

    /**
     * Every call, including each retry, builds a new NewsEmbedView and queues another timeout; an
     * old view leaves the container only when showAdView, showRetry or hideAdView clears it.
     */
    private void loadAd() {
        //6秒后，超时按钮流程给一个超时回调
        handler.sendEmptyMessageDelayed(0, 6000L);

        newsView = new NewsEmbedView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        newsView.setLayoutParams(lp);
        newsView.setAdStatusListener(new AdStatusListener() {

            @Override
            public void onDataLoad(List<TemplateBase> templateList) {
                // Non-app templates are filtered out, and MSG_AD_SUCCESS is still posted when the
                // list is null or empty, so the view is shown in every case.
                if (templateList != null && templateList.size() > 0) {
                    appList.clear();
                    for (TemplateBase item : templateList) {
                        if (item instanceof TemplateApullApp) {
                            TemplateApullApp app = (TemplateApullApp) item;
                            appList.add(app);
                        }
                    }
                }
                handler.sendEmptyMessage(MessageHandler.MSG_AD_SUCCESS);
            }

            @Override
            public void onDataLoadFailed() {
                handler.sendEmptyMessage(MessageHandler.MSG_AD_FAIL);
                // Also dismissed by showRetry; the repeat is harmless because dismissLoading
                // checks isShowing first.
                dismissLoading();
            }

            @Override
            public void onAdRemoved() {
                handler.sendEmptyMessage(MessageHandler.MSG_AD_REMOVE);
            }
        });

        // manualStart starts the request with these scene, subscene and channel options, and
        // results come back through the listener set above.
        Bundle options = new Bundle();
        options.putInt("extra_key_scene", 6507);
        options.putInt("extra_key_subscene", 0);
        options.putString("extra_key_channel", "youlike");

        newsView.manualStart(options);

    }

    /**
     * Shows the congratulation dialog only when onReceive has set the flag earlier, then clears
     * the flag, so each acceptance leads to at most one tip; reports code 203 with the pending
     * package.
     */
    private void showNoAdTip() {
        boolean noAdTip = Pref.getDefaultSharedPreferences().getBoolean("no_ad_notify_dialog_enable",
                false);
        if (noAdTip) {
            noAdDialog = new NoAdDialog(this, R.drawable.no_ad_received_tip,
                    com.qihoo360.newssdk.R.string.no_ad_tip_congratulation, R.string.no_ad_tip_know, false);
            noAdDialog.show();
            NewsStatsManager.getInstance().reportResult(203,
                    targetPkg);
            Pref.getDefaultSharedPreferences().edit().putBoolean("no_ad_notify_dialog_enable", false)
                    .apply();
        }
    }

    /**
     * Its receive listener is what sets the no-ad tip flag and opens the target app; reports code
     * 201 when shown.
     */
    private void showOpenAppDialog() {
        if (!dialogShown) {
            noAdDialog = new NoAdDialog(this, true);
            noAdDialog.setReceiveListener(new ReceiveListener());
            dialogShown = true;
            noAdDialog.show();
            NewsStatsManager.getInstance().reportResult(201,
                    targetPkg);
        }
    }

    /**
     * Unlike showRetry, this leaves the retry layout and the request button as they are.
     */
    private void hideAdView() {
        appContainer.removeAllViews();
        appContainer.setVisibility(View.GONE);
        newsView.removeAdStatusListener();
        dismissLoading();
    }

    /**
     * Replaces whatever view the container held with the current newsView, so after a retry only
     * the newest view is shown.
     */
    private void showAdView() {
        appContainer.removeAllViews();
        appContainer.addView(newsView);
        retryLayout.setVisibility(View.GONE);
        requestAdView.setVisibility(View.VISIBLE);
        appContainer.setVisibility(View.VISIBLE);
        dismissLoading();
    }

    /**
     * Matches the pending package from NewsStatsManager against the first item of each app
     * template. On a match it shows the no-ad tip when isNoAdByDownload is true, and otherwise the
     * open-app dialog. Example: with pending package p and templates whose first items are q and
     * then p, openedApp becomes the second template.
     */
    private void checkPendingApp() {
        targetPkg = NewsStatsManager.getInstance().getPendingPkg();
        if (targetPkg == null || appList.size() == 0) {
            return;
        }
        openedApp = null;
        for (TemplateApullApp app : appList) {
            // This local list holds the template's own items and shadows the field inside the
            // loop; only its first entry is compared.
            List<ApullAppItem> appList = app.app_list;
            if (appList == null || appList.size() == 0) {
                // An empty template is skipped, and later templates are still checked.
                continue;
            }
            ApullAppItem abs = appList.get(0);
            if (targetPkg.equals(abs.pkgname)) {
                // openedApp is reset before each search, so it holds only a match for the
                // current pending package.
                openedApp = app;
                break;
            }
        }
        if (openedApp != null) {
            if (NewsStatsManager.isNoAdByDownload()) {
                showNoAdTip();
            } else {
                showOpenAppDialog();
            }
            dismissLoading();
        }
    }

    /**
     * Failure path: clears the container and hides the request button, while the timeout path uses
     * showRetryLayout, which keeps the container's views and the button.
     */
    private void showRetry() {
        appContainer.removeAllViews();
        appContainer.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        requestAdView.setVisibility(View.GONE);
        dismissLoading();
    }

    private void showRetryLayout() {
        appContainer.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        dismissLoading();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The request button and the retry layout both reload, but only when the network is
        // connected; otherwise a toast is shown.
        switch (v.getId()) {
            case R.id.request_ad:
            case R.id.list_retry_layout:
                retryLoad();
                break;
            case R.id.ad_back:
                exitActivity();
                break;
        }
    }

    private void retryLoad() {
        if (!NetUtil.isConnected(this)) {
            Toast.makeText(this, com.qihoo360.newssdk.R.string.load_no_net, Toast.LENGTH_SHORT).show();
        } else {
            loadAd();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; exitActivity calls finish again and
        // may open SetActivity.
        super.onBackPressed();
        exitActivity();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing before the activity's window goes away.
        if (noAdDialog != null && noAdDialog.isShowing()) {
            noAdDialog.dismiss();
            noAdDialog = null;
        }
        super.onDestroy();
    }

    /**
     * When the activity was not opened from settings, returns to SetActivity with no transition;
     * CLEAR_TOP drops activities above an existing SetActivity.
     */
    private void exitActivity() {
        finish();
        if (!fromSet) {
            overridePendingTransition(0, 0);
            Intent intent = new Intent(this, SetActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Every branch cancels a pending MSG_DEFAULT timeout, so a result that arrives in time
     * prevents the retry layout from appearing. If the timeout fires first, a later success or
     * failure still updates the screen.
     */
    static class MessageHandler extends Handler {
        static final int MSG_DEFAULT = 0;
        static final int MSG_AD_SUCCESS = 1;
        static final int MSG_AD_FAIL = 2;
        static final int MSG_AD_REMOVE = 3;
        static final int MSG_CHECK_PACKAGE = 4;
        final WeakReference<EmbedListActivity> activityRef;

        MessageHandler(EmbedListActivity activity) {
            activityRef = new WeakReference<EmbedListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EmbedListActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_DEFAULT:
                        activity.showRetryLayout();
                        removeMessages(MSG_DEFAULT);
                        break;
                    case MSG_AD_SUCCESS:
                        activity.showAdView();
                        removeMessages(MSG_DEFAULT);
                        break;
                    case MSG_AD_FAIL:
                        activity.showRetry();
                        removeMessages(MSG_DEFAULT);
                        break;
                    case MSG_AD_REMOVE:
                        activity.hideAdView();
                        removeMessages(MSG_AD_REMOVE);
                        removeMessages(MSG_DEFAULT);
                        break;
                    case MSG_CHECK_PACKAGE:
                        activity.checkPendingApp();
                        removeMessages(MSG_DEFAULT);
                        break;
                }
            }
        }
    }

    private class ReceiveListener implements NoAdDialog.OnReceiveListener {

        @Override
        public void onReceive() {
            try {
                if (!openedApp.opened_reported) {
                    openedApp.opened_reported = true;
                    ApullReportManager.reportApullSspAppOpened(EmbedListActivity.this, openedApp);
                }
                NewsStatsManager.getInstance().reportResult(202,
                        targetPkg);

                Pref.getDefaultSharedPreferences().edit().putBoolean("no_ad_notify_dialog_enable", true).apply();

                // Returns null when the package has no launcher activity; then nothing is launched.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(targetPkg);
                if (launchIntent != null) {
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(launchIntent);
                }
                DownloadCallback.onApkInstalled(openedApp.downloadid, 501);
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
