/*
 * Callback contract for download lifecycle events, each carrying a string and the task;
 * onDownloadInstalled and the WithCode variants add an int. ApkDownloadManager implements it and
 * registers through DownloadEventDispatcher.addObserver.
 */
package unnamed;

public interface DownloadListener2 {
    void onDownloadQueued(String str, DownloadTaskInfo downloadTaskInfo);

    void onDownloadQueuedWithCode(String str, DownloadTaskInfo downloadTaskInfo, int i);

    void onDownloadReady(String str, DownloadTaskInfo downloadTaskInfo);

    void onDownloadReadyWithCode(String str, DownloadTaskInfo downloadTaskInfo, int i);

    void onDownloadPaused(String str, DownloadTaskInfo downloadTaskInfo);

    void onDownloadInstalled(String str, DownloadTaskInfo downloadTaskInfo, int i);

    void onDownloadCancelled(String str, DownloadTaskInfo downloadTaskInfo);

    void onDownloadResumed(String str, DownloadTaskInfo downloadTaskInfo);

    void onDownloadError(String str, DownloadTaskInfo downloadTaskInfo);

    void onDownloadUpdated(String str, DownloadTaskInfo downloadTaskInfo);

    void onDownloadRemoved(String str, DownloadTaskInfo downloadTaskInfo);
}
