/*
 * The singleton entry point for ad loading. It keeps one pending callback and one cached card for
 * each page, sub-page and action combination, keyed by a zero-padded string. loadAd drops the
 * cached card and calls fetchAd, which registers the callback and starts an AdFetchTask. When the
 * task answers, the card (even a null one) is cached, its images may be preloaded, and the
 * registered callback is called once and then removed. Both maps are static and shared by all
 * callers.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdLoader {
    private static AdLoader instance;
    /**
     * Holds at most one callback per key. A second fetch for a key replaces the first caller's
     * callback, and whichever fetch answers first calls the newest callback and removes it.
     */
    private static Map<String, LoadCallback> listeners = new HashMap<String, LoadCallback>();
    private static Map<String, AdCard> adCache = new HashMap<String, AdCard>();


    public interface LoadCallback {
        void onAdLoaded(int pageId, int subPageId, AdCard card);
    }

    public static AdLoader getInstance() {
        if( instance == null ) {
            instance = new AdLoader();
        }
        return instance;
    }


    private AdLoader() {

    }

    public void loadAd(final Context context, final int pageId, final int subPageId, final int action, final boolean preload, String exts, LoadCallback listener) {
        JSONObject extra = null;
        try {
            // An empty exts string and a malformed one both leave extras null, and the request is
            // still sent.
            extra = !TextUtils.isEmpty(exts) ? new JSONObject(exts) : null;
        }
        catch (JSONException e) {

        }
        loadAd(context, pageId, subPageId, action, preload, extra, listener);
    }

    public void loadAd(final Context context, final int pageId, final int subPageId, final int action, final boolean preload, JSONObject extras, LoadCallback listener) {
        adCache.remove(cacheKey(pageId, subPageId, action));
        fetchAd(context, pageId, subPageId, action, preload, extras, listener);
    }

    public void fetchAd(final Context context, final int pageId, final int subPageId, final int action, final boolean preload, JSONObject extras, LoadCallback listener) {
        listeners.remove(cacheKey(pageId, subPageId, action));
        listeners.put(cacheKey(pageId, subPageId, action), listener);
        new AdFetchTask(context, pageId, subPageId, action, extras, new AdFetchTask.FetchListener() {
            @Override
            public void onFetched(int pageId, int subPageId, int action, AdCard card) {
                // The card is stored under its key even when it is null, so a failed fetch also
                // replaces the cache entry.
                adCache.put(cacheKey(pageId, subPageId, action), card);

                //Preload pictures
                if (preload && card != null && card.appList != null && card.appList.size() > 0) {
                    // Each appList entry is parsed as JSON. An entry that is not valid JSON is
                    // logged and skipped, and the rest are still processed.
                    for (String appInfo: card.appList) {
                        try {
                            JSONObject obj = new JSONObject(appInfo);
                            String picUrl = obj.optString("show_img");
                            String picMd5 = obj.optString("show_img_md5");
                            //预加载图片
                            if (!TextUtils.isEmpty(picUrl)) {
                                File file = ImageCache.getInstance().getFile(context, picUrl);
                                // A download starts only when FileUtil.checkMd5 reports no match
                                // for the cached file, which getFile gives as null if none exists.
                                // rewrite is true so that any existing file is replaced.
                                if (!FileUtil.checkMd5(file, picMd5)) {
                                    ImageCache.getInstance().download(context, null, picUrl, true);
                                }
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                LoadCallback listener = listeners.get(cacheKey(pageId, subPageId, action));
                if (listener != null) {
                    listener.onAdLoaded(pageId, subPageId, card);
                    listeners.remove(cacheKey(pageId, subPageId, action));
                }
            }
        }).start();
    }


    private String cacheKey(int pageId, int subPageId, int action) {
        // Each number is zero-padded to eight digits and the three are joined. For example, page
        // 12, sub-page 3 and action 1 give "000000120000000300000001".
        return String.format("%08d%08d%08d", pageId, subPageId, action);
    }

}
