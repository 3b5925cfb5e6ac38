/*
 * Models a top-level news channel and its sub-channels, and converts it between JSON objects,
 * plain lists and a map keyed by channel id. Single objects are read by create or createFromJson,
 * which read the same keys, and are written by toJson, which hands the "subcate" array to
 * SubChannel. The list and map forms are stored as an object holding one "channel_list" array, so
 * listToJson/jsonToList and hashMapToJson/jsonToHashMap read each other's output. A separate
 * createList builds bare channels from parallel name and id arrays.
 */
package com.qihoo360.newssdk.protocol.model.impl.channel;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateChannel {
	public String channelId;
	public String name;
	public String status;
	/**
	 * These empty defaults only matter for channels built by hand. Parsing overwrites them with
	 * optString, which also gives an empty string for a missing key.
	 */
	public String update = "";
	public String ext = "";
	/**
	 * Holds an immutable empty list when the source has no "subcate" array, so do not add to it in
	 * that case.
	 */
	public List<SubChannel> subChannel_list;
	public String url;
	//辅助字段
	public int index; //数组初始化使用

	/**
	 * An entry whose lookup throws JSONException is skipped and the loop goes on. ctx and the
	 * index are passed to create, but create does not use them.
	 */
	public static List<TemplateChannel> createList(Context ctx, JSONArray arr) {
		if (arr == null)
			return Collections.emptyList();
		List<TemplateChannel> list = new ArrayList<TemplateChannel>();
		for (int i = 0; i < arr.length(); ++i) {
			try {
				TemplateChannel item = create(ctx, i, (JSONObject) arr.get(i));
				if (item != null) {
					list.add(item);
				}
			} catch (JSONException e) {
			}
		}
		return list;
	}

	/**
	 * Reads exactly the keys createFromJson reads; pos and ctx do not affect the result.
	 */
	static TemplateChannel create(Context ctx, int pos, JSONObject json) {
		if (json == null)
			return null;
		TemplateChannel tc = new TemplateChannel();
		tc.name = json.optString("name");
		tc.channelId = json.optString("c");
		tc.status = json.optString("status");
		tc.update = json.optString("update");
		tc.ext = json.optString("ext");
		tc.subChannel_list = SubChannel.createList(json.optJSONArray("subcate"));
		tc.url = json.optString("u");
		return tc;
	}

	public String toJsonString() {
		return toJson().toString();
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonHelper.putStringJo(json, "name", name);
		JsonHelper.putStringJo(json, "c", channelId);
		JsonHelper.putStringJo(json, "status", status);
		JsonHelper.putStringJo(json, "update", update);
		JsonHelper.putStringJo(json, "ext", ext);
		JsonHelper.putJsonArrayJo(json, "subcate", SubChannel.listToJson(subChannel_list));
		JsonHelper.putStringJo(json, "u", url);
		return json;
	}

	public static TemplateChannel createFromJsonString(String jsonstring) {

		try {
			JSONObject json = new JSONObject(jsonstring);
			return createFromJson(json);
		} catch (Throwable e) {

		}
		return null;

	}

	static final TemplateChannel createFromJson(JSONObject json) {
		if (json == null)
			return null;
		TemplateChannel tc = new TemplateChannel();
		tc.name = json.optString("name");
		tc.channelId = json.optString("c");
		tc.status = json.optString("status");
		tc.update = json.optString("update");
		tc.ext = json.optString("ext");
		tc.subChannel_list = SubChannel.createList(json.optJSONArray("subcate"));
		tc.url = json.optString("u");
		return tc;
	}

	/**
	 * Pairs names and ids by position up to the shorter array. For example, 3 names and 2 ids give
	 * 2 channels with index 0 and 1. All other fields stay at their defaults, and the result is
	 * null if either array is null.
	 */
	public static final ArrayList<TemplateChannel> createList(String[] ch_names, String[] ch_ids) {
		if (ch_names == null || ch_ids == null)
			return null;

		int size = Math.min(ch_names.length, ch_ids.length);
		ArrayList<TemplateChannel> list = new ArrayList<TemplateChannel>();
		for (int i = 0; i < size; ++i) {
			TemplateChannel ca = new TemplateChannel();
			ca.index = i;
			ca.channelId = ch_ids[i];
			ca.name = ch_names[i];
			list.add(ca);
		}
		return list;
	}

	/**
	 * The array keeps the list order and is stored under "channel_list", the key that jsonToList
	 * reads.
	 */
	public static final JSONObject listToJson(List<TemplateChannel> list) {
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		for (TemplateChannel element : list) {
			array.put(element.toJson());
		}

		try {
			obj.put("channel_list", array);
		} catch (Throwable e) {
			// shouldn't reach here
		}

		return obj;
	}

	/**
	 * Any parse failure is swallowed. Unparseable text gives an empty list, and a failure partway
	 * through keeps the channels already read.
	 */
	public static final List<TemplateChannel> jsonToList(String json) {

		List<TemplateChannel> ret = new ArrayList<TemplateChannel>();
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray arr = obj.optJSONArray("channel_list");
			List<JSONObject> jarr = JsonHelper.JsonArrayToList(arr);
			for (JSONObject jo : jarr) {
				ret.add(TemplateChannel.createFromJson(jo));
			}
		} catch (Throwable e) {
		}

		return ret;
	}

	/**
	 * Channels with an empty id are skipped. A later entry with the same id replaces an earlier
	 * one, so two entries with id "x" leave a single map value.
	 */
	public static final HashMap<String, TemplateChannel> jsonToHashMap(String json) {

		HashMap<String, TemplateChannel> ret = new HashMap<String, TemplateChannel>();
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray arr = obj.optJSONArray("channel_list");
			List<JSONObject> jarr = JsonHelper.JsonArrayToList(arr);
			for (JSONObject jo : jarr) {
				TemplateChannel tc = TemplateChannel.createFromJson(jo);
				if (tc != null && !TextUtils.isEmpty(tc.channelId)) {
					ret.put(tc.channelId, tc);
				}
			}
		} catch (Throwable e) {
		}

		return ret;
	}

	/**
	 * The array order follows HashMap iteration, not insertion, so it can differ from the order in
	 * which the map was filled. Null values are left out.
	 */
	public static JSONObject hashMapToJson(HashMap<String, TemplateChannel> tc_map) {
		if (tc_map == null)
			return null;

		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		for (String key : tc_map.keySet()) {
			TemplateChannel tc = tc_map.get(key);
			if (tc != null) {
				array.put(tc.toJson());
			}
		}

		try {
			obj.put("channel_list", array);
		} catch (Throwable e) {
		}

		return obj;
	}

	/**
	 * A null map gives an empty string, which jsonToHashMap fails to parse and turns into an empty
	 * map.
	 */
	public static String hashMapToString(HashMap<String, TemplateChannel> tc_map) {
		JSONObject obj = hashMapToJson(tc_map);
		return obj != null ? obj.toString() : "";
	}
}
