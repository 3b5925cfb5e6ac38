package unnamed;

/** Events of one DownloadRunnable, and where it saves (DownloadManager2.CallbackAdapter). */
public interface DownloadCallback2 {
    void onPrepare(DownloadRequest request);

    void onStart(DownloadRequest request);

    int onProgress(DownloadRequest request);

    void onDownloaded(DownloadRequest request, String filepath);

    void onStop(DownloadRequest request);

    /** Called when an attempt ends; request.getResultCode() tells how. */
    void onFinished(DownloadRequest request, boolean state);

    /** The server's file size; true aborts the download. */
    boolean onFileSize(DownloadRequest request, String uri, long size);

    String resolveFileName(DownloadRequest request, String fileName);

    String getFileName(DownloadRequest request);

    String getDownloadDir(DownloadRequest request);
}
