/*
 * Turns broadcasts about screen state, permission-request results and authorization debug or test
 * commands into calls on the SDK's event bus, preference stores and AuthGuideManager. register
 * must run before any broadcast is handled, because it sets the two screen action strings and the
 * callback that onReceive dereferences without checking. Permission results are tallied per
 * permission, stored through AuthRequestPrefs as 1 for granted and 2 otherwise, and then
 * re-announced as single-code ACTION_REQUEST_AUTH_RESULT broadcasts. Debug and test actions do
 * work only while GlobalConfig.debugEnabled is true, and the test actions save their outcome
 * through FileUtils under a folder on external storage.
 */
package com.qihoo360.mobilesafe.authguidelib.dispatcher;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import unnamed.PermissionChecker;
import unnamed.PermissionHelper;
import unnamed.RomUtils;
import unnamed.FileUtils;
import unnamed.LogUtil;
import unnamed.AuthGuideManager;
import unnamed.EventBus;
import unnamed.GlobalConfig;
import unnamed.DailyReporter;
import unnamed.GuidePrefs2;
import unnamed.AuthRequestPrefs;
import unnamed.PermissionReflector;

/**
 * 系统事件及授权相关广播的接收者。
 */
public class EventReceiver extends BroadcastReceiver {

    /**
     * Holds null until register stores the dispatcher, and the screen and connectivity branches of
     * onReceive call it with no null check.
     */
    EventBus callback = null;

    /**
     * Set only by register, and onReceive calls screenOnAction.equals first, so both must be
     * assigned before any broadcast arrives.
     */
    private String screenOnAction;
    private String screenOffAction;

    /**
     * When skipAutoCheck is true the system screen actions are used; otherwise the SDK's own
     * prefixed screen actions are used. Only actions added to this filter reach onReceive through
     * this registration.
     */
    public void register(EventBus dispatcher) {
        // 根据配置选择系统或 SDK 的亮灭屏广播
        screenOnAction = GlobalConfig.skipAutoCheck ?
                Intent.ACTION_SCREEN_ON : "com.qihoo360.mobilesafe.api.SCREEN_ON";
        screenOffAction = GlobalConfig.skipAutoCheck ?
                Intent.ACTION_SCREEN_OFF : "com.qihoo360.mobilesafe.api.SCREEN_OFF";
        callback = dispatcher;
        IntentFilter filter = new IntentFilter();
        filter.addAction(screenOnAction);
        filter.addAction(screenOffAction);
        filter.addAction("action_debug_query_all_auth_status");
        filter.addAction("action_debug_guide_auth");
        filter.addAction("action_debug_print_auth_pref");
        filter.addAction("action_debug_set_auth_status");
        filter.addAction("action_check_rom_adapted");
        filter.addAction("action_check_auth_status");
        filter.addAction("action_start_guide_auth");
        filter.addAction("action_debug_request_auth");
        filter.addAction("action_debug_request_auth_for_ui");
        filter.addAction("action_debug_is_request_supported");
        filter.addAction("action_debug_is_activity_jump_supported");
        filter.addAction("action_main_page_authguide_request_default_auth");
        filter.addAction("action_authguide_request_essential_auth");
        filter.addAction("action_start_request_auth_in_queue");
        filter.addAction("action_spec_auth_request_result");
        filter.addAction("ACTION_REQUEST_AUTH_RESULT");
        // Registration comes last, so the action strings and the callback are already set when the
        // first broadcast can be delivered.
        GlobalConfig.broadcastHelper.registerReceiver(this, filter);
    }

    /**
     * Computed when the object is built: the external storage root plus a separator plus
     * "authguideTest". For a root of /storage/emulated/0 this gives
     * /storage/emulated/0/authguideTest. Only the three test-case branches use it, and they create
     * the folder on demand.
     */
    private String testDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
            .concat(File.separator).concat("authguideTest");

