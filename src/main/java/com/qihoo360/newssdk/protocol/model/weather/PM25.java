/*
 * Holds air-quality values as strings: pm25, curpm, level, quality and desc. It converts them to
 * and from JSON under keys equal to the field names. The string reader parses and then delegates
 * to the object reader, and toJsonString serializes toJson's result. Null or empty input yields
 * null at each entry point.
 */
package com.qihoo360.newssdk.protocol.model.weather;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

/**
 * pm25数据
 * */
public class PM25 {
	/** 预报 */
	public String pm25;
	/** 当前 */
	public String curpm;
	/** 级别 */
	public String level;
	/** 空气质量 */
	public String quality;
	/** 健康 */
	public String desc;

	public static PM25 create(String jsonStr) {
		PM25 output = null;
		
		// An empty string returns null. Any parse error is swallowed and also returns null.
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject jo = new JSONObject(jsonStr);
				output = create(jo);
			} catch(Throwable err) {
			}
		}
		
		return output;
	}
	
	public static PM25 create(JSONObject jo) {
		PM25 output = null;
		
		if (jo == null) {
			output = null;
		} else {
			PM25 pm25 = new PM25();
			// The pm25 key is copied into a field of the same name on the new object. Absent keys
			// read as empty strings.
			pm25.pm25 = jo.optString("pm25");
			pm25.curpm = jo.optString("curpm");
			pm25.level = jo.optString("level");
			pm25.quality = jo.optString("quality");
			pm25.desc = jo.optString("desc");
			output = pm25;
		}
		
		return output;
	}
	
	public static String toJsonString(PM25 pm25){
		String output = null;
		JSONObject jo = toJson(pm25);
		if (jo != null) {
			output = jo.toString();
		}
		return output;
	}
	
	public static JSONObject toJson(PM25 pm25){
		JSONObject output = null;
		
		if (pm25 == null) {
			output = null;
		} else {
			// Writes the five keys that create reads, so output from here parses back unchanged.
			JSONObject joPM25 = new JSONObject();
			JsonHelper.putStringJo(joPM25, "pm25", pm25.pm25);
			JsonHelper.putStringJo(joPM25, "curpm", pm25.curpm);
			JsonHelper.putStringJo(joPM25, "level", pm25.level);
			JsonHelper.putStringJo(joPM25, "quality", pm25.quality);
			JsonHelper.putStringJo(joPM25, "desc", pm25.desc);
			output = joPM25;
		}
		
		return output;
	}	
}
