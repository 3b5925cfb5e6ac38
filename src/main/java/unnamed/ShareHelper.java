/*
 * Starts the share screen for a web page and holds share-report hooks. shareWebPage either
 * launches ShareActivity straight away or, when an image URL is given, downloads the image first
 * and launches from the download callback with the local path added. The status getters return 0,
 * which makes the three guarded report methods return at once.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo360.newssdk.support.download.FileDownloadManager;

public class ShareHelper {
    private static final String TAG = ShareHelper.class.getSimpleName();
    public static void reportShareStart(Context context, final String channel, final String sourceTag1, final String sourceTag2) {
    }
    public static void reportShareEvent(Context context, final String channel, final String actionCode, final String sourceTag1, final String sourceTag2) {
    }
    public static void reportShareFailure(Context context, final String channel, final String platform, final String sourceTag1, final String sourceTag2) {
        if(getShareStatus() == 0) return;
    }
    public static void reportShareClick(Context context, final String channel, final String platform, final String sourceTag1, final String sourceTag2) {
        if(getMediaStatus() == 0) return;
    }
    public static void reportShareResult(Context context, final String channel, final String platform) {
        if(getDownloadStatus() == 0) return;
    }
    public static void shareWebPage(Context context, String url, String imageUrl, String title, String content, String weiboContent) {
        // Without an image there is nothing to wait for, so the activity starts synchronously with
        // the same extras as the image branch minus KEY_IMAGE_PATH.
        if (TextUtils.isEmpty(imageUrl)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            // NEW_TASK lets the start work from a non-Activity context; the target is named by
            // string in the application context's package.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(context.getApplicationContext(), "com.qihoo360.mobilesafe.share.ShareActivity");
            intent.putExtra("KEY_TITLE", title);
            intent.putExtra("KEY_URL", url);
            intent.putExtra("KEY_DESCRIPTION", content);
            intent.putExtra("KEY_TITLE_FOR_WEIBO", weiboContent);
            intent.putExtra("KEY_SHOW_DEFAULT_URL_WEIBO", false);
            intent.putExtra("compatible", true);
            // The same caller code and compatibility flag are sent on both branches, so the two
            // intents differ only by the image path.
            intent.putExtra("KEY_CALLER", 500);
            context.startActivity(intent);
        } else {
            // The download is asynchronous: shareWebPage returns before the screen opens, and a
            // failed download opens no share screen at all.
            FileDownloadManager.getInstance().download(context, imageUrl,
                    new FileDownloadManager.Listener() {
                        @Override
                        public void onDownloadStart(String _url) {
                        }
                        @Override
                        public void onDownloadFail(String _url) {
                        }
                        @Override
                        public void onDownloadSuccess(String _url, String path) {
                            // A null path means no local file, so nothing is launched, and any
                            // exception from the start is swallowed so it never reaches the
                            // downloader.
                            if (path != null) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_MAIN);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setClassName(context.getApplicationContext(), "com.qihoo360.mobilesafe.share.ShareActivity");
                                    intent.putExtra("KEY_TITLE", title);
                                    intent.putExtra("KEY_URL", url);
                                    intent.putExtra("KEY_DESCRIPTION", content);
                                    intent.putExtra("KEY_IMAGE_PATH", path);
                                    intent.putExtra("KEY_TITLE_FOR_WEIBO", weiboContent);
                                    intent.putExtra("KEY_SHOW_DEFAULT_URL_WEIBO", false);
                                    intent.putExtra("compatible", true);
                                    intent.putExtra("KEY_CALLER", 500);
                                    context.startActivity(intent);
                                } catch (Throwable t) {
                                }
                            }
                        }
                    });
        }
    }
    public static boolean isDisabled() {
        return false;
    }
    public static boolean isEnabled() {
        return false;
    }
    /**
     * Fixed at 0, the value reportShareFailure treats as off; getMediaStatus and getDownloadStatus
     * do the same for the click and result reports.
     */
    public static int getShareStatus() {
        return 0;
    }
    public static int getMediaStatus() {
        return 0;
    }
    public static int getDownloadStatus() {
        return 0;
    }
}
