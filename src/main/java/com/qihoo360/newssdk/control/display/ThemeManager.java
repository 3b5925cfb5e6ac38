/*
 * Keeps two per-scene theme maps: the current theme, and the last theme set that was not night.
 * init loads both from preferences, and setThemeIdWithScene updates them. Each ThemeItem pairs a
 * theme id with its style resource, so readers get either form without a second lookup. Views
 * register weakly held listeners by scene, channel or unique id. A change calls each live listener
 * whose key starts with the scene key, then the SDK-wide monitor. Unset scenes read as theme 0
 * with the default style.
 */
package com.qihoo360.newssdk.control.display;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.export.ThemeChangeMonitor;
import com.qihoo360.newssdk.pref.SceneThemeStatus;
import com.qihoo360.newssdk.pref.SceneThemeStatus.SceneThemePair;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ThemeManager {
	/**
	 * Ids 1 to 5 map to their own style resources through getThemeRStyleWithThemeId, and any other
	 * id gets the default style.
	 */
	public static final int THEME_ID_DEFAULT = 0;
	public static final int THEME_ID_TRANSPARENT = 1;
	public static final int THEME_ID_BLUE = 2;
	public static final int THEME_ID_NIGHT = 3;
	public static final int THEME_ID_RED = 4;
    public static final int THEME_ID_TRANSPARENT_BLUE = 5;
    
    public static final int THEME_R_STYLE_DEFAULT = R.style.DefaultTheme;
    public static final int THEME_R_STYLE_TRANSPARENT = R.style.TransparentTheme;
    public static final int THEME_R_STYLE_BLUE = R.style.BlueTheme;
    public static final int THEME_R_STYLE_NIGHT = R.style.NightTheme;
    public static final int THEME_R_STYLE_RED = R.style.RedTheme;
    public static final int THEME_R_STYLE_TRANSPARENT_BLUE = R.style.TransparentBlueTheme;

	/**
	 * Holds one weakly held listener per key. Cleared references are pruned only during
	 * notifySceneThemeChange or by the matching unregister.
	 */
	private static final Map<String, WeakReference<ThemeChangeInterface>> sChangeListenersByIds = new HashMap<String, WeakReference<ThemeChangeInterface>>();
	private static final Map<String, ThemeItem> sSceneThemeItems = new HashMap<String, ThemeItem>(); 
	/**
	 * Per-scene day theme, which setting THEME_ID_NIGHT leaves untouched.
	 */
	private static final Map<String, ThemeItem> sSceneThemeItemsDay = new HashMap<String, ThemeItem>();

    /**
     * Pairs are stored without checking key or id. An exception silently stops loading, keeps what
     * was loaded so far, and skips the day list if it had not started.
     */
    public static void init() {
	    try{
		    List<SceneThemePair> allSceneThemes = SceneThemeStatus.getAllSceneThemes(NewsSDK.getContext());
            if(allSceneThemes != null && allSceneThemes.size() > 0){
	     	    for(SceneThemePair stp : allSceneThemes){
		            sSceneThemeItems.put(stp.sceneKey, new ThemeItem(stp.themeId));
		        }
            }
            
            List<SceneThemePair> allSceneThemePairs = SceneThemeStatus.getAllDaySceneThemes(NewsSDK.getContext());
            if(allSceneThemePairs != null && allSceneThemePairs.size() > 0){
                for(SceneThemePair stp : allSceneThemePairs){
                    sSceneThemeItemsDay.put(stp.sceneKey, new ThemeItem(stp.themeId));
                }
            }
	    }catch(Throwable e){
	    }
    }
    
    public static void uninit() {
    }
    
    public static void registerSceneThemeChange(int type, int id, ThemeChangeInterface tci) {
		if(tci != null) {
			String key = SceneKeyUtil.getSceneId(type, id);
			sChangeListenersByIds.put(key, new WeakReference<ThemeChangeInterface>(tci));
		}
	}
    public static void registerSceneThemeChangeByChannel(int type, int id, String channelId, ThemeChangeInterface tci) {
        if(tci != null) {
            String key = SceneKeyUtil.getChannelId(type, id, channelId);
            sChangeListenersByIds.put(key, new WeakReference<ThemeChangeInterface>(tci));
        }
    }
    public static void registerSceneThemeChangeByUniqueid(int type, int id, String uniqueid,ThemeChangeInterface tci) {
        if(tci != null) {
            String key = SceneKeyUtil.getSceneViewId(type, id, uniqueid);
            sChangeListenersByIds.put(key, new WeakReference<ThemeChangeInterface>(tci));
        }
    }
    /**
     * Removes the entry only if the slot still holds this same listener, so a newer registration
     * under the key survives. A cleared reference compared with a null tci also matches and is
     * dropped.
     */
    public static void unregisterSceneThemeChangeByUniqueid(int type, int id, String uniqueid, ThemeChangeInterface tci) {
        String key = SceneKeyUtil.getSceneViewId(type, id, uniqueid);
        WeakReference<ThemeChangeInterface> ref = sChangeListenersByIds.get(key);
        if (ref != null && ref.get() == tci) {
            sChangeListenersByIds.remove(key);
        }
    }
    public static void registerSceneThemeChangeByUniqueidInDetail(int type, int id, String uniqueid,ThemeChangeInterface tci) {
        if(tci != null) {
            String key = SceneKeyUtil.getSceneViewId(type, id, uniqueid) + "_detail";
            sChangeListenersByIds.put(key, new WeakReference<ThemeChangeInterface>(tci));
        }
    }
    /**
     * A negative id leaves the current theme unchanged, but because it is not THEME_ID_NIGHT it
     * still reaches the day map. Example: setting 2 and then 3 makes getThemeIdWithScene return 3
     * and getDayThemeIdWithScene return 2.
     */
    public static void setThemeIdWithScene(int type, int id, int themeId) {
		if(themeId>=0) {
	        String key = SceneKeyUtil.getSceneId(type, id);
	        ThemeItem themeItem  = new ThemeItem(themeId);
	        sSceneThemeItems.put(key, themeItem);
	        // Listeners run after the map update, so getThemeIdWithScene already returns the new
	        // id inside a callback. Persisting follows.
	        notifySceneThemeChange(type, id, themeItem);
			SceneThemeStatus.setSceneTheme(NewsSDK.getContext(), key, themeId);
		}
        //用于保存非主动设置的黑夜模式场景之外的白天场景
        if (themeId!=THEME_ID_NIGHT){
            String key = SceneKeyUtil.getSceneId(type, id);
            ThemeItem themeItem = new ThemeItem(themeId);
            sSceneThemeItemsDay.put(key, themeItem);
            SceneThemeStatus.setDaySceneTheme(NewsSDK.getContext(), key, themeId);
        }

    }

    public static int getThemeIdWithScene(int type, int id){
        String key = SceneKeyUtil.getSceneId(type, id);
        ThemeItem themeItem = sSceneThemeItems.get(key);
        return themeItem!=null ? themeItem.themeId : 0;
    }

    public static boolean inNightMode(int type, int id){
        return ThemeManager.THEME_ID_NIGHT == getThemeIdWithScene(type, id);
    }

    public static int getThemeRStyleWithScene(int type, int id){
        String key = SceneKeyUtil.getSceneId(type, id);
        ThemeItem themeItem = sSceneThemeItems.get(key);
        return themeItem!=null ? themeItem.themeRStyle : THEME_R_STYLE_DEFAULT;
    }
    public static int getDayThemeIdWithScene(int type, int id){
        String key = SceneKeyUtil.getSceneId(type, id);
        ThemeItem themeItem = sSceneThemeItemsDay.get(key);
        return themeItem!=null ? themeItem.themeId : 0;
    }
    /**
     * Matching by prefix reaches the plain scene key and any key that extends it. Dead entries are
     * removed through the iterator while the loop runs. The monitor receives only the theme id,
     * not the style.
     */
    private static void notifySceneThemeChange(int type, int id, ThemeItem themeItem) {
		String key = SceneKeyUtil.getSceneId(type, id);
	    Iterator<Entry<String, WeakReference<ThemeChangeInterface>>> it = sChangeListenersByIds.entrySet().iterator();
	    while(it.hasNext()) {
	    	Entry<String, WeakReference<ThemeChangeInterface>> pairs = it.next();
	    	String k = pairs.getKey();
	    	WeakReference<ThemeChangeInterface> w = pairs.getValue();
	    	if(!TextUtils.isEmpty(k) && k.startsWith(key)) {
		    	if(w != null) {
		    		ThemeChangeInterface tci = w.get();
		    		if(tci != null) {
		    			tci.onThemeChanged(themeItem.themeId, themeItem.themeRStyle);
		    		} else {
		    			it.remove();
		    		}
		    	} else {
		    		it.remove();
		    	}
	    	}
	    }
	    //通知有变化
	    ThemeChangeMonitor monitor = NewsSDK.getThemeChangeMonitor();
        if(monitor != null) {
        	monitor.onSceneThemeChanged(type, id, themeItem.themeId);
        }
	}

	public static class ThemeItem {
		public final int themeId;
		public final int themeRStyle;

		/**
		 * The style is resolved once here, so later reads of the item need no lookup.
		 */
		public ThemeItem(int themeId) {
			this.themeId = themeId;
			this.themeRStyle = getThemeRStyleWithThemeId(themeId);
		}
	}

	/**
	 * For example, id 7 keeps themeId 7 but gets themeRStyle DefaultTheme, and negative ids get
	 * the same default.
	 */
	private static int getThemeRStyleWithThemeId(int themeId) {
		if (themeId == THEME_ID_TRANSPARENT) {
			return THEME_R_STYLE_TRANSPARENT;
		} else if (themeId == THEME_ID_BLUE) {
			return THEME_R_STYLE_BLUE;
		} else if (themeId == THEME_ID_NIGHT) {
			return THEME_R_STYLE_NIGHT;
		} else if (themeId == THEME_ID_RED) {
			return THEME_R_STYLE_RED;
		} else if (themeId == THEME_ID_TRANSPARENT_BLUE) {
			return THEME_R_STYLE_TRANSPARENT_BLUE;
		} else {
			return THEME_R_STYLE_DEFAULT;
		}
	}
}
