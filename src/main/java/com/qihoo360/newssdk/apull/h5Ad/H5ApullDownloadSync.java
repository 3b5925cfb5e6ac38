/*
 * Mirrors the download and install progress of ad items onto an H5 page. Lifecycle callbacks keyed
 * by a download id look up the template registered in a shared static map. They write a status
 * code, plus progress or install type, into the first app or mv item, and that status is turned
 * into a button text and style or a progress percentage sent as JSON through H5NativeBridge.
 * Separately, a static DownloadSync listener registered with DownloadSatusManager turns
 * download-finished and install-finished events into delayed messages on a lazily created
 * LoopHandler, which reports each event once per template through ApullReportManager. Templates
 * must be added with addTemplate before their callbacks arrive, because unknown ids are ignored.
 */
package com.qihoo360.newssdk.apull.h5Ad;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.control.sync.DownloadSyncInterface;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.apull.view.utils.ApullTextPatchUtil;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Instance callbacks drive the H5 button and progress updates, while the nested DownloadSync and
 * LoopHandler handle only the one-time report calls.
 */
public class H5ApullDownloadSync implements DownloadSyncInterface {
    /**
     * Read once when the class loads and gates every Log.d call in this class, including those in
     * the nested listener and handler.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "H5ApullDownloadSync";
    /**
     * One listener instance shared by every H5ApullDownloadSync and created with the class; its
     * private constructor is only called here.
     */
    private static final DownloadSync downloadSync = new DownloadSync();

    /**
     * Static and public, so all instances, the static report handlers and outside code share one
     * map; a second template for the same id replaces the first, and no code in this class removes
     * entries.
     */
    public static Map<String, TemplateBase> mTemplates = new HashMap<>();

    /**
     * Each construction registers the same static downloadSync listener with DownloadSatusManager;
     * this instance itself is not registered here.
     */
    public H5ApullDownloadSync() {
        DownloadSatusManager.register(downloadSync);
    }

    /**
     * Empty ids and null templates are dropped without notice; the id stored here must equal the
     * one later passed to the callbacks, because every lookup is an exact map get.
     */
    public void addTemplate(String downloadid, TemplateBase template) {
        if (!TextUtils.isEmpty(downloadid) && template != null) {
            mTemplates.put(downloadid, template);
        }
    }

    /**
     * Returns null for an id that was never added or was added empty.
     */
    public TemplateBase getTemplate(String downloadid) {
        return mTemplates.get(downloadid);
    }

