/*
 * Base for serializable models built from JSON. The constructor runs the subclass's parse and
 * keeps its result as isValid, and any thrown exception counts as invalid.
 */
package com.valvifen.wallet.thirdpay.model;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class ResponseModel implements Serializable{

	private static final long serialVersionUID = -4203103378025215521L;
	
	private static final String TAG = ResponseModel.class.getSimpleName();
	private boolean mIsValid = false;

	/**
	 * parse runs before subclass field initializers, so a subclass field given an initializer
	 * would overwrite the parsed value.
	 */
	public ResponseModel(JSONObject json) {
		try {
			mIsValid = parse(json);
		} catch (Exception e) {
			mIsValid = false;
		}
	}
	
	/**
	 * 将json类型的值通过Y/N转换为布尔类型
	 * @param option：json中传入的option值
	 * @return 值为y（不区分大小写）时返回true
	 */
	protected final boolean getBoolean(String option) {
		if ("y".equalsIgnoreCase(option)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isValid() {
		return mIsValid;
	}

	/**
	 * 解析
	 * <p>若是解析成功，返回true；解析中抛出异常时视为解析失败</p>
	 * @param json json格式的数据对象
	 * @return 是否解析成功
	 */
	public abstract boolean parse(JSONObject json);
}
