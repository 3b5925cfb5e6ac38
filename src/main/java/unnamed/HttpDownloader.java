/*
 * Downloads a URL over HTTP into a randomly named file under a "docker" folder in external
 * storage, and reports progress and the outcome through DownloadListener2. download does the whole
 * job on the calling thread. downloadInBackground runs download on a new thread, so listener
 * callbacks then arrive off the main thread. A listener sees onProgress(0), then rising
 * percentages, then onComplete.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpDownloader {

    /**
     * Progress values passed to onProgress stay between 0 and 100. onComplete gets the written
     * path, which is null when the failure happened before a path was built.
     */
    public interface DownloadListener2 {
        void onProgress(int progress);

        void onComplete(boolean isSuccess, String filePath);
    }

    public static void downloadInBackground(final Context context, final String url, final DownloadListener2 listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(context, url, listener);
            }
        }).start();
    }

    /**
     * Any exception, including a status outside 200–299, is printed and becomes onComplete(false,
     * path). Both streams are closed in finally before onComplete runs.
     */
    public static void download(Context context, String url, DownloadListener2 listener) {
        String filePath = null;
        boolean succ = false;
        InputStream input = null;
        FileOutputStream output = null;

        try {
            if (listener != null) {
                listener.onProgress(0);
            }

            HttpGet httpGet = new HttpGet(url);
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse httpResponse = client.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode < 200 || statusCode >= 300) {
                throw new Exception("HTTP status " + statusCode);
            }
            HttpEntity httpEntity = httpResponse.getEntity();
            // BufferedHttpEntity reads a non-repeatable body fully into memory, so the copy loop
            // below reads from that buffer.
            BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(httpEntity);
            input = bufferedHttpEntity.getContent();

            String fileName = UUID.randomUUID().toString();

            // Keeps the URL's last '.'-suffix as the extension when it follows the last '/'; a dot
            // in the host of a URL with no path still produces a suffix.
            int index = url.lastIndexOf('.');
            if (index != -1 && index > url.lastIndexOf('/')) {
                fileName = fileName + url.substring(index);
            }

            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "docker" + File.separator + fileName;
            output = new FileOutputStream(filePath);

            // When the server sends no length, the percentage is measured against 10 MiB; for
            // example, 5 MiB received gives 50, and anything past 10 MiB is reported as 100.
            long total = 10 * 1024 * 1024;
            int size = 0;
            int maxProgress = 0;
            long downloaded = 0;
            long contentLength = httpEntity.getContentLength();
            if (contentLength > 0) {
                total = contentLength;
            }
            byte[] buffer = new byte[1024];
            while ((size = input.read(buffer)) != -1) {
                output.write(buffer, 0, size);
                if (listener != null) {
                    downloaded += size;
                    // With a 2048-byte body, the first 1024-byte read gives 1024*100/2048 = 50.
                    // Only a value higher than the last one reported triggers onProgress, so
                    // repeated percentages are skipped.
                    int progress = (int) (downloaded * 100L / total);
                    if (progress > maxProgress) {
                        listener.onProgress(progress < 100 ? progress : 100);
                        maxProgress = progress;
                    }
                }
            }
            output.flush();
            succ = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils4.close(input);
            IoUtils4.close(output);
        }

        if (listener != null) {
            listener.onComplete(succ, filePath);
        }
    }
}