    /**
     * Download started sets status 1, which the text update turns into the download button label
     * with button_style 0; an empty id or an id with no template changes nothing, and the debug
     * log is written only for non-empty ids.
     */
    @Override
    public void onDownload(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)) {
            TemplateBase templateBase = mTemplates.get(downloadid);
            if (templateBase != null) {
                // Only TemplateApullApp and TemplateApullMv are handled; any other TemplateBase
                // subtype found under the id falls through with no status change and no H5 update.
                if (templateBase instanceof TemplateApullApp) {
                    TemplateApullApp templateApullApp = (TemplateApullApp) templateBase;
                    // Assumes app_list has at least one entry, since get(0) on an empty list
                    // throws; only the first item's status is ever changed, whatever the list
                    // length.
                    ApullAppItem appItem = templateApullApp.app_list.get(0);
                    if (appItem != null) {
                        appItem.status = 1;
                        updateApullAppText(templateApullApp, appItem);
                    }
                } else if (templateBase instanceof TemplateApullMv) {
                    TemplateApullMv templateApullMv = (TemplateApullMv) templateBase;
                    // The mv branch has the same rule: mv_list must not be empty and only its
                    // first item is updated.
                    ApullMvItem appItem = templateApullMv.mv_list.get(0);
                    if (appItem != null) {
                        appItem.status = 1;
                        updateApullMvText(templateApullMv, appItem);
                    }
                }
            }
            if (DEBUG) {
                Log.d(TAG, "onDownload");
            }
        }
    }

    /**
     * Progress sets status 3 and stores the raw value, which is forwarded unchanged to H5; for
     * example progress 42 ends up as {"adId":id,"progress":42}, with no clamping to 0–100.
     */
    @Override
    public void onProgressUpdate(String downloadid, int progress) {
        if (!TextUtils.isEmpty(downloadid)) {
            TemplateBase templateBase = mTemplates.get(downloadid);
            if (templateBase != null) {
                if (templateBase instanceof TemplateApullApp) {
                    TemplateApullApp templateApullApp = (TemplateApullApp) templateBase;
                    ApullAppItem appItem = templateApullApp.app_list.get(0);
                    if (appItem != null) {
                        appItem.status = 3;
                        // The progress must be stored before the update call, because the status-3
                        // branch reads appItem.progress rather than taking the parameter.
                        appItem.progress = progress;
                        updateApullAppText(templateApullApp, appItem);
                    }
                } else if (templateBase instanceof TemplateApullMv) {
                    TemplateApullMv templateApullMv = (TemplateApullMv) templateBase;
                    ApullMvItem appItem = templateApullMv.mv_list.get(0);
                    if (appItem != null) {
                        appItem.status = 3;
                        appItem.progress = progress;
                        updateApullMvText(templateApullMv, appItem);
                    }
                }
            }
            if (DEBUG) {
                Log.d(TAG, "onProgressUpdate");
            }
        }
    }

    /**
     * Finished sets status 8, which shows the install label with button_style 1; the one-time
     * downloaded report comes separately from the static listener.
     */
    @Override
    public void onDownloadFinished(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)) {
            TemplateBase templateBase = mTemplates.get(downloadid);
            if (templateBase != null) {
                if (templateBase instanceof TemplateApullApp) {
                    TemplateApullApp templateApullApp = (TemplateApullApp) templateBase;
                    ApullAppItem appItem = templateApullApp.app_list.get(0);
                    if (appItem != null) {
                        appItem.status = 8;
                        updateApullAppText(templateApullApp, appItem);
                    }
                } else if (templateBase instanceof TemplateApullMv) {
                    TemplateApullMv templateApullMv = (TemplateApullMv) templateBase;
                    ApullMvItem appItem = templateApullMv.mv_list.get(0);
                    if (appItem != null) {
                        appItem.status = 8;
                        updateApullMvText(templateApullMv, appItem);
                    }
                }
            }
            if (DEBUG) {
                Log.d(TAG, "onDownloadFinished");
            }
        }
    }

    /**
     * Failure sets status 7; the reason code is not used, and the button falls back to the same
     * download label as a fresh item.
     */
    @Override
    public void onDownloadFailed(String downloadid, int reason) {
        if (!TextUtils.isEmpty(downloadid)) {
            TemplateBase templateBase = mTemplates.get(downloadid);
            if (templateBase != null) {
                if (templateBase instanceof TemplateApullApp) {
                    TemplateApullApp templateApullApp = (TemplateApullApp) templateBase;
                    ApullAppItem appItem = templateApullApp.app_list.get(0);
                    if (appItem != null) {
                        appItem.status = 7;
                        updateApullAppText(templateApullApp, appItem);
                    }
                } else if (templateBase instanceof TemplateApullMv) {
                    TemplateApullMv templateApullMv = (TemplateApullMv) templateBase;
                    ApullMvItem appItem = templateApullMv.mv_list.get(0);
                    if (appItem != null) {
                        appItem.status = 7;
                        updateApullMvText(templateApullMv, appItem);
                    }
                }
            }
            if (DEBUG) {
                Log.d(TAG, "onDownloadFailed");
            }
        }
    }

    /**
     * Paused sets status 4, which shows the resume label with style 0.
     */
    @Override
    public void onDownloadPaused(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)) {
            TemplateBase templateBase = mTemplates.get(downloadid);
            if (templateBase != null) {
                if (templateBase instanceof TemplateApullApp) {
                    TemplateApullApp templateApullApp = (TemplateApullApp) templateBase;
                    ApullAppItem appItem = templateApullApp.app_list.get(0);
                    if (appItem != null) {
                        appItem.status = 4;
                        updateApullAppText(templateApullApp, appItem);
                    }
                } else if (templateBase instanceof TemplateApullMv) {
                    TemplateApullMv templateApullMv = (TemplateApullMv) templateBase;
                    ApullMvItem appItem = templateApullMv.mv_list.get(0);
                    if (appItem != null) {
                        appItem.status = 4;
                        updateApullMvText(templateApullMv, appItem);
                    }
                }
            }
            if (DEBUG) {
                Log.d(TAG, "onDownloadPaused");
            }
        }
    }

    /**
     * Resumed reuses status 1, so the button shows the download label again until the next
     * progress callback switches it to status 3.
     */
    @Override
    public void onDownloadResumed(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)) {
            TemplateBase templateBase = mTemplates.get(downloadid);
            if (templateBase != null) {
                if (templateBase instanceof TemplateApullApp) {
                    TemplateApullApp templateApullApp = (TemplateApullApp) templateBase;
                    ApullAppItem appItem = templateApullApp.app_list.get(0);
                    if (appItem != null) {
                        appItem.status = 1;
                        updateApullAppText(templateApullApp, appItem);
                    }
                } else if (templateBase instanceof TemplateApullMv) {
                    TemplateApullMv templateApullMv = (TemplateApullMv) templateBase;
                    ApullMvItem appItem = templateApullMv.mv_list.get(0);
                    if (appItem != null) {
                        appItem.status = 1;
                        updateApullMvText(templateApullMv, appItem);
                    }
                }
            }
            if (DEBUG) {
                Log.d(TAG, "onDownloadResumed");
            }
        }
    }

    /**
     * Canceled sets status 5, which shows the same label as status 1.
     */
    @Override
    public void onDownloadCanceled(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)) {
            TemplateBase templateBase = mTemplates.get(downloadid);
            if (templateBase != null) {
                if (templateBase instanceof TemplateApullApp) {
                    TemplateApullApp templateApullApp = (TemplateApullApp) templateBase;
                    ApullAppItem appItem = templateApullApp.app_list.get(0);
                    if (appItem != null) {
                        appItem.status = 5;
                        updateApullAppText(templateApullApp, appItem);
                    }
                } else if (templateBase instanceof TemplateApullMv) {
                    TemplateApullMv templateApullMv = (TemplateApullMv) templateBase;
                    ApullMvItem appItem = templateApullMv.mv_list.get(0);
                    if (appItem != null) {
                        appItem.status = 5;
                        updateApullMvText(templateApullMv, appItem);
                    }
                }
            }
            if (DEBUG) {
                Log.d(TAG, "onDownloadCanceled");
            }
        }
    }

    /**
     * Start of install sets status 9, shown exactly like status 8: the install label with style 1.
     */
    @Override
    public void onStartInstallApk(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)) {
            TemplateBase templateBase = mTemplates.get(downloadid);
            if (templateBase != null) {
                if (templateBase instanceof TemplateApullApp) {
                    TemplateApullApp templateApullApp = (TemplateApullApp) templateBase;
                    ApullAppItem appItem = templateApullApp.app_list.get(0);
                    if (appItem != null) {
                        appItem.status = 9;
                        updateApullAppText(templateApullApp, appItem);
                    }
                } else if (templateBase instanceof TemplateApullMv) {
                    TemplateApullMv templateApullMv = (TemplateApullMv) templateBase;
                    ApullMvItem appItem = templateApullMv.mv_list.get(0);
                    if (appItem != null) {
                        appItem.status = 9;
                        updateApullMvText(templateApullMv, appItem);
                    }
                }
            }
            if (DEBUG) {
                Log.d(TAG, "onStartInstallApk downloadid:" + downloadid);
            }
        }
    }

    /**
     * Installing sets status 10, which shows the installing label with style 1.
     */
    @Override
    public void onInstallingApk(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)) {
            TemplateBase templateBase = mTemplates.get(downloadid);
            if (templateBase != null) {
                if (templateBase instanceof TemplateApullApp) {
                    TemplateApullApp templateApullApp = (TemplateApullApp) templateBase;
                    ApullAppItem appItem = templateApullApp.app_list.get(0);
                    if (appItem != null) {
                        appItem.status = 10;
                        updateApullAppText(templateApullApp, appItem);
                    }
                } else if (templateBase instanceof TemplateApullMv) {
                    TemplateApullMv templateApullMv = (TemplateApullMv) templateBase;
                    ApullMvItem appItem = templateApullMv.mv_list.get(0);
                    if (appItem != null) {
                        appItem.status = 10;
                        updateApullMvText(templateApullMv, appItem);
                    }
                }
            }
            if (DEBUG) {
                Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
            }
        }

    }

    /**
     * Installed records the install type and sets status 12, which shows the open label with style
     * 1; with type 2 and a non-empty auto_extra_info_ui it also triggers the one-time auto-open.
     */
    @Override
    public void onApkInstalled(String downloadid, int type) {
        if (!TextUtils.isEmpty(downloadid)) {
            TemplateBase templateBase = mTemplates.get(downloadid);
            if (templateBase != null) {
                if (templateBase instanceof TemplateApullApp) {
                    TemplateApullApp templateApullApp = (TemplateApullApp) templateBase;
                    ApullAppItem appItem = templateApullApp.app_list.get(0);
                    if (appItem != null) {
                        // iType must be written before the update call, because the auto-open
                        // check reads iType == 2 together with status 12.
                        appItem.iType = type;
                        appItem.status = 12;
                        updateApullAppText(templateApullApp, appItem);
                    }
                } else if (templateBase instanceof TemplateApullMv) {
                    TemplateApullMv templateApullMv = (TemplateApullMv) templateBase;
                    ApullMvItem appItem = templateApullMv.mv_list.get(0);
                    if (appItem != null) {
                        appItem.iType = type;
                        appItem.status = 12;
                        updateApullMvText(templateApullMv, appItem);
                    }
                }
            }
            if (DEBUG) {
                Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
            }
        }

    }

    /**
     * Install failure sets status 11, which shows the install label; app items get style 0 here
     * while mv items get style 1.
     */
    @Override
    public void onApkInstallFailed(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)) {
            TemplateBase templateBase = mTemplates.get(downloadid);
            if (templateBase != null) {
                if (templateBase instanceof TemplateApullApp) {
                    TemplateApullApp templateApullApp = (TemplateApullApp) templateBase;
                    ApullAppItem appItem = templateApullApp.app_list.get(0);
                    if (appItem != null) {
                        appItem.status = 11;
                        updateApullAppText(templateApullApp, appItem);
                    }
                } else if (templateBase instanceof TemplateApullMv) {
                    TemplateApullMv templateApullMv = (TemplateApullMv) templateBase;
                    ApullMvItem appItem = templateApullMv.mv_list.get(0);
                    if (appItem != null) {
                        appItem.status = 11;
                        updateApullMvText(templateApullMv, appItem);
                    }
                }
            }
            if (DEBUG) {
                Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
            }
        }
    }

    /**
     * Converts the item's status into one H5 update. Before that, a status-12 item with iType 2, a
     * non-empty auto_extra_info_ui and auto_opened_in_ui still false is flagged, reported as
     * auto-opened, and has that command applied.
     */
    private void updateApullAppText(TemplateApullApp templateApullApp, ApullAppItem appItem) {
        if (appItem.status == 12 && appItem.iType == 2
                && !TextUtils.isEmpty(appItem.auto_extra_info_ui) && !appItem.auto_opened_in_ui) {
            // The flag is set before the report and command, so any later status-12 update for the
            // same item skips this block; the auto-open therefore happens at most once per item.
            appItem.auto_opened_in_ui = true;
            ApullReportManager.reportApullSspAppAutoOpened(NewsSDK.getContext(), templateApullApp);
            ApullCmdHandle.applyCmd(NewsSDK.getContext(), appItem.auto_extra_info_ui, templateApullApp, appItem);
        }

        // Statuses 2 and 6 are never set by the callbacks in this class but are still handled: 2
        // sends progress 0 and 6 shows the download label. Any value outside 1–12 sends nothing.
        switch (appItem.status) {
            case 1: {
                // A non-empty button_text, formatted with button_text_patch through
                // ApullTextPatchUtil, replaces the default download label; the same choice is made
                // for statuses 5, 6 and 7.
                updateH5ApullAppText(templateApullApp, appItem,
                        !TextUtils.isEmpty(appItem.button_text) ? ApullTextPatchUtil.getFormatText(NewsSDK.getContext(),
                                appItem.button_text, appItem.button_text_patch).toString() : NewsSDK.getContext().getString(R.string.newssdk_app_download), 0);
            }
            break;
            case 2: {
                updateH5ApullAppProgress(templateApullApp, appItem, 0);
            }
            break;
            case 3: {
                // Only status 3 uses a progress update carrying a real value; every other handled
                // status except 2 sends a text update instead.
                updateH5ApullAppProgress(templateApullApp, appItem, appItem.progress);
            }
            break;
            case 4: {
                updateH5ApullAppText(templateApullApp, appItem,
                        NewsSDK.getContext().getString(R.string.newssdk_app_resume), 0);
            }
            break;
            case 5: {
                updateH5ApullAppText(templateApullApp, appItem,
                        !TextUtils.isEmpty(appItem.button_text) ? ApullTextPatchUtil.getFormatText(NewsSDK.getContext(),
                                appItem.button_text, appItem.button_text_patch).toString() : NewsSDK.getContext().getString(R.string.newssdk_app_download), 0);
            }
            break;
            case 6: {
                updateH5ApullAppText(templateApullApp, appItem,
                        !TextUtils.isEmpty(appItem.button_text) ? ApullTextPatchUtil.getFormatText(NewsSDK.getContext(),
                                appItem.button_text, appItem.button_text_patch).toString() : NewsSDK.getContext().getString(R.string.newssdk_app_download), 0);
            }
            break;
            case 7: {
                updateH5ApullAppText(templateApullApp, appItem,
                        !TextUtils.isEmpty(appItem.button_text) ? ApullTextPatchUtil.getFormatText(NewsSDK.getContext(),
                                appItem.button_text, appItem.button_text_patch).toString() : NewsSDK.getContext().getString(R.string.newssdk_app_download), 0);
            }
            break;
            // Statuses 8 and 9 share the install label with style 1, while 11 uses the same label
            // with style 0.
            case 8: {
                updateH5ApullAppText(templateApullApp, appItem,
                        NewsSDK.getContext().getString(R.string.newssdk_app_download_install), 1);

            }
            break;
            case 9: {
                updateH5ApullAppText(templateApullApp, appItem,
                        NewsSDK.getContext().getString(R.string.newssdk_app_download_install), 1);

            }
            break;
            case 10: {
                updateH5ApullAppText(templateApullApp, appItem,
                        NewsSDK.getContext().getString(R.string.newssdk_app_download_installing), 1);
            }
            break;
            case 11: {
                updateH5ApullAppText(templateApullApp, appItem,
                        NewsSDK.getContext().getString(R.string.newssdk_app_download_install), 0);
            }
            break;
            // Status 12 is the only state that shows the open label.
            case 12: {
                updateH5ApullAppText(templateApullApp, appItem,
                        NewsSDK.getContext().getString(R.string.newssdk_app_open), 1);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Mirrors updateApullAppText for mv items, with one difference: the labels are always the
     * default strings, and no custom button_text is used.
     */
    private void updateApullMvText(TemplateApullMv templateApullMv, ApullMvItem appItem) {
        // The same at-most-once auto-open guard as for apps, but it reports through the mv variant
        // of the report call.
        if (appItem.status == 12 && appItem.iType == 2
                && !TextUtils.isEmpty(appItem.auto_extra_info_ui) && !appItem.auto_opened_in_ui) {
            appItem.auto_opened_in_ui = true;
            ApullReportManager.reportApullSspMvAutoOpened(NewsSDK.getContext(), templateApullMv);
            ApullCmdHandle.applyCmd(NewsSDK.getContext(), appItem.auto_extra_info_ui, templateApullMv, appItem);
        }

        switch (appItem.status) {
            case 1: {
                updateH5ApullMvText(templateApullMv, appItem,
                        NewsSDK.getContext().getString(R.string.newssdk_app_download), 0);
            }
            break;
            case 2: {
                updateH5ApullMvProgress(templateApullMv, appItem, 0);
            }
            break;
            case 3: {
                updateH5ApullMvProgress(templateApullMv, appItem, appItem.progress);
            }
            break;
            case 4: {
                updateH5ApullMvText(templateApullMv, appItem,
                        NewsSDK.getContext().getString(R.string.newssdk_app_resume), 0);
            }
            break;
            case 5: {
                updateH5ApullMvText(templateApullMv, appItem,
                        NewsSDK.getContext().getString(R.string.newssdk_app_download), 0);
            }
            break;
            case 6: {
                updateH5ApullMvText(templateApullMv, appItem,
                        NewsSDK.getContext().getString(R.string.newssdk_app_download), 0);
            }
            break;
            case 7: {
                updateH5ApullMvText(templateApullMv, appItem,
                        NewsSDK.getContext().getString(R.string.newssdk_app_download), 0);
            }
            break;
            case 8: {
                updateH5ApullMvText(templateApullMv, appItem,
                        NewsSDK.getContext().getString(R.string.newssdk_app_download_install), 1);

            }
            break;
            case 9: {
                updateH5ApullMvText(templateApullMv, appItem,
                        NewsSDK.getContext().getString(R.string.newssdk_app_download_install), 1);
            }
            break;
            case 10: {
                updateH5ApullMvText(templateApullMv, appItem,
                        NewsSDK.getContext().getString(R.string.newssdk_app_download_installing), 1);
            }
            break;
            // For mv items status 11 uses style 1, unlike the app mapping.
            case 11: {
                updateH5ApullMvText(templateApullMv, appItem,
                        NewsSDK.getContext().getString(R.string.newssdk_app_download_install), 1);
            }
            break;
            case 12: {
                updateH5ApullMvText(templateApullMv, appItem,
                        NewsSDK.getContext().getString(R.string.newssdk_app_open), 1);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds {"adId":id,"texts":{title,desc,buttonText,mark,button_style}} from the item's title
     * and description and passes it to H5NativeBridge, keyed by the template's own downloadid.
     */
    private void updateH5ApullAppText(TemplateApullApp templateApullApp, ApullAppItem appItem,
                                      String buttonText, int button_style) {
        // Items with banner_click 3 or 4 never receive H5 text updates, although their status was
        // already changed by the callback.
        if (appItem.banner_click == 3 || appItem.banner_click == 4) {
            return;
        }
        // The id comes from the template rather than the callback argument; addTemplate does not
        // check that it matches the map key.
        String downloadid = templateApullApp.downloadid;
        // Any exception thrown while building or sending the JSON is caught and ignored, so that
        // update is lost and the page keeps its previous text.
        try {
            JSONObject root = new JSONObject();
            JSONObject texts = new JSONObject();
            root.put("adId", downloadid);
            texts.put("title", appItem.ad_title);
            texts.put("desc", appItem.ad_desc);
            if (appItem.banner_click != 3 && appItem.banner_click != 4) {
                texts.put("buttonText", buttonText);
            }
            // A fixed mark label, the same for every item and status.
            texts.put("mark", "广告");
            // The caller chooses the style: 1 for the install, installing and open states (and mv
            // status 11), 0 otherwise.
            texts.put("button_style", button_style);
            root.put("texts", texts);
            H5NativeBridge.getInstance().h5UpdateApullText(downloadid, root.toString());
            if (appItem.status == 12 && appItem.iType == 2
                    && !TextUtils.isEmpty(appItem.auto_extra_info_ui) && !appItem.auto_opened_in_ui) {
                appItem.auto_opened_in_ui = true;
                ApullReportManager.reportApullSspAppAutoOpened(NewsSDK.getContext(), templateApullApp);
                ApullCmdHandle.applyCmd(NewsSDK.getContext(), appItem.auto_extra_info_ui, templateApullApp, appItem);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Sends {"adId":id,"progress":percent}; the percent is passed through as given, for example 0
     * for status 2.
     */
    private void updateH5ApullAppProgress(TemplateApullApp templateApullApp, ApullAppItem appItem,
                                          int percent) {
        // The same banner_click 3/4 rule as for text updates also blocks progress.
        if (appItem.banner_click == 3 || appItem.banner_click == 4) {
            return;
        }
        String downloadid = templateApullApp.downloadid;
        try {
            JSONObject root = new JSONObject();
            root.put("adId", downloadid);
            root.put("progress", percent);
            H5NativeBridge.getInstance().h5UpdateApullProgress(downloadid, root.toString());
        } catch (Exception ignored) {

        }
    }

    /**
     * Builds the same JSON shape as the app variant, but the title and description come from the
     * mv item's fields.
     */
    private void updateH5ApullMvText(TemplateApullMv templateApullMv, ApullMvItem appItem,
                                     String buttonText, int button_style) {
        if (appItem.banner_click == 3 || appItem.banner_click == 4) {
            return;
        }
        String downloadid = templateApullMv.downloadid;
        try {
            JSONObject root = new JSONObject();
            JSONObject texts = new JSONObject();
            root.put("adId", downloadid);
            // Items with interaction_type 3 use app_name as the title; all others read it from
            // adm._native.title.text.
            if (appItem.interaction_type == 3) {
                texts.put("title", appItem.app_name);
            } else {
                // A null adm, _native or title here throws NullPointerException, which the catch
                // below swallows, so no text update is sent for that state.
                texts.put("title", appItem.adm._native.title.text);
            }
            texts.put("desc", appItem.adm._native.desc);
            if (appItem.banner_click != 3 && appItem.banner_click != 4) {
                texts.put("buttonText", buttonText);
            }
            texts.put("mark", "广告");
            texts.put("button_style", button_style);
            root.put("texts", texts);
            H5NativeBridge.getInstance().h5UpdateApullText(downloadid, root.toString());
            if (appItem.status == 12 && appItem.iType == 2
                    && !TextUtils.isEmpty(appItem.auto_extra_info_ui) && !appItem.auto_opened_in_ui) {
                appItem.auto_opened_in_ui = true;
                ApullReportManager.reportApullSspMvAutoOpened(NewsSDK.getContext(), templateApullMv);
                ApullCmdHandle.applyCmd(NewsSDK.getContext(), appItem.auto_extra_info_ui, templateApullMv, appItem);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Identical in shape to updateH5ApullAppProgress, keyed by the mv template's downloadid.
     */
    private void updateH5ApullMvProgress(TemplateApullMv templateApullMv, ApullMvItem appItem,
                                         int percent) {
        if (appItem.banner_click == 3 || appItem.banner_click == 4) {
            return;
        }
        String downloadid = templateApullMv.downloadid;
        try {
            JSONObject root = new JSONObject();
            root.put("adId", downloadid);
            root.put("progress", percent);
            H5NativeBridge.getInstance().h5UpdateApullProgress(downloadid, root.toString());
        } catch (Exception ignored) {

        }
    }

    /**
     * Logs every event when debugging, but acts only on download-finished and apk-installed, which
     * it turns into delayed messages for the shared LoopHandler.
     */
    static class DownloadSync implements DownloadSyncInterface {

        private DownloadSync() {
        }

        @Override
        public void onDownload(String downloadid) {
            if (DEBUG) {
                Log.d(TAG, "onDownload downloadid:" + downloadid);
            }
        }

        @Override
        public void onProgressUpdate(String downloadid, int percent) {
            if (DEBUG) {
                Log.d(TAG, "onProgressUpdate downloadid:" + downloadid);
            }
        }

        /**
         * Queues MSG_ON_DOWNLOAD_FINISHED with the id as obj; the template lookup happens only
         * when the message is handled, so a template added during the delay is still found.
         */
        @Override
        public void onDownloadFinished(String downloadid) {
            if (DEBUG) {
                Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
            }

            // The no-argument Handler constructor binds to the calling thread's Looper. The first
            // of onDownloadFinished or onApkInstalled must therefore run on a thread with a
            // Looper, and all later messages are handled on that thread.
            if (mHandler == null) {
                mHandler = new LoopHandler();
            }
            if (mHandler != null) {
                Message message = mHandler.obtainMessage();
                message.what = LoopHandler.MSG_ON_DOWNLOAD_FINISHED;
                message.obj = downloadid;
                // A new Random seeded with the current time gives a delay from 0 to 4999 ms; for
                // example a draw of 1234 runs handleDownloadFinished about 1.2 s after this
                // callback.
                int zDelayed = new Random(System.currentTimeMillis()).nextInt(5000);
                mHandler.sendMessageDelayed(message, zDelayed);
            }
        }

        @Override
        public void onDownloadFailed(String downloadid, int reason) {
            if (DEBUG) {
                Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
            }
        }

        @Override
        public void onDownloadPaused(String downloadid) {
            if (DEBUG) {
                Log.d(TAG, "onDownloadPaused downloadid:" + downloadid);
            }
        }

        @Override
        public void onDownloadResumed(String downloadid) {
            if (DEBUG) {
                Log.d(TAG, "onDownloadResumed downloadid:" + downloadid);
            }
        }

        @Override
        public void onDownloadCanceled(String downloadid) {
            if (DEBUG) {
                Log.d(TAG, "onDownloadCanceled downloadid:" + downloadid);
            }
        }

        @Override
        public void onStartInstallApk(String downloadid) {
            if (DEBUG) {
                Log.d(TAG, "onStartInstallApk downloadid:" + downloadid);
            }
        }

        @Override
        public void onInstallingApk(String downloadid) {
            if (DEBUG) {
                Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
            }
        }

        /**
         * Queues MSG_ON_INSTALL_FINISHED the same way; the type argument is not forwarded, and
         * only the id travels in obj.
         */
        @Override
        public void onApkInstalled(String downloadid, int type) {
            if (DEBUG) {
                Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
            }

            if (mHandler == null) {
                mHandler = new LoopHandler();
            }
            if (mHandler != null) {
                Message message = mHandler.obtainMessage();
                message.what = LoopHandler.MSG_ON_INSTALL_FINISHED;
                message.obj = downloadid;
                // Each message gets its own random delay, so a download report and an install
                // report for the same id can run in either order.
                int zDelayed = new Random(System.currentTimeMillis()).nextInt(5000);
                mHandler.sendMessageDelayed(message, zDelayed);
            }
        }

        @Override
        public void onApkInstallFailed(String downloadid) {
            if (DEBUG) {
                Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
            }
        }
    }

    /**
     * Shared by both listener callbacks, created on first use and never cleared, so every later
     * message goes to the Looper captured at creation.
     */
    private static LoopHandler mHandler;

    /**
     * Dispatches on msg.what to the static report handlers; obj must hold the download id String,
     * or the cast throws.
     */
    static class LoopHandler extends Handler {

        /**
         * Message codes used only between DownloadSync and this handler.
         */
        public static final int MSG_ON_DOWNLOAD_FINISHED = 0;
        public static final int MSG_ON_INSTALL_FINISHED = 1;

        public LoopHandler() {
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_ON_DOWNLOAD_FINISHED:
                    handleDownloadFinished((String) msg.obj);
                    break;
                case MSG_ON_INSTALL_FINISHED:
                    handleInstallFinished((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reports a download at most once per template: the downloaded_reported flag on the template
     * blocks repeats from duplicate finished events. Unknown ids and other template types do
     * nothing.
     */
    private static void handleDownloadFinished(String downloadid) {
        if (DEBUG) {
            Log.d(TAG, "handleDownloadFinished downloadid:" + downloadid);
        }

        TemplateBase templateBase = mTemplates.get(downloadid);
        if (templateBase != null && templateBase instanceof TemplateApullApp
                && !((TemplateApullApp) templateBase).downloaded_reported) {
            //文件下载完成
            ((TemplateApullApp) templateBase).downloaded_reported = true;
            ApullReportManager.reportApullSspAppDownloaded(NewsSDK.getContext(), (TemplateApullApp) templateBase);
        } else if (templateBase != null && templateBase instanceof TemplateApullMv
                && !((TemplateApullMv) templateBase).downloaded_reported) {
            //文件下载完成
            ((TemplateApullMv) templateBase).downloaded_reported = true;
            ApullReportManager.reportApullSspMvDownloaded(NewsSDK.getContext(), (TemplateApullMv) templateBase);
        }
    }

    /**
     * Works like handleDownloadFinished, but uses installed_reported, so each template is reported
     * as installed at most once no matter how many install events arrive.
     */
    private static void handleInstallFinished(String downloadid) {
        if (DEBUG) {
            Log.d(TAG, "handleInstallFinished downloadid:" + downloadid);
        }

        TemplateBase templateBase = mTemplates.get(downloadid);
        if (templateBase != null && templateBase instanceof TemplateApullApp
                && !((TemplateApullApp) templateBase).installed_reported) {
            //安装完成
            ((TemplateApullApp) templateBase).installed_reported = true;
            ApullReportManager.reportApullSspAppInstalled(NewsSDK.getContext(), (TemplateApullApp) templateBase);
        } else if (templateBase != null && templateBase instanceof TemplateApullMv
                && !((TemplateApullMv) templateBase).installed_reported) {
            //安装完成
            ((TemplateApullMv) templateBase).installed_reported = true;
            ApullReportManager.reportApullSspMvInstalled(NewsSDK.getContext(), (TemplateApullMv) templateBase);
        }
    }
}
