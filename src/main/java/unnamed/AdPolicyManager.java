/*
 * Fetches the ad policy from the server at most once every three hours and installs a newer
 * version as ad_cloud_config.json in the files directory. checkPolicyUpdate throttles with a
 * timestamp in shared preferences and schedules requestPolicy on a background handler. The
 * response is decoded and its "v" field compared with the installed file; a newer policy is
 * written to a temporary file and swapped in by replaceConfigFile. After a successful swap the
 * config stream layer is notified and a broadcast announces the download.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.newssdk.control.policy.RequestApullPolicy;
import com.qihoo360.newssdk.control.policy.RequestApullPolicyNetwork;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class AdPolicyManager {

    public static void checkPolicyUpdate(final Context context) {
        SharedPreferences sp = Pref.getSharedPreferences("ms_ad_sdk_update");
        if (sp != null) {
            long lastUpdate = sp.getLong("qconf_last_update_time", 0L);
            long current = System.currentTimeMillis();
            // 3 * 60 * 60 * 1000 is 10,800,000 ms. Math.abs also lets a clock moved back by three
            // hours or more trigger a request. The stamp is written before the request runs, so a
            // failed fetch still waits out the full period.
            if (Math.abs(current - lastUpdate) >= 3 * 60 * 60 * 1000L) {
                // 每三小时请求一次
                sp.edit().putLong("qconf_last_update_time", current).apply();
                // The request starts 5 seconds later on the background handler, not on the
                // caller's thread.
                BackgroundHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdPolicyManager.requestPolicy(context);
                    }
                }, 5 * 1000L);
            }
        }
    }


    private static void requestPolicy(final Context context) {
        if (Environment2.debug) {
            Log.d("AdPolicyManager", "requestPolicy");
        }
        AdPolicyRequest policy = new AdPolicyRequest();
        // The listener does all the work. Any parse or I/O exception is caught and printed, which
        // leaves the installed config untouched.
        new RequestApullPolicyNetwork(context, policy, new RequestApullPolicyNetwork.Listener() {
            @Override
            public void onResponse(final Context context,
                                   long mid,
                                   long time,
                                   RequestApullPolicy policy,
                                   String responseStr,
                                   int status) {
                try {
                    if (Environment2.debug) {
                        Log.d("AdPolicyManager", "responseStr = " + responseStr);
                    }
                    if (TextUtils.isEmpty(responseStr)) {
                        return;
                    }
                    JSONObject responseJO = new JSONObject(responseStr);
                    int errorCode = responseJO.optInt("error_code");
                    //错误码不为0时代表出错
                    if (errorCode != 0) {
                        return;
                    }
                    String results = responseJO.optString("client_strategy_result");
                    // client_strategy_result is Base64 text. Its decoded bytes, read with the
                    // platform default charset, form a JSON object whose "data" field is itself a
                    // JSON string.
                    final String strategy = new String(Base64.decode(results, Base64.NO_WRAP));
                    JSONObject strategyJo = new JSONObject(strategy);
                    final String data = strategyJo.optString("data");

                    JSONObject dataJo = new JSONObject(data);
                    int currentV = dataJo.optInt("v", 0);
                    int localV = getLocalConfigVersion();
                    // Example: with an installed v of 5, a response v of 5 is skipped and 6 is
                    // installed. A missing local file counts as 0, so any v of 1 or more wins.
                    if (currentV <= localV) {
                        // 返回的版本号不高于本地的版本号
                        return;
                    }
                    // 向配置文件的存储
                    String tmpConPath = DockerApplication.getAppContext().getFilesDir().getAbsolutePath()
                            + File.separator + "tmp.dat";
                    File tmpCon = new File(tmpConPath);
                    // A leftover temporary file is removed first; if it can't be deleted, the
                    // update is abandoned.
                    if (tmpCon.exists() && tmpCon.isFile()) {// 本身就存在，先删除，再重写
                        boolean flag = tmpCon.delete();
                        if (!flag) {
                            // 删除失败
                            return;
                        }
                    }
                    FileWriter fw = null;
                    try {
                        fw = new FileWriter(tmpCon);
                        // The stored file holds the decoded data string unchanged, so its own "v"
                        // field is what getLocalConfigVersion reads on the next response.
                        fw.write(data);
                        fw.flush();
                        if (replaceConfigFile(tmpCon) == false) {
                            if (Environment2.debug) {
                                Log.d("AdPolicyManager", "replace failed. return");
                            }
                            return;
                        }
                        // The broadcast goes out one second later on the UI thread and reaches
                        // only receivers holding the named permission.
                        UiThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Environment2.debug) {
                                    Log.d("AdPolicyManager", "sending broadcast");
                                }
                                DockerApplication.getAppContext().sendBroadcast(
                                        new Intent("ACTION_AD_POLICY_DOWNLOADED"),
                                        "com.qihoo.magicmutiple.permission.receive_ACTION_V5_UPDATE");
                            }
                        }, 1000L);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        IoUtils2.closeQuietly(fw);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).fetch();
    }

    /**
     * Swaps newFile into ad_cloud_config.json and keeps the previous file as a .bak copy. Returns
     * true only when the final rename succeeds.
     */
    private static boolean replaceConfigFile(File newFile) {
        boolean success = false;
        try {
            File oldCon = new File(DockerApplication.getAppContext().getFilesDir().getAbsolutePath()
                    + File.separator + "ad_cloud_config.json");
            String baseNameOfCC = oldCon.getAbsolutePath();
            File bakCon = new File(baseNameOfCC + ".bak");
            if (oldCon.exists() && oldCon.isFile()) {
                if (bakCon.exists() && bakCon.isFile()) {
                    // Any older backup is deleted so the rename into .bak has a free target.
                    bakCon.delete();
                }
                oldCon.renameTo(bakCon);
            }
            success = newFile.renameTo(oldCon);
            if (success) {
                ConfigStreams.notifyConfigUpdated(DockerApplication.getAppContext(), "ad_cloud_config.json");
            } else {
                // After a failed rename the backup is moved back, so the old config stays in
                // place.
                if (bakCon.exists()) {
                    bakCon.renameTo(oldCon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Returns the installed config's "v" field, or 0 when the stream is null or empty, is not
     * valid JSON, or holds a non-positive value.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private static int getLocalConfigVersion() {
        int localV = 0;
        InputStream jsonInS = null;
        try {
            jsonInS = ConfigStreams.openStream(DockerApplication.getAppContext(), "ad_cloud_config.json");
            if (jsonInS == null) {
                return 0;
            }
            String jsonText = IoUtils4.readText(jsonInS);
            if (TextUtils.isEmpty(jsonText)) {
                return 0;
            }
            JSONObject ccJson = new JSONObject(jsonText);
            localV = ccJson.optInt("v", 0);
            if (localV <= 0) {
                return 0;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IoUtils2.closeQuietly(jsonInS);
        }
        return localV;
    }

}
