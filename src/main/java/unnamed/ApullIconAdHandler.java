/*
 * Serves a single-app icon ad: requestAd asks the SDK for templates, keeps the first app template
 * when it holds exactly one app, and reports the outcome to the load callback through
 * TaskExecutor. showAd, on a click, and reportAd, on display, act only when the detail's icon
 * matches the stored app's unique_id, so both depend on an earlier successful load. templateApp
 * and appItem are the shared state and are replaced on each response. The template's pv_reported
 * and click_reported flags make its display and click reports go out once.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.qihoo.magic.DockerApplication;
import com.qihoo.magicmutiple.R;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.lanrovex.LanroVex;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

import java.util.List;

class ApullIconAdHandler implements AdCallbacks.AdSourceHandler {
    /**
     * Null until a response yields a one-app template, and cleared again at the start of each
     * response.
     */
    private TemplateApullApp templateApp;
    private ApullAppItem appItem;
    /**
     * Uptime in milliseconds of the last accepted download click.
     */
    private long lastClickTime;

    @Override
    public void requestAd(MSSource source, Object input1, Object input2, AdCallbacks.LoadCallback callback) {
        // Other sources are ignored; for this source both inputs must be Integers, the scene and
        // sub-scene, or the casts throw.
        if (source == MSSource.DOTTING_ICON) {
            requestDjIcon(((Integer) input1).intValue(), ((Integer) input2).intValue(), callback);
        }
    }

    @Override
    public void showAd(MSSource source, AdCallbacks.AdDetail detail) {
        if (source == MSSource.DOTTING_ICON) {
            onIconClick(DockerApplication.getAppContext(), detail);
        }
    }

    @Override
    public void reportAd(MSSource source, AdCallbacks.AdDetail detail) {
        reportPv(detail);
    }

    private void requestDjIcon(int scene, int subScene, final AdCallbacks.LoadCallback callback) {
        // When any gate fails the method returns without calling the callback at all, neither
        // onLoaded nor onFailed.
        if (!NewsStatsManager.getInstance().isEnabled() ||
                !LanroVex.pluginManager().isConnected() ||
                !AdCloseConfig.getInstance().shouldShowAd()) {
            return;
        }
        StatReporter.reportEventForPackage("dotting_icon_sp_data_request");
        RequestExport.requestApull(DockerApplication.getAppContext(), scene, subScene, 0, "youlike", null,
                new ApullRequestManager.Listener() {
                    @Override
                    public void onResponse(ApullRequestBase request, List<TemplateBase> templates, int i) {
                        // Reports the template count, or 0 when the list is null.
                        StatReporter.reportEventWithCount("query_dj_icon_apps_data", templates != null ? templates.size() : 0);
                        templateApp = null;
                        appItem = null;
                        if (templates != null && templates.size() > 0) {
                            for (TemplateBase item : templates) {
                                // The first app template wins; if it then fails the size check,
                                // later app templates are not tried.
                                if (item instanceof TemplateApullApp) {
                                    templateApp = (TemplateApullApp) item;
                                    break;
                                }
                            }
                        }
                        // The template must hold exactly one app, so an empty list or a list of
                        // two both lead to onFailed.
                        if (templateApp == null || templateApp.app_list == null || templateApp.app_list.size() != 1) {
                            templateApp = null;
                            // Both outcomes go through TaskExecutor.execute instead of being
                            // called inline in the listener.
                            TaskExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailed();
                                }
                            });
                        } else {
                            appItem = templateApp.app_list.get(0);
                            TaskExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The app's unique_id becomes the detail's first field, which
                                    // reportPv and onIconClick later compare with
                                    // detail.getIcon().
                                    callback.onLoaded(new AdCallbacks.AdDetail(appItem.unique_id, appItem.app_name, appItem.image_url, appItem.short_desc, appItem.long_desc));
                                }
                            });
                        }
                    }
                });
    }

    private void reportPv(@NonNull AdCallbacks.AdDetail detail) {
        // pv_reported is set before sending, so the three display reports and the stat event go
        // out once per template.
        if (templateApp == null || templateApp.pv_reported) {
            return;
        }
        if (appItem.unique_id.equals(detail.getIcon())) {
            templateApp.pv_reported = true;
            ApullReportManager.reportApullSspAppPv(DockerApplication.getAppContext(), templateApp);
            ApullReportManager.reportApullDjAppPv(DockerApplication.getAppContext(), templateApp);
            ApullReportManager.reportApullWifiDjAppPv(DockerApplication.getAppContext(), templateApp);
            StatReporter.reportEventForPackage("dotting_icon_sp_display");
        }
    }

    private void onIconClick(Context context, AdCallbacks.AdDetail detail) {
        if (templateApp == null || !appItem.unique_id.equals(detail.getIcon())) {
            return;
        }
        // Only form_type 0 is handled; banner_click 2 or 3 opens the app detail page after a
        // detail report, and any other value starts a download.
        if (appItem.form_type == 0) {
            if (appItem.banner_click == 2 || appItem.banner_click == 3) {
                ApullReportManager.reportApullSspAppDetail(context, templateApp);
                ApullActionJump.actionJumpAppDetail(context, templateApp);
            } else {
                startDownloadFlow(context);
            }
        }
    }

    private void startDownloadFlow(Context context) {
        if (isThrottled()) {
            return;
        }
        // Click reports go out once per template, but each accepted click starts the download
        // again.
        if (!templateApp.click_reported) {
            templateApp.click_reported = true;
            ApullReportManager.reportApullSspAppClick(context, templateApp);
            ApullReportManager.reportApullDjAppClick(context, templateApp);
            ApullReportManager.reportApullWifiDjAppClick(context, templateApp);
            StatReporter.reportEventForPackage("dotting_icon_sp_download");
        }
        ApullDownloadUtil.startDownloadApp(context, templateApp, appItem);
        try {
            // Failures while showing the toast are swallowed so they cannot affect the download
            // already started.
            Toast.makeText(context, context.getResources().getString(R.string.newssdk_app_start_downloading, appItem.app_name), Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    private boolean isThrottled() {
        long uptimeMillis = SystemClock.uptimeMillis();
        // Rejected taps do not move lastClickTime. Example: clicks at 10,000 and 10,300 ms differ
        // by 300 < 500, so the second is ignored; a click at 10,600 is accepted because it is 600
        // ms after 10,000.
        if (Math.abs(uptimeMillis - this.lastClickTime) < 500L) {
            return true;
        }
        this.lastClickTime = uptimeMillis;
        return false;
    }
}
