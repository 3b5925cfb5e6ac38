/*
 * Downloads one url to a fixed file path on the shared pool, trying up to three times. Each
 * attempt opens the url's content stream and copies it to the file, deleting the file if anything
 * fails. The listener is told only on success, and nothing is reported after the last failed
 * attempt.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageDownloadTask extends BaseTask {
    private final DownloadListener2 listener;
    private final String url;
    private final String path;

    public ImageDownloadTask(DownloadListener2 listener, String url, String path) {
        this.listener = listener;
        this.url = url;
        this.path = path;
    }

    public void start() {
        this.future = BaseTask.executor.submit(new Runnable() {
            @Override
            public void run() {
                ImageDownloadTask.this.downloadWithRetry();
            }
        });
    }

    private void downloadWithRetry() {
        boolean isDownloaded;
        // The loop tries first and then pre-decrements. Attempts run with retry at 3, 2 and 1, and
        // the loop stops when --retry reaches 0, so there are at most three attempts.
        int retry = 3;

        do {
            isDownloaded = this.attemptDownload();
        } while( !isDownloaded && ( --retry > 0 ) );

        if( isDownloaded ) {
            this.listener.onDownloaded(this.url);
        }
    }

    private boolean attemptDownload() {
        boolean success = false;

        try {
            // The cast expects getContent to return a stream. Any other type throws
            // ClassCastException, which is caught and counts as a failed attempt.
            InputStream is = (InputStream) new URL(url).getContent();

            if( is != null ) {
                try {
                    File file = new File(this.path);
                    success = this.writeStream(is, file);
                }
                finally {
                    is.close();
                }
            }
        }
        catch( Throwable ignore ) {
        }

        return success;
    }

    private boolean writeStream(InputStream is, File file) {
        boolean ok = false;

        OutputStream os = null;

        try {
            // When the parent directory is missing it is created, and no old file can exist there.
            // Otherwise an old file is deleted before writing.
            if( !file.getParentFile().exists() ) {
                file.getParentFile().mkdirs();
            }
            else if( file.exists() ) {
                file.delete();
            }

            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024 * 4];
            int wrote;
            // read returns -1 at end of stream, which ends the loop.
            while( (wrote = is.read(buffer)) >= 0 ) {
                os.write(buffer, 0, wrote);
            }

            ok = true;
        }
        catch( Exception e2 ) {
        }
        finally {
            if( os != null ) {
                // a failed flush or close means the file is incomplete
                try {
                    os.flush();
                }
                catch( Exception e ) {
                    ok = false;
                }

                try {
                    os.close();
                }
                catch( Exception e ) {
                    ok = false;
                }
            }
        }

        if( !ok ) {
            // Deleting on failure means a partial file is not left behind for ImageCache to find.
            file.delete();
        }

        return ok;
    }

    public interface DownloadListener2 {
        void onDownloaded(String url);
    }
}
