/*
 * Connects the news SDK to this app: initSdk registers report, activity and download handlers,
 * passes a fixed configuration bundle to NewsSDK.init, sets local feed policies, loads ad scene
 * settings and listens for package installs. SDK download requests arrive through downloadHandler,
 * which saves APKs to external storage, checks their hash and launches the system installer. Three
 * static collections link the steps: urlToTaskId maps a download URL to its SDK task id,
 * packageToTaskId maps a package waiting to be installed to that task so packageReceiver can
 * report the install, and installedPackages marks packages whose install is reported to
 * NewsStatsManager. downloadHandler only receives requests after initSdk registers it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.newssdk.Scene;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.export.AppDownloadInterface;
import com.qihoo360.newssdk.apull.export.DownloadCallback;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.policy.Policy;
import com.qihoo360.newssdk.export.StartActivityInterface;
import com.qihoo360.newssdk.net.AjaxDownLoadManager;
import com.qihoo360.newssdk.net.DownloadArgs;
import com.qihoo360.newssdk.net.IAjaxCallBack;
import com.qihoo360.newssdk.net.ResponseData;
import com.qihoo360.newssdk.protocol.report.NewsReporter;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * 资讯sdk控制类
 */
public class NewsSdkController {
    /**
     * Published through double-checked locking in getInstance; volatile makes the fully built
     * object visible to threads that skip the lock.
     */
    private static volatile NewsSdkController instance = null;

    /**
     * Enabled entries parsed from ad_news.json by the background task in loadAdConfig.
     */
    private ArrayList<AdConfigItem> adList = new ArrayList<>();
    /**
     * Timestamp of the config last loaded; starting at -1 lets the first loadAdConfig call go
     * ahead whenever getConfigTimestamp returns 0 or more.
     */
    private long lastAdConfigTime = -1;

    /**
     * Download URL to SDK task id; set when a download starts, read by the progress callbacks, and
     * removed on pause, on error, or when a repeated request replaces the old task.
     */
    private static ConcurrentHashMap<String, String> urlToTaskId = new ConcurrentHashMap<>();
    /**
     * Package name to task id, filled after the installer is launched so packageReceiver can call
     * onApkInstalled for that task.
     */
    private static ConcurrentHashMap<String, String> packageToTaskId = new ConcurrentHashMap<>();
    /**
     * Packages downloaded in scene 6507 whose later install is reported to NewsStatsManager; the
     * synchronized wrapper serializes adds and lookups on the set's lock.
     */
    private static Set<String> installedPackages =
        Collections.synchronizedSet(new HashSet<String>());
    private static String prefKeyQueryTimes = "pref_query_times";
    private static String prefKeyLastQueryTime = "pref_last_query_time";

    /**
     * Handed to the SDK in initSdk; each method returns false and starts nothing itself.
     */
    private StartActivityInterface startActivityHandler = new StartActivityInterface() {
        @Override
        public boolean startActivity(Context context, String action, String from,
            Bundle options) {
            return false;
        }

        @Override
        public boolean startWebViewActivity(Context context, String action, String from,
            Bundle options) {
            return false;
        }

        @Override
        public boolean startPlugin(Context context, String action, Bundle options) {
            return false;
        }
    };

