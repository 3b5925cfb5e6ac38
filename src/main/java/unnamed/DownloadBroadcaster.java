/*
 * Publishes a task's current state in two ways: a direct DownloadCallback call and a broadcast
 * whose action matches the state. Both switches cover states 1 to 5 and 7 to 12. State 6 and any
 * other value produce neither, although the extras are still built. The broadcast carries the
 * download id and the task's JSON, and needs the "<pkg>.permission.NEWS_SDK_BROADCAST" permission
 * to be received.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.export.DownloadCallback;

public class DownloadBroadcaster {
    public static void dispatchEvent(Context context, DownloadTaskInfo downloadTaskInfo) {
        // States 1 and 2 both map to onDownload.
        switch (downloadTaskInfo.currentState) {
            case 1:
                DownloadCallback.onDownload(downloadTaskInfo.args.downloadId);
                break;
            case 2:
                DownloadCallback.onDownload(downloadTaskInfo.args.downloadId);
                break;
            case 3:
                // The percentage uses long arithmetic before the int cast: 3,000,000 of 12,000,000
                // bytes gives 300,000,000 / 12,000,000 = 25. State 3 requires a positive fileSize,
                // because division by zero throws and nothing here catches it.
                DownloadCallback.onProgressUpdate(downloadTaskInfo.args.downloadId, (int) ((downloadTaskInfo.downloadFileSize * 100) / downloadTaskInfo.fileSize));
                break;
            case 4:
                DownloadCallback.onDownloadPaused(downloadTaskInfo.args.downloadId);
                break;
            case 5:
                DownloadCallback.onDownloadCanceled(downloadTaskInfo.args.downloadId);
                break;
            case 7:
                DownloadCallback.onDownloadFail(downloadTaskInfo.args.downloadId, -1);
                break;
            case 8:
                DownloadCallback.onDownloadFinished(downloadTaskInfo.args.downloadId);
                break;
            case 9:
                DownloadCallback.onStartInstallApk(downloadTaskInfo.args.downloadId);
                break;
            case 10:
                DownloadCallback.onInstallingApk(downloadTaskInfo.args.downloadId);
                break;
            case 11:
                DownloadCallback.onApkInstallFailed(downloadTaskInfo.args.downloadId);
                break;
            case 12:
                DownloadCallback.onApkInstalled(downloadTaskInfo.args.downloadId, downloadTaskInfo.iType);
                break;
        }
        // Failures while building or sending the broadcast are swallowed, so the direct callback
        // above still takes effect.
        try {
            Intent intent = null;
            Bundle extras = new Bundle();
            switch (downloadTaskInfo.currentState) {
                case 1:
                    intent = new Intent("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONDOWNLOAD");
                    break;
                case 2:
                    intent = new Intent("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONDOWNLOAD");
                    break;
                case 3:
                    intent = new Intent("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONPROGRESSUPDATE");
                    extras.putInt("NEWSSVC_KEY_PROGRESS", (int) ((downloadTaskInfo.downloadFileSize * 100) / downloadTaskInfo.fileSize));
                    break;
                case 4:
                    intent = new Intent("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONDOWNLOADPAUSEED");
                    break;
                case 5:
                    intent = new Intent("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONDOWNLOADCANCELED");
                    break;
                case 7:
                    intent = new Intent("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONDOWNLOADFAILED");
                    // Failures always carry error code -1 in both channels.
                    extras.putInt("NEWSSVC_KEY_ERROR_CODE", -1);
                    break;
                case 8:
                    intent = new Intent("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONDOWNLOADFINISHED");
                    break;
                case 9:
                    intent = new Intent("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONSTARTINSTALLAPK");
                    break;
                case 10:
                    intent = new Intent("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONINSTALLINGAPK");
                    break;
                case 11:
                    intent = new Intent("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONAPKINSTALLFAILED");
                    break;
                case 12:
                    intent = new Intent("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONAPKINSTALLED");
                    extras.putInt("NEWSSVC_KEY_INSTALL_TYPE", downloadTaskInfo.iType);
                    break;
            }
            // These extras are added for every state but are sent only when an action matched.
            extras.putString("NEWSSVC_KEY_DOWNLOAD_ID", downloadTaskInfo.args.downloadId);
            extras.putString("NEWSSVC_KEY_DOWNLOAD_DETAIL", downloadTaskInfo.toJsonString());
            if (intent != null) {
                intent.putExtras(extras);
                // Only receivers holding this package-scoped permission get the broadcast.
                context.sendBroadcast(intent, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
            }
        } catch (Exception e) {
        }
    }
}
