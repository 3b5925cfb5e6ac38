/*
 * Record for one download task with a JSON round trip: toJsonString writes each field under a key
 * equal to its name, and fromJsonString reads them back. NetworkDownloadMonitor reads and updates
 * currentState, currentStateTs, autoPaused, autoRetryTimes and netType when the network changes.
 */
package unnamed;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

public class DownloadTaskInfo {
    public DownloadInfo args;
    public String fileSaveName;
    public String fileSavePath;
    public long fileSize;
    public long downloadFileSize;
    public long downloadSpeed;
    public int currentState;
    /**
     * Compared with the current time by NetworkDownloadMonitor.isIdle, where a change within 120 s
     * keeps the monitor busy.
     */
    public long currentStateTs;
    public long downloadedTs;
    public long installedTs;
    public int iType;
    public int downloadFailTimes;
    /**
     * Counted up on each network-driven restart, and restarts stop once it passes 10.
     */
    public int autoRetryTimes;
    /**
     * Set to 1 when NetworkDownloadMonitor pauses the task for a network change, and back to 0
     * when it restarts the task.
     */
    public int autoPaused;
    public int netType;

    public DownloadTaskInfo() {
    }

    public String toJsonString() {
        JSONObject jo = new JSONObject();
        // args must be set first, since its toJson is called directly.
        JsonHelper.putJsonObjectJo(jo, "args", this.args.toJson());
        JsonHelper.putStringJo(jo, "fileSaveName", this.fileSaveName);
        JsonHelper.putStringJo(jo, "fileSavePath", this.fileSavePath);
        JsonHelper.putLongJo(jo, "fileSize", this.fileSize);
        JsonHelper.putLongJo(jo, "downloadFileSize", this.downloadFileSize);
        JsonHelper.putLongJo(jo, "downloadSpeed", this.downloadSpeed);
        JsonHelper.putIntJo(jo, "currentState", this.currentState);
        JsonHelper.putLongJo(jo, "currentStateTs", this.currentStateTs);
        JsonHelper.putLongJo(jo, "downloadedTs", this.downloadedTs);
        JsonHelper.putLongJo(jo, "installedTs", this.installedTs);
        JsonHelper.putIntJo(jo, "iType", this.iType);
        JsonHelper.putIntJo(jo, "downloadFailTimes", this.downloadFailTimes);
        JsonHelper.putIntJo(jo, "autoRetryTimes", this.autoRetryTimes);
        JsonHelper.putIntJo(jo, "autoPaused", this.autoPaused);
        JsonHelper.putIntJo(jo, "netType", this.netType);
        return jo.toString();
    }

    public static DownloadTaskInfo fromJsonString(String dataJsonStr) {
        // Null or empty input, malformed JSON, or any exception while parsing returns null.
        if(!TextUtils.isEmpty(dataJsonStr)) {
            try {
                DownloadTaskInfo info = new DownloadTaskInfo();
                JSONObject jo = new JSONObject(dataJsonStr);
                info.args = DownloadInfo.fromJson(jo.optJSONObject("args"));
                // Missing keys do not fail: optString gives an empty string and the numeric opt
                // calls give 0.
                info.fileSaveName = jo.optString("fileSaveName");
                info.fileSavePath = jo.optString("fileSavePath");
                info.fileSize = jo.optLong("fileSize");
                info.downloadFileSize = jo.optLong("downloadFileSize");
                info.downloadSpeed = jo.optLong("downloadSpeed");
                info.currentState = jo.optInt("currentState");
                info.currentStateTs = jo.optLong("currentStateTs");
                info.downloadedTs = jo.optLong("downloadedTs");
                info.installedTs = jo.optLong("installedTs");
                info.iType = jo.optInt("iType");
                info.downloadFailTimes = jo.optInt("downloadFailTimes");
                info.autoRetryTimes = jo.optInt("autoRetryTimes");
                info.autoPaused = jo.optInt("autoPaused");
                info.netType = jo.optInt("netType");
                return info;
            } catch (Exception ignored) {
                ;
            }
        }

        return null;
    }
}
