/*
 * Holds one pay channel entry read from a JSON object, and ThirdPayModel builds one for each
 * element of its pay_types array. Missing keys become empty strings.
 */
package com.valvifen.wallet.thirdpay.model;

import org.json.JSONObject;

public class PayTypeModel extends ResponseModel{

	private static final long serialVersionUID = 1L;
	public String bank_code;
	public String bank_hint;
	public String balance;

	public String isHasMobilePwd;

	public PayTypeModel(JSONObject json) {
		super(json);
	}
	
	@Override
	public boolean parse(JSONObject json) {
		bank_code = json.optString("bank_code");
		balance = json.optString("balance");
		isHasMobilePwd = json.optString("isHasMobilePwd");
		bank_hint = json.optString("bank_hint");
		return true;
	}
}
