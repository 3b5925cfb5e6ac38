/*
 * Keeps a table of the highest supported version for each plugin package, parsed from a JSON
 * config held in the app's files directory or its assets, and uses it to move packages between the
 * system-installed copy ("out") and the internal copy ("in"). All work runs in order on one
 * HandlerThread: the public methods post messages, and dispatchMessage routes each one to a
 * handler that reads the configs map, so after construction that map is touched only on that
 * thread. A reload reparses the config, then runs an in-to-out pass and afterwards a pass that
 * refreshes internal archives from system APKs and starts dex optimization. prepareRollback blocks
 * its caller until the handler thread has checked the internal backup, and receives the answer
 * through the shared result field. Outcomes are sent to the event reporter.
 */
package lanrovex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.pm.IPackageInstallCallback;
import com.qihoo.msdocker.report.MSReporter;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginUpgradeManager {
    /**
     * Message codes that dispatchMessage routes, one handler per code; msg.obj carries a String
     * for codes 1, 2 and 4 and a PackageInfo for code 3.
     */
    private static final int MSG_RELOAD_CONFIG = 1;
    private static final int MSG_REQUIRE_UPGRADE = 2;
    private static final int MSG_PREPARE_ROLLBACK = 3;
    private static final int MSG_PACKAGE_CHANGED = 4;
    /**
     * Action of the broadcast sent by broadcastUpgradeStart, which puts the package name in the
     * "pkg_name" extra.
     */
    private static final String ACTION_PLUGIN_UPGRADE_START = "com.dralerio.doirplugin.PLUGIN_UPGRADE_ON_PROCESS_START";
    /**
     * The same name is looked up in the files directory and in assets; a sibling file named with a
     * ".timestamp" suffix decides which copy openConfigStream opens.
     */
    private static final String CONFIG_FILE_NAME = "plugin_upgrade_control_config.conf";
    /**
     * Event names given to the reporter: this one by reportOutToIn, the next one by reportInToOut.
     */
    private static final String EVENT_OUT_TO_IN = "plugin_upgrade_control_out_to_in";
    private static final String EVENT_IN_TO_OUT = "plugin_upgrade_control_in_to_out";
    private final HandlerThread thread;
    /**
     * Bound to the looper of the thread above, so messages are handled one at a time in the order
     * they were posted.
     */
    private final Handler handler;
    /**
     * Last user id passed to setCurrentUser, used only there to detect a change; it starts at 0
     * and the handlers are called with user 0.
     */
    private int userId;
    private final Context context;
    /**
     * Package name to config entry; its contents are replaced as a whole on MSG_RELOAD_CONFIG.
     */
    private final HashMap<String, PluginConfigEntry> configs = new HashMap<>();

    /**
     * Written by checkRollbackFile on the handler thread and read by prepareRollback once
     * configLoaded opens; it is either null or {String archivePath, IPackageInstallCallback}.
     */
    private Object[] result;
    /**
     * Replaced by a closed instance on each prepareRollback call and opened at the end of
     * checkRollbackFile.
     */
    ConditionVariable configLoaded;
    private final Object waitLock = new Object();

    /**
     * Builds the worker thread and its handler, then fills configs synchronously so the table is
     * usable before any message is handled.
     */
    public PluginUpgradeManager(Context context) {
        this.context = context;
        this.thread = new HandlerThread("PluginUpgradeControlThread");
        // HandlerThread.getLooper returns null while the thread is not alive, so start must come
        // before the Handler is built.
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                PluginUpgradeManager.this.dispatchMessage(msg);
            }
        };
        // Only parses the config; unlike a reload, no upgrade or refresh pass runs at
        // construction.
        configs.putAll(parseConfig(this.context, readConfigFile(this.context)));
    }

    /**
     * Reads the config on the calling thread and posts its text; the handler reparses it and runs
     * both passes against the new table.
     */
    public void reloadConfig() {
        String configContent = readConfigFile(context);
        handler.sendMessage(handler.obtainMessage(MSG_RELOAD_CONFIG, configContent));
    }

    /**
     * Stores a new config only when its "timestamp" exceeds the stored one, or when nothing is
     * stored and the new text is non-empty. Example: stored 100 and new 100 is ignored, new 101 is
     * written. The comparison reads only the files copy, but after writing, readConfigFile weighs
     * both timestamp files, so if the asset's ".timestamp" is higher the posted text comes from
     * assets. synchronized keeps two updates from interleaving their read and write.
     */
    public synchronized void updateConfig(String config) {
        String oldConfig = readLocalConfig(context);
        long oldConfigTimestamp = parseTimestamp(oldConfig);
        long newConfigTimestamp = parseTimestamp(config);
        // The empty-old branch lets a first config in, even one with no "timestamp", which parses
        // as 0 and would fail the strict comparison.
        if ((newConfigTimestamp > oldConfigTimestamp) || (TextUtils.isEmpty(oldConfig) && !TextUtils.isEmpty(config))) {
            writeConfigFile(context, config, newConfigTimestamp);
            String configContent = readConfigFile(context);
            handler.sendMessage(handler.obtainMessage(MSG_RELOAD_CONFIG, configContent));
        }
    }

    /**
     * Handled by upgradeSinglePlugin on the handler thread with user 0; returns at once.
     */
    public void requestUpgrade(String pkgName) {
        handler.sendMessage(handler.obtainMessage(MSG_REQUIRE_UPGRADE, pkgName));
    }

    /**
     * Synchronous: posts the rollback check and blocks until checkRollbackFile opens the
     * condition, then returns what it left in result. synchronized makes concurrent callers take
     * turns so each has its own condition and result. It must not be called on the handler thread,
     * because the handler that opens the condition runs there and would never get its turn.
     */
    public synchronized Object[] prepareRollback(PackageInfo info) {
        // A fresh closed condition per call means an earlier open cannot release this wait early.
        configLoaded = new ConditionVariable(false);
        handler.sendMessage(handler.obtainMessage(MSG_PREPARE_ROLLBACK, info));
        try {
            synchronized (waitLock) {
                configLoaded.block();
            }
        } catch (Exception e) {
            Log.e("PluginUpgradeManager", "" + e);
        }
        // Null when the package has no config entry, when the system copy is still supported, or
        // when any backup check failed.
        return result;
    }

    /**
     * Posts only when the id really changes, so repeated calls with the same id broadcast nothing;
     * as the field starts at 0, a first call with user 0 also does nothing.
     */
    public void setCurrentUser(String pkgName, int userId) {
        if (this.userId != userId) {
            this.userId = userId;
            handler.sendMessage(handler.obtainMessage(MSG_PACKAGE_CHANGED, pkgName));
        }
    }

    /**
     * Runs on the handler thread; each case casts msg.obj to the type its sender posted and passes
     * user 0 on.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case MSG_RELOAD_CONFIG: {
                // parseConfig returns an empty map on any failure, so a missing or broken config
                // leaves configs empty after this swap.
                HashMap<String, PluginConfigEntry> tmpConfigs = parseConfig(context, (String) msg.obj);
                configs.clear();
                configs.putAll(tmpConfigs);
                // The in-to-out pass runs before the refresh pass; both see the same fresh table.
                upgradeInstalledPlugins(context, configs, 0);
                refreshInstalledPlugins(context, configs, 0);
                break;
            }
            case MSG_REQUIRE_UPGRADE: {
                upgradeSinglePlugin(context, (String) msg.obj, configs, 0);
                break;
            }
            case MSG_PREPARE_ROLLBACK: {
                checkRollbackFile((PackageInfo) msg.obj, configs, 0);
                break;
            }
            case MSG_PACKAGE_CHANGED: {
                broadcastUpgradeStart((String) msg.obj, configs);
                break;
            }
        }
    }

    /**
     * Decides whether the first version is within the second (the config limit). A lower code
     * always passes; a higher code fails; equal codes fail except for one hard-coded package,
     * whose version names then decide. Example: codes 700 and 700, names "7.0.3" against "7.0.4"
     * give -1, so true; "7.0.5" gives 1, so false; 701 against 700 is false.
     * upgradeInstalledPlugins also calls it with the internal and system versions to test
     * "internal not newer than system".
     */
    private boolean isOutVersionSupported(String pkgName, int outVerCode, String outVerName, int configVerCode, String configVerName) {
        boolean ret = true;
        if (outVerCode < configVerCode) {
            ret = true;
        } else if (outVerCode == configVerCode) {
            if ("com.tencent.mm".equals(pkgName)) {
                // An empty name on either side counts as supported when codes tie.
                if (TextUtils.isEmpty(outVerName) || TextUtils.isEmpty(configVerName)) {
                    ret = true;
                } else {
                    int comRet = compareVersionNames(outVerName, configVerName);
                    // compareVersionNames yields only -1, 0 or 1, so this accepts equal or lower
                    // names.
                    if (comRet == 0 || comRet == -1) {
                        ret = true;
                    } else {
                        ret = false;
                    }
                }
            } else {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * For each configured package where e.d().a(pkgName, userId) is true and e.d().l returns 1,
     * and the system copy passes isOutVersionSupported, it replaces the archive at e.f's path with
     * the system APK when that archive is unreadable or differs in versionCode or versionName,
     * then starts optimizeDex on it. Unchanged archives are left alone, so repeated reloads do not
     * recopy.
     */
    private void refreshInstalledPlugins(Context context, HashMap<String, PluginConfigEntry> configs, int userId) {
        if (configs != null) {
            Iterator iter = configs.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // The try sits inside the loop, so an exception on one package is logged and the
                // loop moves on to the next.
                try {
                    String pkgName = (String) entry.getKey();
                    PluginConfigEntry config = (PluginConfigEntry) entry.getValue();
                    if (!TextUtils.isEmpty(pkgName) && config != null) {
                        if (com.dralerio.droidplugin.pm.e.d().a(pkgName, userId)) {
                            int pluginVerType = com.dralerio.droidplugin.pm.e.d().l(pkgName, userId);
                            if (pluginVerType == 1) {
                                PackageInfo outPkgInfo = getInstalledPackageInfo(context, pkgName);
                                if (outPkgInfo != null) {
                                    if (isOutVersionSupported(outPkgInfo.packageName, outPkgInfo.versionCode, outPkgInfo.versionName,
                                            config.versionCode, config.versionName)) {
                                        PackageInfo pluginPkgInfo = getArchivePackageInfo(context,
                                                com.dralerio.droidplugin.core.e.f(context, userId, pkgName));
                                        // A null archive info covers both a missing file and one
                                        // the package manager cannot parse; either way it is
                                        // recopied.
                                        if (pluginPkgInfo == null || pluginPkgInfo.versionCode != outPkgInfo.versionCode
                                                || !outPkgInfo.versionName.equals(pluginPkgInfo.versionName)) {
                                            String outFilePath = outPkgInfo.applicationInfo.sourceDir;
                                            String inFilePath = com.dralerio.droidplugin.core.e.f(this.context, userId, outPkgInfo.packageName);
                                            // The old archive is removed before j.a is called with
                                            // the system APK path as source and this path as
                                            // target.
                                            new File(inFilePath).delete();
                                            com.dralerio.helper.j.a(outFilePath, inFilePath);
                                            // Dex optimization runs on its own thread with user 0,
                                            // so this loop continues without waiting.
                                            optimizeDex(inFilePath, outPkgInfo.packageName, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("PluginUpgradeManager", " " + e);
                }
            }
        }
    }

    /**
     * For each configured package where e.d().l returns 2, it compares the internal copy (from
     * e.d().a with flags 0) with the system copy. If the system copy exceeds the config it only
     * reports; if the internal copy is newer than the system copy it only reports; otherwise it
     * hands the system PackageInfo to e.d().a with a reporting callback. Example: config 700,
     * system 690, internal 680 is switched; internal 695 reports "ok_in_ver_is_higher_than_out".
     */
    private void upgradeInstalledPlugins(Context context, HashMap<String, PluginConfigEntry> configs, int userId) {
        if (configs != null) {
            Iterator iter = configs.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                try {
                    String pkgName = (String) entry.getKey();
                    PluginConfigEntry config = (PluginConfigEntry) entry.getValue();
                    if (!TextUtils.isEmpty(pkgName) && config != null) {
                        if (com.dralerio.droidplugin.pm.e.d().a(pkgName, userId)) {
                            int pluginVerType = com.dralerio.droidplugin.pm.e.d().l(pkgName, userId);
                            if (pluginVerType == 2) {
                                PackageInfo outPkgInfo = getInstalledPackageInfo(context, pkgName);
                                // pkgName, config, inPkgInfo and outPkgInfo are never reassigned,
                                // which lets the anonymous callback below capture them.
                                PackageInfo inPkgInfo = com.dralerio.droidplugin.pm.e.d().a(pkgName, 0, userId);
                                if (outPkgInfo != null && inPkgInfo != null) {
                                    if (!isOutVersionSupported(pkgName, outPkgInfo.versionCode, outPkgInfo.versionName,
                                            config.versionCode, config.versionName)) {
                                        reportInToOut(pkgName, inPkgInfo.versionCode, inPkgInfo.versionName, outPkgInfo.versionCode,
                                                outPkgInfo.versionName, config.versionCode, config.versionName, "ok_ver_is_higher_than_config");
                                    } else if (!isOutVersionSupported(pkgName, inPkgInfo.versionCode, inPkgInfo.versionName,
                                            outPkgInfo.versionCode, outPkgInfo.versionName)) {
                                        reportInToOut(pkgName, inPkgInfo.versionCode, inPkgInfo.versionName, outPkgInfo.versionCode,
                                                outPkgInfo.versionName, config.versionCode, config.versionName, "ok_in_ver_is_higher_than_out");
                                    } else {
                                        // Only onFinished reacts, reporting "ok_change" or
                                        // "fail_install" from its boolean; progress calls are
                                        // ignored and asBinder returns null.
                                        com.dralerio.droidplugin.pm.e.d().a(outPkgInfo, new IPackageInstallCallback() {
                                            @Override
                                            public void onStarted(String arg0) {
                                            }

                                            @Override
                                            public void onProgress(String arg0, int arg1) {
                                            }

                                            @Override
                                            public void onFinished(String arg0, boolean arg1) {
                                                Log.w("PluginUpgradeManager", "--- in to out --- " + arg1);
                                                if (arg1) {
                                                    reportInToOut(pkgName, inPkgInfo.versionCode, inPkgInfo.versionName,
                                                            outPkgInfo.versionCode, outPkgInfo.versionName, config.versionCode, config.versionName, "ok_change");
                                                } else {
                                                    reportInToOut(pkgName, inPkgInfo.versionCode, inPkgInfo.versionName,
                                                            outPkgInfo.versionCode, outPkgInfo.versionName, config.versionCode, config.versionName, "fail_install");
                                                }
                                            }

                                            @Override
                                            public IBinder asBinder() {
                                                return null;
                                            }
                                        }, true, userId);
                                    }
                                } else {
                                    // Reached when either package info is missing; -1 and "-1"
                                    // stand in for both versions in the report.
                                    reportInToOut(pkgName, -1, "-1", -1, "-1",
                                            config.versionCode, config.versionName, "fail_get_package_info");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("PluginUpgradeManager", " " + e);
                }
            }
        }
    }

    /**
     * Checks whether the internal backup may replace a system copy that the config no longer
     * supports. It proceeds only when there is a config entry, the system version fails
     * isOutVersionSupported, the backup archive from e.f exists and parses, the info file from e.g
     * yields an ExtendedPackageInfo, and the backup has the same package name, a supported
     * version, and a versionCode and versionName matching the info file. Only then is result set;
     * every other branch reports a failure reason, except a package with no config entry, which is
     * silent.
     */
    private void checkRollbackFile(PackageInfo outPkgInfo, HashMap<String, PluginConfigEntry> configs, int userId) {
        // Cleared first so a result left by an earlier call is never handed to a later caller.
        result = null;
        try {
            if (outPkgInfo != null && !TextUtils.isEmpty(outPkgInfo.packageName) && configs != null) {
                PluginConfigEntry config = configs.get(outPkgInfo.packageName);
                if (config != null) {
                    if (!isOutVersionSupported(outPkgInfo.packageName, outPkgInfo.versionCode, outPkgInfo.versionName,
                            config.versionCode, config.versionName)) {
                        String filePath = com.dralerio.droidplugin.core.e.f(this.context, userId, outPkgInfo.packageName);
                        if (!TextUtils.isEmpty(filePath)) {
                            File tmpFile = new File(filePath);
                            if (tmpFile.exists()) {
                                PackageInfo inPkgInfo = getArchivePackageInfo(this.context, filePath);
                                String infoFilePath = com.dralerio.droidplugin.core.e.g(this.context, userId, outPkgInfo.packageName);
                                ExtendedPackageInfo inExtendInfo = com.dralerio.helper.j.a(new File(infoFilePath));
                                if (inPkgInfo != null && inExtendInfo != null) {
                                    // Example: config 700, system 710 (unsupported), backup
                                    // archive 700 "7.0" with an info file of 700 "7.0" passes; an
                                    // info file of 699 sends it to "fail_backup_file_ver_wrong".
                                    if (outPkgInfo.packageName.equals(inPkgInfo.packageName)
                                            && isOutVersionSupported(outPkgInfo.packageName, inPkgInfo.versionCode, inPkgInfo.versionName,
                                                    config.versionCode, config.versionName)
                                            && inPkgInfo.versionCode == inExtendInfo.versionCode
                                            && inPkgInfo.versionName.equals(inExtendInfo.versionName)) {
                                        IPackageInstallCallback callback = new IPackageInstallCallback() {
                                            @Override
                                            public void onStarted(String arg0) {
                                            }

                                            @Override
                                            public void onProgress(String arg0, int arg1) {
                                            }

                                            @Override
                                            public void onFinished(String arg0, boolean arg1) {
                                                Log.w("PluginUpgradeManager", "+++++ out to in +++++ " + arg1);
                                                if (arg1) {
                                                    reportOutToIn(outPkgInfo.packageName, outPkgInfo.versionCode, outPkgInfo.versionName,
                                                            inPkgInfo.versionCode, inPkgInfo.versionName, config.versionCode, config.versionName, "ok_change");
                                                } else {
                                                    reportOutToIn(outPkgInfo.packageName, outPkgInfo.versionCode, outPkgInfo.versionName,
                                                            inPkgInfo.versionCode, inPkgInfo.versionName, config.versionCode, config.versionName, "fail_install");
                                                }
                                            }

                                            @Override
                                            public IBinder asBinder() {
                                                return null;
                                            }
                                        };
                                        // Order matters: prepareRollback's caller receives the
                                        // archive path at index 0 and the callback at index 1, and
                                        // the callback reports the outcome of whatever install it
                                        // is given to.
                                        result = new Object[]{filePath, callback};
                                    } else {
                                        // in备份文件有问题
                                        reportOutToIn(outPkgInfo.packageName, outPkgInfo.versionCode, outPkgInfo.versionName,
                                                inPkgInfo.versionCode, inPkgInfo.versionName, config.versionCode, config.versionName, "fail_backup_file_ver_wrong");
                                    }
                                } else if (inPkgInfo == null) {
                                    // in本备份文件无效
                                    reportOutToIn(outPkgInfo.packageName, outPkgInfo.versionCode, outPkgInfo.versionName, -1, "-1",
                                            config.versionCode, config.versionName, "fail_invalid_backup_file");
                                } else {
                                    // in本安装信息文件无效
                                    reportOutToIn(outPkgInfo.packageName, outPkgInfo.versionCode, outPkgInfo.versionName, -1, "-1",
                                            config.versionCode, config.versionName, "fail_invalid_apk_info_file");
                                }
                            } else {
                                // in本备份文件路径有问题
                                reportOutToIn(outPkgInfo.packageName, outPkgInfo.versionCode, outPkgInfo.versionName, -1, "-1",
                                        config.versionCode, config.versionName, "fail_backup_file_not_exists");
                            }
                        } else {
                            // 无法生成备份文件路径
                            reportOutToIn(outPkgInfo.packageName, outPkgInfo.versionCode, outPkgInfo.versionName, -1, "-1",
                                    config.versionCode, config.versionName, "fail_backup_file_not_exists");
                        }
                    } else {
                        // The system copy is within the config limit, so there is nothing to roll
                        // back; result stays null and this is reported as ok.
                        reportOutToIn(outPkgInfo.packageName, outPkgInfo.versionCode, outPkgInfo.versionName, -1, "-1",
                                config.versionCode, config.versionName, "ok_out_ver_is_supported");
                    }
                }
            }
        } catch (Exception e) {
            Log.e("PluginUpgradeManager", " " + e);
        }
        // Placed after the catch so that every path, including an exception, releases the caller
        // blocked in prepareRollback.
        configLoaded.open();
    }

    /**
     * Starts a new thread per call so the handler thread never waits on optimization. It derives
     * two directories from e.h and e.i for the package and user, then calls c.a with the host
     * app's code path, the archive path, those directories and the loader returned by c.a(null).
     * It uses PluginApplication.getAppContext rather than the manager's context. Empty path or
     * package name skips the work.
     */
    private void optimizeDex(final String inFilePath, final String pkgName, final int userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(inFilePath) && !TextUtils.isEmpty(pkgName)) {
                        ClassLoader parent = com.dralerio.helper.c.a(null);
                        String dalvikCacheDir = com.dralerio.droidplugin.core.e.h(PluginApplication.getAppContext(), userId, pkgName);
                        String nativeLibraryDir = com.dralerio.droidplugin.core.e.i(PluginApplication.getAppContext(), userId, pkgName);
                        com.dralerio.helper.c.a(PluginApplication.getAppContext().getPackageCodePath(),
                                inFilePath, dalvikCacheDir, nativeLibraryDir, parent);
                    }
                } catch (Exception e) {
                    Log.e("PluginUpgradeManager", " ", e);
                }
                // Logged after the catch, so "done" appears even when the call failed.
                Log.w("PluginUpgradeManager", "doDexOpt done ");
            }
        }).start();
    }

    /**
     * Handles one requested package like one iteration of refreshInstalledPlugins for type 1, but
     * without comparing against the existing archive: whenever the system copy is supported it
     * deletes and recopies the archive, then starts optimizeDex. A package with no config entry is
     * ignored.
     */
    private void upgradeSinglePlugin(Context context, String pkgName, HashMap<String, PluginConfigEntry> configs, int userId) {
        try {
            if (!TextUtils.isEmpty(pkgName) && configs != null) {
                PluginConfigEntry config = configs.get(pkgName);
                if (config != null) {
                    if (com.dralerio.droidplugin.pm.e.d().a(pkgName, userId)) {
                        int pluginVerType = com.dralerio.droidplugin.pm.e.d().l(pkgName, userId);
                        if (pluginVerType == 1) {
                            PackageInfo outPkgInfo = getInstalledPackageInfo(context, pkgName);
                            if (outPkgInfo != null) {
                                if (isOutVersionSupported(outPkgInfo.packageName, outPkgInfo.versionCode, outPkgInfo.versionName,
                                        config.versionCode, config.versionName)) {
                                    String outFilePath = outPkgInfo.applicationInfo.sourceDir;
                                    String inFilePath = com.dralerio.droidplugin.core.e.f(this.context, userId, outPkgInfo.packageName);
                                    new File(inFilePath).delete();
                                    com.dralerio.helper.j.a(outFilePath, inFilePath);
                                    optimizeDex(inFilePath, outPkgInfo.packageName, 0);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("PluginUpgradeManager", " " + e);
        }
    }

    /**
     * Broadcasts only for packages present in the config table; a null or empty name, or an
     * unknown package, sends nothing.
     */
    private void broadcastUpgradeStart(String pkgName, HashMap configs) {
        try {
            if (!TextUtils.isEmpty(pkgName) && configs != null) {
                if (configs.containsKey(pkgName)) {
                    Intent intent = new Intent(ACTION_PLUGIN_UPGRADE_START);
                    intent.putExtra("pkg_name", pkgName);
                    context.sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            Log.e("PluginUpgradeManager", " " + e);
        }
    }

    /**
     * Expects a JSON object whose keys are host versionCode strings or "default", each holding a
     * "data" array of objects with "pkgname", "highest_vercode" and "highest_vername". Example:
     * with host versionCode 120 and keys "120" and "default", the list under "120" is used.
     * Entries with an empty pkgname are skipped and a repeated name overwrites the earlier one. A
     * missing "highest_vercode" reads as 0, so any system version above 0 then fails
     * isOutVersionSupported.
     */
    private HashMap<String, PluginConfigEntry> parseConfig(Context context, String configContent) {
        HashMap<String, PluginConfigEntry> newConfigs = new HashMap<>();
        try {
            if (!TextUtils.isEmpty(configContent)) {
                JSONObject config = new JSONObject(configContent);
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (config != null && pkgInfo != null) {
                    JSONArray dataArray = null;
                    // The exact host version's block wins; the default block is consulted only
                    // when that block or its "data" array is missing.
                    JSONObject exactConfig = config.optJSONObject(pkgInfo.versionCode + "");
                    if (exactConfig != null) {
                        dataArray = exactConfig.optJSONArray("data");
                    }
                    if (dataArray == null) {
                        JSONObject defaultConfig = config.optJSONObject("default");
                        if (defaultConfig != null) {
                            dataArray = defaultConfig.optJSONArray("data");
                        }
                    }
                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            Object singleData = dataArray.get(i);
                            // A non-object element throws here; the Throwable catch ends the loop,
                            // and entries parsed before it stay in the returned map.
                            JSONObject singleConfig = (JSONObject) singleData;
                            String pkgName = singleConfig.optString("pkgname");
                            int highestVerCode = singleConfig.optInt("highest_vercode");
                            String highestVerName = singleConfig.optString("highest_vername");
                            if (!TextUtils.isEmpty(pkgName)) {
                                PluginConfigEntry newConfig = new PluginConfigEntry();
                                newConfig.pkgName = pkgName;
                                newConfig.versionCode = highestVerCode;
                                newConfig.versionName = highestVerName;
                                newConfigs.put(pkgName, newConfig);
                                Log.w("PluginUpgradeManager", "parseConfigFile " + pkgName + ", " + highestVerCode + ", " + highestVerName);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("PluginUpgradeManager", "" + e);
        }
        return newConfigs;
    }

    /**
     * Returns 0 for null, empty or unparsable text and for a missing "timestamp" key, which makes
     * such configs lose the strict comparison in updateConfig.
     */
    private long parseTimestamp(String configContent) {
        long ret = 0L;
        try {
            if (!TextUtils.isEmpty(configContent)) {
                JSONObject config = new JSONObject(configContent);
                if (config != null) {
                    ret = config.optLong("timestamp");
                }
            }
        } catch (Exception e) {
            Log.e("PluginUpgradeManager", "" + e);
        }
        return ret;
    }

    /**
     * Deletes and rewrites the files-directory copy as UTF-8. The finally block writes the
     * timestamp file and calls MiscHelper.onConfigWritten even when the content was null or the
     * write failed, so the recorded timestamp can move ahead of the file.
     */
    private void writeConfigFile(Context context, String configContent, long timestamp) {
        FileOutputStream ous = null;
        try {
            if (context != null && configContent != null) {
                File configFile = new File(context.getFilesDir(), CONFIG_FILE_NAME);
                if (configFile.exists()) {
                    configFile.delete();
                }
                ous = new FileOutputStream(configFile);
                ous.write(configContent.getBytes("UTF-8"));
                ous.flush();
            }
        } catch (Throwable e) {
            Log.e("PluginUpgradeManager", "" + e);
        } finally {
            com.dralerio.droidplugin.utils.g.a(ous);
            // Writing this timestamp is what lets openConfigStream prefer the files copy over the
            // asset when its value is at least the asset's.
            writeTimestamp(context, CONFIG_FILE_NAME, timestamp);
            MiscHelper.onConfigWritten(context, 0);
        }
    }

    /**
     * Returns null when neither the files copy nor the asset can be opened; otherwise the text
     * from readStream.
     */
    public static String readConfigFile(Context context) {
        String fileContent = null;
        InputStream ins = null;
        try {
            ins = openConfigStream(context, CONFIG_FILE_NAME);
            if (ins != null) {
                fileContent = readStream(ins);
            }
        } catch (Exception e) {
            Log.e("PluginUpgradeManager", "" + e);
        } finally {
            com.dralerio.droidplugin.utils.g.a(ins);
        }
        return fileContent;
    }

    /**
     * Reads only the files-directory copy, ignoring assets and timestamps; null when the file is
     * absent or unreadable.
     */
    private String readLocalConfig(Context context) {
        String fileContent = null;
        if (context != null) {
            FileInputStream ins = null;
            try {
                File configFile = new File(context.getFilesDir(), CONFIG_FILE_NAME);
                if (configFile.exists()) {
                    ins = new FileInputStream(configFile);
                }
                if (ins != null) {
                    fileContent = readStream(ins);
                }
            } catch (Exception e) {
                fileContent = null;
                Log.e("PluginUpgradeManager", "" + e);
            } finally {
                com.dralerio.droidplugin.utils.g.a(ins);
            }
        }
        return fileContent;
    }

    /**
     * Returns null when the package is not installed, since the lookup's NameNotFoundException is
     * caught here.
     */
    private PackageInfo getInstalledPackageInfo(Context context, String pkgName) {
        try {
            if (context != null && !TextUtils.isEmpty(pkgName)) {
                return context.getPackageManager().getPackageInfo(pkgName, 0);
            }
        } catch (Exception e) {
            Log.e("PluginUpgradeManager", " " + e);
        }
        return null;
    }

    /**
     * Returns null for an empty path; the package manager may also return null for a file it
     * cannot parse, which the callers treat as an invalid archive.
     */
    private PackageInfo getArchivePackageInfo(Context context, String filePath) {
        try {
            if (context != null && !TextUtils.isEmpty(filePath)) {
                return context.getPackageManager().getPackageArchiveInfo(filePath, 16384);
            }
        } catch (Exception e) {
            Log.e("PluginUpgradeManager", " " + e);
        }
        return null;
    }

    /*
    比较版本号的大小,前者大则返回一个正数,后者大返回一个负数,相等则返回0
   */
    private int compareVersionNames(String version1, String version2) {
        int ret = 0;
        try {
            if (TextUtils.isEmpty(version1) && TextUtils.isEmpty(version2)) {
                ret = 0;
            } else if (TextUtils.isEmpty(version1)) {
                ret = -1;
            } else if (TextUtils.isEmpty(version2)) {
                ret = 1;
            } else if (version1.equals(version2)) {
                ret = 0;
            } else {
                // Segments split on dots are compared as integers from the left; the first
                // difference decides, and when all shared segments match, the one with more
                // segments is higher. Example: "7.0.3" against "7.0.10" gives -1; "7.0" against
                // "7.0.1" gives -1; "7.00" against "7.0" gives 0. A non-numeric segment throws, is
                // caught, and the method returns 0.
                String[] versionArr1 = version1.split("\\.");
                String[] versionArr2 = version2.split("\\.");
                int idx = 0;
                int minLength = versionArr1.length < versionArr2.length ? versionArr1.length : versionArr2.length;
                int diff = 0;
                while (idx < minLength && (diff = Integer.parseInt(versionArr1[idx])
                        - Integer.parseInt(versionArr2[idx])) == 0) {
                    idx++;
                }
                if (diff < 0) {
                    ret = -1;
                } else if (diff > 0) {
                    ret = 1;
                } else {
                    ret = versionArr1.length == versionArr2.length ? 0
                            : (versionArr1.length < versionArr2.length ? -1 : 1);
                }
            }
        } catch (Exception e) {
            Log.e("PluginUpgradeManager", "" + e);
        }
        return ret;
    }

    /**
     * Created only by parseConfig; versionCode and versionName hold the highest supported version
     * read from the config.
     */
    class PluginConfigEntry {
        public String pkgName;
        public int versionCode;
        public String versionName;

        private PluginConfigEntry() {
        }
    }

    /**
     * Sends every value as a string; -1 and "-1" are passed where the internal version is unknown.
     * Reporting failures are logged and never reach the caller.
     */
    private void reportOutToIn(String pkgName, int outVerCode, String outVerName, int inVerCode, String inVerName, int configVerCode, String configVerName, String changeResult) {
        try {
            HashMap<String, String> attrs = new HashMap<>(8);
            attrs.put("pkg_name", pkgName);
            attrs.put("out_ver_code", outVerCode + "");
            attrs.put("out_ver_name", outVerName);
            attrs.put("in_ver_code", inVerCode + "");
            attrs.put("in_ver_name", inVerName);
            attrs.put("config_ver_code", configVerCode + "");
            attrs.put("config_ver_name", configVerName);
            attrs.put("change_result", changeResult);
            MSReporter.onEvent(context, EVENT_OUT_TO_IN, attrs);
        } catch (Exception e) {
            Log.e("PluginUpgradeManager", "" + e);
        }
    }

    /**
     * Takes the internal version before the system version, the reverse of reportOutToIn's
     * parameter order, so arguments must be passed in this order.
     */
    private void reportInToOut(String pkgName, int inVerCode, String inVerName, int outVerCode, String outVerName, int configVerCode, String configVerName, String changeResult) {
        try {
            HashMap<String, String> attrs = new HashMap<>(8);
            attrs.put("pkg_name", pkgName);
            attrs.put("in_ver_code", inVerCode + "");
            attrs.put("in_ver_name", inVerName);
            attrs.put("out_ver_code", outVerCode + "");
            attrs.put("out_ver_name", outVerName);
            attrs.put("config_ver_code", configVerCode + "");
            attrs.put("config_ver_name", configVerName);
            attrs.put("change_result", changeResult);
            MSReporter.onEvent(context, EVENT_IN_TO_OUT, attrs);
        } catch (Exception e) {
            Log.e("PluginUpgradeManager", "" + e);
        }
    }

    /**
     * Writes the decimal digits with no line terminator; readTimestamp reads them back as one
     * line. Any failure is silently ignored, leaving no timestamp file, which then reads as 0.
     */
    private static void writeTimestamp(Context context, String cfgName, long timestamp) {
        DataOutputStream dos = null;
        FileOutputStream fos = null;
        try {
            File cfgFile = new File(context.getFilesDir(), cfgName + ".timestamp");
            if (cfgFile.exists()) {
                cfgFile.delete();
            }
            fos = new FileOutputStream(context.getFilesDir() + "/" + cfgName + ".timestamp");
            dos = new DataOutputStream(fos);
            dos.writeBytes(String.valueOf(timestamp));
        } catch (Exception e) {
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the files copy when its timestamp is at least the asset's, else the asset. Example:
     * files 200 and assets 150 open the files copy; both missing gives 0 and 0, so the files copy
     * is tried first. If the files copy cannot be opened it falls back to the asset; the caller
     * must close the returned stream, which is null when neither opens.
     */
    private static InputStream openConfigStream(Context context, String cfgName) {
        InputStream ins = null;
        if (getFilesTimestamp(context, cfgName) >= getAssetsTimestamp(context, cfgName)) {
            try {
                ins = context.openFileInput(cfgName);
                Log.i("PluginUpgradeManager", "Opening in files directory: " + cfgName);
            } catch (Exception e) {
            }
        }
        if (ins == null) {
            try {
                ins = context.getAssets().open(cfgName);
            } catch (Exception e) {
            }
        }
        return ins;
    }

    /**
     * 0 when the timestamp file is absent or unreadable.
     */
    private static long getFilesTimestamp(Context context, String cfgName) {
        InputStream ins = null;
        try {
            ins = context.openFileInput(cfgName + ".timestamp");
        } catch (Exception e) {
        }
        return ins != null ? readTimestamp(ins) : 0;
    }

    /**
     * 0 when the asset has no timestamp companion or it cannot be parsed.
     */
    private static long getAssetsTimestamp(Context context, String cfgName) {
        InputStream ins = null;
        try {
            ins = context.getAssets().open(cfgName + ".timestamp");
        } catch (Exception e) {
        }
        return ins != null ? readTimestamp(ins) : 0;
    }

    /**
     * Closes the stream it is given; an empty line or non-numeric text yields 0.
     */
    private static long readTimestamp(InputStream ins) {
        long lcTimestamp;
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(ins);
            String line = dis.readLine();
            if (!TextUtils.isEmpty(line)) {
                lcTimestamp = Long.parseLong(line);
            } else {
                lcTimestamp = 0L;
            }
        } catch (Exception e) {
            lcTimestamp = 0L;
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
                if (ins != null) {
                    ins.close();
                }
            } catch (Exception e) {
            }
        }
        return lcTimestamp;
    }

    /**
     * Appends "\r\n" after every line including the last, and on a read error returns whatever was
     * read before it.
     */
    private static String readStream(InputStream ins) {
        BufferedReader bufReader = null;
        StringBuilder result = new StringBuilder();
        try {
            bufReader = new BufferedReader(new InputStreamReader(ins));
            String line = null;
            while ((line = bufReader.readLine()) != null) {
                result.append(line);
                result.append("\r\n");
            }
        } catch (Throwable e) {
        } finally {
            com.dralerio.droidplugin.utils.g.a(bufReader);
        }
        return result.toString();
    }

}