    /**
     * Chooses exactly one branch by comparing the action against known strings in order, and
     * ignores a null intent. Any action that matches no named branch falls into the final else,
     * where it only reads and logs the shared test extras.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // The stored string is the receiver of equals, so a null action does not throw here.
            // Both screen branches send event 50 and differ only in the bScreenOn flag.
            if (screenOnAction.equals(action)) {
                Bundle b1 = new Bundle();
                b1.putBoolean("bScreenOn", true);
                callback.dispatchEvent(50, b1);
            } else if (screenOffAction.equals(action)) {
                Bundle b1 = new Bundle();
                b1.putBoolean("bScreenOn", false);
                callback.dispatchEvent(50, b1);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // The intent's extras bundle is passed on unchanged as event 80.
                callback.dispatchEvent(80, intent.getExtras());
            } else if ("ACTION_REQUEST_AUTH_RESULT".equals(action)) {
                LogUtil.logDebug(GlobalConfig.sdkTag, "ACTION_REQUEST_AUTH_RESULT");
                // Any exception thrown while reading or processing the result is caught below and
                // logged, which ends this branch without recording anything further.
                try {
                    // An auth_code of 0 stands for no single code; it decides, together with the
                    // array length, whether the single-code record further down runs.
                    int authCode = intent.getIntExtra("auth_code", 0);
                    boolean isGranted = intent.getBooleanExtra("auth_is_granted", false);//授权提示接口做权限申请返回结果
                    String permissionArray[] = intent.getStringArrayExtra("permissions");
                    int requestCode = intent.getIntExtra("request_code", 0);
                    int[] grantResults = intent.getIntArrayExtra("grant_results");//多个权限申请的结果集合
                    int authCodeRecordList[] = intent.getIntArrayExtra("auth_code_record_array");//多个权限申请的权限的对应权限码集合
                    // For request code 3, permission i is paired with grantResults[i], stopping at
                    // the shorter array. Each of the three known permissions maps to a pair of
                    // codes, the even one for granted and the next odd one otherwise, and the same
                    // code is reported with 2000 added. For example, READ_CONTACTS denied gives
                    // checkPermission("ad", 97, 1) and reportStatus(2097). Any other permission is
                    // skipped.
                    if (requestCode == 3) {
                        //统计各权限的申请结果
                        for (int i = 0; i < permissionArray.length && i < grantResults.length; i++) {
                            //permissionArray[i]=>各个权限  grantResults=>授权申请结果
                            if (permissionArray[i].equals(Manifest.permission.READ_CALL_LOG)) {
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionReflector.checkPermission("ad", 94, 1);
                                    DailyReporter.reportStatus(2000 + 94);
                                } else {
                                    PermissionReflector.checkPermission("ad", 95, 1);
                                    DailyReporter.reportStatus(2000 + 95);
                                }
                            } else if (permissionArray[i].equals(Manifest.permission.READ_CONTACTS)) {
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionReflector.checkPermission("ad", 96, 1);
                                    DailyReporter.reportStatus(2000 + 96);
                                } else {
                                    PermissionReflector.checkPermission("ad", 97, 1);
                                    DailyReporter.reportStatus(2000 + 97);
                                }
                            } else if (permissionArray[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionReflector.checkPermission("ad", 98, 1);
                                    DailyReporter.reportStatus(2000 + 98);
                                } else {
                                    PermissionReflector.checkPermission("ad", 99, 1);
                                    DailyReporter.reportStatus(2000 + 99);
                                }
                            }
                        }
                    }
                    // Only results naming two or more permissions take this path. grantResults
                    // must be at least as long as permissionArray, because it is indexed with no
                    // length check, and an out-of-range index ends the branch in the catch.
                    if (permissionArray != null && permissionArray.length > 1) {//在已获取权限结果后,做统一权限结果更新
                        LogUtil.logDebug(GlobalConfig.sdkTag, "init request auth on result and update auth status");
                        int length = permissionArray.length;
                        // k advances once per outer pass, so it always equals i and selects the
                        // grant result of the same permission.
                        int k = 0;
                        for (int i = 0; i < length; i++) {
                            //遍历申请的所有权限,保存授权码记录
                            String permission = permissionArray[i];
                            // Every entry is scanned, so when several auth codes map to the same
                            // permission name, each of them gets a record.
                            Iterator iter = PermissionChecker.permissionNames.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry entry = (Map.Entry) iter.next();
                                if (permission != null && permission.equals(entry.getValue())) {
                                    // The raw map entry's key is cast and unboxed to int, which
                                    // assumes permissionNames stores its keys as Integer.
                                    int key = (int) entry.getKey();
                                    AuthRequestPrefs.recordAuthEvent(key, grantResults[k] == PackageManager.PERMISSION_GRANTED ? 1 : 2);
                                }
                            }
                            k++;
                        }
                        //刷新记录的授权码对应权限的授权状态
                        if (authCodeRecordList != null) {
                            // Each listed code is re-announced with a fresh hasPermission check
                            // instead of the received grant result. Codes with no permission name
                            // in the map are skipped. If the helper delivers this intent back to
                            // this receiver, it carries no permissions array and a nonzero code,
                            // so only the single-code record below runs for it.
                            for (int tempCode : authCodeRecordList) {
                                int authcode = tempCode;//授权码
                                Intent sendIntent = new Intent("ACTION_REQUEST_AUTH_RESULT");
                                sendIntent.putExtra("auth_code", authcode);
                                String defaultAuthPermission = PermissionChecker.permissionNames.get(authcode);
                                if (defaultAuthPermission != null) {
                                    //刷新授权码对应权限的授权结果
                                    sendIntent.putExtra("auth_is_granted", PermissionHelper.hasPermission(GlobalConfig.appContext, defaultAuthPermission));
                                    GlobalConfig.broadcastHelper.sendBroadcast(GlobalConfig.appContext, sendIntent);
                                }
                            }
                        }
                        LogUtil.logDebug(GlobalConfig.sdkTag, "authCodeRecordList end");
                    }
                    // A single-permission result, or any result with a nonzero auth_code, is
                    // stored once using auth_is_granted. A multi-permission result that also
                    // carries an auth_code is therefore recorded both here and in the loop above.
                    // A one-permission result with no auth_code is stored under code 0.
                    if ((permissionArray != null && permissionArray.length == 1) || authCode != 0) {
                        AuthRequestPrefs.recordAuthEvent(authCode, isGranted ? 1 : 2);
                    }
                } catch (Exception e) {
                    LogUtil.logError(GlobalConfig.sdkTag, e.getMessage(), e);
                }
            } else if ("action_start_request_auth_in_queue".equals(action)) {
                //开始队列申请
                LogUtil.logDebug(GlobalConfig.sdkTag, "case ACTION_START_REQUEST_AUTH_IN_QUEUE");
                // The message is dropped when the manager's handler has not been created.
                if (AuthGuideManager.handler != null) {
                    AuthGuideManager.handler.sendEmptyMessage(1);
                }
            } else if ("action_spec_auth_request_result".equals(action)) {
                LogUtil.logDebug(GlobalConfig.sdkTag, "case ACTION_SPEC_AUTH_REQUEST_RESULT");
                int authCode = intent.getIntExtra("auth_code", 0);//授权码
                Intent sendIntent = new Intent("ACTION_REQUEST_AUTH_RESULT");
                sendIntent.putExtra("auth_code", authCode);
                // Only codes 66 and 71 get a reply: 66 is answered from canDrawOverlays and 71
                // from canWriteSettings. Any other code produces no broadcast.
                if (authCode == 66) {
                    //悬浮窗权限
                    sendIntent.putExtra("auth_is_granted", PermissionHelper.canDrawOverlays(GlobalConfig.appContext));
                    GlobalConfig.broadcastHelper.sendBroadcast(GlobalConfig.appContext, sendIntent);
                } else if (authCode == 71) {
                    //修改系统设置权限
                    sendIntent.putExtra("auth_is_granted", PermissionHelper.canWriteSettings(GlobalConfig.appContext));
                    GlobalConfig.broadcastHelper.sendBroadcast(GlobalConfig.appContext, sendIntent);
                }
            } else if ("action_main_page_authguide_request_default_auth".equals(action)) {
                LogUtil.logDebug(GlobalConfig.sdkTag, "case ACTION_REQUEST_DEFAULT_AUTH");
                AuthGuideManager.requestDefaultAuth();
            } else if ("action_authguide_request_essential_auth".equals(action)) {
                LogUtil.logDebug(GlobalConfig.sdkTag, "case ACTION_REQUEST_ESSENTIAL_AUTH");
                AuthGuideManager.requestEssentialAuth();
            } else if ("action_debug_query_all_auth_status".equals(action)) {
                // Logs the status of codes 1 through 83 inclusive, as returned by getAuthStatus.
                if (GlobalConfig.debugEnabled) {
                    AuthGuideManager manager = AuthGuideManager.getInstance();
                    if (manager != null) {
                        LogUtil.logDebug(GlobalConfig.sdkTag, "v--------------------ACTION_DEBUG_QUERY_ALL_AUTH_STATUS--------------------v");
                        for (int i = 1; i <= 83; i++) {
                            int status = manager.getAuthStatus(i);
                            if (GlobalConfig.debugEnabled) {
                                LogUtil.logDebug(GlobalConfig.sdkTag, "auth " + i + " status " + status);
                            }
                        }
                        LogUtil.logDebug(GlobalConfig.sdkTag, "A--------------------ACTION_DEBUG_QUERY_ALL_AUTH_STATUS--------------------A");
                    } else {
                        if (GlobalConfig.debugEnabled) {
                            LogUtil.logDebug(GlobalConfig.sdkTag, "guider null");
                        }
                    }
                }
            } else if ("action_debug_query_all_auth_status_2".equals(action)) {
                // Same walk over codes 1 through 83, but it reads each status through
                // queryAuthStatus.
                if (GlobalConfig.debugEnabled) {
                    AuthGuideManager manager = AuthGuideManager.getInstance();
                    if (manager != null) {
                        LogUtil.logDebug(GlobalConfig.sdkTag, "v--------------------ACTION_DEBUG_QUERY_ALL_AUTH_STATUS_2--------------------v");
                        for (int i = 1; i <= 83; i++) {
                            int status = manager.queryAuthStatus(i);
                            if (GlobalConfig.debugEnabled) {
                                LogUtil.logDebug(GlobalConfig.sdkTag, "auth " + i + " status " + status);
                            }
                        }
                        LogUtil.logDebug(GlobalConfig.sdkTag, "A--------------------ACTION_DEBUG_QUERY_ALL_AUTH_STATUS_2--------------------A");
                    } else {
                        if (GlobalConfig.debugEnabled) {
                            LogUtil.logDebug(GlobalConfig.sdkTag, "guider null");
                        }
                    }
                }
            } else if ("action_debug_guide_auth".equals(action)) {
                // Before guiding, the guide bookkeeping is updated. The per-code and any-code
                // last-guide times get the same timestamp, and both counters are incremented. The
                // counts are read again after being set, so the reported values are the new ones.
                // The total is reported under id 1 and the per-code count under 10 plus the code,
                // so code 5 is reported under id 15.
                if (GlobalConfig.debugEnabled) {
                    int authCode = intent.getIntExtra("auth_code", 0);
                    PermissionChecker checker = AuthGuideManager.getCurrentChecker();
                    if (checker != null) {
                        if (GlobalConfig.debugEnabled) {
                            LogUtil.logDebug(GlobalConfig.sdkTag, "start guide auth " + authCode);
                        }
                        long curTime = System.currentTimeMillis();
                        GuidePrefs2.setAuthLastGuide(authCode, curTime);
                        GuidePrefs2.setAnyAuthLastGuide(curTime);
                        GuidePrefs2.setAuthGuideCount(authCode, GuidePrefs2.getAuthGuideCount(authCode) + 1);
                        GuidePrefs2.setTotalGuideCount(GuidePrefs2.getTotalGuideCount() + 1);
                        PermissionReflector.checkPermission("authguide", 1, GuidePrefs2.getTotalGuideCount());
                        PermissionReflector.checkPermission("authguide", 10 + authCode, GuidePrefs2.getAuthGuideCount(authCode));
                        checker.guideAuth(authCode);
                    } else {
                        LogUtil.logDebug(GlobalConfig.sdkTag, "current rom null and will not guide");
                    }
                }
            } else if ("action_debug_print_auth_pref".equals(action)) {
                if (GlobalConfig.debugEnabled) {
                    LogUtil.logDebug(GlobalConfig.sdkTag, "v--------------------ACTION_DEBUG_PRINT_AUTH_PREF--------------------v");
                    // This climbs one parent directory from the files directory to build the
                    // path to the shared preferences XML.
                    String appname = GlobalConfig.appContext.getApplicationContext().
                            getFilesDir().getParentFile().getAbsolutePath();
                    String xmlPath = appname + File.separator + "shared_prefs" + File.separator +
                            "auth_guide_config_sdk.xml";
                    if (GlobalConfig.debugEnabled) {
                        LogUtil.logDebug(GlobalConfig.sdkTag, "xml path " + xmlPath);
                    }
                    File xmlFile = new File(xmlPath);
                    byte[] conntent = RomUtils.readFileBytes(xmlFile);
                    // The file bytes are decoded with the platform default charset before being
                    // logged.
                    String textContent = new String(conntent);
                    LogUtil.logDebug(GlobalConfig.sdkTag, textContent);
                    LogUtil.logDebug(GlobalConfig.sdkTag, "A--------------------ACTION_DEBUG_PRINT_AUTH_PREF--------------------A");
                }
            } else if ("action_debug_set_auth_status".equals(action)) {
                if (GlobalConfig.debugEnabled) {
                    int authCode = intent.getIntExtra("auth_code", 0);
                    boolean status = intent.getBooleanExtra("auth_status", false);
                    AuthGuideManager manager = AuthGuideManager.getInstance();
                    if (manager != null) {
                        try {
                            if (false) {
                                throw (RemoteException) null;
                            }
                            // Writes the boolean status for the code straight through the manager.
                            // The code and status come from the intent, defaulting to 0 and false.
                            manager.setAuthStatus(authCode, status);
                            if (GlobalConfig.debugEnabled) {
                                LogUtil.logDebug(GlobalConfig.sdkTag, "set auth " + authCode + " status " + status);
                            }
                        } catch (RemoteException e) {
                            if (GlobalConfig.debugEnabled) {
                                LogUtil.logError(GlobalConfig.sdkTag, e.getMessage(), e);
                            }
                        }
                    } else {
                        if (GlobalConfig.debugEnabled) {
                            LogUtil.logDebug(GlobalConfig.sdkTag, "guider null");
                        }
                    }

                }
            } else if ("action_debug_request_auth".equals(action)) {
                if (GlobalConfig.debugEnabled) {
                    LogUtil.logDebug(GlobalConfig.sdkTag, "case ACTION_DEBUG_REQUEST_AUTH");
                    AuthGuideManager manager = AuthGuideManager.getInstance();
                    if (manager != null) {
                        int authCode = intent.getIntExtra("auth_code", 0);
                        boolean result = manager.requestAuth(authCode);
                        LogUtil.logDebug(GlobalConfig.sdkTag, "requestAuth " + result);
                    }
                }
            } else if ("action_debug_request_auth_for_ui".equals(action)) {
                if (GlobalConfig.debugEnabled) {
                    LogUtil.logDebug(GlobalConfig.sdkTag, "case ACTION_DEBUG_REQUEST_AUTH_FOR_UI");
                    AuthGuideManager manager = AuthGuideManager.getInstance();
                    if (manager != null) {
                        int authCode = intent.getIntExtra("auth_code", 0);
                        boolean result = manager.requestAuthForUI(authCode);
                        LogUtil.logDebug(GlobalConfig.sdkTag, "requestAuthForUI " + result);
                    }
                }
            } else if ("action_debug_is_request_supported".equals(action)) {
                if (GlobalConfig.debugEnabled) {
                    AuthGuideManager manager = AuthGuideManager.getInstance();
                    if (manager != null) {
                        int authCode = intent.getIntExtra("auth_code", 0);
                        // The static support check runs only once the manager instance exists, and
                        // the result is shown both in the log and as a short toast.
                        boolean result = AuthGuideManager.isRequestAuthSupported(authCode);
                        LogUtil.logDebug(GlobalConfig.sdkTag, "isRequestAuthSupported " + result);
                        Toast.makeText(GlobalConfig.appContext, "是否应该弹框:" + result, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if ("action_debug_is_activity_jump_supported".equals(action)) {
                if (GlobalConfig.debugEnabled) {
                    AuthGuideManager manager = AuthGuideManager.getInstance();
                    if (manager != null) {
                    }
                }
            } else {

                // The remaining actions share extra_timestamp and extra_auth_code. A timestamp of
                // 0 is only logged; it does not stop the branch.
                long timestamp = intent.getLongExtra("extra_timestamp", 0);
                if (timestamp == 0) {
                    LogUtil.logDebug(GlobalConfig.sdkTag, "timestamp is 0");
                }

                int authCode = intent.getIntExtra("extra_auth_code", 0);
                int result = 0;
                String describe = "";
                // Result is 1 when the ROM is adapted and 0 otherwise. The test case is saved only
                // when the test folder exists or could be created.
                if ("action_check_rom_adapted".equals(action)) {
                    if (GlobalConfig.debugEnabled) {
                        try {
                            boolean rAdapt = AuthGuideManager.getInstance().isRomAdapted();
                            result = rAdapt ? 1 : 0;
                            describe = rAdapt ? "rom adapted" : "rom not adapted";
                            boolean success = FileUtils.ensureDirectory(testDirectory);
                            if (!success) {
                                LogUtil.logDebug(GlobalConfig.sdkTag, "create authguide test folder error");
                            }
                            if (success) {
                                FileUtils.saveTestCase(action, timestamp, authCode, result, describe);
                            }
                        } catch (Exception e) {
                            Log.e(GlobalConfig.sdkTag, e.getMessage(), e);
                        }
                    }
                } else if ("action_check_auth_status".equals(action)) {
                    if (GlobalConfig.debugEnabled) {
                        try {
                            result = AuthGuideManager.getInstance().getAuthStatus(authCode);
                            // Statuses -1, 0 and 6 get fixed descriptions. Every other status is
                            // saved with an empty description.
                            switch (result) {
                                case -1:
                                    describe = "error -1";
                                    break;
                                case 0:
                                    describe = "error 0";
                                    break;
                                case 6:
                                    describe = "auth not adapted";
                                    break;
                                default:
                                    break;
                            }

                            boolean success = FileUtils.ensureDirectory(testDirectory);
                            if (!success) {
                                LogUtil.logDebug(GlobalConfig.sdkTag, "create authguide test folder error");
                            }
                            if (success) {
                                FileUtils.saveTestCase(action, timestamp, authCode, result, describe);
                            }
                        } catch (Exception e) {
                            Log.e(GlobalConfig.sdkTag, e.getMessage(), e);
                        }
                    }
                } else if ("action_start_guide_auth".equals(action)) {
                    if (GlobalConfig.debugEnabled) {
                        try {
                            // getInstance is not null-checked here. Any exception, including one
                            // from a missing instance, goes to the catch and is logged with Log.e
                            // rather than LogUtil.
                            boolean rRet = AuthGuideManager.getInstance().startGuideAuth(authCode);

                            // Result is 1 when the guide started and 0 otherwise, and it is saved
                            // with the matching description when the folder is available.
                            result = rRet ? 1 : 0;
                            describe = rRet ? "guide success" : "guide fail";

                            boolean success = FileUtils.ensureDirectory(testDirectory);

                            if (!success) {
                                LogUtil.logDebug(GlobalConfig.sdkTag, "create authguide test folder error");
                            }
                            if (success) {
                                FileUtils.saveTestCase(action, timestamp, authCode, result, describe);
                            }
                        } catch (Exception e) {
                            Log.e(GlobalConfig.sdkTag, e.getMessage(), e);
                        }
                    }
                }
            }
        }
    }
}
