/*
 * Runs a news portal screen by tying a horizontal channel title strip to a ViewPager of
 * per-channel feed views. It keeps the two in step on swipes and taps, manages red-dot badges on
 * channels and on the "+" button, and applies themes. The constructor loads the shown channel
 * list, binds the views, fills the pager adapter and then updates the "+" badge. The adapter, the
 * title strip and every index lookup share mChannels, and realJump2Channel reloads it and resets
 * both together so page indices stay aligned. Page-change callbacks clear badges, report the
 * selected tab and deliver items that were queued for the top of a channel.
 */
package com.qihoo360.newssdk.page.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.NewsPortalPagerViewAdapter;
import com.qihoo360.newssdk.page.sync.TabStatusSync;
import com.qihoo360.newssdk.pref.NewsSdkStatus;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.protocol.model.local.CityModel;
import com.qihoo360.newssdk.ui.common.NewsPortalTitleRelaLayout;
import com.qihoo360.newssdk.ui.common.ScrollTitle;
import com.qihoo360.newssdk.ui.guide.NewChannelGuidePopupWindow;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.impl.ContainerNews9;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself in initView as the pager's page listener, the title strip's item listener and
 * the "+" button's click listener.
 */
public class NewsPortalViewHelper implements ViewPager.OnPageChangeListener, View.OnClickListener, ScrollTitle.OnTitleItemClickListener {

    private static final String TAG = "NewsPortalViewHelper";

    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Minimum gap in milliseconds between two handled clicks, checked by isClickTooFast.
     */
    private long mClickInterval = 1000;

    /**
     * Time of the last accepted click; it starts at 0, so the first click always passes.
     */
    private long mLastClick;

    private NewsPortalTitleRelaLayout mRlTitle;

    private NewsPortalViewPager mViewPager;

    private NewsPortalPagerViewAdapter mAdapter;

    private ScrollTitle mScrollTitle;

    private ViewGroup mNewsTitleAddImg;

    /**
     * Index of the last page the pager settled on. The value -1 makes the first settle, even at
     * position 0, count as a change; jumpToChannelInner compares against it to tell whether a jump
     * left the page unchanged.
     */
    private int mLastPosition = -1;

    private final ViewGroup mView;

    private final Context mContext;

    private Activity mActivity;

    private HorizontalScrollView mScrollView;

    private ImageView mEditBg;

    private ImageView mEditAdd;

    private View mDivider;

    private RelativeLayout mPortal;

    private ViewGroup mNightOverlay;

    /**
     * Mirrors the last setCanScroll value; manualRefresh only acts while this is false.
     */
    private boolean mCanScroll = false;

    private final SceneCommData mSceneCommData;

    private View mAddRedDot;

    private Context mPopContext;

    /**
     * Shown channels, in the same order as the pager pages and the title items, so one index
     * addresses all three.
     */
    private List<TemplateChannel> mChannels;

    /**
     * Channel id whose page view did not exist yet when addOnTop ran; used with addTopTemplates.
     */
    private String addTopChannel;

    /**
     * Items waiting to be inserted at the top of addTopChannel; onPageScrolled hands them over
     * once and then nulls this field.
     */
    private List<TemplateBase> addTopTemplates;

    /**
     * mChannels must be loaded before initView and initData, because both pass it on to the title
     * strip and the adapter.
     */
    public NewsPortalViewHelper(ViewGroup view, final SceneCommData sceneCommData, Context popContext, Activity activity) {
        mView = view;
        mContext = mView.getContext();
        mActivity = activity;
        mSceneCommData = sceneCommData;
        mPopContext = popContext;
        mChannels = NewsChannelManager.getShowChannelList(mContext);
        initView();
        initData();
        showAddRedDot();
    }

