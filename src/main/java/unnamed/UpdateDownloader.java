/*
 * Downloads one update file described by a LoadFileInfo into an Update folder under the app's
 * files directory and verifies it. If a file with the expected MD5 is already there it returns at
 * once; otherwise it deletes that file, downloads through DownloadTask and checks the result, by
 * signature after APK extraction when a signature is given, else by MD5. While download runs,
 * DownloadTask calls back into onResponse, onProgress and onError, and progress goes on to the
 * optional ProgressListener. A failed check leaves a localized reason in errorMessage.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.magic.loan.LoadFileInfo;
import com.qihoo.magicmutiple.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

/**
 * A class to pull updates as files from server.
 */
public class UpdateDownloader implements DownloadTask.DownloadListener2 {
    private final Context context;
    private final ArrayList<File> tempFiles = new ArrayList<File>();
    /**
     * Set from fileInfo's path when download starts and passed to the record methods as the task
     * key.
     */
    private String taskKey;
    /**
     * Absolute path of filesDir/Update; each download lands here under its own base name.
     */
    private final String updateDir;
    private final String filesDir;

    public interface ProgressListener {
        void onProgress(long current, long total);
    }

    private ProgressListener listener;
    /**
     * Time of the last refreshProgress call, used to throttle it to at most once per 300 ms.
     */
    private long lastProgressTime;
    /**
     * Starts false; when true, download returns false off Wi-Fi and resumes instead of starting
     * over.
     */
    private boolean resumable = false;
    private LoadFileInfo fileInfo;
    /**
     * Set only when a downloaded file fails its signature or MD5 check; a transfer failure leaves
     * it unchanged.
     */
    public String errorMessage;

