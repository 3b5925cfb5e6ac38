/*
 * Holds a weather reading with icon id, condition text, temperature, wind direction and wind
 * force, all as strings. It has the same JSON keys as Day, except that it has no time key.
 * create(String) parses and delegates to create(JSONObject), and toJsonString serializes toJson.
 * Null or empty input returns null at each step instead of throwing.
 */
package com.qihoo360.newssdk.protocol.model.weather;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

/**
 * 天气数据
 * */
public class RealTime {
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
	
	
	public static RealTime create(String jsonStr) {
		RealTime output = null;
		
		// Empty input skips parsing. Any Throwable from a malformed string is caught, leaving the
		// result null.
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject jo = new JSONObject(jsonStr);
				output = create(jo);
			} catch(Throwable err) {
			}
		}
		
		return output;
	}
	
	public static RealTime create(JSONObject jo) {
		RealTime output = null;
		
		if (jo == null) {
			output = null;
		} else {
			RealTime realTime = new RealTime();
			// optString supplies an empty string for missing keys, so none of the five fields ends
			// up null.
			realTime.imgid = jo.optString("imgid");
			realTime.text = jo.optString("text");
			realTime.centigrade = jo.optString("centigrade");
			realTime.windtype = jo.optString("windtype");
			realTime.windpower = jo.optString("windpower");
			output = realTime;
		}
		
		return output;
	}
	
	public static String toJsonString(RealTime realTime){
		String output = null;
		JSONObject jo = toJson(realTime);
		if (jo != null) {
			output = jo.toString();
		}
		return output;
	}
	
	public static JSONObject toJson(RealTime realTime){
		JSONObject output = null;
		
		if (realTime == null) {
			output = null;
		} else {
			// The five keys mirror create's, so a JSON object written here reads back to an equal
			// RealTime. A time key present in the source JSON is ignored by create and is not
			// written.
			JSONObject joRealTime = new JSONObject();
			JsonHelper.putStringJo(joRealTime, "imgid", realTime.imgid);
			JsonHelper.putStringJo(joRealTime, "text", realTime.text);
			JsonHelper.putStringJo(joRealTime, "centigrade", realTime.centigrade);
			JsonHelper.putStringJo(joRealTime, "windtype", realTime.windtype);
			JsonHelper.putStringJo(joRealTime, "windpower", realTime.windpower);
			output = joRealTime;
		}
		
		return output;
	}
}