    /**
     * Looks up the views and creates the adapter. It gives the title strip its data, a focus at 0
     * and a theme before notifying it, so the first draw already shows the themed titles.
     */
    private void initView() {
        mPortal = (RelativeLayout) mView.findViewById(R.id.rl_portal);
        mNightOverlay = (ViewGroup) mView.findViewById(R.id.rl_night_overlay);
        mRlTitle = (NewsPortalTitleRelaLayout) mView.findViewById(R.id.rl_title);
        mViewPager = (NewsPortalViewPager) mView.findViewById(R.id.news_vp);
        mScrollView = (HorizontalScrollView) mView.findViewById(R.id.news_sv_title);
        mEditBg = (ImageView) mView.findViewById(R.id.iv_edit_bg);
        mEditAdd = (ImageView) mView.findViewById(R.id.iv_edit_add);
        mDivider = mView.findViewById(R.id.v_title_divider);
        mAddRedDot = mView.findViewById(R.id.iv_scroll_title_add_reddot);
        mViewPager.addOnPageChangeListener(this);
        mAdapter = new NewsPortalPagerViewAdapter(mContext, mSceneCommData, mActivity);
        mScrollTitle = ((ScrollTitle) mView.findViewById(R.id.news_ll_title));
        mScrollTitle.setData(mChannels);
        // 设置滚动条出现的位置
        mScrollTitle.setFocusPostion(0);
        mScrollTitle.initWithTheme(ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene));
        mScrollTitle.notifyTitleChanged();
        mNewsTitleAddImg = ((ViewGroup) mView.findViewById(R.id.news_img_title_add));

        // The adapter is attached while still empty; initData fills it and notifies the change
        // afterwards.
        mViewPager.setAdapter(mAdapter);

