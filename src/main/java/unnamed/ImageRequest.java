/*
 * Loads one image into an ImageView. load first looks in the shared BitmapCache2 under the URL's
 * last path segment. On a miss, an AsyncTask downloads the bytes on a worker thread, decodes them
 * downsampled toward width and height, and can crop them to a circle. It then caches and shows the
 * result on the main thread. Failures print a stack trace and leave the view unchanged.
 * ImageRequestBuilder creates instances and fills in default sizes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageRequest {

    private Context context;
    private ImageView imageView;
    private String url;
    private int width;
    private int height;
    private boolean useCache;
    private boolean circle;
    private BitmapCache2 cache;

    public ImageRequest(Context context, ImageView imageView, String url,
                        int width, int height, boolean useCache, boolean circle) {
        this.context = context;
        this.imageView = imageView;
        this.url = url;
        this.width = width;
        this.height = height;
        this.useCache = useCache;
        // The cache is fetched only when caching is on, and both cache helpers check the flag and
        // the reference.
        if (useCache) {
            cache = BitmapCache2.getInstance();
        }
        this.circle = circle;
    }

    /**
     * Call this from the main thread, because a hit sets the bitmap directly and AsyncTask.execute
     * must run there.
     */
    public void load() {
        Bitmap bitmap = loadFromCache();
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            startDownload();
        }
    }

    private void startDownload() {
        LoadBitmapTask task = new LoadBitmapTask();
        task.execute(url);
    }

    private void saveToCache(Bitmap bitmap) {
        if (useCache && cache != null && bitmap != null) {
            // Keys are the URL's last segment, so "x/a.png" and "y/a.png" share one entry.
            String urlId = UrlUtils.getFileName(url);
            if (!TextUtils.isEmpty(urlId)) {
                cache.put(urlId, bitmap);
            }
        }
    }

    private Bitmap loadFromCache() {
        if (useCache && cache != null) {
            String urlId = UrlUtils.getFileName(url);
            if (!TextUtils.isEmpty(urlId)) {
                return cache.get(urlId);
            }
        }

        return null;
    }


    /**
     * A new task is created for each download. doInBackground runs on a worker thread, and
     * onPostExecute hands the result back on the main thread.
     */
    class LoadBitmapTask extends AsyncTask<String, Object, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            return downloadBitmap(urls);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onBitmapLoaded(result);
        }

        protected Bitmap downloadBitmap(String... urls) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urls[0]);
                conn = (HttpURLConnection) url.openConnection();
                // Connecting and reading each have a 10-second limit. A timeout surfaces as an
                // IOException, so the method returns null.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(10000);

                byte[] data = IoUtils4.readBytes(new BufferedInputStream(conn.getInputStream()));
                // Downsamples by a power of two. A 1440x360 image requested at 360x90 has halves
                // of 720x180. The sample size doubles to 2 and then 4 while those halves divided
                // by it stay at least 360x90, so the image decodes at 360x90.
                Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(data, width, height);
                if (circle) {
                    CircleBitmapTransform transform = new CircleBitmapTransform();
                    bitmap = transform.toCircle(bitmap);
                }

                return bitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return null;
        }

        /**
         * A null result from any download failure is neither cached nor shown.
         */
        protected void onBitmapLoaded(Bitmap bitmap) {
            if (bitmap != null) {
                saveToCache(bitmap);
                imageView.setImageBitmap(bitmap);
            }
        }

    }


    public static class ImageRequestBuilder {
        Context context;
        ImageView imageView;
        String url;
        int width;
        int height;
        boolean useCache;
        boolean circle;

        public ImageRequestBuilder(Context context) {
            this.context = context;
        }

        public ImageRequestBuilder setImageView(ImageView mImageView) {
            this.imageView = mImageView;
            return this;
        }

        public ImageRequestBuilder setUrl(String mUrl) {
            this.url = mUrl;
            return this;
        }

        public ImageRequestBuilder setUseCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        public ImageRequestBuilder setCircle(boolean circle) {
            this.circle = circle;
            return this;
        }

        /**
         * Sizes that are not positive get defaults: 150x150 for circles, otherwise 360x90.
         */
        public ImageRequest build() {
            if (width <= 0) {
                width = circle ? 150 : 360;
            }
            if (height <= 0) {
                height = circle ? 150 : 90;
            }

            return new ImageRequest(context, imageView, url, width, height, useCache, circle);
        }
    }

}
