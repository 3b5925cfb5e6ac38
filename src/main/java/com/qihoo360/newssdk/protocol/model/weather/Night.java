/*
 * Holds one weather entry with the same six string fields and JSON keys as Day, and converts it to
 * and from JSON. create(String) parses text and defers to create(JSONObject), which copies each
 * key into its field. toJson does the reverse, and toJsonString serializes its result. At every
 * step, null or empty input gives null.
 */
package com.qihoo360.newssdk.protocol.model.weather;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

/**
 * 天气数据
 * */
public class Night  {
	/** 天气类型图片 */
	public String imgid;
	/** 天气类型，例：晴 */
	public String text;
	/** 温度，例:0-1°C */
	public String centigrade;
	/** 风向 例北风 */
	public String windtype;
	/** 风力,例：3-4级 */
	public String windpower;
	/** 时间 */
	public String time;
	
	public static Night create(String jsonStr) {
		Night output = null;
		
		// A null or empty string returns null without parsing. Malformed JSON is caught and also
		// gives null.
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject jo = new JSONObject(jsonStr);
				output = create(jo);
			} catch(Throwable err) {
			}
		}
		
		return output;
	}
	
	public static Night create(JSONObject jo) {
		Night output = null;
		
		if (jo == null) {
			output = null;
		} else {
			Night night = new Night();
			// Missing keys become empty strings, never null, because optString supplies that
			// default.
			night.imgid = jo.optString("imgid");
			night.text = jo.optString("text");
			night.centigrade = jo.optString("centigrade");
			night.windtype = jo.optString("windtype");
			night.windpower = jo.optString("windpower");
			night.time = jo.optString("time");
			output = night;
		}
		
		return output;
	}
	
	public static String toJsonString(Night night){
		String output = null;
		JSONObject jo = toJson(night);
		if (jo != null) {
			output = jo.toString();
		}
		return output;
	}
	
	public static JSONObject toJson(Night night){
		JSONObject output = null;
		
		if (night == null) {
			output = null;
		} else {
			// Uses the exact keys create reads, so a Night written here parses back with the same
			// values.
			JSONObject joNight = new JSONObject();
			JsonHelper.putStringJo(joNight, "imgid", night.imgid);
			JsonHelper.putStringJo(joNight, "text", night.text);
			JsonHelper.putStringJo(joNight, "centigrade", night.centigrade);
			JsonHelper.putStringJo(joNight, "windtype", night.windtype);
			JsonHelper.putStringJo(joNight, "windpower", night.windpower);
			JsonHelper.putStringJo(joNight, "time", night.time);
			output = joNight;
		}
		
		return output;
	}	
}
