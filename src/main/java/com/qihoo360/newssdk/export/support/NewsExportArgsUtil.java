/*
 * Reads typed options out of an Android Bundle under the fixed string keys below. Each fetch
 * method returns a default of its own when the bundle is null or lacks the key. The file also
 * turns a list of strings into JSON array text and back, and builds a zero-padded key from two
 * ints. No fetch method shares state with another, so they can be called in any order.
 */
package com.qihoo360.newssdk.export.support;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NewsExportArgsUtil {

    /**
     * These key strings are the contract with whatever code fills the bundle, so renaming one
     * silently makes the matching fetch method fall back to its default.
     */
    public static final String KEY_SCENE = "extra_key_scene";
    public static final String KEY_SUBSCENE = "extra_key_subscene";
    public static final String KEY_CHANNEL = "extra_key_channel";
    public static final String KEY_REFER_SCENE = "extra_key_refer_scene";
    public static final String KEY_REFER_SUBSCENE = "extra_key_refer_subscene";
    public static final String KEY_SCENE_TITLE_POS = "extra_key_scene_title_pos";
    public static final String KEY_SCENE_THEME = "extra_key_scene_theme";
    public static final String KEY_ENABLE_PULL_TO_REFRESH = "extra_key_enable_pull_to_refresh";
    public static final String KEY_ENABLE_INVIEW_SEARCHBAR = "extra_key_enable_inview_searchbar";
    public static final String KEY_FORCE_HIDE_IGNORE_BUTTON = "extra_key_force_hide_ignore_button";
    public static final String KEY_FORCE_JUMP_VIDEO_DETAIL = "extra_key_force_jump_video_detail";
    public static final String KEY_FORCE_SHOW_ON_TOP = "extra_key_force_show_on_top";
    public static final String KEY_FORCE_SHOW_FULLSCREEN = "extra_key_force_show_fullscreen";
    public static final String KEY_ENABLE_NO_IMAGE_MODE = "extra_key_enable_no_image_mode";
    public static final String KEY_CUSTOM_VIEW_WIDTH = "extra_key_custom_view_width";
    public static final String KEY_FORCE_IGNORE_PADDING = "extra_key_force_ignore_padding";
    public static final String KEY_CUSTOM_STYPE = "extra_key_custom_stype";
    public static final String KEY_IS_VIDEO_PAGE = "extra_key_is_video_page";
    public static final String KEY_AUTO_REFRESH_TIME = "extra_key_auto_refresh_time";
    public static final String KEY_FORCE_REQUEST_FIRST = "extra_key_force_request_first";
    public static final String KEY_INITIAL_TEMPLATE_LIST = "extra_key_initial_template_list";
    public static final String KEY_INITIAL_TEMPLATE = "extra_key_initial_template";
    public static final String KEY_INITIAL_URL = "extra_key_initial_url";
    public static final String KEY_INITIAL_STRING = "extra_key_initial_string";
    public static final String KEY_CLEAN_CACHE_TIME = "extra_key_clean_cache_time";
    public static final String KEY_SUPPORT_RETURN_HOME = "extra_key_support_return_home";
    public static final String KEY_SCENE_COMM_DATA = "extra_key_scene_comm_data";

    /**
     * Returns 0 when the bundle is null or has no scene key. containsKey only checks presence, so
     * a value stored under the key with a non-int type still reaches getInt, which yields Bundle's
     * own default of 0.
     */
    public static int fetchScene(Bundle data) {
        if (null != data && data.containsKey(KEY_SCENE)) {
            return data.getInt(KEY_SCENE);
        }
        return 0;
    }

    public static int fetchSubscene(Bundle data) {
        if (null != data && data.containsKey(KEY_SUBSCENE)) {
            return data.getInt(KEY_SUBSCENE);
        }
        return 0;
    }

    /**
     * Returns null both when the key is absent and when it was stored with a null value, so
     * callers cannot tell the two apart.
     */
    public static String fetchChannel(Bundle data) {
        if (null != data && data.containsKey(KEY_CHANNEL)) {
            return data.getString(KEY_CHANNEL);
        }
        return null;
    }

    /**
     * Same contract as fetchScene, read from the refer-scene key, with a default of 0.
     */
    public static int fetchReferScene(Bundle data) {
        if (null != data && data.containsKey(KEY_REFER_SCENE)) {
            return data.getInt(KEY_REFER_SCENE);
        }
        return 0;
    }

    public static int fetchReferSubscene(Bundle data) {
        if (null != data && data.containsKey(KEY_REFER_SUBSCENE)) {
            return data.getInt(KEY_REFER_SUBSCENE);
        }
        return 0;
    }

    /**
     * The fallback here is 100, not 0. So a caller that checks for 0 to detect "not set" would
     * misread a missing title position.
     */
    public static int fetchSceneTitlePos(Bundle data) {
        if (null != data && data.containsKey(KEY_SCENE_TITLE_POS)) {
            return data.getInt(KEY_SCENE_TITLE_POS);
        }
        return 100;
    }

    /**
     * Falls back to -1, which lets callers tell "no theme given" apart from a theme stored as 0.
     */
    public static int fetchSceneTheme(Bundle data) {
        if (null != data && data.containsKey(KEY_SCENE_THEME)) {
            return data.getInt(KEY_SCENE_THEME);
        }
        return -1;
    }

    /**
     * This is the only boolean option that defaults to true. Pull-to-refresh stays on unless the
     * bundle explicitly stores false under this key.
     */
    public static boolean fetchEnablePullToRefresh(Bundle data) {
        if (null != data && data.containsKey(KEY_ENABLE_PULL_TO_REFRESH)) {
            return data.getBoolean(KEY_ENABLE_PULL_TO_REFRESH);
        }
        return true;
    }

    /**
     * Defaults to false, so the in-view search bar is off unless it is set to true.
     */
    public static boolean fetchEnableInviewSearchbar(Bundle data) {
        if (null != data && data.containsKey(KEY_ENABLE_INVIEW_SEARCHBAR)) {
            return data.getBoolean(KEY_ENABLE_INVIEW_SEARCHBAR);
        }
        return false;
    }

    public static boolean fetchForceHideIgnoreButton(Bundle data) {
        if (null != data && data.containsKey(KEY_FORCE_HIDE_IGNORE_BUTTON)) {
            return data.getBoolean(KEY_FORCE_HIDE_IGNORE_BUTTON);
        }
        return false;
    }

    public static boolean fetchForceJumpVideoDetail(Bundle data) {
        if (null != data && data.containsKey(KEY_FORCE_JUMP_VIDEO_DETAIL)) {
            return data.getBoolean(KEY_FORCE_JUMP_VIDEO_DETAIL);
        }
        return false;
    }

    public static boolean fetchForceShowOnTop(Bundle data) {
        if (null != data && data.containsKey(KEY_FORCE_SHOW_ON_TOP)) {
            return data.getBoolean(KEY_FORCE_SHOW_ON_TOP);
        }
        return false;
    }

    public static boolean fetchForceShowFullscreen(Bundle data) {
        if (null != data && data.containsKey(KEY_FORCE_SHOW_FULLSCREEN)) {
            return data.getBoolean(KEY_FORCE_SHOW_FULLSCREEN);
        }
        return false;
    }

    public static boolean fetchEnableNoImageMode(Bundle data) {
        if (null != data && data.containsKey(KEY_ENABLE_NO_IMAGE_MODE)) {
            return data.getBoolean(KEY_ENABLE_NO_IMAGE_MODE);
        }
        return false;
    }

    /**
     * Returns 0 when absent. Callers get 0 both for "not given" and for an explicit width of 0.
     */
    public static int fetchCustomViewWidth(Bundle data) {
        if (null != data && data.containsKey(KEY_CUSTOM_VIEW_WIDTH)) {
            return data.getInt(KEY_CUSTOM_VIEW_WIDTH);
        }
        return 0;
    }

    public static boolean fetchForceIgnorePadding(Bundle data) {
        if (null != data && data.containsKey(KEY_FORCE_IGNORE_PADDING)) {
            return data.getBoolean(KEY_FORCE_IGNORE_PADDING);
        }
        return false;
    }

    /**
     * Returns the stored string as is, or null when it is absent.
     */
    public static String fetchCustomStype(Bundle data) {
        if (null != data && data.containsKey(KEY_CUSTOM_STYPE)) {
            return data.getString(KEY_CUSTOM_STYPE);
        }
        return null;
    }

    /**
     * Defaults to false when the bundle is null or has no return-home key.
     */
    public static boolean fetchSupportReturnHome(Bundle data) {
        if (null != data && data.containsKey(KEY_SUPPORT_RETURN_HOME)) {
            return data.getBoolean(KEY_SUPPORT_RETURN_HOME);
        }
        return false;
    }

    /**
     * The default is the product 120 * 60, which is 7200. A stored value is returned unchanged,
     * including 0 or a negative number.
     */
    public static int fetchAutoRefreshTime(Bundle data) {
        if (null != data && data.containsKey(KEY_AUTO_REFRESH_TIME)) {
            return data.getInt(KEY_AUTO_REFRESH_TIME);
        }

        return 120 * 60;
    }

    /**
     * Shares the default of 7200 with fetchAutoRefreshTime. Changing one default leaves the other
     * untouched.
     */
    public static int fetchCleanCacheTime(Bundle data) {
        if (null != data && data.containsKey(KEY_CLEAN_CACHE_TIME)) {
            return data.getInt(KEY_CLEAN_CACHE_TIME);
        }

        return 120 * 60;
    }

    /**
     * Defaults to false when the key is missing.
     */
    public static boolean fetchForceRequestFirst(Bundle data) {
        if (null != data && data.containsKey(KEY_FORCE_REQUEST_FIRST)) {
            return data.getBoolean(KEY_FORCE_REQUEST_FIRST);
        }
        return false;
    }

    /**
     * Returns the raw stored string without parsing it. conventJsonStringToListData can turn JSON
     * array text into a list.
     */
    public static String fetchInitialTemplateList(Bundle data) {
        if (null != data && data.containsKey(KEY_INITIAL_TEMPLATE_LIST)) {
            return data.getString(KEY_INITIAL_TEMPLATE_LIST);
        }
        return null;
    }

    public static String fetchInitialTemplate(Bundle data) {
        if (null != data && data.containsKey(KEY_INITIAL_TEMPLATE)) {
            return data.getString(KEY_INITIAL_TEMPLATE);
        }
        return null;
    }

    public static String fetchInitialUrl(Bundle data) {
        if (null != data && data.containsKey(KEY_INITIAL_URL)) {
            return data.getString(KEY_INITIAL_URL);
        }
        return null;
    }

    public static String fetchInitialString(Bundle data) {
        if (null != data && data.containsKey(KEY_INITIAL_STRING)) {
            return data.getString(KEY_INITIAL_STRING);
        }
        return null;
    }

    /**
     * Returns the stored string for the scene data key, or null.
     */
    public static String fetchSceneCommData(Bundle data) {
        if (null != data && data.containsKey(KEY_SCENE_COMM_DATA)) {
            return data.getString(KEY_SCENE_COMM_DATA);
        }
        return null;
    }

    /**
     * Gives null for both a null list and an empty list, never "[]". For example, ["a", "b"]
     * becomes the text ["a","b"], with elements kept in list order.
     */
    public static String conventListDataToJsonString(List<String> data) {
        String result = null;
        if (data != null && data.size() > 0) {
            JSONArray array  = new JSONArray();
            for (String templateName: data) {
                array.put(templateName);
            }

            result = array.toString();
        }

        return result;
    }

    /**
     * Gives null for null or empty text. Any other input yields a list, even when parsing fails,
     * so callers must handle both null and an empty list.
     */
    public static List<String> conventJsonStringToListData(String jsonString) {
        List<String> result = null;

        // TextUtils.isEmpty is true for both null and "", so neither reaches the JSONArray
        // constructor.
        if (!TextUtils.isEmpty(jsonString)) {
            // The list is created before parsing, so malformed text such as "abc" returns an empty
            // list, not null.
            result = new ArrayList<String>();
            try {
                JSONArray array = new JSONArray(jsonString);
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // getString also turns non-string elements into text, so [1,true] gives
                        // "1" and "true". If it throws partway, the elements added so far remain
                        // in the result.
                        result.add(array.getString(i));
                    }
                }
            } catch (Exception e) {
                // do nothing
            }
        }

        return result;
    }

    /**
     * Joins the two ints, each zero-padded to eight characters. For example, scene 1 and subscene
     * 23 give "00000001" followed by "00000023", which is "0000000100000023".
     */
    public static String getSceneKey(int scene, int subscene) {
        StringBuffer buffer = new StringBuffer();
        // The width of 8 is a minimum, so a value with more than eight digits widens its half. A
        // negative value such as -5 formats as "-0000005".
        buffer.append(String.format("%08d", scene));
        buffer.append(String.format("%08d", subscene));
        return buffer.toString();
    }
}
