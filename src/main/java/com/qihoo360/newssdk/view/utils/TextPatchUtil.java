/*
 * Turns a template with %s placeholders into styled Spanned text, filling each placeholder with a
 * colored value read from preferences. The patch is a JSON object whose "text_patch" array gives,
 * per placeholder in order, a preference file (xml), key, value type, font color and default.
 * getFormatText splits the template, getText looks up each value through PrefWrapper, and the
 * pieces are joined as HTML font tags for Html.fromHtml. If anything goes wrong, the template is
 * returned unformatted.
 */
package com.qihoo360.newssdk.view.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.qihoo360.newssdk.pref.impl.PrefWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextPatchUtil {
    public String key;
    public String type;
    public String color;
    public String xml;
    public String mDefault;

    /**
     * Returns null for an empty string, invalid JSON or a missing "text_patch" array.
     */
    private static JSONArray patchToArray(String text_patch_str) {
        JSONArray patchArray = null;
        if (!TextUtils.isEmpty(text_patch_str)) {
            try {
                JSONObject patch_json = new JSONObject(text_patch_str);
                patchArray =
                    patch_json.optJSONArray("text_patch");
            } catch (JSONException e) {
            }
        }
        return patchArray;
    }

    /**
     * Numeric types use their MIN_VALUE as the "not stored" sentinel, so a stored value equal to
     * it falls back to the default. Any other type is read as a string, and an empty string counts
     * as missing. A null entry or an absent "default" yields "".
     */
    private static String getText(Context context, JSONObject patchObj) {
        String result = "";
        if (patchObj == null) {
            return result;
        }
        String xml = patchObj.optString("xml");
        String type = patchObj.optString("type");
        String key = patchObj.optString("key");
        String default_result = patchObj.optString("default");
        if ("int".equals(type)) {
            int result_int = PrefWrapper.getInt(context, key, Integer.MIN_VALUE, xml);
            if (result_int != Integer.MIN_VALUE) {
                default_result = String.valueOf(result_int);
            }
            result = default_result;
        } else if ("float".equals(type)) {
            float result_float = PrefWrapper.getFloat(context, key, Float.MIN_VALUE, xml);
            if (result_float != Float.MIN_VALUE) {
                default_result = String.valueOf(result_float);
            }
            result = default_result;
        } else if ("long".equals(type)) {
            long result_long = PrefWrapper.getLong(context, key, Long.MIN_VALUE, xml);
            if (result_long != Long.MIN_VALUE) {
                default_result = String.valueOf(result_long);
            }
            result = default_result;
        } else {
            String result_string =
                PrefWrapper.getString(context, key, "", xml);
            if (!TextUtils.isEmpty(result_string)) {
                default_result = String.valueOf(result_string);
            }
            result = default_result;
        }
        return result;
    }

    public static Spanned getFormatText(Context context, String src, String patch) {

        if (TextUtils.isEmpty(src)) {
            return Html.fromHtml("");
        } else if (TextUtils.isEmpty(patch) || !src.contains("%s")) {
            return Html.fromHtml(src);
        } else {
            boolean endWithPatch = false;
            if (src.endsWith("%s")) {
                endWithPatch = true;
            }
            // split drops trailing empty strings. "A %s B" gives ["A ", " B"], whose last piece is
            // kept as is. "A %s B %s" gives ["A ", " B "] with endWithPatch true, so both pieces
            // get a value. A template made only of placeholders gives an empty array.
            String[] strArray = src.split("%s");
            // For a template made only of placeholders, the text is just the first patch entry's
            // value. If there is no entry, it falls through and the result is empty.
            if (strArray != null && strArray.length == 0 && src.contains("%s")) {
                try {
                    JSONArray patchArray = patchToArray(patch);
                    if (patchArray != null && patchArray.length() > 0) {
                        JSONObject patchObj = (JSONObject) patchArray.get(0);
                        String textSrc = getText(context, patchObj);
                        String str = "<font color='" + patchObj.optString("color") + "'>" + textSrc
                                + "</font>";
                        return Html.fromHtml(str);
                    }
                } catch (Exception e) {
                    return Html.fromHtml(src);
                }
            }
            String result = "";
            if (strArray.length > 0) {
                try {
                    JSONArray patchArray = patchToArray(patch);
                    for (int i = 0; i < strArray.length; i++) {
                        String str = "";
                        if (i == strArray.length - 1&&!endWithPatch) {
                            str = strArray[i];
                        } else {
                            // The i-th patch entry fills the placeholder after the i-th piece. Too
                            // few entries or a missing array throws inside the try, and the raw
                            // template is returned.
                            JSONObject patchObj = (JSONObject) patchArray.get(i);
                            String textSrc = getText(context, patchObj);
                            String font = "<font color='" + patchObj.optString("color") + "'>" + textSrc
                                    + "</font>";
                            str = strArray[i] + font;
                        }
                        result = result + str;
                    }
                } catch (Exception e) {
                    return Html.fromHtml(src);
                }
            }
            return Html.fromHtml(result);
        }

    }
}
