/*
 * Keeps one flat list of items, grouped into float-keyed levels, for use as an adapter. Levels are
 * ordered ascending, and each level's items sit together in the list. Three structures must stay
 * in step: mDatas holds the items, mLevelKeyList holds the sorted level keys, and mLevelMap gives
 * each level its start index and item count. addAllByLevel inserts a batch and shifts the start
 * index of every later level. removeLevel deletes a level's run and shifts the later levels back.
 * getCount and getItem read mDatas directly.
 */
package com.qihoo360.newssdk.video.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class SimpleLevelAdapter<T> extends BaseAdapter {

    /**
     * Start index in mDatas and number of items for one level; addAllByLevel and removeLevel keep
     * both fields current as runs are inserted or removed.
     */
    static class LevelData {
        public int location;

        public int totalSize;

        public LevelData(int location, int totalSize) {
            this.location = location;
            this.totalSize = totalSize;
        }
    }

    /**
     * Level key to its run, looked up by boxed Float value equality; each key here also appears
     * once in mLevelKeyList.
     */
    protected HashMap<Float, LevelData> mLevelMap;
    /**
     * Created lazily on the first non-empty add, so it stays null until then and getCount returns
     * 0.
     */
    protected List<T> mDatas;

    // 由于hashmap排序不支持,因此这里用 list来进行排序。
    protected ArrayList<Float> mLevelKeyList;

    public SimpleLevelAdapter() {
        mLevelMap = new HashMap<Float, LevelData>();
        mLevelKeyList = new ArrayList<Float>();
    }

    public SimpleLevelAdapter(List<T> data, float level) {
        this();
        addAllByLevel(data, level);
    }

    /** 清除所有的队列信息后按照指定level重新设置数据. */
    public <E> void setListDataByLevel(Collection<E> datas, float level) {
        clearData();
        addAllByLevel(datas, level);
    }

    /** 清除所有的队列信息. */
    public void clearData() {
        if (mDatas != null) {
            mDatas.clear();
        }

        if (mLevelKeyList != null) {
            mLevelKeyList.clear();
        }

        if (mLevelMap != null) {
            mLevelMap.clear();
        }
    }

    /** 按照指定方式添加队列(仅仅一个数据). */
    public void addDataByLevel(T data, float level) {
        addDataByLevel(data, level, false);
    }

    /**
     * 按照指定方式添加队列(仅仅一个数据).
     * 
     * @param prepend 如果为 true,则把该数据插入到level起点数据之前,否则插入到level终点数据之后(默认)
     */
    public void addDataByLevel(T data, float level, boolean prepend) {
        ArrayList<T> data2 = new ArrayList<T>();
        data2.add(data);
        addAllByLevel(data2, level, prepend);
    }

    /** 按照指定方式添加队列. */
    public <E> void addAllByLevel(Collection<E> datas, float level) {
        addAllByLevel(datas, level, false);
    }

    /**
     * 按照指定方式添加队列.
     * 
     * @param prepend 是否插入数据,true表示,从头部插入
     */
    @SuppressWarnings("unchecked")
    public <E> void addAllByLevel(Collection<E> datas, float level, boolean prepend) {
        if (datas == null || datas.size() == 0) {
            return;
        }

        if (mDatas == null) {
            mDatas = new ArrayList<T>();
        }

        // A level above every existing key is appended as a new run at the tail, starting at the
        // current list size.
        if (mLevelKeyList.size() == 0 || level > mLevelKeyList.get(mLevelKeyList.size() - 1)) {
            mLevelKeyList.add(level);
            mLevelMap.put(level, new LevelData(mDatas.size(), datas.size()));
            mDatas.addAll((Collection<T>) datas);
        } else if (level == mLevelKeyList.get(mLevelKeyList.size() - 1)) {
            LevelData temp = mLevelMap.get(level);
            if (prepend) {
                mDatas.addAll(temp.location, (Collection<T>) datas);
            } else {
                mDatas.addAll((Collection<T>) datas);
            }
            temp.totalSize += datas.size();
        } else {
            // The first key greater than level marks where the batch goes. Example: level 1 holds
            // 3 items at index 0 and level 3 holds 2 items at index 3. Adding 2 items at level 2
            // inserts them at index 3, records level 2 as (3, 2), and moves level 3 to index 5.
            for (int i = 0; i < mLevelKeyList.size(); i++) {
                float templevel = mLevelKeyList.get(i);
                if (level < templevel) {
                    LevelData olddata = mLevelMap.get(templevel);
                    int newsize = datas.size();
                    LevelData newdata2 = mLevelMap.get(level);
                    if (newdata2 == null) {
                        mDatas.addAll(olddata.location, (Collection<T>) datas);
                        mLevelKeyList.add(i, level);
                        mLevelMap.put(level, new LevelData(olddata.location, newsize));
                    } else {
                        newdata2.totalSize += newsize;
                        if (prepend) {
                            mDatas.addAll(newdata2.location, (Collection<T>) datas);
                        } else {
                            mDatas.addAll(olddata.location, (Collection<T>) datas);
                        }
                        olddata.location += newsize;
                    }

                    // Every level after the insertion point shifts by the batch size so that its
                    // start index stays correct.
                    for (int k = i + 1; k < mLevelKeyList.size(); k++) {
                        templevel = mLevelKeyList.get(k);
                        olddata = mLevelMap.get(templevel);
                        olddata.location += newsize;
                    }
                    return;
                }

            }
        }
    }

    /**
     * Removes the level's whole run from mDatas one item at a time at the same index, then moves
     * every later level's start back by the run length; an unknown level changes nothing.
     */
    public void removeLevel(float level) {
        LevelData temp = mLevelMap.remove(level);
        if (temp == null) {
            return;
        }

        int indexKey = mLevelKeyList.indexOf(level);
        int length = temp.totalSize;

        for (int i = 0; i < length; i++) {
            mDatas.remove(temp.location);
        }

        for (int i = indexKey; i < mLevelKeyList.size(); i++) {
            float templevel = mLevelKeyList.get(i);
            temp = mLevelMap.get(templevel);
            // The removed level is no longer in the map, so its own key, which is still in the
            // list at indexKey, is skipped here.
            if (temp == null) {
                continue;
            }
            temp.location = temp.location - length;
        }
        mLevelKeyList.remove(indexKey);
    }

    /** 获取指定level在列表的起点标识. */
    public int getLevelLocation(float level) {
        LevelData temp = mLevelMap.get(level);
        if (temp == null) {
            // Returns -999 when the level is not present.
            return -999;
        }
        return temp.location;
    }

    /** 获取level的数据大小. */
    public int getlevelDataSize(float level) {
        LevelData temp = mLevelMap.get(level);
        if (temp == null) {
            return 0;
        }
        return temp.totalSize;
    }

    public int getCount() {
        if (mDatas != null) {
            return mDatas.size();
        }
        return 0;
    }

    public T getItem(int position) {
        if (mDatas != null && position < mDatas.size() && position >= 0) {
            return mDatas.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

}
