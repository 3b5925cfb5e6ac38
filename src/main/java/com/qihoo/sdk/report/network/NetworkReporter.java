/*
 * Uploads report packages, both queued on disk and sent right away, through the upload channels
 * set up by initNetworks. initNetworks turns each digit of the configured network ids into an
 * Uploader and stores the application context that the later static calls rely on. sendNextPackage
 * works through DataFile one package at a time, and reportRealtime sends one object under a
 * cross-process lock. Both go through sendToNetworks, which fills the header via addHeader,
 * encodes the body with buildPostData and tries each uploader in list order until one succeeds.
 * The static list, context and deviceAid, plus a per-app-key send counter in ConfigStore, are
 * shared across these calls.
 */
package com.qihoo.sdk.report.network;

import android.content.Context;

import com.qihoo.sdk.qhdeviceid.QHDevice;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.ConfigStore;
import com.qihoo.sdk.report.common.HeaderBuilder;
import com.qihoo.sdk.report.common.JsonUtils;
import com.qihoo.sdk.report.common.LocalStore;
import com.qihoo.sdk.report.common.ProcessLock;
import com.qihoo.sdk.report.common.ReportUtils;
import com.qihoo.sdk.report.common.TimeRecords;
import com.qihoo.sdk.report.storage.DataFile;
import com.qihoo.sdk.report.task.PreSendTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NetworkReporter
{
    public static boolean enabled = true;
    /**
     * Filled by initNetworks in digit order; sendToNetworks tries the entries in this order.
     */
    private static List<Uploader> networks = new ArrayList();
    /**
     * Set by initNetworks or by the first addHeader call; sendNextPackage and reportRealtime use
     * it directly, so one of those must have run first.
     */
    private static Context appContext;
    /**
     * Non-null only when addHeader found LastSendTime expired; after a successful post,
     * sendToNetworks reads it to save LastSendTime and LastAID.
     */
    private static String deviceAid = null;

    /**
     * Reads the per-app-key send counter; any exception is logged and the count falls back to 1.
     */
    public static long getTimes(Context context, String appKey) {
        long ttimes;
        try {
            ttimes = ConfigStore.getSendTimes(context, appKey);
        } catch (Exception e) {
            ReportUtils.logThrowable("Network", "", e);
            return 1;
        }
        return ttimes;
    }

    /**
     * Read, add one and write back, under the class lock so two callers of this method can't both
     * write the same value; e.g. a stored 4 becomes 5.
     */
    public synchronized static void incrementTimes(Context context, String appKey) {
        long ttimes;
        ttimes = ConfigStore.getSendTimes(context, appKey);
        ttimes += 1;
        ReportUtils.log("Network", ttimes + "--------------ttimes\u52a0\u4e861");
        ConfigStore.setSendTimes(context, ttimes, appKey);
    }

    /**
     * 配置接口
     *
     * @param context
     */
    public static void initNetworks(Context context) {
        String networkIds = String.valueOf(ConfigStore.getNetworkIds(context));
        // Checks positions 0 to 9; e.g. ids "1" gives an HttpUploader at index 0, and index 1
        // throws inside createNetwork and yields null.
        for (int i = 0; i < 10; ++i) {
            Uploader networkTemp = createNetwork(context, networkIds, i);
            if (networkTemp != null) {
                NetworkReporter.networks.add(networkTemp);
            }
        }
        ReportUtils.log("Network", "\u5171\u6709" + NetworkReporter.networks.size() + "\u4e2a\u534f\u8bae");
        NetworkReporter.appContext = context.getApplicationContext();
    }

    private static Uploader createNetwork(Context context, String Log_ID, int index) {
        Uploader Upload = null;
        // Only rejects an index past the end; index equal to the length passes, and the substring
        // exception is swallowed below.
        if (Log_ID == null || Log_ID.length() < index) {
            return null;
        }
        try {
            String tmp = Log_ID.substring(index, index + 1);
            // A non-digit character throws NumberFormatException, which is swallowed, so that
            // position gets no uploader; only digit 1 maps to a channel.
            final int FLAG = Integer.parseInt(tmp);
            switch (FLAG) {
                case 1: //Http
                    Upload = HttpUploader.getInstance(FLAG);
                    break;

                default:
                    break;
            }
        } catch (Throwable ignored) { }
        return Upload;
    }

    /**
     * 是否有网络通道
     *
     * @return
     */
    public static boolean hasNetworks() {
        return NetworkReporter.networks.size() != 0;
    }

    /**
     * build the post body for the client data
     *
     * @param jsonObject
     * @throws Exception
     */
    static String buildPostData(JSONObject jsonObject) throws Exception {
        // The raw JSON is logged first, then the buffer is reset and rebuilt as the form body
        // p=sdk&content=<encoded JSON>.
        StringBuilder sb = new StringBuilder();
        sb.append(jsonObject.toString());
        ReportUtils.log("sendData", sb.toString());
        sb.setLength(0);
        sb.append("p").append('=').append("sdk").append('&').append("content").append('=').append(ReportUtils.encodeContent(jsonObject.toString()));
        ReportUtils.log("sendData", sb.toString());
        return sb.toString();
    }

    /**
     * 加入消息头
     *
     * @param context
     * @param jsonObject
     */
    public static JSONObject addHeader(Context context, JSONObject jsonObject) {
        if (context == null || jsonObject == null)
            return jsonObject;
        String appKey = null;
        JSONObject headerJsonObj = null;
        try {
            appKey = ReportUtils.getAppKey(context);
            // The presence of an "exception" key selects the exception variant of the header.
            boolean isExceptionHeader = jsonObject.has("exception");
            if (jsonObject.has("header"))
                headerJsonObj = jsonObject.getJSONObject("header");
            // An app key already in the header overrides the one from the context.
            if (headerJsonObj != null && headerJsonObj.has("k"))
                appKey = headerJsonObj.getString("k");
            if (headerJsonObj == null) {
                headerJsonObj = HeaderBuilder.build(context, appKey, isExceptionHeader);
                JsonUtils.put(headerJsonObj, "noH", "1");
                if (headerJsonObj != null) {
                    jsonObject.put("header", headerJsonObj);
                }
            } else if (isExceptionHeader) {
                HeaderBuilder.fillExceptionFields(context, appKey, headerJsonObj);
            }
            JSONObject tempObj = headerJsonObj;
            if (appContext == null)
                appContext = context.getApplicationContext();
            try {
                // If the header has no "k", this throws and only tt and cpi are skipped; the aid
                // and LIP steps below still run.
                appKey = tempObj.getString("k");
                final String cpi = ReportUtils.formatPid(android.os.Process.myPid()) + "_" + Thread.currentThread().getId();

                // tt carries the counter that sendToNetworks raises after each successful post.
                long ttimes = getTimes(appContext, appKey);
                tempObj.put("tt", ttimes);
                JsonUtils.put(tempObj, "cpi", cpi);

            } catch (Throwable ex) {
                // Bit 2 of the config flags turns on reporting the SDK's own errors through
                // QHStatAgent.onError.
                if (ReportUtils.isBitSet(ConfigStore.getFlags(appContext), 2)) {
                    QHStatAgent.onError(appContext, ReportUtils.getStackTraceString(ex), "dcsdk");
                }
                ReportUtils.logThrowable("Network", "", ex);
            }

            // The Android ID is sent only when LastSendTime is expired at the 7200 threshold; "if"
            // is 1 when it differs, ignoring case, from the stored LastAID and 0 when it matches.
            if (TimeRecords.isExpired(appContext, TimeRecords.Key.LastSendTime.name(), 7200L)) {
                deviceAid = QHDevice.getDeviceId(appContext, QHDevice.DataType.AndroidID);
                JsonUtils.put(tempObj, "aid", deviceAid);
                String lastAid = LocalStore.getString(appContext, "LastAID", "");
                int isFirstAid = deviceAid.equalsIgnoreCase(lastAid) ? 0 : 1;
                JsonUtils.put(tempObj, "if", isFirstAid);//与上次上报的Aid不同时为1
            } else
                deviceAid = null;

            // Bit 0 of the config flags adds the last stored IP.
            if (ReportUtils.isBitSet(ConfigStore.getFlags(appContext), 0))
                JsonUtils.put(tempObj, "LIP", LocalStore.getString(appContext, "LastIP", null));

        } catch (Throwable ex) {
            if (ReportUtils.isBitSet(ConfigStore.getFlags(appContext), 2))
                QHStatAgent.onError(appContext, ReportUtils.getStackTraceString(ex), "dcsdk");
        }
        // The same object is returned, changed in place; a failure partway leaves the fields added
        // so far.
        return jsonObject;
    }

    public static void sendNextPackage() {
        ReportUtils.log("Network", "get next Package");
        int fail = 0;
        do {
            // An empty read means the queue is drained and ends the loop.
            final byte[] bytes = DataFile.readNext(appContext);
            if (bytes.length <= 0)
                return;

            JSONObject dataObj = null;
            try {
                String dataStr = ReportUtils.bytesToString(bytes);
                // A package holding only "{}" is deleted without being sent.
                if (dataStr.equals("{}"))
                {
                    DataFile.deleteCurrent(appContext);
                    continue;
                }
                dataObj = new JSONObject(dataStr);
                ReportUtils.log("QHStatAgent", "FileData: " + dataObj.toString());
            } catch (Throwable ex) {
                ReportUtils.log("QHStatAgent", ReportUtils.dumpBytes(bytes));
                ReportUtils.logThrowable("Network", "", ex);
                // A package that doesn't parse is deleted, so it can't block the packages behind
                // it.
                DataFile.deleteCurrent(appContext);
                if (ReportUtils.isBitSet(ConfigStore.getFlags(appContext), 2))
                    QHStatAgent.onError(appContext, ReportUtils.getStackTraceString(ex), "dcsdk");
                continue;
            }
            if (dataObj == null)
                return;

            try {
                boolean isSuccess = sendToNetworks(appContext, dataObj);
                QHStatAgent.setUploadFailed(!isSuccess);
                // At performance level 2 the package is deleted even when every uploader failed.
                if (isSuccess || QHConfig.isPerformanceLevel(2)) {
                    if (DataFile.deleteCurrent(appContext))
                        continue;
                    else {
                        ReportUtils.log("Network", "上报成功，删除数据失败，失败次数为：" + (fail + 1));
                        // fail counts delete failures across this call: 0 to 1 and 1 to 2
                        // continue, and the third failure wipes the whole store.
                        if (++fail < 3)
                            continue;
                        ReportUtils.log("Network", "连续上报失败3次，删除文件");
                        DataFile.deleteAll(appContext);
                    }
                }
            } catch (Throwable ex) {
                ReportUtils.logThrowable("Network", "Got exception while trying to submit event data: " + dataObj.toString(), ex);
                QHStatAgent.setUploadFailed(true);
            }
            // Reached after a failed send that keeps the package, after deleteAll, or after an
            // exception, ending the pass.
            break;
        } while (true);
    }

    public static void retrySend() {
        sendNextPackage();
    }

    public static boolean reportRealtime(Context context, JSONObject jsonObject) {
        ReportUtils.log("QHStatAgent", "实时上报");
        // The lock is taken on appContext, but the post uses the caller's context.
        ProcessLock fs = ProcessLock.obtain(appContext, "report");
        try {
            fs.lock();
            return sendToNetworks(context, jsonObject);
        } catch (Throwable ex) {
            ReportUtils.logThrowable("Network", "", ex);
        } finally {
            // Unlocks and closes whether the send returned, threw or failed.
            fs.unlock();
            fs.close();
        }
        return false;
    }

    /**
     * send to networks
     *
     * @param context
     * @param jsonObject
     * @return
     */
    synchronized private static boolean sendToNetworks(Context context, JSONObject jsonObject) {
        // synchronized, so sends from the disk queue and realtime sends in this process don't
        // interleave.
        boolean isSuccess = false;
        if (NetworkReporter.hasNetworks() == false) {
            ReportUtils.logWarning("Network", "网络接口尚未初始化！");
            return false;
        }

        try {
            // A failing pre-send task is logged and never stops the send.
            PreSendTask.run(appContext);
        } catch (Throwable ex) {
            ReportUtils.logThrowable("Network", "", ex);
        }

        try {
            jsonObject = addHeader(context, jsonObject);
            for (Uploader network : NetworkReporter.networks) {
                if (network != null) {
                    ReportUtils.log("Network", "NetworkId:" + network.getPriority());
                    try {
                        // Network_PP and Network_ER hold the priority and error of the last failed
                        // uploader and are attached to the header of the next attempt until a
                        // success clears them.
                        long pp = LocalStore.getLong(context, "Network_PP", 0);
                        if (pp > 0) {
                            JsonUtils.putInChild(jsonObject, "header", "pp", pp);
                            String er = LocalStore.getString(context, "Network_ER", null);
                            if (er != null)
                                er = er.replace(":", "：").replace("\"", "“").replace(",", "，").replace("[", "【").replace("]", "】");
                            JsonUtils.putInChild(jsonObject, "header", "er", er);
                        }
                        UploadResult e = network.post(context, buildPostData(jsonObject));
                        ReportUtils.log("Network", e.isSuccess() + "-----------");
                        if (e.isSuccess()) {
                            isSuccess = true;
                            try {
                                TimeRecords.saveDate(context, TimeRecords.Key.LastSendDate.name());
                                // deviceAid is non-null only when addHeader sent the aid, so the
                                // time and LastAID are recorded only then.
                                if (deviceAid != null) {
                                    TimeRecords.saveTime(context, TimeRecords.Key.LastSendTime.name());
                                }
                                JSONObject headerObj = jsonObject.getJSONObject("header");
                                String appKeyTemp = JsonUtils.getString(headerObj, "k", "");
                                ReportUtils.log("Network", "解析出来的header里的appkey----------" + appKeyTemp);
                                incrementTimes(context, appKeyTemp);

                                LocalStore.remove(context, "Network_PP");
                                LocalStore.remove(context, "Network_ER");
                                LocalStore.putString(context, "LastVersion", ConfigStore.getSdkVersion());
                                if (deviceAid != null) {
                                    LocalStore.putString(context, "LastAID", deviceAid);
                                }
                            } catch (Throwable ex) {
                                ReportUtils.log("Network", ex.toString());
                            }
                            // The first successful uploader ends the loop, so the remaining ones
                            // are not tried.
                            break;//发送成功直接跳出循环
                        }
                        // The failure is stored before the next uploader runs, which adds it to
                        // the header it sends.
                        LocalStore.putLong(context, "Network_PP", network.getPriority());
                        LocalStore.putString(context, "Network_ER", e.getError());
                    } catch (Throwable ex) {
                    }
                }
            }
        } catch (Throwable ex) {
            ReportUtils.logThrowable("Network", "", ex);
        }
        return isSuccess;
    }
}
