/*
 * Downloads an update package described by an ApkInfo into an Update folder under the app's files
 * directory and verifies its MD5. download first reuses a file already in that folder when its MD5
 * matches; otherwise it deletes it, runs a DownloadTask with a timeout chosen by network type, and
 * recomputes the MD5. The downloader serves as the task's listener: onProgress throttles progress
 * notifications and forwards each progress event to an optional ProgressListener. download blocks
 * on the network, so it must run off the UI thread.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

/**
 * 升级包下载工具
 */
public class UpdateDownloader2 implements DownloadTask.DownloadListener2 {

    /**
     * Minimum gap in milliseconds between two notifyProgress calls from onProgress.
     */
    private static final long NOTIFY_TIME_INTERVAL = 300L;
    private final Context     context;
    private final String      updateDir;
    private final String      filesDir;
    private final ArrayList<File> tempFiles = new ArrayList<File>();
    private String       currentUrl;
    private ApkInfo      info;
    private ProgressListener listener;
    private long         lastNotifyTime;

    public UpdateDownloader2(Context context, ApkInfo info) {
        this.context = context;
        this.info = info;
        // A plain file named Update is deleted and replaced by a directory so resolveUpdateFile
        // can place files in it; mkdirs results are not checked.
        File updateFolder = new File(this.context.getFilesDir(), "Update");
        if (!updateFolder.exists()) {
            updateFolder.mkdirs();
        } else if (!updateFolder.isDirectory()) {
            updateFolder.delete();
            updateFolder.mkdirs();
        }
        this.updateDir = updateFolder.getAbsolutePath();
        this.filesDir = this.context.getFilesDir().getAbsolutePath();
    }

    /**
     * 获取升级包的文件路径。
     *
     * @return 升级包的文件路径
     */
    public String getUpdatePath() {
        // The path's last name segment must be non-empty; otherwise resolveUpdateFile returns null
        // and getAbsolutePath throws.
        return this.resolveUpdateFile(info.getPath()).getAbsolutePath();
    }

    /**
     * 开始下载。
     * 需要在非UI线程调用。
     *
     * @return 是否下载成功
     */
    public boolean download() {
        // The same ApkInfo path serves as the progress key, the save file name and the temp file
        // name.
        this.currentUrl = info.getPath();
        String downloadUrl = info.getUrl();
        String md5 = info.getMd5();
        long fileSize = info.getFileSize();
        String downloadFileName = info.getPath();
        String downloadFileName2 = info.getPath();
        boolean success = false;
        // resolveInFilesDir returns a new File for any non-null path, so only the
        // resolveUpdateFile check below can end the download early.
        File saveFile = this.resolveInFilesDir(downloadFileName);
        if (saveFile == null) {
            return false;
        }

        // For a path such as a/b/app.apk the update file is app.apk inside the Update folder.
        File updateFile = this.resolveUpdateFile(downloadFileName);
        if (updateFile == null) {
            return false;
        }
        File tempFile = this.resolveInFilesDir(downloadFileName2);
        if (tempFile == null) {
            return false;
        }

        this.prepareTask(this.currentUrl, updateFile.getAbsolutePath(), tempFile.getAbsolutePath());
        if (updateFile.exists()) {
            String md5Value = FileUtils3.getFileMd5(updateFile.getAbsolutePath());
            // The existing file counts only on an exact, case-sensitive MD5 match; on a mismatch
            // it is deleted and downloaded again, while the later check ignores case.
            if (!TextUtils.isEmpty(md5Value) && md5Value.equals(md5)) {
                if (saveFile != null) {
                    this.reportTask(this.currentUrl, fileSize, updateFile.getAbsolutePath(),
                            tempFile.getAbsolutePath(),
                            1);
                    this.notifyProgress();
                }
                return true;
            }
            updateFile.delete();
        }
        String downloadSaveFilePath = updateFile.getAbsolutePath();
        // Both timeout arguments are 10000 ms on Wi-Fi and 30000 ms otherwise.
        int timeout = NetworkUtils2.isWifiConnected(this.context)
                ? 10000
                : 30000;
        String userAgent = HttpUtils.getUserAgent();
        HttpClient httpClient = HttpUtils.createClient(HttpUtils.getProxyHost(this.context), timeout, timeout);
        // The task reports back to this object through onResponse, onError and onProgress.
        DownloadTask currentTask = new DownloadTask(this.context, downloadUrl, downloadSaveFilePath, this, md5, fileSize, 0);
        if (currentTask.download(httpClient)) {
            String dMD5 = FileUtils3.getFileMd5(downloadSaveFilePath);
            // A finished transfer still fails when the recomputed MD5 is empty or differs,
            // ignoring case, from the expected one.
            if (!TextUtils.isEmpty(dMD5) && dMD5.equalsIgnoreCase(md5)) {
                success = true;
            }
        }
        return success;
    }

    /**
     * 获取应用files目录下的文件，绝对路径则直接使用。
     *
     * @param url 文件名或绝对路径
     * @return 文件
     */
    private File resolveInFilesDir(String url) {
        // A leading separator marks an absolute path, so /sdcard/x.apk is used as is, while x.apk
        // resolves to x.apk under the files directory.
        return url.startsWith(File.separator) ? new File(url) : new File(this.filesDir, url);
    }

    /**
     * 获取Update目录下的升级文件
     *
     * @param url 下载文件路径
     * @return 文件，文件名为空时返回null
     */
    private File resolveUpdateFile(String url) {
        // Only the last name segment is kept, so any directories in the path are dropped.
        String fileName = new File(url).getName();
        if (TextUtils.isEmpty(fileName)) {
            return null;
        } else {
            return new File(this.updateDir, fileName);
        }
    }

    @Override
    public void onResponse(HttpResponse response) {
        if (response != null) {
            long serverTime = 0L;
            Header dateHeader = response.getFirstHeader("Date");
            if (dateHeader != null) {
                String dateString = dateHeader.getValue();
                if (!TextUtils.isEmpty(dateString)) {
                    try {
                        // Parses the HTTP Date header with a US locale so day and month names
                        // match; the parsed milliseconds are then turned into seconds.
                        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
                        Date date = format.parse(dateString);
                        if (date != null) {
                            serverTime = date.getTime() / 1000L;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * 下载失败
     *
     * @param status 下载状态值
     * @param msg    下载状态对应的描述信息
     */
    @Override
    public void onError(int status, String msg) {
    }

    @Override
    public void onProgress(long current, long total) {
        // Progress is saved on each call, while notifyProgress runs only when more than 300 ms
        // have passed; Math.abs also lets a backward clock jump trigger it. With lastNotifyTime
        // starting at 0, the first call notifies.
        this.saveProgress(this.currentUrl, current);
        long nowTime = System.currentTimeMillis();
        long delta = nowTime - this.lastNotifyTime;
        if (Math.abs(delta) > UpdateDownloader2.NOTIFY_TIME_INTERVAL) {
            this.lastNotifyTime = nowTime;
            this.notifyProgress();
        }
        if (this.listener != null) {
            this.listener.onProgress(current, total);
        }
    }

    private void prepareTask(String url, String savePath, String tempPath) {
    }

    private void reportTask(String url, long fileSize, String savePath, String tempPath, int status) {
    }

    private void saveProgress(String url, long progress) {
    }

    private void notifyProgress() {
    }

    /**
     * Receives each progress event unthrottled, on the thread that calls onProgress.
     */
    public interface ProgressListener {

        void onProgress(long current, long total);
    }
}
