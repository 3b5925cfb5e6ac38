package unnamed;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads one URL into a file over the given HttpClient and reports the response, progress and
 * errors to its listener. resumeDownload goes on from the part already on disk with a Range
 * request.
 */
public class DownloadTask {

    public interface DownloadListener2 {
        void onResponse(HttpResponse response);

        void onProgress(long current, long total);

        void onError(int status, String msg);
    }

    private final String url;
    private final File file;
    private final DownloadListener2 listener;
    private final String md5;
    private final long size;

    public DownloadTask(Context context, String url, String path, DownloadListener2 listener, String md5, long size, int flags) {
        this.url = url;
        this.file = new File(path);
        this.listener = listener;
        this.md5 = md5;
        this.size = size;
    }

    /** Fetches the whole file, replacing what is on disk. */
    public boolean download(HttpClient client) {
        return fetch(client, url, 0) >= 0;
    }

    /** Fetches the rest of the file; returns its length on disk, or -1 on failure. */
    public long resumeDownload(HttpClient client, String url) {
        return fetch(client, url, file.exists() ? file.length() : 0);
    }

    private long fetch(HttpClient client, String from, long start) {
        HttpGet get = new HttpGet(from);
        if (start > 0) {
            get.setHeader("Range", "bytes=" + start + "-");
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            HttpResponse response = client.execute(get);
            listener.onResponse(response);
            int status = response.getStatusLine().getStatusCode();
            if (status != 200 && status != 206) {
                listener.onError(status, response.getStatusLine().getReasonPhrase());
                return -1;
            }
            boolean append = start > 0 && status == 206;
            long done = append ? start : 0;
            HttpEntity entity = response.getEntity();
            long length = entity.getContentLength();
            long total = length >= 0 ? done + length : size;
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = entity.getContent();
            out = new FileOutputStream(file, append);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                listener.onProgress(done, total);
            }
            out.flush();
            return done;
        } catch (Exception e) {
            listener.onError(-1, e.getMessage());
            return -1;
        } finally {
            IoUtils4.closeQuietly(in);
            IoUtils4.closeQuietly(out);
        }
    }
}