    /**
     * Handed to NewsSDK in initSdk; each call carries a task id and a Bundle of app info, which
     * DownloadArgs.conventFromBundle turns into URL, package, name and hash fields.
     */
    private AppDownloadInterface downloadHandler = new AppDownloadInterface() {
        @Override
        public void startDownload(Context context, String taskId, Bundle appInfo) {
            // If the package is already installed, it is opened instead of downloaded, and no task
            // state is changed.
            if (isPackageInstalled(context, appInfo.getString("KEY_DOWNLOAD_PACKAGENAME"))) {
                launchApp(context, appInfo.getString("KEY_DOWNLOAD_PACKAGENAME"));
                return;
            }

            StatReporter.reportEventForPackage("query_news_start_download");
            DownloadArgs args = DownloadArgs.conventFromBundle(taskId, appInfo);
            // APKs go to a fixed folder on external storage; mkdirs runs whenever the path is not
            // an existing directory.
            File mDownloadFolder =
                new File(Environment.getExternalStorageDirectory() + "/360Docker/download");
            if (!(mDownloadFolder.isDirectory() && mDownloadFolder.exists())) {
                mDownloadFolder.mkdirs();
            }
            // Either the file name taken from the URL or the current time in milliseconds,
            // depending on whether app_name is empty; .apk is appended below.
            String fileName = !TextUtils.isEmpty(args.app_name)
                ? UrlUtils.getFileName(args.file_url)
                : String.valueOf(System.currentTimeMillis());
            String filePath = mDownloadFolder.getAbsolutePath() + "/" + fileName + ".apk";
            File downloadFile = new File(filePath);
            // A URL that is already tracked means a repeated request. ConcurrentHashMap.contains
            // tests values, so this asks whether downloadid is a task already tied to a package
            // waiting for install. If it is not, the old task is cancelled and replaced; if it is
            // and the file's hash matches, the installer starts at once with no new download.
            if (urlToTaskId.containsKey(args.file_url) && !packageToTaskId
                .contains(args.downloadid)) {
                String canceledTaskId = urlToTaskId.remove(args.file_url);
                DownloadCallback.onDownloadCanceled(canceledTaskId);
            } else if (urlToTaskId.containsKey(args.file_url) && packageToTaskId
                .contains(args.downloadid)) {
                //检查下载文件是否存在，若已经存在直接启动安装，若不存在则继续下载
                if (checkFileMd5(downloadFile, args.file_md5)) {
                    DownloadCallback.onStartInstallApk(urlToTaskId.get(args.file_url));
                    installApk(context, downloadFile.getAbsolutePath());
                    return;
                }
            }
            // Reached on a first download or after a failed hash check; removing any leftover file
            // means the download starts from an empty path.
            if (downloadFile.exists()) {
                downloadFile.delete();
            }

            // Registered before downLoad so onStart and onProgress can map the URL back to this
            // task.
            urlToTaskId.put(args.file_url, taskId);
            AjaxDownLoadManager.getInstance()
                .downLoad(args.file_url, filePath, true, new IAjaxCallBack.Stub() {
                    @Override
                    public int getRate() {
                        return 2000;
                    }

                    @Override
                    public boolean isProgress() {
                        return true;
                    }

                    @Override
                    public void onStart(String url) {
                        DownloadCallback.onDownload(urlToTaskId.get(url));
                    }

                    @Override
                    public void onProgress(String url, long total, long progress) {
                        // Percent complete, clamped to 0–100. For example, progress 512 of total
                        // 2048 gives 25, and a total of zero or less reports 0.
                        int value = 0;
                        if (total > 0) {
                            value = (int) ((progress / (float) total) * 100);
                        }
                        value = value > 100 ? 100 : value < 0 ? 0 : value;
                        DownloadCallback.onProgressUpdate(urlToTaskId.get(url), value);
                    }

                    @Override
                    public void onResult(String url, ResponseData res) {
                        // A response code of 1 counts as success, and mResultValue holds the path
                        // of the downloaded file.
                        if (res != null && res.mResponseCode == 1) {
                            // Only downloads from scene 6507, which initSdk gives an all-SSP
                            // policy, are tracked for the install report in packageReceiver.
                            if (appInfo.getInt("KEY_NO_AD_APP_SCENE") == 6507) {
                                installedPackages.add(args.pkgname);
                            }
                            // The SDK is told the task finished before the file is verified below;
                            // a failed check only deletes the file and reports a stat.
                            DownloadCallback
                                .onProgressUpdate(urlToTaskId.get(url), 100);
                            DownloadCallback.onDownloadFinished(
                                urlToTaskId.get(url));
                            try {
                                if (!TextUtils.isEmpty(res.mResultValue)) {
                                    File apkFile = new File(res.mResultValue);
                                    // Verification runs only when a hash was supplied; a mismatch
                                    // deletes the file and returns, so neither the installer nor
                                    // the package mapping follows.
                                    if (!TextUtils.isEmpty(args.file_md5)
                                        && !checkFileMd5(apkFile, args.file_md5)) {
                                        apkFile.delete();
                                        StatReporter.reportEventForPackage(
                                            "query_news_download_error");
                                        return;
                                    }
                                    StatReporter.reportEventForPackage(
                                        "query_news_download_succeed_2_install");

                                    Intent installIntent;
                                    // Above M, that is from N on, the file is shared through the
                                    // FileProvider authority with read permission, as in
                                    // installApk; older versions pass a plain file URI.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                        installIntent =
                                            new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                        installIntent
                                            .setFlags(
                                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        installIntent.setDataAndType(
                                            FileProvider.getUriForFile(
                                                DockerApplication.getAppContext(),
                                                "com.qihoo.magicmutiple.fileprovider",
                                                new File(res.mResultValue)),
                                            "application/vnd.android.package-archive");
                                    } else {
                                        installIntent = new Intent(Intent.ACTION_VIEW);
                                        installIntent.setDataAndType(Uri.fromFile(
                                            new File(res.mResultValue)),
                                            "application/vnd.android.package-archive");
                                    }
                                    // Needed because the installer is started from the application
                                    // context, not from an activity.
                                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    DockerApplication.getAppContext().startActivity(installIntent);

                                    // The package name is read from the APK itself, falling back
                                    // to args.pkgname when parsing returns null, so the receiver
                                    // can match the name the system broadcasts.
                                    PackageInfo packageInfo = DockerApplication.getAppContext()
                                        .getPackageManager()
                                        .getPackageArchiveInfo(res.mResultValue, 0);

                                    String packageName = packageInfo != null
                                        ? packageInfo.applicationInfo.packageName : args.pkgname;
                                    String taskId = urlToTaskId.get(url);
                                    // Both values must be present; the mapping lets
                                    // packageReceiver call onApkInstalled for this task later.
                                    if (!TextUtils.isEmpty(packageName) && !TextUtils
                                        .isEmpty(taskId)) {
                                        packageToTaskId.put(packageName, taskId);
                                        DownloadCallback.onStartInstallApk(taskId);
                                    }
                                }
                            } catch (Exception e) {
                                //ignored
                            }
                        }
                    }

                    @Override
                    public void onError(String url, ResponseData res) {
                        // Removing the mapping on error means a later request for the same URL
                        // starts as a new download instead of taking the repeated-request path.
                        DownloadCallback.onDownloadFail(urlToTaskId.remove(url), -1);
                        StatReporter.reportEventForPackage(
                            "query_news_download_error");
                    }
                });
        }

        @Override
        public void pauseDownload(Context context, String taskId, Bundle appInfo) {
            DownloadArgs args = DownloadArgs.conventFromBundle(taskId, appInfo);
            // Pause cancels the transfer and drops the URL mapping, so a later startDownload for
            // this URL finds no mapping, deletes the partial file and downloads from the start.
            AjaxDownLoadManager.getInstance().cancel(args.file_url);
            DownloadCallback.onDownloadPaused(taskId);
            urlToTaskId.remove(args.file_url);
            StatReporter.reportEventForPackage("query_news_pause_download");
        }

        @Override
        public void cancelDownload(Context context, String taskId, Bundle appInfo) {
            DownloadArgs args = DownloadArgs.conventFromBundle(taskId, appInfo);
            // Unlike pause, cancel keeps the URL mapping, so a later startDownload for the same
            // URL takes the repeated-request branch.
            AjaxDownLoadManager.getInstance().cancel(args.file_url);
            DownloadCallback.onDownloadCanceled(taskId);
            StatReporter.reportEventForPackage("query_news_cancel_download");
        }

        @Override
        public boolean openAppDetail(Context context, String taskId, Bundle appInfo) {
            StatReporter
                .reportEventForPackage("query_news_open_detail");
            // Returns false after the stat report; no detail page is opened here.
            return false;
        }
    };

