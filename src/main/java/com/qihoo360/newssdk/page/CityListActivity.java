/*
 * Shows a pick-a-city screen: a list of cities grouped under letter sections with pinned headers,
 * plus an A-Z column on the right that jumps to a section. fillCityList fills two shared
 * structures, mIndex (section labels in display order) and mCityMaps (label to cities), before the
 * adapter is given them. When the SDK has a located city, that city gets its own section at the
 * top. Tapping a city sends two click reports, saves the city as both the selected and the shown
 * city, tells NewsChannelManager, posts the city back through ActivityResultSync and closes the
 * page.
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.SectionedListAdapter;
import com.qihoo360.newssdk.page.sync.ActivityResultSync;
import com.qihoo360.newssdk.pref.LocalPrefHelper;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.local.CityModel;
import com.qihoo360.newssdk.ui.common.LetterSelectView;
import com.qihoo360.newssdk.ui.common.PinnedHeaderListView;
import com.qihoo360.newssdk.view.action.ActivityParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListActivity extends Activity implements ThemeChangeInterface {

    private PinnedHeaderListView mListView;
    private LetterSelectView mLetterView;   //右侧A-Z那一列

    /**
     * Each section label maps to its cities, kept in the order the source list gives them. The
     * adapter reads this map directly, so it must not change after onCreate.
     */
    private HashMap<String, List<CityModel>> mCityMaps = new HashMap<String, List<CityModel>>();
    /**
     * A list section number is turned into a label by indexing this list, so its order must match
     * the sections handed to the adapter.
     */
    private List<String> mIndex = new ArrayList<String>();
    private SceneCommData mSceneCommData;
    private SectionedListAdapter mSectionListAdapter;

    private ImageView mIvBack;
    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newssdk_page_city_list);
        mSceneCommData = ActivityParamUtil.getSceneCommDataWithIntent(getIntent());
        mLetterView = (LetterSelectView) findViewById(R.id.letter);
        mListView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
        mListView.setDividerHeight(0);
        mSectionListAdapter = new SectionedListAdapter();
        mIvBack = (ImageView) findViewById(R.id.iv_city_list_back);
        // The title view must be found before fillCityList runs, because fillCityList sets the
        // title text.
        mTvTitle = (TextView) findViewById(R.id.tv_city_list_title);
        // The list and map must be filled before they are handed to the adapter below, or the list
        // opens empty.
        fillCityList();
        mSectionListAdapter.setSections(mIndex);
        mSectionListAdapter.setCityList(mCityMaps);
        mListView.setAdapter(mSectionListAdapter);

        mListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            // listview里section的点击
            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view,
                                       int section, long id) {
            }

            // listview里每个item的点击
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position,
                                    long id) {
                // The city shown before this tap is read only to fill in the reports; it is null
                // when none was ever saved.
                CityModel cityModel = LocalPrefHelper.getShowCity(CityListActivity.this);
                // The section number picks a label from mIndex, and position picks a city in that
                // label's list.
                CityModel clickModel = mCityMaps.get(mIndex.get(section)).get(position);
                if (cityModel == null) {
                    // With no saved city, ext becomes "0_none"; otherwise it is the old city code.
                    // In both cases where is "1_" plus the tapped city's code.
                    ReportManager.reportNewsNormalClickBySceneCo(CityListActivity.this, mSceneCommData, "bendi-change",
                            "&ext=" + 0 + "_none" + "&where=1_" + clickModel.cityCode);
                } else {
                    ReportManager.reportNewsNormalClickBySceneCo(CityListActivity.this, mSceneCommData, "bendi-change",
                            "&ext=" + cityModel.cityCode + "&where=1_" + clickModel.cityCode);
                }
                // The second report goes to the common click URL with the fields reversed: where
                // carries the old city ("0" when none), and ext carries "1_" plus the new code.
                if (cityModel == null) {
                    if (clickModel == null) {
                        ReportManager.reportNewsNormalClickBySceneCo(CityListActivity.this, mSceneCommData, "bendi-change-weather",
                                "&where=" + 0, SdkConst.getNewsCommonClickReportUrl(), null, "&ext=0");
                    } else {
                        ReportManager.reportNewsNormalClickBySceneCo(CityListActivity.this, mSceneCommData, "bendi-change-weather",
                                "&where=" + 0, SdkConst.getNewsCommonClickReportUrl(), null, "&ext=" + 1 + "_" + clickModel.cityCode);
                    }
                } else {
                    if (clickModel == null) {
                        ReportManager.reportNewsNormalClickBySceneCo(CityListActivity.this, mSceneCommData, "bendi-change-weather",
                                "&where=1_" + cityModel.cityCode, SdkConst.getNewsCommonClickReportUrl(), null, "&ext=0");
                    } else {
                        ReportManager.reportNewsNormalClickBySceneCo(CityListActivity.this, mSceneCommData, "bendi-change-weather",
                                "&where=1_" + cityModel.cityCode, SdkConst.getNewsCommonClickReportUrl(), null, "&ext=" + 1 + "_" + clickModel.cityCode);
                    }
                }
                // The tapped city is written to both the select and the show preference, so the
                // title shows it on the next visit. The same JSON goes back to the waiting page
                // under the key "citymodel".
                Bundle bundle = new Bundle();
                bundle.putString("citymodel", mCityMaps.get(mIndex.get(section)).get(position).toJsonString());
                NewsChannelManager.locationChange(mCityMaps.get(mIndex.get(section)).get(position));
                LocalPrefHelper.setSelectCity(CityListActivity.this, mCityMaps.get(mIndex.get(section)).get(position).toJsonString());
                LocalPrefHelper.setShowCity(CityListActivity.this, mCityMaps.get(mIndex.get(section)).get(position).toJsonString());
                //设置返回值
                ActivityResultSync.notifyBack(CityListActivity.class.getSimpleName(), 1, bundle);
                CityListActivity.this.finish();
            }
        });
        mLetterView.setOnChangeListener(new LetterSelectView.OnSelectChangeListener() {
            @Override
            public void onChanged(int position, String index) {
                // Position 0 is the top entry of the letter column and always scrolls to the first
                // row, which is the located-city section when one exists. Any other entry scrolls
                // to the first row of the section with that label.
                if (position == 0) {
                    mListView.setSelection(0);
                } else {
                    mListView.setSelection(mSectionListAdapter
                            .getSectionIndexPostion(index));
                }
            }
        });
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityListActivity.this.finish();
            }
        });
    }

    /**
     * 获取当前定位到的城市
     *
     * @return
     */
    public CityModel getRequestLocation() {
        // Can return null when no location is known; fillCityList checks for that.
        return NewsSDK.getCityModel();
    }

    /**
     * 把请求下来的cityModel放到列表最上面
     */
    public void fillCityList() {
        // The located city is used only when it has both a name and a code. Its section label
        // comes from a string resource and is added before any letter, so it is listed first.
        CityModel cityModel = getRequestLocation();
        if (cityModel != null && !TextUtils.isEmpty(cityModel.name) && !TextUtils.isEmpty(cityModel.cityCode)) {
            mIndex.add(this.getString(R.string.newssdk_local_may_city));
            cityModel.cityCode = cityModel.cityCode;
            List<CityModel> guessCityModels = new ArrayList<CityModel>();
            guessCityModels.add(cityModel);
            mCityMaps.put(getString(R.string.newssdk_local_may_city), guessCityModels);
        }

        CityModel showCity = LocalPrefHelper.getShowCity(this);
        // The title names the current city only when a saved city has a name; otherwise it shows
        // the generic list title.
        if (showCity != null && !TextUtils.isEmpty(showCity.name)) {
            mTvTitle.setText(getString(R.string.newssdk_local_cur_city) + showCity.name);
        } else {
            mTvTitle.setText(getString(R.string.newssdk_local_city_list));
        }

        // A saved city list takes precedence. When none is saved, three resource arrays are read
        // as parallel columns, so the name and code arrays need at least as many entries as the
        // index array.
        List<CityModel> cityModels = LocalPrefHelper.getCityList(this);
        if (cityModels == null) {
            String[] resIndexs = getResources().getStringArray(R.array.news_main_city_index);
            String[] resCitys = getResources().getStringArray(R.array.news_main_city_name);
            String[] resCityCodes = getResources().getStringArray(R.array.news_main_city_c);
            cityModels = new ArrayList<CityModel>();
            for (int i = 0; i < resIndexs.length; i++) {
                CityModel model = new CityModel();
                model.cityCode = resCityCodes[i];
                model.name = resCitys[i];
                model.index = resIndexs[i];
                cityModels.add(model);
            }
        }
        // Cities with an empty index are dropped. Labels enter mIndex in first-seen order, so the
        // source should already be sorted. For example, indexes A, A, B give sections [A, B], with
        // two cities under A.
        for (CityModel cityModel1 : cityModels) {
            String citylabel1 = cityModel1.index;
            if (!TextUtils.isEmpty(citylabel1)) {
                if (!mIndex.contains(citylabel1)) {
                    mIndex.add(citylabel1);
                }
                List<CityModel> cms = mCityMaps.get(citylabel1);
                if (cms != null) {
                    cms.add(cityModel1);
                } else {
                    List<CityModel> cms1 = new ArrayList<CityModel>();
                    cms1.add(cityModel1);
                    mCityMaps.put(citylabel1, cms1);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onThemeChanged(int rootScene, int rootSubscene) {
    }

}
