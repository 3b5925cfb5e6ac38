/*
 * Shows a list of news templates, each rendered by a container that ContainerFactory builds or
 * that is rebound, with view types from the same factory so recycled views match the template
 * kind.
 */
package com.qihoo360.newssdk.page.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;

import java.util.ArrayList;
import java.util.List;

public class NewsPortalListAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<TemplateBase> mDataList = new ArrayList<TemplateBase>();

	private static final String TAG = "AppListAdapter";

	public NewsPortalListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Copies the given list into the adapter's own list, so later changes to the argument have no
	 * effect; it does not notify observers, so the caller must call notifyDataSetChanged.
	 */
	public void refreshList(List<TemplateBase> list) {
		mDataList.clear();
		mDataList.addAll(list);
	}
	
	public List<TemplateBase> getList(){
		return mDataList;
	}

	/**
	 * Returns null instead of throwing for an out-of-range position; getItem always returns null,
	 * so callers read templates here.
	 */
	public TemplateBase getPosTemplate(int pos) {
		TemplateBase info = null;
		try {
			info = mDataList.get(pos);
		} catch (Exception e) {
		}
		return info;
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return ContainerFactory.getViewType(mDataList.get(position));
	}

	@Override
	public int getViewTypeCount() {
		return ContainerFactory.getTypeCount();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// A recycled view comes from the same factory view type and is cast to ContainerBase for
		// rebinding.
		if (view == null) {
			view = ContainerFactory.build(mContext, mDataList.get(position));
		} else {
			((ContainerBase) view).updateView(mDataList.get(position));
		}
		return view;
	}
}
