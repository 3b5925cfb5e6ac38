/*
 * Renders an SSO report as a JSON string holding type and errorMsg, plus the service entry's uid
 * and record fields when an entry was given. A JSONException is printed and the partly filled
 * object is still returned.
 */
package com.qihoo360.accounts.sso.cli.m;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonConvertible;
import unnamed.ServiceCacheBase;
import unnamed.ServiceRecord;

public class Report implements JsonConvertible {
	// type: 上报类型
	// errorMsg: 错误信息
	ServiceCacheBase.Entry<ServiceRecord> mServiceInfo;
	String type = "";
	String errorMesg = "";

	public Report(ServiceCacheBase.Entry<ServiceRecord> serviceInfo,
			String type, String errorMsg) {
		this.mServiceInfo = serviceInfo;
		this.type = type;
		this.errorMesg = errorMsg;
	}

	@Override
	public String toJson() {

		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("errorMsg", errorMesg);
			// QihooSsoAPI passes a null entry, so its reports carry only type and errorMsg.
			if (mServiceInfo != null) {

				json.put("uid", mServiceInfo.uid);
				ServiceRecord server = mServiceInfo.record;

				json.put("package", server.packageName);
				json.put("svc_v", server.svcVersion);
				json.put("rv", server.rv);
				json.put("fit", server.fit);
				json.put("fct", server.fct);
				json.put("fmt", server.fmt);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}
}
