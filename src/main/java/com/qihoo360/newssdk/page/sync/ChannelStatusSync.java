/*
 * Keeps, for each scene/subscene/channel key, the ordered list of feed templates shown on that
 * channel, merging templates restored from the persisted cache, fresh network results, pinned
 * items and removals. register should create a key's list before the other methods run, since most
 * of them iterate that entry of sceneChannelListMap. Each change rebuilds a strong list from the
 * live weak references, passes it through filter to drop duplicates and reorder pinned items, then
 * queues it on a single save thread. Saving writes each template through TemplateCacheUtil and the
 * ordered unique ids through SceneChannelStatus, which is what getInitData and addTopData read
 * back.
 */
package com.qihoo360.newssdk.page.sync;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.export.splash.SplashUtil;
import com.qihoo360.newssdk.pref.SceneChannelStatus;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;
import com.qihoo360.newssdk.view.ContainerFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class ChannelStatusSync {
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "SceneTemplateSync";
    /**
     * Unique id of the placeholder template that refreshNetData adds when netStatus is 1; filter
     * recognizes the placeholder by this id.
     */
    private static final String TIPS_UNIQUEID = "00000000000000000000000000000000";
    public static final int SCENE_CHANNEL_MAX_CACHE_SIZE = 300;
    /**
     * The front of each list is the top of the feed. Templates are held weakly, so any template no
     * longer referenced elsewhere can drop out, and every rebuild skips cleared references.
     */
    private static final Map<String, LinkedList<WeakReference<TemplateBase>>> sceneChannelListMap = new HashMap<>();
    /**
     * One worker thread, so queued saves for all channels write in the order they were queued.
     */
    private static final ExecutorService sSaveExecutor = Executors.newSingleThreadExecutor();

    /**
     * Replaces any existing list for the key with an empty one, discarding what was held in
     * memory; the persisted ids are untouched.
     */
    public static void register(int scene, int subscene, String channel) {
        String sceneChannelKey = SceneKeyUtil.getChannelId(scene, subscene, channel);
        sceneChannelListMap.put(sceneChannelKey, new LinkedList<WeakReference<TemplateBase>>());
    }

    /**
     * Loads at most initSize ids from the persisted list, not initSize templates: ids that are
     * empty or missing from TemplateCacheUtil are skipped but still count. With ids [a, b, c] and
     * initSize 2, only a and b are looked up.
     */
    public static List<TemplateBase> getInitData(int scene, int subscene, String channel, int initSize) {
        String sceneChannelKey = SceneKeyUtil.getChannelId(scene, subscene, channel);
        if (DEBUG) {
            Log.d(TAG, "getInitData sceneChannelKey:" + sceneChannelKey);
        }
        //init datas
        List<TemplateBase> initDatas = new ArrayList<>();
        List<String> cachedChannelUniqueIdList = getChannleListFromCache(sceneChannelKey);
        if (cachedChannelUniqueIdList != null && cachedChannelUniqueIdList.size() > 0) {
            for (int i = 0; i < cachedChannelUniqueIdList.size() && i < initSize; i++) {
                String uniqueId = cachedChannelUniqueIdList.get(i);
                if (!TextUtils.isEmpty(uniqueId)) {
                    TemplateBase template = TemplateCacheUtil.get(uniqueId);
                    if (template != null) {
                        initDatas.add(template);
                    }
                }
            }
        }

        // Restored templates go after anything already in memory, so a second call appends the
        // same ids again; filter then keeps only the first copy of each.
        LinkedList<WeakReference<TemplateBase>> sceneChannelList = sceneChannelListMap.get(SceneKeyUtil.getChannelId(scene, subscene, channel));
        if (sceneChannelList != null) {
            for (int i = 0; i < initDatas.size(); i++) {
                TemplateBase template = initDatas.get(i);
                sceneChannelList.addLast(new WeakReference<>(template));
            }
        }
        List<TemplateBase> datas = new ArrayList<>();
        for (WeakReference<TemplateBase> item : sceneChannelList) {
            TemplateBase template = item.get();
            if (template != null) {
                datas.add(template);
            }
        }

        // The filtered list is returned and is also handed to the save task, which reads it later
        // on the save thread.
        List<TemplateBase> filteredTemplateList = filter(datas);
        saveAsync(scene, subscene, channel, filteredTemplateList);
        printList("getInitData", filteredTemplateList);
        return filteredTemplateList;
    }

    /**
     * Restores the whole persisted list, with no size limit, then pushes addtopList onto the front
     * one item at a time.
     */
    public static List<TemplateBase> addTopData(int scene, int subscene, String channel, List<TemplateBase> addtopList) {
        String sceneChannelKey = SceneKeyUtil.getChannelId(scene, subscene, channel);
        if (DEBUG) {
            Log.d(TAG, "addTopData sceneChannelKey:" + sceneChannelKey);
        }
        //init datas
        List<TemplateBase> initDatas = new ArrayList<>();
        List<String> cachedChannelUniqueIdList = getChannleListFromCache(sceneChannelKey);
        if (cachedChannelUniqueIdList != null && cachedChannelUniqueIdList.size() > 0) {
            for (int i = 0; i < cachedChannelUniqueIdList.size(); i++) {
                String uniqueId = cachedChannelUniqueIdList.get(i);
                if (!TextUtils.isEmpty(uniqueId)) {
                    TemplateBase template = TemplateCacheUtil.get(uniqueId);
                    if (template != null) {
                        initDatas.add(template);
                    }
                }
            }
        }

        LinkedList<WeakReference<TemplateBase>> sceneChannelList = sceneChannelListMap.get(SceneKeyUtil.getChannelId(scene, subscene, channel));
        if (sceneChannelList != null) {
            for (int i = 0; i < initDatas.size(); i++) {
                TemplateBase template = initDatas.get(i);
                sceneChannelList.addLast(new WeakReference<>(template));
            }
        }
        if (sceneChannelList != null) {
            // addFirst in forward order reverses the batch: addtopList [x, y] over [a, b] gives
            // [y, x, a, b].
            for (int i = 0; i < addtopList.size(); i++) {
                TemplateBase template = addtopList.get(i);
                sceneChannelList.addFirst(new WeakReference<>(template));
            }
        }
        List<TemplateBase> datas = new ArrayList<>();
        for (WeakReference<TemplateBase> item : sceneChannelList) {
            TemplateBase template = item.get();
            if (template != null) {
                datas.add(template);
            }
        }

        List<TemplateBase> filteredTemplateList = filter(datas);
        saveAsync(scene, subscene, channel, filteredTemplateList);
        printList("addTopData", filteredTemplateList);
        return filteredTemplateList;
    }

    /**
     * Merges a network result into the in-memory list without reading the persisted cache.
     * netStatus 0 and 1 place refreshData at the top, 2 appends it at the bottom, and any other
     * value adds nothing but still refilters and saves.
     */
    public static List<TemplateBase> refreshNetData(int scene, int subscene, String channel, int netStatus, List<TemplateBase> refreshData) {
        String sceneChannelKey = SceneKeyUtil.getChannelId(scene, subscene, channel);
        if (DEBUG) {
            Log.d(TAG, "refreshNetData sceneChannelKey:" + sceneChannelKey);
        }

        LinkedList<WeakReference<TemplateBase>> sceneChannelList = sceneChannelListMap.get(sceneChannelKey);
        if (sceneChannelList != null) {

            if (netStatus == 0) {
                // Walking backwards with addFirst keeps the batch in its own order: [x, y] over
                // [a, b] gives [x, y, a, b].
                for (int i = refreshData.size() - 1; i >= 0; i--) {
                    TemplateBase template = refreshData.get(i);
                    sceneChannelList.addFirst(new WeakReference<>(template));
                }
            } else if (netStatus == 1) {
                // Builds a placeholder template for the channel and appends it to refreshData
                // itself, so the caller's list grows by one and the placeholder lands just below
                // the new items at the top.
                TemplateNews templateNews = new TemplateNews();
                templateNews.scene = scene;
                templateNews.subscene = subscene;
                templateNews.rootScene = scene;
                templateNews.rootSubscene = subscene;
                templateNews.channel = channel;

                templateNews.type = 1200;
                templateNews.tt = 3;//服务器没数据展示无数据状态
                templateNews.uniqueid = TIPS_UNIQUEID;
                templateNews.responseTs = System.currentTimeMillis();
                refreshData.add(templateNews);

                for (int i = refreshData.size() - 1; i >= 0; i--) {
                    TemplateBase template = refreshData.get(i);
                    sceneChannelList.addFirst(new WeakReference<>(template));
                }

            } else if (netStatus == 2) {
                // Appended in their own order after everything already present.
                for (int i = 0; i < refreshData.size(); i++) {
                    TemplateBase template = refreshData.get(i);
                    sceneChannelList.addLast(new WeakReference<>(template));
                }
            }
        }

        List<TemplateBase> datas = new ArrayList<>();
        for (WeakReference<TemplateBase> item : sceneChannelList) {
            TemplateBase template = item.get();
            if (template != null) {
                datas.add(template);
            }
        }

        List<TemplateBase> filteredTemplateList = filter(datas);
        saveAsync(scene, subscene, channel, filteredTemplateList);
        printList("refreshNetData", filteredTemplateList);
        return filteredTemplateList;
    }

    /**
     * Drops every entry whose uniqueid equals that of template, so repeated copies go too; entries
     * with an empty uniqueid never match. Unlike the other updates, the result is not logged
     * through printList.
     */
    public static List<TemplateBase> removeData(int scene, int subscene, String channel, TemplateBase template) {
        String sceneChannelKey = SceneKeyUtil.getChannelId(scene, subscene, channel);
        if (DEBUG) {
            Log.d(TAG, "removeData sceneChannelKey:" + sceneChannelKey);
        }
        LinkedList<WeakReference<TemplateBase>> sceneChannelList = sceneChannelListMap.get(sceneChannelKey);

        Iterator<WeakReference<TemplateBase>> it = sceneChannelList.iterator();
        while (it.hasNext()) {
            WeakReference<TemplateBase> item = it.next();
            TemplateBase _template = item.get();
            if (_template != null && !TextUtils.isEmpty(_template.uniqueid) && _template.uniqueid.equals(template.uniqueid)) {
                it.remove();
                if (DEBUG) {
                    Log.d(TAG, "removeData removed sceneChannelKey:" + sceneChannelKey);
                }
            }
        }

        List<TemplateBase> datas = new ArrayList<>();
        for (WeakReference<TemplateBase> item : sceneChannelList) {
            TemplateBase _template = item.get();
            if (_template != null) {
                datas.add(_template);
            }
        }

        List<TemplateBase> filteredTemplateList = filter(datas);
        saveAsync(scene, subscene, channel, filteredTemplateList);
        return filteredTemplateList;
    }

    /**
     * Clears memory and writes an empty id list at once on the calling thread; when the list is
     * absent or already empty nothing is written, so the persisted ids are left as they are.
     */
    public static void removeAllData(int scene, int subscene, String channel) {
        String sceneChannelKey = SceneKeyUtil.getChannelId(scene, subscene, channel);
        if (DEBUG) {
            Log.d(TAG, "removeAllData sceneChannelKey:" + sceneChannelKey);
        }
        LinkedList<WeakReference<TemplateBase>> sceneChannelList = sceneChannelListMap.get(sceneChannelKey);
        if (sceneChannelList != null && sceneChannelList.size() > 0) {
            sceneChannelList.clear();
            saveChannelListToCache(sceneChannelKey, new ArrayList<TemplateBase>());
        }
    }

    /**
     * Persists only the first channelCacheSize entries; the in-memory list itself is not trimmed
     * and filter is not applied. Cleared references count toward the limit, so with size 300 and
     * 10 cleared among the first 300 entries only 290 templates are saved.
     */
    public static void cutToSize(int scene, int subscene, String channel, int channelCacheSize) {
        String sceneChannelKey = SceneKeyUtil.getChannelId(scene, subscene, channel);
        if (DEBUG) {
            Log.d(TAG, "cutToSize sceneChannelKey:" + sceneChannelKey + " size:" + channelCacheSize);
        }
        LinkedList<WeakReference<TemplateBase>> sceneChannelList = sceneChannelListMap.get(sceneChannelKey);
        if (sceneChannelList != null) {
            int count = 0;
            List<WeakReference<TemplateBase>> cutList = new ArrayList<>();
            for (WeakReference<TemplateBase> item : sceneChannelList) {
                count++;
                // count is bumped before the check, so entry number channelCacheSize + 1 ends the
                // loop; a size of 0 or less saves an empty list.
                if (count > channelCacheSize) {
                    break;
                }
                cutList.add(item);
            }

            List<TemplateBase> datas = new ArrayList<>();
            for (WeakReference<TemplateBase> item : cutList) {
                TemplateBase _template = item.get();
                if (_template != null) {
                    datas.add(_template);
                }
            }
            saveAsync(scene, subscene, channel, datas);
        }
    }

    /**
     * Same trimming as cutToSize, but the save runs on the calling thread and has finished when
     * this returns.
     */
    public static void cutToSizeSync(int scene, int subscene, String channel, int channelCacheSize) {
        String sceneChannelKey = SceneKeyUtil.getChannelId(scene, subscene, channel);
        if (DEBUG) {
            Log.d(TAG, "cutToSizeSync sceneChannelKey:" + sceneChannelKey + " size:" + channelCacheSize);
        }
        LinkedList<WeakReference<TemplateBase>> sceneChannelList = sceneChannelListMap.get(sceneChannelKey);
        if (sceneChannelList != null) {
            int count = 0;
            List<WeakReference<TemplateBase>> cutList = new ArrayList<>();
            for (WeakReference<TemplateBase> item : sceneChannelList) {
                count++;
                if (count > channelCacheSize) {
                    break;
                }
                cutList.add(item);
            }

            List<TemplateBase> datas = new ArrayList<>();
            for (WeakReference<TemplateBase> item : cutList) {
                TemplateBase _template = item.get();
                if (_template != null) {
                    datas.add(_template);
                }
            }
            saveSync(scene, subscene, channel, datas);
        }
    }

    /**
     * Works in place on allDatas and returns either it or a new list. Order of passes:
     * ContainerFactory.correctCheck, removal of repeated unique ids, removal of the placeholder
     * near the top or at the end, then moving pinned items to the front.
     */
    private static List<TemplateBase> filter(List<TemplateBase> allDatas) {
        ContainerFactory.correctCheck(allDatas);

        // Only the keys matter here; the first template with a given uniqueid stays and later ones
        // are removed, so [a, b, a] becomes [a, b].
        Map<String, Integer> contain = new HashMap<>();
        Iterator<TemplateBase> it = allDatas.iterator();
        while (it.hasNext()) {
            TemplateBase item = it.next();
            if (item != null && contain.containsKey(item.uniqueid)) {
                it.remove();
            }
            contain.put(item.uniqueid, 0);
        }

        Iterator<TemplateBase> it2 = allDatas.iterator();
        int index = 0;
        while (it2.hasNext()) {
            TemplateBase item = it2.next();
            // After deduplication at most one placeholder remains. It is dropped when it sits
            // among the first six positions or is the last item: in [p, a] it goes at index 0, in
            // [a1..a6, p, b] it stays at index 6, and in [a1..a7, p] it goes as the last item.
            if ((item != null && TIPS_UNIQUEID.equals(item.uniqueid) && index < 6) || (item != null && TIPS_UNIQUEID.equals(item.uniqueid) && !it2.hasNext())) {
                it2.remove();
            }
            index++;
        }

        // Pinned items are collected in traversal order and placed ahead of everything else below.
        List<TemplateBase> top = new ArrayList<>();
        long localTime = System.currentTimeMillis();
        Iterator<TemplateBase> iterator = allDatas.iterator();
        while (iterator.hasNext()) {
            TemplateBase item = iterator.next();
            if (item == null) {
                continue;
            }
            if (item instanceof TemplateNews) {
                TemplateNews templateNews = (TemplateNews) item;
                if (templateNews.native_keep_top_timestamp != 0) {
                    // Pinned only while its keep-top timestamp lies within 10000 ms of the current
                    // time, before or after. An expired stamp is reset to 0 so later filter runs
                    // skip it.
                    if (Math.abs(localTime - templateNews.native_keep_top_timestamp) < 10000) {
                        top.add(templateNews);
                        iterator.remove();
                    } else {
                        templateNews.native_keep_top_timestamp = 0;
                    }
                }
            } else if (item instanceof TemplateApullNews) {
                TemplateApullNews templateApullNews = (TemplateApullNews) item;
                if (templateApullNews.native_keep_top_timestamp != 0) {
                    if (Math.abs(localTime - templateApullNews.native_keep_top_timestamp) < 10000) {
                        top.add(templateApullNews);
                        iterator.remove();
                    } else {
                        templateApullNews.native_keep_top_timestamp = 0;
                    }
                }
            } else if (item instanceof TemplateApullActivity) {
                TemplateApullActivity templateApullActivity = (TemplateApullActivity) item;
                // Activity templates that fail SplashUtil.isTimeValid are removed from the feed;
                // valid ones move to the top only when SplashUtil.isTopPosition also holds,
                // otherwise they stay where they are.
                if (SplashUtil.isTimeValid(templateApullActivity)) {
                    if (SplashUtil.isTopPosition(templateApullActivity)) {
                        top.add(templateApullActivity);
                        iterator.remove();
                    }
                } else {
                    iterator.remove();
                }
            }
        }


        // Pinned items keep their relative order: [a, b*, c, d*] becomes [b*, d*, a, c].
        if (top.size() > 0) {
            List<TemplateBase> _temp = new ArrayList<>();
            for (int i = 0; i < top.size(); i++) {
                _temp.add(top.get(i));
            }
            _temp.addAll(allDatas);
            allDatas = _temp;
        }

        return allDatas;
    }

    /**
     * Runs saves one at a time on a background thread, in call order; exceptions are swallowed,
     * so a failed write is silent.
     */
    private static void saveAsync(final int scene, final int subscene, final String channel, final List<TemplateBase> filteredTemplateList) {
        // Templates are saved before the id list inside the same task, so the ids written refer to
        // templates this task has already passed to TemplateCacheUtil.save; if any save throws,
        // the id list for this call is not written.
        sSaveExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String sceneChannelKey = SceneKeyUtil.getChannelId(scene, subscene, channel);
                    for (TemplateBase item : filteredTemplateList) {
                        TemplateCacheUtil.save(item);
                    }
                    saveChannelListToCache(sceneChannelKey, filteredTemplateList);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Same writes as saveAsync, done on the calling thread; exceptions are swallowed here too.
     */
    private static void saveSync(final int scene, final int subscene, final String channel, final List<TemplateBase> filteredTemplateList) {

        try {
            String sceneChannelKey = SceneKeyUtil.getChannelId(scene, subscene, channel);
            for (TemplateBase item : filteredTemplateList) {
                TemplateCacheUtil.save(item);
            }
            saveChannelListToCache(sceneChannelKey, filteredTemplateList);
        } catch (Exception e) {
        }
    }


    /**
     * Stores the unique ids as a JSON array string under channelKey, in list order; an empty list
     * stores an empty array, which getChannleListFromCache turns back into an empty list.
     */
    private static void saveChannelListToCache(String channelKey, List<TemplateBase> filteredTemplateList) {
        if (filteredTemplateList != null && filteredTemplateList.size() >= 0) {
            JSONArray channelJa = new JSONArray();
            for (TemplateBase item : filteredTemplateList) {
                channelJa.put(item.uniqueid);
            }
            if (channelJa.length() == 0) {
                Log.d(TAG, "saveChannelListToCache channelKey:" + channelKey + " channelJa:" + channelJa.toString());
            }
            Log.d(TAG, "saveChannelListToCache channelKey:" + channelKey + " channelJa:" + channelJa.toString());
            SceneChannelStatus.setLastSceneChannelTemplateList(NewsSDK.getContext(), channelKey, channelJa.toString());
        }
    }


    /**
     * Returns null when nothing is stored or the stored text fails to parse, including when an
     * element is not a string; empty ids are skipped, so ["a", "", "b"] yields [a, b].
     */
    private static List<String> getChannleListFromCache(String channelKey) {
        String channnelList = SceneChannelStatus.getLastSceneChannelTemplateList(NewsSDK.getContext(), channelKey);
        Log.d(TAG, "getChannleListFromCache channelKey:" + channelKey + " channelJa:" + channnelList);
        if (!TextUtils.isEmpty(channnelList)) {
            try {
                List<String> uniqueids = new ArrayList<>();
                JSONArray channelsJa = new JSONArray(channnelList);
                if (channelsJa != null && channelsJa.length() > 0) {
                    for (int i = 0; i < channelsJa.length(); i++) {
                        String uniqueId = (String) channelsJa.get(i);
                        if (!TextUtils.isEmpty(uniqueId)) {
                            uniqueids.add(uniqueId);
                        }
                    }
                }
                return uniqueids;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Writes one log line per item, only in debug builds.
     */
    private static void printList(String method, List<TemplateBase> list) {
        for (TemplateBase item : list) {
            if (DEBUG) {
                Log.d(TAG, method + " uniqueid:" + item.uniqueid);
            }
        }
    }
}
