package unnamed;

/**
 * One file to download and its progress, kept across pause and resume. controlState: 0 run, 1
 * pause, 2 cancel. Result codes: 200 done, 193 paused, 194 canceled, otherwise minus the download
 * engine's error code (-20301 connection, -504, -512, ...).
 */
public class DownloadRequest {
    private final String url;
    private String fileName;
    private String downloadDir;
    private String filePath;
    private volatile int controlState;
    private volatile int resultCode;
    private volatile long totalSize;
    private volatile long downloadedSize;
    private volatile long speed;
    /** The download engine's task for this file (0: none yet). */
    private volatile int taskId;

    public DownloadRequest(String url) {
        this.url = url;
    }

    public String getUrl() { return url; }

    public String getFileName() { return fileName; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public String getDownloadDir() { return downloadDir; }

    public void setDownloadDir(String downloadDir) { this.downloadDir = downloadDir; }

    public String getFilePath() { return filePath; }

    void setFilePath(String filePath) { this.filePath = filePath; }

    public int getControlState() { return controlState; }

    public void setControlState(int controlState) { this.controlState = controlState; }

    public int getResultCode() { return resultCode; }

    void setResultCode(int resultCode) { this.resultCode = resultCode; }

    public long getFileSize() { return totalSize; }

    public void setTotalSize(long totalSize) { this.totalSize = totalSize; }

    public long getDownloadedSize() { return downloadedSize; }

    void setDownloadedSize(long downloadedSize) { this.downloadedSize = downloadedSize; }

    /** Bytes per second over the current attempt. */
    public long getSpeed() { return speed; }

    void setSpeed(long speed) { this.speed = speed; }

    int getTaskId() { return taskId; }

    void setTaskId(int taskId) { this.taskId = taskId; }
}