    private NewsSdkController() {
    }

    /**
     * The unlocked check skips synchronization once the instance exists; the locked check stops
     * two threads from both constructing it.
     */
    public static NewsSdkController getInstance() {
        if (instance == null) {
            synchronized (NewsSdkController.class) {
                if (instance == null) {
                    instance = new NewsSdkController();
                }
            }
        }

        return instance;
    }

    public void initSdk() {
        // Routes SDK report events to this app's stat reporting.
        NewsReporter.setAPI(new NewsReporter.IReport() {
            @Override
            public void reportNewsItemClick() {
                StatReporter.reportEventForPackage("news_item_click");
            }

            @Override
            public void reportRefreshNews() {
                StatReporter.reportEventForPackage("chargescreen_manual_refresh");
            }

            @Override
            public void reportResult(int identifier, String module) {
                NewsStatsManager.getInstance().reportResult(identifier, module);
            }
        });

        // The download and activity handlers are set before NewsSDK.init, and the bundle below
        // declares download and activity support as enabled.
        NewsSDK.setDownloadInterface(downloadHandler);
        NewsSDK.setStartActivityInterface(startActivityHandler);

        // Fixed identity and feature flags passed to NewsSDK.init; KEY_MARKET is the platform id
        // converted to a string.
        Bundle bundle = new Bundle();
        bundle.putString("KEY_APP_ID", "magicmutiple");
        bundle.putString("KEY_APP_KEY", "magicmutiple");
        bundle.putString("KEY_MARKET",
            String.valueOf(Environment2.getPlatformId(DockerApplication.getAppContext())));
        bundle.putString("KEY_PRODUCT", "magicmutiple");
        bundle.putBoolean("KEY_IS_DEBUG", false);
        bundle.putBoolean("KEY_IS_SUPPORT_STARTACTIVITY", true);
        bundle.putBoolean("KEY_IS_SUPPORT_DOWNLOAD", true);
        bundle.putBoolean("KEY_DISABLE_CLOUD_POLICY", false);
        bundle.putBoolean("KEY_IS_SUPPORT_MIX_AD_POLICY", true);
        bundle.putInt("KEY_APPINFO_SCENE", 6502);
        bundle.putInt("KEY_APPINFO_SUBSCENE", 0);
        NewsSDK.setHulkProductInterface(new NewsProductInfo());
        NewsSDK.init(DockerApplication.getAppContext(), bundle);

        // loadAdConfig only posts its work to a background handler, so the scene policies it
        // applies may take effect after the fixed ones set below.
        loadAdConfig();

        // 1 = news item, 2 = SSP ad
        NewsSDK.setLocalPolicySimple(17002, 0, 0, "youlike",
            buildPolicySources(new int[]{1, 1, 2, 1, 1, 1, 1, 2, 1, 1, 1, 1}));
        // The three 17002 calls differ only in the third argument (0, 1 and 2) and share a 12-slot
        // layout with SSP ads in the third and eighth slots.
        NewsSDK.setLocalPolicySimple(17002, 0, 1, "youlike",
            buildPolicySources(new int[]{1, 1, 2, 1, 1, 1, 1, 2, 1, 1, 1, 1}));
        NewsSDK.setLocalPolicySimple(17002, 0, 2, "youlike",
            buildPolicySources(new int[]{1, 1, 2, 1, 1, 1, 1, 2, 1, 1, 1, 1}));

        // Scenes 6513 and 6507 get ten SSP slots and no news items.
        NewsSDK.setLocalPolicySimple(6513, 0, 0, "youlike",
            buildPolicySources(new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2}));
        NewsSDK.setLocalPolicySimple(6507, 0, 0, "youlike",
            buildPolicySources(new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2}));

        // Registered on the application context, so it stays active for as long as the process
        // runs.
        registerPackageReceiver();
    }

    /**
     * Maps each code to a policy source slot: 1 gives a news source, 2 an SSP source, and any
     * other value leaves null at that index. For example, {1, 2} yields [news, SSP].
     */
    private static Policy.Source[] buildPolicySources(int[] source) {
        Policy.Source[] result = new Policy.Source[source.length];
        for (int i = 0; i < source.length; i++) {
            switch (source[i]) {
                case 1:
                    result[i] = Policy.Source.buildNewsSource();
                    break;
                case 2:
                    result[i] = Policy.Source.buildSspSource();
                    break;
            }

        }

        return result;
    }

    /**
     * Tracks installs started by downloadHandler; the filter also delivers PACKAGE_REPLACED, but
     * only PACKAGE_ADDED is handled.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String packageName = "";
                Uri uri;
                if ((uri = intent.getData()) != null) {
                    // For a package: URI, the scheme-specific part is the package name.
                    packageName = uri.getEncodedSchemeSpecificPart();
                }
                if (!TextUtils.isEmpty(packageName)) {
                    // Two independent reports: NewsStatsManager for packages downloaded in scene
                    // 6507, and onApkInstalled for any package mapped to a task.
                    if (installedPackages.contains(packageName)) {
                        NewsStatsManager.getInstance().reportInstalled(packageName);
                    }
                    String taskId = packageToTaskId.get(packageName);
                    if (!TextUtils.isEmpty(taskId)) {
                        DownloadCallback.onApkInstalled(taskId, 1);
                    }
                }
            }
        }
    };

    private void registerPackageReceiver() {
        // packageReceiver is assigned when the object is constructed, so this check always passes.
        if (packageReceiver != null) {
            IntentFilter filterPackageApk = new IntentFilter();
            filterPackageApk.addAction(Intent.ACTION_PACKAGE_ADDED);
            filterPackageApk.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filterPackageApk.addDataScheme("package");
            DockerApplication.getAppContext()
                .registerReceiver(packageReceiver, filterPackageApk);
        }
    }

    /**
     * 判断应用是否已安装
     *
     * @param context     上下文
     * @param packageName 被检测的app的包名
     * @return boolean 是否安装
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        // Any exception from getPackageInfo, such as NameNotFoundException for an unknown package,
        // is swallowed and treated as not installed.
        if (context.getPackageManager() != null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (Exception e) {
            }

            if (packageInfo == null) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private static void launchApp(Context context, String pkgName) {
        // Does nothing if the package has no launch intent.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Installs a file that already passed the hash check on the repeated-request path in
     * startDownload; from N on the file goes through the FileProvider authority with read
     * permission, and below N a file URI is used.
     */
    private static void installApk(Context context, String filePath) {
        Intent intent = null;
        File file = new File(filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider
                .getUriForFile(context, "com.qihoo.magicmutiple".concat(".fileprovider"), file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // Added because the caller may pass a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns false for a null or missing file or an empty expected hash, so an empty hash never
     * matches (onResult checks for that case first). Otherwise it compares the string from
     * CryptoUtils2.getFileHash with md5 exactly, including case.
     */
    private boolean checkFileMd5(File file, String md5) {
        boolean isValid = false;
        if (file == null || !file.exists() || TextUtils.isEmpty(md5)) {
            return isValid;
        }

        String fileMd5 = CryptoUtils2.getFileHash(file);
        return !TextUtils.isEmpty(fileMd5) && fileMd5.equals(md5);
    }

    /**
     * Reloads only when the config timestamp is newer than the last load. The timestamp is
     * recorded before the background task runs, so a failed parse is not retried until the file
     * changes again.
     */
    public void loadAdConfig() {
        if (isAdConfigUpdated()) {
            lastAdConfigTime = getConfigTimestamp();
        } else {
            return;
        }

        // Parsing runs off the calling thread. The requery broadcast is sent after the try block,
        // so listeners are told to refresh even when reading or parsing fails.
        BackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    inputStream = ConfigStreams.openStream(DockerApplication.getAppContext(),
                        "ad_news.json");
                    if (inputStream != null) {
                        final String content = IoUtils4.readString(inputStream);
                        if (!TextUtils.isEmpty(content)) {
                            JSONArray adArray = new JSONArray(content);
                            for (int i = 0; i < adArray.length(); i++) {
                                AdConfigItem adItem = new AdConfigItem(adArray.getJSONObject(i));
                                // Disabled entries are skipped; enabled ones are kept and may
                                // override the local policy for their scene.
                                if (adItem.enabled) {
                                    adList.add(adItem);
                                    applySceneSettings(adItem);
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    if (Environment2.debug) {
                        Log.e("NewsSDKController", e.getMessage(), e);
                    }
                } finally {
                    IoUtils4.closeQuietly(inputStream);
                }

                Intent intent = new Intent("ACTION_BROADCAST_REQUERY_NEWS");
                LocalBroadcastManager.getInstance(DockerApplication.getAppContext())
                    .sendBroadcast(intent);
            }
        });
    }

    /**
     * Only MAIN and SCREEN scenes are changed: the scene gets a single SSP slot and theme id 1.
     */
    private void applySceneSettings(AdConfigItem adItem) {
        if (adItem.scene == Scene.MAIN || adItem.scene == Scene.SCREEN) {
            NewsSDK.setLocalPolicySimple(adItem.sceneId, adItem.subSceneId, 0,
                "youlike", buildPolicySources(new int[]{2}));
            ThemeManager.setThemeIdWithScene(adItem.sceneId, adItem.subSceneId, 1);
        }
    }

    private boolean isAdConfigUpdated() {
        return getConfigTimestamp() > lastAdConfigTime;
    }

    /**
     * The newer of the file and asset timestamps from ConfigStreams, so an update in either source
     * triggers a reload.
     */
    private long getConfigTimestamp() {
        long time1 = ConfigStreams
            .getFileTimestamp(DockerApplication.getAppContext(), "ad_news.json");
        long time2 = ConfigStreams
            .getAssetTimestamp(DockerApplication.getAppContext(), "ad_news.json");
        return Math.max(time1, time2);
    }
}
