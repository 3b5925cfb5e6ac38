/*
 * Keeps one background per scene, either a colour value or an image path, in a static map that
 * only init and setBackground fill. init loads the map from preferences. Views register weakly
 * held listeners keyed by scene, channel or unique id. setBackground updates the map, calls every
 * live listener whose key begins with the scene key, then the SDK-wide monitor, and finally saves
 * the item as JSON.
 */
package com.qihoo360.newssdk.control.display;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.BackgroundChangeMonitor;
import com.qihoo360.newssdk.pref.SceneBackgroundStatus;
import com.qihoo360.newssdk.pref.SceneBackgroundStatus.SceneBackgroundPair;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class BackgroundManager {
    /**
     * Holds one listener per key, so registering again under a key replaces the earlier one. Weak
     * references let a registered view be collected, and cleared entries are pruned only while a
     * notification walks the map.
     */
    private static final Map<String, WeakReference<BackgroundChangeInterface>> sChangeListeners = new HashMap<String, WeakReference<BackgroundChangeInterface>>();
    private static final Map<String, BackgroundItem> sBackgroundItems = new HashMap<String, BackgroundItem>();

    public static final int TYPE_COLOR = 0;
    public static final int TYPE_IMAGE_PATH = 1;

    public static class BackgroundItem {
        public final int backgroundType;
        public final String background;
        public BackgroundItem(int backgroundType, String background){
            this.backgroundType = backgroundType;
            this.background = background;
        }

        public String toJsonString(){
            JSONObject json = toJson();
            if(json != null){
                return json.toString();
            }
            return null;
        }

        /**
         * Writes the fields under the same keys that createFromJsonString reads. An item survives
         * a round trip through preferences if its type is non-negative and its background is
         * non-empty.
         */
        public JSONObject toJson(){
            JSONObject jo = new JSONObject();
            JsonHelper.putIntJo(jo, "backgroundType", backgroundType);
            JsonHelper.putStringJo(jo, "background", background);
            return jo;
        }

        /**
         * Returns null instead of throwing for malformed JSON, a negative type, or a missing or
         * empty background. optInt defaults to 0, so JSON without backgroundType parses as
         * TYPE_COLOR.
         */
        public static BackgroundItem createFromJsonString(String backgroundItemStr) {
            try{
                JSONObject jb = new JSONObject(backgroundItemStr);
                int backgroundType = jb.optInt("backgroundType");
                String background = jb.optString("background");
                if(backgroundType >= 0 && !TextUtils.isEmpty(background)) {
                    return new BackgroundItem(backgroundType, background);
                }
            }catch (Throwable e){
            }
            return null;
        }
    }

    /**
     * Skips pairs with an empty key or value. An exception silently stops loading and keeps what
     * was already stored. A value that fails to parse is still stored, as null, so getBackground
     * returns null for that scene, the same as for an unset one.
     */
    public static void init(){
        try{
            List<SceneBackgroundPair> allSceneBackgrounds = SceneBackgroundStatus.getAllSceneBackgrounds(NewsSDK.getContext());
            if(allSceneBackgrounds != null && allSceneBackgrounds.size() > 0){
                for(SceneBackgroundPair scp : allSceneBackgrounds){
                    if(!TextUtils.isEmpty(scp.sceneKey) && !TextUtils.isEmpty(scp.backgroundStr)){
                        sBackgroundItems.put(scp.sceneKey,BackgroundItem.createFromJsonString(scp.backgroundStr));
                    }
                }
            }
        }catch (Throwable ignored){
        }
    }

    public static void uninit(){
    }

    /**
     * The key is the scene id itself, so this listener always prefix-matches notifications for its
     * own scene.
     */
    public static void registerBackgroundChange(int type, int id, BackgroundChangeInterface bci) {
        if(bci != null) {
            String key = SceneKeyUtil.getSceneId(type,id);
            sChangeListeners.put(key, new WeakReference<BackgroundChangeInterface>(bci));
        }
    }

    public static void registerBackgroundChangeByChannel(int type, int id, String channelId, BackgroundChangeInterface bci) {
        if(bci != null) {
            String key = SceneKeyUtil.getChannelId(type,id,channelId);
            sChangeListeners.put(key, new WeakReference<BackgroundChangeInterface>(bci));
        }
    }

    public static void registerBackgroundChangeByUniqueid(int type, int id, String uniqueid, BackgroundChangeInterface bci) {
        if(bci != null) {
            String key = SceneKeyUtil.getSceneViewId(type,id,uniqueid);
            sChangeListeners.put(key, new WeakReference<BackgroundChangeInterface>(bci));
        }
    }

    /**
     * The _detail suffix gives a second key beside the plain unique-id one, so one view can hold
     * both without the second replacing the first.
     */
    public static void registerBackgroundChangeByUniqueidInDetail(int type, int id, String uniqueid, BackgroundChangeInterface bci) {
        if(bci != null) {
            String key = SceneKeyUtil.getSceneViewId(type,id,uniqueid) + "_detail";
            sChangeListeners.put(key, new WeakReference<BackgroundChangeInterface>(bci));
        }
    }

    /**
     * The map is updated before listeners run, so a listener that calls getBackground already sees
     * the new item. Persisting comes last.
     */
    public static void setBackground(int type, int id, int backgroundType, String background){
        String key = SceneKeyUtil.getSceneId(type,id);
        BackgroundItem backgroundItem = new BackgroundItem(backgroundType,background);
        sBackgroundItems.put(key,backgroundItem);
        notifyBackgroundChange(type,id,backgroundItem);
        SceneBackgroundStatus.setSceneBackground(NewsSDK.getContext(), key, backgroundItem.toJsonString());
    }

    public static BackgroundItem getBackground(int type, int id){
        String key = SceneKeyUtil.getSceneId(type,id);
        return sBackgroundItems.get(key);
    }

    /**
     * Listeners match by key prefix rather than equality, so keys that extend the scene id are
     * reached too. Cleared entries are removed through the iterator, which allows removal during
     * the loop. The monitor runs once, after all listeners.
     */
    private static void notifyBackgroundChange(int type, int id, BackgroundItem backgroundItem) {
        String key = SceneKeyUtil.getSceneId(type,id);
        Iterator<Entry<String, WeakReference<BackgroundChangeInterface>>> it = sChangeListeners.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, WeakReference<BackgroundChangeInterface>> pairs = it.next();
            String k = pairs.getKey();
            WeakReference<BackgroundChangeInterface> w = pairs.getValue();
            if (!TextUtils.isEmpty(k) && k.startsWith(key)) {
                if (w != null) {
                    BackgroundChangeInterface bci = w.get();
                    if (bci != null) {
                        bci.onBackgroundChanged(backgroundItem.backgroundType, backgroundItem.background);
                    } else {
                        it.remove();
                    }
                } else {
                    it.remove();
                }
            }
        }
        BackgroundChangeMonitor monitor = NewsSDK.getBackgroundChangeMonitor();
        if (monitor != null) {
            monitor.onBackgroundChanged(type, id, backgroundItem.backgroundType, backgroundItem.background);
        }
    }
}
