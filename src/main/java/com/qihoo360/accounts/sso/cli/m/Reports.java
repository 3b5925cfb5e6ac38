/*
 * Lazily created list of JsonSerializable entries that toJson renders as a JSON array, one object
 * per added entry in insertion order; hasData lets callers skip a report with nothing added.
 */
package com.qihoo360.accounts.sso.cli.m;

import java.util.ArrayList;

import org.json.JSONArray;

import unnamed.JsonConvertible;
import unnamed.JsonSerializable;

public class Reports<T extends JsonSerializable> implements JsonConvertible {

	private ArrayList<T> mData = null;
	private void createData() {

		if (mData == null) {
			mData = new ArrayList<T>();
		}
	}

	public void add(T t) {

		createData();
		mData.add(t);

	}
	public boolean hasData(){
		
		return !((mData == null) || (mData.size() <= 0));
	}
	
	@Override
	public String toJson() {

		JSONArray json = new JSONArray();
		for (T subData : mData) {
			json.put(subData.toJsonObject());
		}

		return json.toString();
	}

}
