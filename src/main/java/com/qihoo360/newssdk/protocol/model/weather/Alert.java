/*
 * Models one weather alert and converts single alerts and lists between JSON strings, JSONObjects
 * and Java objects. The string readers parse and then delegate to the object readers, and the list
 * helpers loop over create and toJson, so all key names are set in those two methods. Null or
 * empty input gives null throughout, never an empty list or array.
 */
package com.qihoo360.newssdk.protocol.model.weather;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预警
 * */
public class Alert {	
	/** 时间*/ 
	public String time;
	/** 省 */ 
	public String province;
	/** 市 */ 
	public String city;
	/** 区 */ 
	public String county;
	/** 预警名称，例：雷电预警 */ 
	public String alarmTp1;
	/** 预警级别，例：黄色雷电预警信号 */ 
	public String alarmTp2;
	/** 预警图标 */ 
	public String alarmPic1;
	/** 预警图标 */ 
	public String alarmPic2;
	/** 发布时间 */ 
	public String pubTime;
	/** 预警文案链接 */ 
	public String url;
	/** 预警内容*/ 
	public String content;
	/** 预警级别颜色*/ 
	public String alarmTp2Color;

	public static List<Alert> createList(String jsonStr) {
		List<Alert> output = null;
		
		// An empty string skips parsing. Any Throwable from parsing, such as a non-array string,
		// is swallowed and gives null.
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONArray joAlerts = new JSONArray(jsonStr);
				output = createList(joAlerts);
			} catch (Throwable err) {
			}
		}
		
		return output;
	}
	
	public static List<Alert> createList(JSONArray joAlerts) {
		List<Alert> output = null;
		
		if (joAlerts != null && joAlerts.length() > 0) {
			output = new ArrayList<Alert>();
			for (int i = 0; i < joAlerts.length(); i++) {
				// optJSONObject gives null for entries that are not objects, create maps that to
				// null, and the loop skips them. An array made only of such entries gives an empty
				// list, not null.
				JSONObject jo = joAlerts.optJSONObject(i);
				Alert alert = create(jo);
				if (alert != null) {
					output.add(alert);
				}
			}
		}
		
		return output;
	}
	
	public static String listToJsonString(List<Alert> input) {
		String output = null;
		
		JSONArray jo = listToJson(input);
		
		if (jo != null) {
			output = jo.toString();
		}
		
		return output;
	}
	public static JSONArray listToJson(List<Alert> input) {
		JSONArray output = null;
		
		// toJson returns null only for a null alert, so null elements are skipped instead of being
		// written.
		if (input != null && input.size() > 0) {
			output = new JSONArray();
			for (Alert alert : input) {
				JSONObject jo = toJson(alert);
				if (jo != null) {
					output.put(jo);
				}
			}
		}
		
		return output;
	}
	
	public static Alert create(String jsonStr) {
		Alert output = null;
		
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject jo = new JSONObject(jsonStr);
				output = create(jo);
			} catch (Throwable err) {
			}
		}
		
		return output;
	}
	
	public static Alert create(JSONObject jo) {
		Alert output = null;

		if (jo == null) {
			output = null;
		} else {
			Alert alert = new Alert();
			// Absent keys read as empty strings, so a parsed alert has no null fields.
			alert.time = jo.optString("time");
			alert.province = jo.optString("province");
			alert.city = jo.optString("city");
			alert.county = jo.optString("county");
			alert.alarmTp1 = jo.optString("alarmTp1");
			alert.alarmTp2 = jo.optString("alarmTp2");
			alert.alarmPic1 = jo.optString("alarmPic1");
			alert.alarmPic2 = jo.optString("alarmPic2");
			alert.pubTime = jo.optString("pubTime");
			alert.url = jo.optString("url");
			alert.content = jo.optString("content");
			alert.alarmTp2Color = jo.optString("alarmTp2Color");
			output = alert;
		}
		
		return output;
	}
	
	public static String toJsonString(Alert alert){
		String output = null;
		JSONObject jo = toJson(alert);
		if (jo != null) {
			output = jo.toString();
		}
		return output;
	}
	
	public static JSONObject toJson(Alert alert){
		JSONObject output = null;
		
		if (alert == null) {
			output = null;
		} else {
			JSONObject joAlert = new JSONObject();
			// The keys are written in a different order from create, but each one is a key create
			// reads, so a create and toJson round trip keeps every field.
			JsonHelper.putStringJo(joAlert, "time", alert.time);
			JsonHelper.putStringJo(joAlert, "province", alert.province);
			JsonHelper.putStringJo(joAlert, "city", alert.city);
			JsonHelper.putStringJo(joAlert, "county", alert.county);
			JsonHelper.putStringJo(joAlert, "alarmTp1", alert.alarmTp1);
			JsonHelper.putStringJo(joAlert, "alarmTp2", alert.alarmTp2);
			JsonHelper.putStringJo(joAlert, "alarmPic1", alert.alarmPic1);
			JsonHelper.putStringJo(joAlert, "alarmPic2", alert.alarmPic2);
			JsonHelper.putStringJo(joAlert, "pubTime", alert.pubTime);
			JsonHelper.putStringJo(joAlert, "content", alert.content);
			JsonHelper.putStringJo(joAlert, "alarmTp2Color", alert.alarmTp2Color);
			JsonHelper.putStringJo(joAlert, "url", alert.url);
			output = joAlert;
		}
		
		return output;
	}
}
