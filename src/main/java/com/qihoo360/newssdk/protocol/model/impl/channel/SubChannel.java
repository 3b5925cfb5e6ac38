/*
 * Maps one sub-channel JSON object to four string fields and back, with the key "c" holding
 * channelId. createList and listToJson apply the single-object conversion across arrays and lists,
 * and TemplateChannel uses them for its "subcate" array.
 */
package com.qihoo360.newssdk.protocol.model.impl.channel;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubChannel {
	public String channelId;
	public String name;
	public String logo;
	public String status;

	/**
	 * A null array gives an immutable empty list, so callers must not add to it. Otherwise a new
	 * mutable list is built, and any entry that create rejects is skipped.
	 */
	public static List<SubChannel> createList(JSONArray arr) {
		if (arr == null)
			return Collections.emptyList();
		List<SubChannel> list = new ArrayList<SubChannel>();
		List<JSONObject> jsons = JsonHelper.JsonArrayToList(arr);
		for (JSONObject json : jsons) {
			SubChannel item = create(json);
			if (item != null)
				list.add(item);
		}

		return list;
	}

	/**
	 * Missing keys become empty strings through optString, not null, so a parsed sub-channel has
	 * no null fields.
	 */
	public static SubChannel create(JSONObject json) {
		if (json == null)
			return null;
		SubChannel subChannel = new SubChannel();
		subChannel.name = json.optString("name");
		subChannel.channelId = json.optString("c");
		subChannel.status = json.optString("status");
		subChannel.logo = json.optString("logo");
		return subChannel;
	}

	/**
	 * Any failure, including null or malformed text, is swallowed and yields null.
	 */
	public static SubChannel createFromJsonString(String jsonstring) {
		try {
			JSONObject json = new JSONObject(jsonstring);
			return create(json);
		} catch (Throwable e) {

		}
		return null;

	}

	public String toJsonString() {
		JSONObject json = toJson();
		return json != null ? json.toString() : null;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonHelper.putStringJo(json, "name", name);
		JsonHelper.putStringJo(json, "c", channelId);
		JsonHelper.putStringJo(json, "status", status);
		JsonHelper.putStringJo(json, "logo", logo);

		return json;
	}

	/**
	 * Returns null, not an empty array, for a null or empty list.
	 */
	public static JSONArray listToJson(List<SubChannel> list) {
		JSONArray jsonArr = null;
		if (list != null && list.size() > 0) {
			jsonArr = new JSONArray();
			for (SubChannel subChannel : list) {
				jsonArr.put(subChannel.toJson());
			}
		}
		return jsonArr;
	}
}
