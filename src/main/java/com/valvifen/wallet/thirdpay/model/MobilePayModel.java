/*
 * Holds order payment parameters read from JSON as the isurl and data strings. Each is an empty
 * string when its key is missing.
 */
package com.valvifen.wallet.thirdpay.model;

import org.json.JSONObject;

public class MobilePayModel extends ResponseModel {
	private static final long serialVersionUID = 1L;

	public String isUrl;
	public String data;

	public MobilePayModel(JSONObject json) {
		super(json);
	}

	@Override
	public boolean parse(JSONObject json) {
		isUrl = json.optString("isurl");
		data = json.optString("data");
		return true;
	}
}
