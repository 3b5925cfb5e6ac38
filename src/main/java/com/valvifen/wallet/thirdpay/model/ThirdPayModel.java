/*
 * Parses an order's product name, price and list of pay channels. It also checks type strings
 * against the static payTypes list.
 */
package com.valvifen.wallet.thirdpay.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPayModel extends ResponseModel {

	private static final long serialVersionUID = 1L;
	
	public static final String TYPE_MPACK = "WALLET";// 电子钱包支付
	public static final String TYPE_BANKCARD = "BANKCARD";// 快捷支付
	public static final String TYPE_WEIXIN = "MOBILE_WEIXIN";// 微信支付
	public static final String TYPE_WEIXIN_WAP = "WAP_WEIXIN";// 微信支付wap端
	public static final String TYPE_ZFB = "MOBILE_ZFB";// 支付宝支付
	public static final String TYPE_CCB_WAP = "CCB_WAP";// 建行支付
	
	//配置可支持的支付方式
	public static String[] payTypes = new String[]{
		TYPE_MPACK,// 0
		TYPE_BANKCARD,// 1
		TYPE_WEIXIN,// 2
		TYPE_ZFB,
		TYPE_CCB_WAP
	};

	public String product_name;
	public String product_price;
	public List<PayTypeModel> pay_types;

	public ThirdPayModel(JSONObject json) {
		super(json);
	}
	
	/**
	 * 判段是否支持这种支付方式
	 * @param dataStr 支付方式
	 */
	public static boolean hasPayType(String dataStr){
		// This is an exact, case-sensitive match over payTypes. A null argument gives false, and
		// so does WAP_WEIXIN because it is not in the list.
		boolean isRet = false;
		for (int i=0;i<payTypes.length ; i++) {
			if(payTypes[i].equals(dataStr)){
				isRet = true;
				break;
			}
		}
		return isRet;
	}

	@Override
	public boolean parse(JSONObject json) {
		try {
			product_name = json.optString("product_name");
			product_price = json.optString("product_price");

			// Without a pay_types key the model is valid but pay_types stays null, so readers must
			// check for null before iterating.
			if (!json.has("pay_types")) {
				return true;
			}
			// A pay_types value that isn't an array, or an element that isn't an object, throws
			// JSONException and makes the whole model invalid.
			JSONArray payInfos = json.getJSONArray("pay_types");
			pay_types = new ArrayList<PayTypeModel>();

			for (int i = 0; i < payInfos.length(); i++) {
				JSONObject payInfo = payInfos.getJSONObject(i);
				// Entries are added whether or not their own isValid is true.
				PayTypeModel model = new PayTypeModel(payInfo);
				pay_types.add(model);
			}
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
