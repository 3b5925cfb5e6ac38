/*
 * Holds the interaction targets of an ad item (url, deeplink, phone, mail, msg) and maps them to
 * and from JSON under the same key names. ApullMvItem reads url from it to derive the version of a
 * download.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl.mv;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

public class InteractionObject {

    public String url;
    public String deeplink;
    public String phone;
    public String mail;
    public String msg;

    /**
     * Null or empty text, or text that fails to parse, gives null because every Throwable is
     * caught.
     */
    public static InteractionObject create(String jobj) {
        InteractionObject result = null;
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
     * All five fields are non-null strings on a parsed object, empty when the key is absent.
     */
    public static InteractionObject create(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }
        InteractionObject item = new InteractionObject();
        item.url = jobj.optString("url");
        item.deeplink = jobj.optString("deeplink");
        item.phone = jobj.optString("phone");
        item.mail = jobj.optString("mail");
        item.msg = jobj.optString("msg");
        return item;
    }

    public static String toJsonString(InteractionObject src) {
        JSONObject obj = toJson(src);
        return obj != null ? obj.toString() : null;
    }

    public static JSONObject toJson(InteractionObject src) {
        if (src == null) {
            return null;
        }
        JSONObject obj = new JSONObject();
        JsonHelper.putStringJo(obj, "url", src.url);
        JsonHelper.putStringJo(obj, "deeplink", src.deeplink);
        JsonHelper.putStringJo(obj, "phone", src.phone);
        JsonHelper.putStringJo(obj, "mail", src.mail);
        JsonHelper.putStringJo(obj, "msg", src.msg);
        return obj;
    }
}
