/*
 * Holds one weather entry, with icon id, condition text, temperature, wind direction, wind force
 * and time, all stored as strings. It maps the entry to and from JSON using keys that match the
 * field names. The string form of create parses and then delegates to the JSONObject form, and
 * toJsonString wraps toJson. Null or empty input at either end yields null rather than an
 * exception.
 */
package com.qihoo360.newssdk.protocol.model.weather;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

/**
 * 天气数据
 * */
public class Day {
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

	public static Day create(String jsonStr) {
		Day output = null;
		
		// An empty string skips parsing, and any failure while parsing is caught, so both cases
		// return null.
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject jo = new JSONObject(jsonStr);
				output = create(jo);
			} catch(Throwable err) {
			}
		}
		
		return output;
	}

	public static Day create(JSONObject jo) {
		Day output = null;
		
		if (jo == null) {
			output = null;
		} else {
			Day day = new Day();
			// optString turns absent keys into empty strings, so a parsed Day never has null
			// fields.
			day.imgid = jo.optString("imgid");
			day.text = jo.optString("text");
			day.centigrade = jo.optString("centigrade");
			day.windtype = jo.optString("windtype");
			day.windpower = jo.optString("windpower");
			day.time = jo.optString("time");
			output = day;
		}
		
		return output;
	}
	
	public static String toJsonString(Day day){
		String output = null;
		JSONObject jo = toJson(day);
		if (jo != null) {
			output = jo.toString();
		}
		return output;
	}
	
	public static JSONObject toJson(Day day){
		JSONObject output = null;
		
		if (day == null) {
			output = null;
		} else {
			// Each field is passed to JsonHelper under the key create reads, so create can rebuild
			// the Day from this object.
			JSONObject joDay = new JSONObject();
			JsonHelper.putStringJo(joDay, "imgid", day.imgid);
			JsonHelper.putStringJo(joDay, "text", day.text);
			JsonHelper.putStringJo(joDay, "centigrade", day.centigrade);
			JsonHelper.putStringJo(joDay, "windtype", day.windtype);
			JsonHelper.putStringJo(joDay, "windpower", day.windpower);
			JsonHelper.putStringJo(joDay, "time", day.time);
			output = joDay;
		}
		
		return output;
	}
}
