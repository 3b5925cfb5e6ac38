package unnamed;

import android.content.Context;

import com.qihoo360.mobilesafe.apullsdk.download.dllib.StopRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one DownloadRequest over HTTP into "<name>.download" and renames it when complete. A
 * partial file is resumed with a Range request. Failed attempts are retried up to maxAttempts times
 * unless setStopped(true); pause and cancel (the request's controlState) end the run.
 */
public class DownloadRunnable implements Runnable {
    private final Context context;
    private final DownloadRequest request;
    private final DownloadCallback2 callback;
    private final int maxAttempts;
    private volatile boolean stopped;

    public DownloadRunnable(Context context, DownloadRequest request, DownloadCallback2 callback, int maxAttempts) {
        this.context = context;
        this.request = request;
        this.callback = callback;
        this.maxAttempts = maxAttempts;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    @Override
    public void run() {
        callback.onPrepare(request);
        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            int code;
            try {
                download();
                code = 200;
            } catch (StopRequest stop) {
                code = stop.mFinalStatus;
            }
            request.setResultCode(code);
            callback.onFinished(request, true);
            if (code == 200 || code == 193 || code == 194 || stopped) {
                break;
            }
        }
        callback.onStop(request);
    }

    private void download() throws StopRequest {
        File dir = new File(callback.getDownloadDir(request));
        dir.mkdirs();
        File target = new File(dir, callback.getFileName(request));
        File part = new File(dir, target.getName() + ".download");
        long have = part.length();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int status = conn.getResponseCode();
            if (status == 200) {
                have = 0;
            } else if (status != 206) {
                throw new StopRequest(-status, "HTTP " + status);
            }
            long total = have + conn.getContentLength();
            if (callback.onFileSize(request, request.getUrl(), total)) {
                throw new StopRequest(194, "refused by size");
            }
            callback.onStart(request);
            long start = System.currentTimeMillis();
            long lastReport = 0;
            long got = 0;
            byte[] buf = new byte[8192];
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part, have > 0);
            try {
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    got += n;
                    request.setDownloadedSize(have + got);
                    long now = System.currentTimeMillis();
                    request.setSpeed(got * 1000 / Math.max(1, now - start));
                    if (now - lastReport >= 500) {
                        lastReport = now;
                        callback.onProgress(request);
                    }
                    if (request.getControlState() == 1) {
                        throw new StopRequest(193, "paused");
                    } else if (request.getControlState() == 2) {
                        throw new StopRequest(194, "canceled");
                    }
                }
            } finally {
                out.close();
            }
            if (total > 0 && have + got < total) {
                throw new StopRequest(-20301, "connection closed early");
            }
            callback.onProgress(request);
            if (target.exists()) {
                target.delete();
            }
            if (!part.renameTo(target)) {
                throw new StopRequest(-512, "rename failed");
            }
            request.setFilePath(target.getPath());
            callback.onDownloaded(request, target.getPath());
        } catch (IOException e) {
            throw new StopRequest(-20301, e.toString(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
