/*
 * Holds a city's code, name, index and timestamp, and converts it to and from JSON, storing the
 * code under the short key "c". Every reader funnels through create, which maps one object field
 * by field. Every writer funnels through toJson, which uses the same keys, so a list written by
 * listToJsonString can be read back by jsonStringToList.
 */
package com.qihoo360.newssdk.protocol.model.local;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityModel {
	/** 城市编码 */
	public String cityCode;
	/** 城市名称 */
	public String name;
	/** 拼音首字母 */
	public String index;
	public long timestamp;

	/*
	 * { "index", "name", "c" }
	 */
    public static CityModel createFromStr(String jsonStr) {
        // Any parse failure, such as a malformed string, is swallowed and yields null instead of
        // throwing.
        CityModel city = null;
        try {
            city = create(new JSONObject(jsonStr));
        } catch (Exception e) {
        }
        return city;
    }

	public static List<CityModel> createList(JSONArray cities) {
		if (cities == null) {
			// A null array gives an immutable empty list, so callers must not add to the result in
			// that case.
			return Collections.emptyList();
		} else {
			List<CityModel> lstCity = new ArrayList<CityModel>();
			JSONObject joItem;
			for (int i = 0; i < cities.length(); i++) {
				try {
					// An element whose lookup throws JSONException is skipped, so the result can
					// be shorter than the array.
					joItem = (JSONObject) cities.get(i);
					CityModel city = create(joItem);
					if (city != null) {
						lstCity.add(city);
					}
				} catch (JSONException e) {
				}
			}
			return lstCity;
		}
	}

	public static CityModel create(JSONObject joCitys) {
		if (joCitys == null) {
			return null;
		} else {
			CityModel city = new CityModel();
			// optString gives an empty string and optLong gives 0 for absent keys, so a parsed
			// city has no null fields.
			city.cityCode = joCitys.optString("c");
			city.name = joCitys.optString("name");
			city.index = joCitys.optString("index");
			city.timestamp = joCitys.optLong("timestamp");
			return city;
		}
	}

	public String toJsonString() {
		JSONObject jo = toJson();
		return jo != null ? jo.toString() : null;
	}

	public JSONObject toJson() {
		JSONObject jo = new JSONObject();
		JsonHelper.putStringJo(jo, "index", index);
		JsonHelper.putStringJo(jo, "name", name);
		JsonHelper.putStringJo(jo, "c", cityCode);
		JsonHelper.putLongJo(jo, "timestamp", timestamp);
		return jo;
	}

	public static final String listToJsonString(List<CityModel> list) {
		String result = null;
		// A null or empty list gives null, not an empty JSON array.
		if (list != null && list.size() > 0) {
			JSONArray jarr = new JSONArray();
			for (CityModel city : list) {
				jarr.put(city.toJson());
			}
			result = jarr.toString();
		}
		return result;
	}

	public static final List<CityModel> jsonStringToList(String jsonStr) {
		List<CityModel> lst;
		try {
			lst = new ArrayList<CityModel>();
			// A malformed string makes the whole result null. This differs from createList, which
			// returns an empty list for null input.
			JSONArray jarr = new JSONArray(jsonStr);
			List<JSONObject> joItems = JsonHelper.JsonArrayToList(jarr);
			for (JSONObject jo : joItems) {
				CityModel item = CityModel.create(jo);
				if (item != null) {
					lst.add(item);
				}
			}
		} catch (Exception ex) {
			lst = null;
		}
		return lst;
	}
}
