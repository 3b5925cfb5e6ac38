/*
 * Parses and re-serializes the "adm" creative of an ad item: a source string plus a Native block
 * holding a title, description, logo, main image, linked image and image list. Each type has the
 * same shape: a String overload of create parses text and delegates to the JSONObject overload,
 * and toJson/toJsonString mirror it with the same keys, so output from toJson can be read back by
 * create. Parse errors in the String overloads are swallowed and give null. A null or missing JSON
 * node gives a null field, not an empty object.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl.mv;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adm {

    public String source;
    public Native _native;

    /**
     * Returns null for null or empty text and for text that is not a JSON object, because any
     * Throwable thrown while parsing is caught here.
     */
    public static Adm create(String jobj) {
        Adm result = null;
        if (!TextUtils.isEmpty(jobj)) {
            try {
                JSONObject obj = new JSONObject(jobj);
                result = create(obj);
            } catch (Throwable e) {
            }
        }
        return result;
    }

    /**
     * Missing keys do not fail: optString gives an empty string for an absent "source", and an
     * absent or non-object "native" leaves _native null through Native.create.
     */
    public static Adm create(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }
        Adm item = new Adm();
        item.source = jobj.optString("source");
        item._native = Native.create(jobj.optJSONObject("native"));
        return item;
    }

    public static String toJsonString(Adm src) {
        JSONObject obj = toJson(src);
        return obj != null ? obj.toString() : null;
    }

    /**
     * A null Adm gives null rather than an empty object, the same contract as Native.toJson and
     * the other toJson helpers.
     */
    public static JSONObject toJson(Adm src) {
        if (src == null) {
            return null;
        }
        JSONObject obj = new JSONObject();
        JsonHelper.putStringJo(obj, "source", src.source);
        JsonHelper.putJsonObjectJo(obj, "native", Native.toJson(src._native));
        return obj;
    }

    /**
     * One image reference; width and height are 0 when their keys are absent or not numeric.
     */
    public static class Img {

        public String url;
        public int width;
        public int height;

        public static List<Img> createList(String strary) {
            List<Img> result = null;
            if (!TextUtils.isEmpty(strary)) {
                try {
                    JSONArray jary = new JSONArray(strary);
                    result = createList(jary);
                } catch (Throwable th) {
                }
            }
            return result;
        }

        /**
         * Returns null, not an empty list, for a null or zero-length array. For an element that is
         * not a JSON object, optJSONObject returns null and Img.create returns null, so the
         * element is skipped: [{"url":"a"}, 5] gives a list of one Img.
         */
        public static List<Img> createList(JSONArray jary) {
            if (jary == null || jary.length() <= 0) {
                return null;
            }
            List<Img> items = new ArrayList<>();
            for (int i = 0; i < jary.length(); i++) {
                Img item = Img.create(jary.optJSONObject(i));
                if (item != null) {
                    items.add(item);
                }
            }
            return items;
        }

        public static Img create(String jobj) {
            Img result = null;
            if (!TextUtils.isEmpty(jobj)) {
                try {
                    JSONObject obj = new JSONObject(jobj);
                    result = create(obj);
                } catch (Throwable e) {
                }
            }
            return result;
        }

        public static Img create(JSONObject jobj) {
            if (jobj == null) {
                return null;
            }
            Img item = new Img();
            item.url = jobj.optString("url");
            item.width = jobj.optInt("width");
            item.height = jobj.optInt("height");
            return item;
        }

        public static String toJsonString(Img src) {
            JSONObject obj = toJson(src);
            return obj != null ? obj.toString() : null;
        }

        public static JSONObject toJson(Img src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonHelper.putStringJo(obj, "url", src.url);
            JsonHelper.putIntJo(obj, "width", src.width);
            JsonHelper.putIntJo(obj, "height", src.height);
            return obj;
        }

        public static String listToJsonString(List<Img> src) {
            JSONArray obj = listToJson(src);
            return obj != null ? obj.toString() : null;
        }

        /**
         * Mirrors createList: a null or empty list gives null, not an empty array, and null
         * entries are dropped because toJson returns null for them, so an empty and a null
         * multi_imgs serialize the same way.
         */
        public static JSONArray listToJson(List<Img> src) {
            if (src == null || src.size() <= 0) {
                return null;
            }
            JSONArray jary = new JSONArray();
            for (Img item : src) {
                JSONObject jobj = toJson(item);
                if (jobj != null) {
                    jary.put(jobj);
                }
            }
            return jary;
        }
    }

    /**
     * Wraps the title text in its own object to match the nested "title": {"text": ...} shape of
     * the JSON.
     */
    public static class Title {

        public String text;

        public static Title create(String jobj) {
            Title result = null;
            if (!TextUtils.isEmpty(jobj)) {
                try {
                    JSONObject obj = new JSONObject(jobj);
                    result = create(obj);
                } catch (Throwable e) {
                }
            }

            return result;
        }

        /**
         * An absent "text" key gives an empty string, so text is not null on a parsed Title.
         */
        public static Title create(JSONObject jobj) {
            if (jobj == null) {
                return null;
            }
            Title item = new Title();
            item.text = jobj.optString("text");
            return item;
        }

        public static String toJsonString(Title src) {
            JSONObject obj = toJson(src);
            return obj != null ? obj.toString() : null;
        }

        public static JSONObject toJson(Title src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonHelper.putStringJo(obj, "text", src.text);
            return obj;
        }
    }

    public static class Native {

        public String logo;
        public String desc;
        public Img linked_img;
        public List<Img> multi_imgs;
        public Title title;
        public Img img;

        public static Native create(String jobj) {
            Native result = null;
            if (!TextUtils.isEmpty(jobj)) {
                try {
                    JSONObject obj = new JSONObject(jobj);
                    result = create(obj);
                } catch (Throwable e) {
                }
            }

            return result;
        }

        /**
         * Each child is parsed on its own. A missing linked_img, title or img leaves only that
         * field null, and multi_imgs is null when the array is absent or empty, so readers must
         * null-check each one, as ApullMvItem.getImageUrl does for img.
         */
        public static Native create(JSONObject jobj) {
            if (jobj == null) {
                return null;
            }
            Native item = new Native();
            item.linked_img = Img.create(jobj.optJSONObject("linked_img"));
            item.multi_imgs = Img.createList(jobj.optJSONArray("multi_imgs"));
            item.title = Title.create(jobj.optJSONObject("title"));
            item.img = Img.create(jobj.optJSONObject("img"));
            item.logo = jobj.optString("logo");
            item.desc = jobj.optString("desc");
            return item;
        }

        public static String toJsonString(Native src) {
            JSONObject obj = toJson(src);
            return obj != null ? obj.toString() : null;
        }

        /**
         * Uses the same six keys that create reads; a key renamed in one method must be renamed in
         * the other, or stored items lose that field.
         */
        public static JSONObject toJson(Native src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonHelper.putJsonObjectJo(obj, "linked_img", Img.toJson(src.linked_img));
            JsonHelper.putJsonArrayJo(obj, "multi_imgs", Img.listToJson(src.multi_imgs));
            JsonHelper.putJsonObjectJo(obj, "title", Title.toJson(src.title));
            JsonHelper.putJsonObjectJo(obj, "img", Img.toJson(src.img));
            JsonHelper.putStringJo(obj, "logo", src.logo);
            JsonHelper.putStringJo(obj, "desc", src.desc);
            return obj;
        }
    }
}
