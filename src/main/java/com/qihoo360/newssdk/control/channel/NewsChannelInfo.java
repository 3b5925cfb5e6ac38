/*
 * Wraps a template channel with a user position and a user state, and converts single channels and
 * lists to and from JSON. toJsonObj and listToJson write the form that create and jsonToList read
 * back. The channel is embedded as a nested JSON string beside two integers, and a list sits under
 * channel_list.
 */
package com.qihoo360.newssdk.control.channel;

import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsChannelInfo {
    public static final String STATUS_SHOW = "show";
    public static final String STATUS_HIDE = "hide";

    public int mPosition; // 位置
    public int mUserState; // 用户最后留下的状态
    public TemplateChannel mTemplateChannel;

    public JSONObject toJsonObj() {
        JSONObject jo = new JSONObject();

        // mTemplateChannel must be set, since its toJsonString is called here; the key spelling
        // user_positon must match create for a round trip to work.
        JsonHelper.putStringJo(jo, "template_channel", mTemplateChannel.toJsonString());
        JsonHelper.putIntJo(jo, "user_positon", mPosition);
        JsonHelper.putIntJo(jo, "user_state", mUserState);

        return jo;
    }

    static final NewsChannelInfo create(JSONObject jo) {
        if (jo == null) {
            return null;
        }

        NewsChannelInfo info = new NewsChannelInfo();

        info.mTemplateChannel = TemplateChannel.createFromJsonString(jo.optString("template_channel"));
        // optInt yields 0 when a key is missing or not numeric, so absent fields read back as
        // position 0 and state 0.
        info.mPosition = jo.optInt("user_positon");
        info.mUserState = jo.optInt("user_state");

        return info;
    }

    public static final NewsChannelInfo create(String json) {
        NewsChannelInfo info = null;
        try {
            // Any parse failure, including a null or malformed string, is swallowed and yields
            // null.
            JSONObject jo = new JSONObject(json);
            info = create(jo);
        } catch (Throwable e) {
        }

        return info;
    }

    public static final ArrayList<NewsChannelInfo> createList(String[] titles, String[] ids) {
        List<TemplateChannel> tlist = TemplateChannel.createList(titles, ids);
        return createList(tlist);
    }

    public static final ArrayList<NewsChannelInfo> createList(List<TemplateChannel> tlist) {
        ArrayList<NewsChannelInfo> ret = null;

        // Returns null, not an empty list, when the input is null or empty; each new entry starts
        // at position 0 and state 0.
        if (tlist != null && tlist.size() > 0) {
            ret = new ArrayList<NewsChannelInfo>();
            for (int i = 0; i < tlist.size(); i++) {
                NewsChannelInfo info = new NewsChannelInfo();
                info.mTemplateChannel = tlist.get(i);
                info.mPosition = 0;
                info.mUserState = 0;

                ret.add(info);
            }
        }
        return ret;
    }

    public static final JSONObject listToJson(List<NewsChannelInfo> infos) {
        JSONObject jo = new JSONObject();

        JSONArray ja = new JSONArray();
        // infos must not be null, because the loop dereferences it.
        for (NewsChannelInfo info : infos) {
            ja.put(info.toJsonObj());
        }

        try {
            jo.put("channel_list", ja);
        } catch (Throwable e) {
        }

        return jo;
    }

    public static final List<NewsChannelInfo> jsonToList(String json) {
        List<NewsChannelInfo> ret = new ArrayList<NewsChannelInfo>();

        // Errors are swallowed, so bad input returns an empty list, and a failure partway keeps
        // the entries already added.
        try {
            JSONObject jo = new JSONObject(json);
            JSONArray ja = jo.optJSONArray("channel_list");
            List<?> jolist = JsonHelper.JsonArrayToList(ja);
            for (Object jsonObject : jolist) {
                ret.add(create((JSONObject) jsonObject));
            }
        } catch (Throwable e) {
        }

        return ret;
    }
}