        mNewsTitleAddImg.setOnClickListener(this);
        mScrollTitle.setOnTitleItemClickListener(this);

    }

    /**
     * Each title's tag holds its page index. Tapping the current tab scrolls that feed to the top
     * and refreshes it. Tapping another tab switches pages without animation and scrolls the
     * strip. The click is reported in both cases.
     */
    @Override
    public void onTitleItemClick(View view) {
        Integer tag = (Integer) view.getTag();
        if (tag == mViewPager.getCurrentItem()) {
            jumpToCurrentChannel(true);
        } else {
            mViewPager.setCurrentItem(tag, false);
            mScrollTitle.jumpToPosition(tag);
        }
        ReportManager.reportNewsNormalClickBySceneCo(mContext, mSceneCommData, "refresh_channel", "&channel=" + mChannels.get(tag).channelId);
    }

    public void showChannelRedDot(String channelCode, boolean isShow) {
        mScrollTitle.showChannelRedDot(channelCode, isShow);
    }

    /**
     * Fills the attached adapter and requests a layout so the pager builds its first pages.
     */
    private void initData() {
        mAdapter.setData(mChannels);
        mAdapter.notifyDataSetChanged();
        mViewPager.requestLayout();
    }

    /**
     * Returns true without reloading when the requested channel is already showing, for example
     * current "news" and request "news". Otherwise it returns what realJump2Channel reports.
     */
    public boolean jump2Channel(final String channel) {
        if (DEBUG) {
            Log.d(TAG, "newinit --> jump2Channel 2");
        }
        boolean noNeedJump = false;
        TemplateChannel curChannel = mChannels.get(mViewPager.getCurrentItem());
        if (DEBUG) {
            Log.d(TAG, "newinit --> jump2Channel details : " + channel);
            if (curChannel == null) {
                Log.d(TAG, "newinit --> jump2Channel details : currentChannel == null");
            } else {
                Log.d(TAG, "newinit --> jump2Channel details : " + curChannel.channelId);
            }
        }
        if (!TextUtils.isEmpty(channel) && curChannel != null && !TextUtils.isEmpty(curChannel.channelId) && channel.equals(curChannel.channelId)) {
            if (DEBUG) {
                Log.d(TAG, "newinit --> jump2Channel return");
            }
            noNeedJump = true;
        } else {
            if (DEBUG) {
                Log.d(TAG, "newinit --> jump2Channel 3");
            }
            noNeedJump = realJump2Channel(channel);
        }
        return noNeedJump;
    }

    /**
     * Reloads the channel list and rebuilds the pager, then moves to the matching channel, falling
     * back to index 0 when the id is empty or absent. For the list [a, b, c], "c" gives index 2
     * and "z" gives 0, and both return true. It returns false only when the reloaded list is null
     * or empty.
     */
    private boolean realJump2Channel(final String channel) {
        if (DEBUG) {
            Log.d(TAG, "newinit --> realJump2Channel " + channel);
        }
        boolean jumpOK = false;
        mChannels = NewsChannelManager.getShowChannelList(mContext);
        mAdapter.setData(mChannels);
        // Setting the adapter again after setData makes the pager rebuild its pages from the new
        // list.
        mViewPager.setAdapter(mAdapter);
        if (mChannels == null || mChannels.size() <= 0) {
            // do nothing;
        } else {
            jumpOK = true;
            int index = 0;
            if (!TextUtils.isEmpty(channel)) {
                for (int i = 0; i < mChannels.size(); i++) {
                    if (channel.equals(mChannels.get(i).channelId)) {
                        index = i;
                        break;
                    }
                }
            }

            if (DEBUG) {
                Log.d(TAG, "jump to " + mChannels.get(index).name + " success");
            }
            if (DEBUG) {
                Log.d(TAG, "newinit --> mViewPager.setCurrentItem ");
            }
            mViewPager.setCurrentItem(index, false);
            // The title strip gets the same new list and a focus on the target index, so the
            // highlighted title matches the page.
            mScrollTitle.setData(mChannels);
            // 设置滚动条出现的位置
            mScrollTitle.setFocusPostion(index);

            mScrollTitle.notifyTitleChanged();
            // The target tab counts as visited: its badge is hidden, its update flag is cleared
            // and the "+" badge is recomputed.
            if (mScrollTitle.isItemHasRedDot(index))
                mScrollTitle.hideItemRedDot(index);

            // 更新channel红点显示
            NewsChannelManager.channelRedDotClicked(mChannels.get(index));
            showAddRedDot();
            // Visiting the "imedia" channel records its red dot as clicked, but only when it is
            // not the first tab.
            if ("imedia".equals(channel)) {
                if (index != 0) {
                    NewsSdkStatus.setMediaNoRedDotClicked(mContext, true);
                }
            }
        }
        return jumpOK;
    }

    public boolean refreshAndJump2Channel(String channel) {
        return jump2Channel(channel);
    }

    /**
     * After the jump, if the current page equals the last settled one, onPageScrolled will not see
     * a new position. In that case this method shows the page view itself after a 600 ms delay,
     * and a local-news page is also told it came back from the city list. It returns true only in
     * that case.
     */
    public boolean jumpToChannelInner(final String channel) {
        if (DEBUG) {
            Log.d(TAG, "newinit --> jumpToChannelInner channel:" + channel);
        }
        realJump2Channel(channel);
        boolean ret = false;
        if (mLastPosition == mViewPager.getCurrentItem()) {
            mView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The current item is read when the runnable runs, not when it is posted.
                    ViewGroup viewGroup = mAdapter.getItem(mViewPager.getCurrentItem());

                    NewsPortalSingleView tmp = viewGroup instanceof NewsPortalSingleView ? (NewsPortalSingleView) viewGroup : null;
                    if (tmp != null)
                        tmp.show();

                    NewsPortalLocalView NewsPortalLocalViewTmp = viewGroup instanceof NewsPortalLocalView ? (NewsPortalLocalView) viewGroup : null;
                    if (NewsPortalLocalViewTmp != null) {
                        NewsPortalLocalViewTmp.backFromCiryList();
                        NewsPortalLocalViewTmp.show();
                    }

                }
            }, 600);
            ret = true;
        }

        return ret;
    }

    /**
     * A tap on the home feed first destroys the shared video player and ignores any error from
     * that. The call then reaches whichever of the three page view types is current: false only
     * scrolls it to the top, while true scrolls it and refreshes it.
     */
    public void jumpToCurrentChannel(boolean byClickHomeFeed) {
        try {
            if (byClickHomeFeed && ContainerNews9.VIDEOPLAYER != null) {
                ContainerNews9.VIDEOPLAYER.destory();
            }
        } catch (Throwable e) {
        }

        ViewGroup viewGroup = mAdapter.getItem(mViewPager.getCurrentItem());
        NewsPortalSingleView tmp = viewGroup instanceof NewsPortalSingleView ? (NewsPortalSingleView) viewGroup : null;
        if (tmp != null)
            if (!byClickHomeFeed)
                tmp.jump2Top();
            else
                tmp.jump2TopAndRefresh();

        NewsPortalMediaNoView NewsPortalMediaNoViewTmp = viewGroup instanceof NewsPortalMediaNoView ? (NewsPortalMediaNoView) viewGroup : null;
        if (NewsPortalMediaNoViewTmp != null) {
            if (!byClickHomeFeed)
                NewsPortalMediaNoViewTmp.jump2Top();
            else
                NewsPortalMediaNoViewTmp.jump2TopAndRefresh();
        }

        NewsPortalLocalView NewsPortalLocalViewTmp = viewGroup instanceof NewsPortalLocalView ? (NewsPortalLocalView) viewGroup : null;
        if (NewsPortalLocalViewTmp != null) {
            if (!byClickHomeFeed)
                NewsPortalLocalViewTmp.jump2Top();
            else
                NewsPortalLocalViewTmp.jump2TopAndRefresh();
        }
    }

    /**
     * The channel argument is not used; the call acts on the current page.
     */
    public void jumpToCurrentChannelInner(String channel, boolean byClickHomeFeed) {
        jumpToCurrentChannel(byClickHomeFeed);
    }

    /**
     * The "+" badge is shown only when the strip reports a badge for "imedia" and isShow is true.
     * "imedia" is queued for update either way.
     */
    public void showMediaNoRedDot(boolean isShow) {
        if (mScrollTitle.showChannelRedDot("imedia", isShow) && isShow) {
            mAddRedDot.setVisibility(View.VISIBLE);
        } else {
            mAddRedDot.setVisibility(View.GONE);
        }
        NewsChannelManager.addChannelToUpdate("imedia");
    }

    /**
     * A page counts as settled when its offset in pixels is 0 and its position differs from the
     * last one, so the work below runs once per newly settled page. In a swipe from 1 to 2, the
     * calls with a nonzero offset only move the strip; the final call with position 2 and offset 0
     * does the rest.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (DEBUG) {
            Log.d(TAG, "newinit --> onPageScrolled");
        }
        mScrollTitle.scroll(position, positionOffset, positionOffsetPixels);
        if (DEBUG) {
            Log.d(TAG, "pagescroll position = " + position + ",positionOffsetPixels" + positionOffsetPixels);
        }

        if (positionOffsetPixels == 0 && position != mLastPosition) {
            mLastPosition = position;
            checkRedDot();
            if (DEBUG) {
                Log.d(TAG, "hit position = " + position);
            }

            // Tab-selection notification errors are swallowed so the queued top insert below still
            // runs.
            try {
                TemplateChannel c = mChannels.get(position);
                TabStatusSync.notifyOnTabSelected(mSceneCommData.scene, mSceneCommData.subscene, position, c.channelId);
            } catch (Exception e) {

            }

            // The queued items are copied into a new list before the field is cleared and nulled,
            // so the page view receives its own list.
            if (mChannels.get(position).channelId.equals(addTopChannel)) {
                if (addTopTemplates != null && addTopTemplates.size() > 0) {
                    List<TemplateBase> news = new ArrayList<TemplateBase>();
                    news.addAll(addTopTemplates);
                    ViewGroup viewGroup = mAdapter.getItem(mViewPager.getCurrentItem());
                    NewsPortalSingleView tmp = viewGroup instanceof NewsPortalSingleView ? (NewsPortalSingleView) viewGroup : null;
                    if (tmp != null)
                        tmp.refreshOnTop(news);
                    addTopTemplates.clear();
                    addTopTemplates = null;
                }
            }
        }
    }

    /**
     * Only logs; settling is handled in onPageScrolled.
     */
    @Override
    public void onPageSelected(int position) {
        if (DEBUG) {
            Log.d(TAG, "pageSelected position =" + position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (DEBUG) {
            Log.d(TAG, "state=" + state);
        }
        // State 0 is ViewPager.SCROLL_STATE_IDLE. Once idle, the strip's focus and scroll are set
        // to the page the pager ended on.
        if (state == 0) {
            mScrollTitle.setFocusPostion(mViewPager.getCurrentItem());
            mScrollTitle.jumpToPosition(mViewPager.getCurrentItem());
        }
    }

    /**
     * Runs after a page settles. If its tab has a badge, the badge is hidden, the channel's update
     * flag is cleared, the "imedia" red dot is marked clicked when it applies, and the "+" badge
     * is recomputed.
     */
    private void checkRedDot() {
        if (mScrollTitle.isItemHasRedDot(mViewPager.getCurrentItem())) {
            TemplateChannel channel = mChannels.get(mViewPager.getCurrentItem());
            if (null != channel && "imedia".equals(channel.channelId)) {
                NewsSdkStatus.setMediaNoRedDotClicked(mContext, true);
            }
            mScrollTitle.hideItemRedDot(mViewPager.getCurrentItem());

            // 清除更新标志
            NewsChannelManager.channelRedDotClicked(mChannels.get(mViewPager.getCurrentItem()));
            showAddRedDot();
        }
    }

    /**
     * Only the "+" button is handled, and clicks are debounced. The editor page receives the
     * current index, the channel list as JSON and the scene data. The "+" badge and the
     * new-channel guide are then turned off in preferences.
     */
    @Override
    public void onClick(View v) {
        if (isClickTooFast()) {
            return;
        }

        int viewId = v.getId();
        if (viewId == R.id.news_img_title_add) {// 更多频道
            Bundle bundle = new Bundle();
            bundle.putInt("news_portal_present_channel", mViewPager.getCurrentItem());// 当前频道
            bundle.putString("news_portal_present_channel_list", TemplateChannel.listToJson(mChannels).toString());//当前频道列表
            bundle.putString("extra_key_scene_comm_data", mSceneCommData.toJsonString());
            ActionJump.actionJumpChannelEditorPage(mContext, bundle);

            // 取消 加号的红点
            NewsSdkStatus.setShowAddRedDot(mContext, false);
            NewsSdkStatus.setShowAddNewChannelGuide(NewsSDK.getContext(), false);
            mAddRedDot.setVisibility(View.GONE);

            NewsPortalMediaNoView.clearMediaNo();
        }
    }

    /**
     * The city code from the returned model is used as the channel id; a model that fails to parse
     * is ignored.
     */
    public void backFromCityList(Bundle bundle) {
        CityModel cityModel = CityModel.createFromStr(bundle.getString("citymodel"));
        if (cityModel != null) {
            jumpToChannelInner(cityModel.cityCode);
        }

    }

    /**
     * Math.abs also rejects clicks when the clock has moved backwards. For example, last 5000 and
     * now 5600 gives 600 < 1000, so the click is rejected. mLastClick stays unchanged, so the
     * window counts from the last accepted click.
     */
    private boolean isClickTooFast() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        } else {
            mLastClick = now;
            return false;
        }
    }

    /**
     * 显示“+”号红点
     */
    private void showAddRedDot() {
        // With no updated channels it returns early and leaves the badge as it was. Otherwise the
        // badge shows only when some channel's update is "1" and the preference allows it.
        HashMap<String, TemplateChannel> updateChannelList = NewsChannelManager.getUpdateChannel();
        if (updateChannelList == null || updateChannelList.size() == 0) {
            return;
        }
        boolean isRedDot = false;
        for (String id : updateChannelList.keySet()) {
            TemplateChannel channel = updateChannelList.get(id);
            if (channel != null && "1".equals(channel.update)) {
                isRedDot = true;
            }
        }

        if (isRedDot && NewsSdkStatus.getShowAddRedDot(mContext, false))
            mAddRedDot.setVisibility(View.VISIBLE);
        else
            mAddRedDot.setVisibility(View.GONE);
    }

    /**
     * 显示"+"号添加频道引导提示
     */
    public void showAddNewChannelGuide() {
        // The guide pops up under "+" when some channel's ext is "1" and the preference allows it.
        // Otherwise the preference is cleared, so the guide is not offered later. Popup errors are
        // swallowed.
        HashMap<String, TemplateChannel> extChannelList = NewsChannelManager.getExtChannel();
        if (extChannelList == null || extChannelList.size() == 0) {
            return;
        }
        boolean isExt = false;

        for (String id : extChannelList.keySet()) {
            TemplateChannel channel = extChannelList.get(id);
            if (channel != null && "1".equals(channel.ext)) {
                isExt = true;
            }
        }

        try {
            if (isExt && NewsSdkStatus.getShowAddNewChannelGuide(NewsSDK.getContext(), false)) {
                NewChannelGuidePopupWindow.creat(mPopContext, mNewsTitleAddImg)
                        .showAsPopDown();
            } else {
                NewsSdkStatus.setShowAddNewChannelGuide(NewsSDK.getContext(), false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Jumps first so the channel's page exists where possible. If the page view is still missing,
     * the items are stored for onPageScrolled instead. Only one pending channel is kept, so a
     * later call overwrites an earlier one.
     */
    public void addOnTop(String channelId, List<TemplateBase> templates) {
        jump2Channel(channelId);

        ViewGroup viewGroup = mAdapter.getItem(channelId);
        if (viewGroup == null) {
            addTopChannel = channelId;
            addTopTemplates = templates;
            return;
        }
        NewsPortalSingleView tmp = viewGroup instanceof NewsPortalSingleView ? (NewsPortalSingleView) viewGroup : null;
        if (tmp != null)
            tmp.refreshOnTop(templates);
    }

    /**
     * The first theme setup; the title strip gets initWithTheme rather than onThemeChanged.
     */
    public void initWithTheme(int theme) {
        setViewDiaplayWhithTheme(theme);
        mScrollTitle.initWithTheme(theme);
    }

    public void onThemeChanged(int theme) {
        setViewDiaplayWhithTheme(theme);
        mScrollTitle.onThemeChanged(theme);
    }

    private void setViewDiaplayWhithTheme(int theme) {
        // The value -1 means no theme, and the views keep their current look.
        if (-1 == theme) {
            return;
        }

        // If the styled attributes cannot be obtained, nothing is changed.
        TypedArray typedArray = null;
        try {
            typedArray = mContext.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
            if (DEBUG)
                e.printStackTrace();
        }

        if (null != typedArray) {
            // Missing attributes fall back to fixed colours. The array is recycled only after
            // every value has been read.
            final int portalBgColor = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xfff5f5f5);
            final Drawable titleEditBg = typedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_title_edit_bg);
            final Drawable titleEditAddImg = typedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_title_edit_add_img);
            final int titleDividerColor = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_title_divider_color, 0xffe8e8e8);
            final int titleBgColor = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_title_bg_color, 0xfff5f5f5);
            typedArray.recycle();
            mScrollView.setBackgroundColor(titleBgColor);
            mEditBg.setImageDrawable(titleEditBg);
            mEditAdd.setImageDrawable(titleEditAddImg);
            mDivider.setBackgroundColor(titleDividerColor);
            mPortal.setBackgroundColor(portalBgColor);
            mRlTitle.setBackgroundColor(portalBgColor);
            // The dark overlay is shown only for NightTheme and hidden for every other theme.
            if (theme == R.style.NightTheme) {
                mNightOverlay.setVisibility(View.VISIBLE);
            } else {
                mNightOverlay.setVisibility(View.GONE);
            }
        }

    }

    public void setTitleShowPercent(int percent) {
        mRlTitle.setTitleShowPercent(percent);
    }

    /**
     * The value also goes to the pager's swipe flag. INVISIBLE hides the title bar but keeps its
     * layout space.
     */
    public void setCanScroll(boolean flag) {
        mCanScroll = flag;

        mViewPager.setCanScroll(flag);

        if (flag)
            mRlTitle.setVisibility(View.VISIBLE);
        else
            mRlTitle.setVisibility(View.INVISIBLE);
    }

    /**
     * Only a plain single-feed page supports loading more; other page types ignore the call.
     */
    public void manualLoadMore() {
        ViewGroup viewGroup = mAdapter.getItem(mViewPager.getCurrentItem());
        NewsPortalSingleView tmp = viewGroup instanceof NewsPortalSingleView ? (NewsPortalSingleView) viewGroup : null;
        if (tmp != null)
            tmp.manualLoadMore();
    }

    public void manualRefresh() {
        if (DEBUG) {
            LogX.logDebug(TAG, "manualRefresh in viewhelper");
        }
        // Refresh is skipped while scrolling is enabled, and it only reaches a plain single-feed
        // page.
        if (!mCanScroll) {
            ViewGroup viewGroup = mAdapter.getItem(mViewPager.getCurrentItem());
            NewsPortalSingleView tmp = viewGroup instanceof NewsPortalSingleView ? (NewsPortalSingleView) viewGroup : null;
            if (tmp != null)
                tmp.manualRefresh();
        }
    }

}
