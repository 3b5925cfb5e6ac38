/*
 * Shows a list of countries for code selection, with a Sidebar bound to the list and to a
 * touch-character header. Unlike the other pages, onCreateView runs initViews on every call: it
 * re-finds the views and installs a new CountryListAdapter built with a null country list. The
 * presenter feeds data through setAdapterCountries and setSidebarSections, then calls the notify
 * methods to redraw. A tapped row is turned into a Country by the adapter and passed to the
 * listener.
 */
package com.qihoo360.accounts.ui.v;

import unnamed.ResourceIds2;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.p.CountrySelectPresenter;
import com.qihoo360.accounts.ui.widget.Sidebar;

import java.util.List;

import unnamed.BasePage;
import unnamed.CountryListAdapter;
import unnamed.CountrySelectView;
import unnamed.PageRegistration;
import unnamed.ResourceIds2.LayoutIds;
import unnamed.ResourceIds2.StringIds;
import unnamed.ResourceIds2.ViewIds;
import unnamed.TitleBarHelper;

/**
 * 国际化 - 国家码选择页面
 */
@PageRegistration(pageClasses = CountrySelectPresenter.class)
public class CountrySelectFragment extends BasePage implements CountrySelectView {
    private View mRootView;
    private ListView mSelectCountryListView;
    private CountryListAdapter mAdapter;
    private Sidebar mSidebar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_country_select, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        // This runs even when the root view is reused, so each call replaces the adapter and
        // resets the sidebar sections to null. Data pushed earlier must be pushed again after
        // this.
        initViews();
        return mRootView;
    }

    private void initViews() {
        TitleBarHelper titleBarHelper = new TitleBarHelper(this, mRootView);
        titleBarHelper.updateTitle(StringIds.qihoo_accounts_select_countrys_top_title);
        mSelectCountryListView = (ListView) mRootView.findViewById(ViewIds.qihoo_accounts_select_country_list);
        mSidebar = (Sidebar) mRootView.findViewById(ViewIds.side_bar);
        mSidebar.setListView(mSelectCountryListView);
        mSidebar.setHeader((TextView) mRootView.findViewById(ViewIds.touch_char));
        // The sidebar starts with no sections until setSidebarSections supplies them.
        mSidebar.setSections(null);

        mAdapter = new CountryListAdapter(mActivity, null);
        mSelectCountryListView.setAdapter(mAdapter);
    }

    @Override
    public void setSidebarSections(List<String> sidebarSections) {
        // These null guards turn calls made before onCreateView into no-ops instead of crashes.
        if (mSidebar != null) {
            mSidebar.setSections(sidebarSections);
        }
    }

    @Override
    public void setAdapterCountries(List<Country> countries) {
        if (mAdapter != null) {
            mAdapter.setCountries(countries);
        }
    }

    @Override
    public void notifySidebarSections() {
        if (mSidebar != null) {
            mSidebar.refresh();
        }
    }

    @Override
    public void notifyCountryList() {
        // Setting countries and redrawing the list are separate steps, so the list changes on
        // screen only after this call.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setOnCountrySelectListener(final OnCountrySelectedListener listener) {
        // This listener is not null-guarded like the setters above, so it requires onCreateView to
        // have run. The row position indexes the adapter directly, and a null listener makes taps
        // do nothing.
        mSelectCountryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onCountrySelected(mAdapter.getCountry(position));
                }
            }
        });
    }

}
