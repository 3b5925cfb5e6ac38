/*
 * Forwards start, pause and cancel requests to DownloadService as started-service intents. Each
 * intent carries an event type, the download id and the Bundle's fields serialized as DownloadInfo
 * JSON.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.qihoo360.mobilesafe.charge.plugin.download.DownloadService;

public class DownloadServiceLauncher {

    public static void startDownload(Context context, String downloadId, Bundle bundle) {
        sendTaskEvent(context, 1, downloadId, bundle);
    }

    /** The service's task events: 1 start, 2 pause, 3 cancel (NetworkDownloadMonitor.onTaskEvent). */
    private static void sendTaskEvent(Context context, int type, String downloadId, Bundle bundle) {
        // A failure in building the intent or in startService is logged with the type and id
        // rather than thrown, so callers never learn that the event was lost.
        try {
            DownloadInfo downloadInfo = DownloadInfo.fromBundle(downloadId, bundle);
            Intent service = new Intent(context, DownloadService.class);
            service.putExtra("news_download_service_type_tag", type);
            service.putExtra("news_download_service_id_tag", downloadId);
            service.putExtra("news_download_service_args_tag", downloadInfo.toJsonString());
            context.startService(service);
        } catch (Exception e) {
            Log.e("DownloadServiceLauncher", "task event " + type + " failed for " + downloadId, e);
        }
    }

    public static void cancelDownload(Context context, String downloadId, Bundle bundle) {
        sendTaskEvent(context, 3, downloadId, bundle);
    }

    public static void pauseDownload(Context context, String downloadId, Bundle bundle) {
        sendTaskEvent(context, 2, downloadId, bundle);
    }

    public static boolean isDownloading(Context context, String downloadID, Bundle bundle) {
        return false;
    }

    public static void release(Context context) {

    }
}
