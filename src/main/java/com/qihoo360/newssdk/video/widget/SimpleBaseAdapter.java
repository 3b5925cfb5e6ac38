package com.qihoo360.newssdk.video.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over one flat list of items, the plain sibling of SimpleLevelAdapter.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    protected List<T> mDatas;

    public SimpleBaseAdapter() {
        mDatas = new ArrayList<T>();
    }

    public SimpleBaseAdapter(List<T> data) {
        mDatas = data != null ? data : new ArrayList<T>();
    }

    public void addData(T data) {
        mDatas.add(data);
    }

    /** Inserts at pos; a position outside the list appends. */
    public void addData(T data, int pos) {
        if (pos < 0 || pos > mDatas.size()) {
            mDatas.add(data);
        } else {
            mDatas.add(pos, data);
        }
    }

    @SuppressWarnings("unchecked")
    public <E> void addAll(Collection<E> collection) {
        if (collection != null) {
            mDatas.addAll((Collection<T>) collection);
        }
    }

    /** Inserts at pos; a position outside the list appends. */
    @SuppressWarnings("unchecked")
    public <E> void addAll(Collection<E> collection, int pos) {
        if (collection == null) {
            return;
        }
        if (pos < 0 || pos > mDatas.size()) {
            mDatas.addAll((Collection<T>) collection);
        } else {
            mDatas.addAll(pos, (Collection<T>) collection);
        }
    }

    public boolean removeData(Object data) {
        return mDatas.remove(data);
    }

    public T removeData(int position) {
        if (position >= 0 && position < mDatas.size()) {
            return mDatas.remove(position);
        }
        return null;
    }

    public boolean containData(Object data) {
        return mDatas.contains(data);
    }

    public void clearData() {
        mDatas.clear();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        if (position >= 0 && position < mDatas.size()) {
            return mDatas.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
