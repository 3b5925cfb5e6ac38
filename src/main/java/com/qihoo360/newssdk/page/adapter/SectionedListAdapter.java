package com.qihoo360.newssdk.page.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo360.newssdk.protocol.model.local.CityModel;
import com.qihoo360.newssdk.ui.common.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The city list by index letter: each section a header row (the letter) followed by its cities,
 * for PinnedHeaderListView. Rows are plain text views.
 */
public class SectionedListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private List<String> mSections = new ArrayList<String>();
    private Map<String, List<CityModel>> mCityList = new HashMap<String, List<CityModel>>();

    public void setSections(List<String> sections) {
        mSections = sections != null ? sections : new ArrayList<String>();
        notifyDataSetChanged();
    }

    public void setCityList(Map<String, List<CityModel>> cityList) {
        mCityList = cityList != null ? cityList : new HashMap<String, List<CityModel>>();
        notifyDataSetChanged();
    }

    private int countForSection(int section) {
        List<CityModel> cities = mCityList.get(mSections.get(section));
        return cities == null ? 0 : cities.size();
    }

    /** The list position of the header of the section named index; 0 if there is none. */
    public int getSectionIndexPostion(String index) {
        int pos = 0;
        for (int s = 0; s < mSections.size(); s++) {
            if (mSections.get(s).equals(index)) {
                return pos;
            }
            pos += 1 + countForSection(s);
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        int start = 0;
        for (int s = 0; s < mSections.size(); s++) {
            int end = start + 1 + countForSection(s);
            if (position < end) {
                return s;
            }
            start = end;
        }
        return Math.max(0, mSections.size() - 1);
    }

    @Override
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int s = 0; s < mSections.size(); s++) {
            int end = start + 1 + countForSection(s);
            if (position < end) {
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }

    @Override
    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) == -1;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        TextView tv = row(convertView, parent, true);
        tv.setText(mSections.get(section));
        return tv;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int s = 0; s < mSections.size(); s++) {
            count += 1 + countForSection(s);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        if (inSection < 0) {
            return mSections.get(section);
        }
        return mCityList.get(mSections.get(section)).get(inSection);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionHeader(position)) {
            return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
        }
        TextView tv = row(convertView, parent, false);
        tv.setText(((CityModel) getItem(position)).name);
        return tv;
    }

    private static TextView row(View convertView, ViewGroup parent, boolean header) {
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView tv = new TextView(parent.getContext());
        float density = parent.getResources().getDisplayMetrics().density;
        int padH = (int) (15 * density);
        int padV = (int) ((header ? 4 : 12) * density);
        tv.setPadding(padH, padV, padH, padV);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, header ? 13 : 15);
        if (header) {
            tv.setBackgroundColor(Color.parseColor("#f0f0f0"));
            tv.setTextColor(Color.parseColor("#888888"));
        } else {
            tv.setTextColor(Color.parseColor("#333333"));
        }
        tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }
}