    public UpdateDownloader(Context context, LoadFileInfo fileInfo) {
        this.context = context;
        this.fileInfo = fileInfo;

        // A plain file named Update is deleted so the folder can be created in its place; mkdirs
        // results are not checked.
        File updateRootDir = new File(this.context.getFilesDir(), "Update");
        if (!updateRootDir.exists()) {
            updateRootDir.mkdirs();
        } else if (!updateRootDir.isDirectory()) {
            updateRootDir.delete();
            updateRootDir.mkdirs();
        }
        this.updateDir = updateRootDir.getAbsolutePath();

        this.filesDir = this.context.getFilesDir().getAbsolutePath();
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Same file download writes to: Update/ plus the base name of fileInfo's path.
     */
    public String getLocalPath() {
        return getUpdateFile(fileInfo.getPath()).getAbsolutePath();
    }

    /**
     * Returns true when the existing file matches the MD5 or a new download passes its check;
     * false when the path has no file name, when resumable and off Wi-Fi, when DownloadTask fails,
     * or when verification fails.
     */
    public boolean download() {
        this.taskKey = fileInfo.getPath();
        String url = fileInfo.getUrl();
        String md5 = fileInfo.getMd5();
        long size = fileInfo.getSize();
        String path = fileInfo.getPath();
        String tmpPath = fileInfo.getPath();
        String signature = fileInfo.getSignature();

        // Relative paths resolve under filesDir, e.g. a/b.apk becomes filesDir/a/b.apk; the result
        // is only null-checked, since the file is written under updateDir.
        File updateFile = resolveFile(path);
        boolean success = true;
        File file;
        if (updateFile == null) {
            success = false;
        } else {
            // Keeps only the base name: a/b.apk and /x/b.apk both map to updateDir/b.apk.
            file = getUpdateFile(path);
            if (file == null) {
                success = false;
            } else {
                File tmpFile = resolveFile(tmpPath);
                if (tmpFile == null) {
                    success = false;
                } else {
                    recordFileInfo(taskKey, file.getAbsolutePath(), tmpFile.getAbsolutePath());

                    if (file.exists()) {
                        String currentMd5 = FileUtils3.getFileMd5(file.getAbsolutePath());
                        // This comparison is case-sensitive; the post-download MD5 check below
                        // ignores case.
                        if (!TextUtils.isEmpty(currentMd5) && currentMd5.equals(md5)) {
                            recordTaskState(taskKey, size, file.getAbsolutePath(), tmpFile.getAbsolutePath(), 1);

                            refreshProgress();
                            if (this.listener != null) {
                                // (100, 100) reports completion when no download was needed.
                                this.listener.onProgress(100, 100);
                            }
                            return true;
                        } else {
                            // A mismatched file is removed before DownloadTask writes a new one.
                            file.delete();
                        }
                    }

                    // DownloadTask writes straight to the final update file, not to tmpFile.
                    String tmpFilePath = file.getAbsolutePath();
                    // Both timeout arguments get 10000 ms on Wi-Fi and 30000 ms on other networks.
                    int timeout = 10 * 1000;
                    if (!NetworkUtils2.isWifiConnected(context)) {
                        if (resumable) {
                            return false;
                        }
                        timeout = 30 * 1000;
                    }
                    HttpClient httpClient = HttpUtils.createClient(HttpUtils.getProxyHost(context), timeout, timeout);
                    DownloadTask task = new DownloadTask(context, url, tmpFilePath, this, null, size, 0);
                    // For resumeDownload any result of 0 or more counts as success; download
                    // returns a boolean directly.
                    success = resumable ? task.resumeDownload(httpClient, url) >= 0 : task.download(httpClient);
                    if (success) {
                        if (!TextUtils.isEmpty(signature)) {
                            // A signed update first goes through ApkExtractor into Update as
                            // tb_app; when that returns a path, the result is renamed over the
                            // downloaded file.
                            File dst = new File(context.getFilesDir(), "Update");
                            String extractedApkName = "tb_app";
                            String graftedPath = ApkExtractor.installPlugin(context, tmpFilePath, dst, extractedApkName);
                            if (graftedPath != null) {
                                File graftedFile = new File(graftedPath);
                                graftedFile.renameTo(new File(tmpFilePath));
                            }

                            // If extraction returned null, the downloaded file is checked as is.
                            success = ApkSignatureVerifier.hasSignature(context, tmpFilePath, signature);
                            if (!success) {
                                errorMessage = context.getString(R.string.apk_sign_invalid);
                            }
                        } else {
                            String downloadedMd5 = FileUtils3.getFileMd5(tmpFilePath);
                            // An empty MD5 counts as a mismatch, like a differing one.
                            if (TextUtils.isEmpty(downloadedMd5) || !downloadedMd5.equalsIgnoreCase(md5)) {
                                errorMessage = context.getString(R.string.apk_md5_invalid);
                                success = false;
                            }
                        }
                    }
                }
            }
        }

        return success;
    }

    private File resolveFile(String path) {
        // Paths not starting with the separator are taken as relative to filesDir.
        if (!path.startsWith(File.separator)) {
            return new File(filesDir, path);
        }
        return new File(path);
    }

    private File getUpdateFile(String path) {
        File updateFile = new File(path);
        String name = updateFile.getName();
        // Empty names occur for an empty path or a bare separator, e.g. "" or "/"; the caller
        // treats null as failure.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return new File(updateDir, name);
    }

    @Override
    public void onResponse(HttpResponse response) {
        if (response != null) {
            Header header = response.getFirstHeader("Date");
            if (header != null) {
                String dateHeader = header.getValue();
                if (!TextUtils.isEmpty(dateHeader)) {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
                        Date date = format.parse(dateHeader);
                        if (date != null) {
                            long serverTime = date.getTime() / 1000;
                        }
                    } catch (Exception e) {
                        // pass
                    }
                }
            }
        }
    }

    private void refreshProgress() {
    }

    @Override
    public void onProgress(long current, long total) {
        // The size is recorded on every callback, while the listener also gets every update
        // unthrottled.
        recordDownloadSize(taskKey, current);
        long curTime = System.currentTimeMillis();
        // Math.abs keeps the 300 ms throttle firing even if the clock moves backwards.
        if (Math.abs(curTime - lastProgressTime) > 300) {
            lastProgressTime = curTime;
            refreshProgress();
        }
        if (this.listener != null) {
            this.listener.onProgress(current, total);
        }
    }

    @Override
    public void onError(int err, String msg) {

    }

    private void recordFileInfo(String task, String fileName, String tmpName) {
    }

    private void recordTaskState(String task, long size, String fileName, String tmpName, int state) {
    }

    private void recordDownloadSize(String task, long size) {
    }
}
