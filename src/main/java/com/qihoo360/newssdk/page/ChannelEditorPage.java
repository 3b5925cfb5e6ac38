/*
 * Runs a screen where the user reorders, adds and removes news channels, keeping the shown
 * channels in one grid and the optional ones in a second grid below it. onCreate loads both lists
 * from NewsChannelManager, fills the grids and highlights the channel the caller was on. Taps
 * arrive through onWhichClick and move items between the grids with animations. handleFinishEdit
 * then writes the new order and states back to NewsChannelManager and reloads both lists. On back
 * or close, if the saved list differs from the caller's, the calling scene is told which channel
 * to jump to.
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.channel.NewsChannelInfo;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.display.BackgroundManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.sync.SceneStatusSync;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.protocol.report.util.ReportMessageMaker;
import com.qihoo360.newssdk.ui.channel.NewsChannelEditGroup;
import com.qihoo360.newssdk.ui.channel.NewsChannelEditItem;
import com.qihoo360.newssdk.ui.channel.NewsChannelEditViewHelper;
import com.qihoo360.newssdk.view.action.ActivityParamUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives its own button clicks, edit-state changes and item taps from the top grid, and the end
 * of a drag animation from the view helper; all of these share the list and flag fields below.
 */
public class ChannelEditorPage extends Activity implements View.OnClickListener,ThemeChangeInterface,
                                            NewsChannelEditGroup.StateChangeListener,
                                            NewsChannelEditGroup.WichClickListener,
                                            NewsChannelEditViewHelper.CloseDragViewListener{

    private static final String TAG = "NewsChannelEditActivity";
    /**
     * Gates the Log.d calls in handleFinishEdit, which trace each deleted and written channel.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();
    // 频道编辑按钮
    private TextView mChannelEditBtn;
    // 频道提示
    private TextView mChannelTip;

    private TextView mMyChannel;

    // 已显示的频道
    private NewsChannelEditGroup mChannelGroupEdit;
    // 未显示频道
    private NewsChannelEditGroup mChannelGroupUnedit;
    // 更多频道 title
    private TextView mChannelMore;
    // 关闭按钮
    private View mChannelCloseBtn;

    /**
     * The caller passes an int index under the first key and a JSON channel list under the second;
     * onCreate reads both.
     */
    public final static String EXTRA_KEY_NEWS_POTRAL_PRESENT_CHANNEL = "news_portal_present_channel";
    public final static String EXTRA_KEY_NEWS_POTRAL_CHANNEL_LIST = "news_portal_present_channel_list";
    // 频道view helper
    private NewsChannelEditViewHelper mChannelViewHelper;

    // 原始的频道列表
    private List<TemplateChannel> mPresentShowChannelList = new ArrayList<TemplateChannel>();
    // 已显示的频道列表
    private List<NewsChannelInfo> mShowChannelList = null;
    // 未显示的频道列表
    private List<NewsChannelInfo> mOptionalChannelList = null;
    // 判断是否在编辑状态中
    private boolean mIsEditing = false;
    /**
     * 频道是否已发生改变
     */
    private boolean mHasEdit = false;

    /**
     * 当前所在的频道
     */
    private String mWhichIsPresentChannelName;

    /**
     *  最新增加的频道
     */
    private String mLastAddChannelName;

    /**
     * Time of the last tap that isClickTooFast accepted; taps closer than mClickInterval
     * milliseconds to it are ignored.
     */
    private long mLastClick = 0;
    private static final int mClickInterval = 500;

    private ViewGroup mRootView;

    private ImageView mIvPageClose;

    /**
     * Scene data from the launching intent; it may be null, and every use other than the one
     * inside updateTheme checks for null first.
     */
    private SceneCommData sceneCommData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sceneCommData = ActivityParamUtil.getSceneCommDataWithIntent(getIntent());

        // When the scene forces showing on top, the window gets flags to show over the lock screen
        // and dismiss the keyguard, plus one extra flag bit.
        if (sceneCommData != null &&
                GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene,sceneCommData.subscene)) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            lp.flags |= 0x00000400;
        }

        if (sceneCommData != null &&
                GlobalControlManager.getForceShowFullscreenStatus(sceneCommData.scene,sceneCommData.subscene)) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= 0x00000400;
        }

        setContentView(R.layout.newssdk_page_channel_editor);

        // Root layout, used by updateTheme for the page background.
        mRootView = (ViewGroup)findViewById(R.id.rl_root);

        int mWhichIsPresent = 0;
        Bundle extras = ActivityParamUtil.getExtrasWithIntent(getIntent());
        if (extras != null) {
            mWhichIsPresent = extras.getInt(EXTRA_KEY_NEWS_POTRAL_PRESENT_CHANNEL, 0);
            // The caller's channel list is kept only to compare against, in
            // compareWithPresentListIsSame, and to find the name of the present channel.
            mPresentShowChannelList = TemplateChannel.jsonToList(extras.getString(EXTRA_KEY_NEWS_POTRAL_CHANNEL_LIST));
        }

        mIvPageClose = (ImageView) findViewById(R.id.iv_page_close);
        mChannelGroupEdit = (NewsChannelEditGroup) this.findViewById(R.id.news_channel_edit_channelGroupEdit);
        mChannelGroupUnedit = (NewsChannelEditGroup) this.findViewById(R.id.news_channel_edit_channelGroupUnedit);
        mChannelTip = (TextView) this.findViewById(R.id.news_channel_edit_textview_tip);
        mChannelEditBtn = (TextView) this.findViewById(R.id.news_channel_edit_textview_edit);
        mMyChannel = (TextView)findViewById(R.id.tv_my_channel);
        mChannelMore = (TextView) this.findViewById(R.id.news_channel_edit_textview_morechannel);
        mChannelCloseBtn = this.findViewById(R.id.news_channel_edit_imageview_closebtn);

        // Without scene data the helper gets theme style 0, the same default updateTheme uses.
        mChannelViewHelper = new NewsChannelEditViewHelper(this, this,
                sceneCommData != null ? ThemeManager.getThemeRStyleWithScene(sceneCommData.scene,
                sceneCommData.subscene) : 0);

        // Only the top grid gets the drag helper and this activity as its state listener; the
        // lower grid is set up with nulls for both.
        mChannelGroupEdit.setConfig(this, true, mChannelViewHelper, this);
        if (sceneCommData != null) {
            mChannelGroupEdit.initTheme(ThemeManager.getThemeRStyleWithScene(sceneCommData.scene,
                    sceneCommData.subscene));
        }
        mShowChannelList = NewsChannelManager.getShowChannelInfoList(this);
        if (mShowChannelList != null && mShowChannelList.size() > 0) {
            // Shown channels are added with 0 and optional ones with -1 as the second argument, so
            // the two grids are set up differently for the same list type.
            mChannelGroupEdit.addItemNames(mShowChannelList, 0);
        }

        mChannelGroupUnedit.setConfig(this, false, null, null);
        if (sceneCommData != null) {
            mChannelGroupUnedit.initTheme(ThemeManager.getThemeRStyleWithScene(sceneCommData.scene,
                    sceneCommData.subscene));
        }
        mOptionalChannelList = NewsChannelManager.getOptionalChannelInfoList(this);
        if (mOptionalChannelList != null && mOptionalChannelList.size() > 0) {
            mChannelGroupUnedit.addItemNames(mOptionalChannelList, -1);
        }

        mChannelEditBtn.setOnClickListener(this);
        mChannelCloseBtn.setOnClickListener(this);

        // The present index comes from the extras and defaults to 0; without extras or without the
        // channel list in them the list is empty and no channel is present.
        if (mWhichIsPresent < mPresentShowChannelList.size()) {
            mWhichIsPresentChannelName = mPresentShowChannelList.get(mWhichIsPresent).name;
        }
        // The present channel is highlighted only if it is known and not in user state 2, the
        // state handleFinishEdit gives to channels removed from the shown grid. A channel found
        // only in the optional list gets index -1, which is clamped to the first slot.
        NewsChannelInfo whichIsPresentChannelInfo = getInfoByName(mWhichIsPresentChannelName);
        if (whichIsPresentChannelInfo != null && whichIsPresentChannelInfo.mUserState != 2) {
            int index = mShowChannelList.indexOf(whichIsPresentChannelInfo);
            if(index < 0) {
                index = 0;
            }
            mChannelGroupEdit.setPresentChannel(index);
        }
        // mHasEdit starts true whenever the stored shown list differs from the caller's list, so
        // back navigation can resync the caller even if nothing is edited on this screen.
        mHasEdit = !compareWithPresentListIsSame(mShowChannelList);

       updateTheme();

        if (sceneCommData != null) {
            // Registers for theme changes under this instance's hash code, which routes to
            // onThemeChanged.
            ThemeManager.registerSceneThemeChangeByUniqueidInDetail(sceneCommData.scene,
                    sceneCommData.subscene, this.hashCode() + "", this);
        }
    }

    @Override
    public void onBackPressed() {
        // When nothing changed, the caller is not told to jump anywhere.
        if (mHasEdit){
            // The most recently added channel takes priority over the one the caller was on.
            String backChannelName;
            if(!TextUtils.isEmpty(mLastAddChannelName)) {
                backChannelName = mLastAddChannelName;
            }else {
                backChannelName = mWhichIsPresentChannelName;
            }

            NewsChannelInfo info = getInfoByName(backChannelName);

            // A channel that is unknown or in state 2 no longer appears among the shown channels,
            // so the jump is sent with a null id instead.
            if(info != null && info.mUserState != 2) {
                if(sceneCommData != null) {
                    SceneStatusSync.jumpToChannelInner(sceneCommData.scene, sceneCommData.subscene, info.mTemplateChannel.channelId);
                }
            } else {
                if(sceneCommData != null) {
                    SceneStatusSync.jumpToChannelInner(sceneCommData.scene, sceneCommData.subscene, null);
                }
            }
        }

        // Called last, so the jump request goes out before the activity finishes.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.news_channel_edit_textview_edit) {
            // Toggles edit mode. Leaving edit mode is the point where the new order is saved,
            // through handleFinishEdit.
            mIsEditing = !mIsEditing;

            if (mIsEditing) {
                mChannelGroupEdit.setState(NewsChannelEditGroup.State.EDIT);
            } else {
                mChannelGroupEdit.setState(NewsChannelEditGroup.State.NORMAL);
                handleFinishEdit();
            }

        } else if (id == R.id.news_channel_edit_imageview_closebtn) {
            // The close button goes through onBackPressed so it sends the same jump request as the
            // back key.
            onBackPressed();
        }
    }

    @Override
    public void stateIsChanged(NewsChannelEditGroup.State state) {
        // Keeps mIsEditing in step when the grid changes its own state, not only when the edit
        // button is pressed.
        mIsEditing = state == NewsChannelEditGroup.State.EDIT;
        switch (state) {
            case EDIT:
                mChannelEditBtn.setText(getResources().getString(R.string.news_channel_edit_finish));
                mChannelTip.setVisibility(View.VISIBLE);
                break;
            case NORMAL:
                mChannelEditBtn.setText(getResources().getString(R.string.news_channel_edit_edit));
                mChannelTip.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onWhichClick(int which, View v, ViewGroup parent) {
        // Throttles all item taps in both grids to one per mClickInterval.
        if (isClickTooFast()) {
            //防止快速点击
            return;
        }
        // The channel is resolved from the tapped item's label text, so labels must match channel
        // names in the loaded lists.
        NewsChannelEditGroup.State state = mChannelGroupEdit.getState();
        NewsChannelInfo info = null;
        if (v instanceof NewsChannelEditItem) {
            String nameStr = ((NewsChannelEditItem) v).getText();
            info = getInfoByName(nameStr);
        }
        if (parent.getId() == R.id.news_channel_edit_channelGroupEdit) {   //点击了已选中的频道
            // Outside edit mode, a tap on a shown channel jumps to it and closes the page without
            // going through onBackPressed.
            if (state == NewsChannelEditGroup.State.NORMAL) {
                //非管理模式。切换到当前点击的频道
                if (info != null) {
                    //如果上方有小红点，则点击后删除
                    if (v instanceof NewsChannelEditItem) {
                        // Clears the red dot both in the manager and on the item before leaving.
                        if(((NewsChannelEditItem) v).redDotShowing()) {
                            NewsChannelManager.channelRedDotClicked(((NewsChannelEditItem) v).getChannel());
                            ((NewsChannelEditItem) v).showRedDot(false);
                        }

                    }
                    if(sceneCommData != null) {
                        SceneStatusSync.jumpToChannelInner(sceneCommData.scene, sceneCommData.subscene, info.mTemplateChannel.channelId);
                    }
                    finish();
                }
            } else {
                //管理模式，可点击为删除
                if (v instanceof NewsChannelEditItem && ((NewsChannelEditItem) v).getCoundEdit()) {
                    dragViewDown(which, v, parent);
                    if(sceneCommData != null) {
                        ReportManager.reportNewsNormalClickBySceneCo(this, sceneCommData, ReportMessageMaker.removeChannel(info.mTemplateChannel.channelId), null);
                    }
                }
            }
        } else if (parent.getId() == R.id.news_channel_edit_channelGroupUnedit) { //点击了待选的频道
            // Optional channels are moved up on tap in either mode.
            if (v instanceof NewsChannelEditItem && ((NewsChannelEditItem) v).getCoundEdit()) {
                dragViewUp(which, v, parent);
                if(sceneCommData != null) {
                    ReportManager.reportNewsNormalClickBySceneCo(this, sceneCommData, ReportMessageMaker.addChannel(info.mTemplateChannel.channelId), null);
                }
            }
            // Outside edit mode no Finish press will follow, so the move is saved at once.
            if (state == NewsChannelEditGroup.State.NORMAL) {
                handleFinishEdit();
            }
        }
    }

    @Override
    public void onAnimationEnd() {
        // Clears the slide animations that uneditGroupAnimDown and uneditGroupAnimUp started on
        // the lower grid and its title.
        mChannelGroupUnedit.clearAnimation();
        mChannelMore.clearAnimation();
    }



    /* <br>Title: dragViewDown
    * <br>Description:将mChannelGroupEdit拖动到mChannelGroupUnedit
    */
    private void dragViewDown(int which, View v, ViewGroup parent) {
        // Moves the tapped item to the front of the lower grid and animates a copy toward the item
        // that is now second there. The previous first item ends up at child index 1.
        mChannelViewHelper.showDragView(parent, v, 0 ,0 );
        mChannelGroupEdit.removeViewWithAnim(v);
        mChannelGroupUnedit.addViewWithAnim(v, 0);
        int channelGroupUneditOffset = 0;
        // When the view helper's API check fails, the item is simply made visible in its new place
        // without animation.
        if (NewsChannelEditViewHelper.checkApi()) {
            View addBtn = mChannelGroupEdit.getChildAt(mChannelGroupEdit.getChildCount()-1);
            int channelGroupEditOffset = 0;
            // Shifts the animation target up by one child height when the top grid's child count
            // is a multiple of 4 or its last child is tagged "add".
            if (mChannelGroupEdit.getChildCount()%4 == 0||(addBtn != null && !TextUtils.isEmpty((String) addBtn.getTag()) && addBtn.getTag().equals("add"))) {
                channelGroupEditOffset = -mChannelGroupEdit.getChildHeightWithPadding();
            }

            mChannelViewHelper.dragViewAnim(v, mChannelGroupUnedit.getChildAt(1), mChannelGroupEdit, mChannelGroupUnedit, channelGroupUneditOffset, channelGroupEditOffset);
            uneditGroupAnimDown();
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }
    /* <br>Title: dragViewUp
    * <br>Description:将mChannelGroupUnedit拖动到mChannelGroupEdit
    */
    private void dragViewUp(int which, View v, ViewGroup parent) {
        // Appends the tapped item to the top grid and animates it toward the child before the last
        // one, with offsets chosen from that child's index modulo 4.
        int channelGroupEditOffset = 0;
        int channelGroupUneditOffset = 0;
        mChannelViewHelper.showDragView(parent, v, 0 ,0);
        mChannelGroupUnedit.removeViewWithAnim(v);
        mChannelGroupEdit.addViewWithAnim(v);
        if (NewsChannelEditViewHelper.checkApi()) {
            int count = mChannelGroupEdit.getChildCount();
            // With fewer than 2 children both offsets stay 0.
            if (count-2 >=0) {
                // Example: 9 children give (9-2)%4 = 3, so the target moves down one child height
                // and left three child widths; 6 children give 4%4 = 0, so the target moves right
                // one child width.
                if((count-2)%4 == 3) {
                    channelGroupEditOffset =  mChannelGroupEdit.getChildHeightWithPadding();
                    channelGroupUneditOffset = -mChannelGroupEdit.getChildWidthWithPadding()*3;
                } else {
                    channelGroupUneditOffset = mChannelGroupEdit.getChildWidthWithPadding();
                }
            }

            mChannelViewHelper.dragViewAnim(v, mChannelGroupEdit.getChildAt(count-2), mChannelGroupUnedit, mChannelGroupEdit, channelGroupUneditOffset, channelGroupEditOffset);
            uneditGroupAnimUp();
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    /* <br>Title: uneditGroupAnimDown
    * <br>Description: mChannelGroupUnedit 和 mChannelMore的向下发动画
    */
    private void uneditGroupAnimDown() {
        // Checks the top grid after the removal. When its child count is a multiple of 4, the
        // lower grid and its title slide up from one child height below over 500 ms.
        View v = mChannelGroupEdit.getChildAt(mChannelGroupEdit.getChildCount()-1);
        if (mChannelGroupEdit.getChildCount()%4 == 0) {
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, mChannelGroupEdit.getChildHeightWithPadding(), Animation.ABSOLUTE, 0);
            anim.setDuration(500);
            mChannelGroupUnedit.startAnimation(anim);
            mChannelMore.startAnimation(anim);
        }
        // When the last child of the top grid is tagged "add", the lower grid and title slide up
        // by one child height from their current place.
        if (v != null && !TextUtils.isEmpty((String) v.getTag()) && v.getTag().equals("add")) {
            TranslateAnimation animadd = new TranslateAnimation(
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -mChannelGroupEdit.getChildHeightWithPadding());
            animadd.setDuration(500);
            mChannelGroupUnedit.startAnimation(animadd);
            mChannelMore.startAnimation(animadd);
        }
    }
    /**
     * Mirrors uneditGroupAnimDown after an add. The lower grid and title start one lower-grid
     * child height above their place and slide down to it over 500 ms.
     */
    private void uneditGroupAnimUp() {
        View v = mChannelGroupEdit.getChildAt(mChannelGroupEdit.getChildCount()-1);
        // Runs when the top grid's count modulo 4 is 1 or its last child is tagged "add".
        if (mChannelGroupEdit.getChildCount()%4 == 1||(!TextUtils.isEmpty((String) v.getTag()) && v.getTag().equals("add"))) {
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -mChannelGroupUnedit.getChildHeightWithPadding(), Animation.ABSOLUTE, 0);
            anim.setDuration(500);
            mChannelGroupUnedit.startAnimation(anim);
            mChannelMore.startAnimation(anim);
        }
    }

    // 处理结束编辑
    private void handleFinishEdit() {
        // Names in the top grid in their on-screen order; this order decides the order of the
        // saved list.
        List<String> tmp = mChannelGroupEdit.getStringList();
        List<NewsChannelInfo> editedChannels = new ArrayList<NewsChannelInfo>();
        // isExsit[j] records whether mShowChannelList entry j is still in the top grid; entries
        // left false are deleted below.
        boolean isExsit[] = new boolean[mShowChannelList.size()];
        for (int i = 0; i < tmp.size(); i++) {
            for (int j = 0; j < mShowChannelList.size(); j++) {
                NewsChannelInfo info = mShowChannelList.get(j);
                if (tmp.get(i).equals(info.mTemplateChannel.name)) {
                    isExsit[j] = true;
                    // A shown-list entry still in state 2 counts as newly added, so it is switched
                    // to state 1 and recorded as the latest addition.
                    if(info.mUserState == 2){
                        info.mUserState = 1;
                        mLastAddChannelName = info.mTemplateChannel.name;
                    }
                    editedChannels.add(info);
                    break;
                }
            }
            // Names found in the optional list are always newly added, so they get state 1 and
            // become mLastAddChannelName; the last such name in display order wins.
            for(int j = 0; j < mOptionalChannelList.size(); j++) {
                NewsChannelInfo info = mOptionalChannelList.get(j);
                if (tmp.get(i).equals(info.mTemplateChannel.name)) {
                    info.mUserState = 1;
                    mLastAddChannelName = info.mTemplateChannel.name;
                    editedChannels.add(info);
                    break;
                }
            }

        }

        // Channels with no stored position (0) get new positions above the current maximum, in
        // display order.
        int maxValue = NewsChannelManager.getMaxPosition(this);
        for (int i = 0; i < editedChannels.size(); i++) {
            if (editedChannels.get(i).mPosition == 0) {
                editedChannels.get(i).mPosition = ++maxValue;
            }
        }
        // Shown channels that are no longer in the top grid are saved with state 2 before the kept
        // ones are written.
        for (int i = 0; i < isExsit.length; i++) {
            if (!isExsit[i]) {
                if (DEBUG) {
                    Log.d(TAG, "delete " + i + " name = " + mShowChannelList.get(i).mTemplateChannel.name + " position = " + mShowChannelList.get(i).mPosition + " state = " + mShowChannelList.get(i).mUserState);
                }
                NewsChannelInfo info = mShowChannelList.get(i);
                info.mUserState = 2;
                NewsChannelManager.saveUserChannels(this, info);
            }
        }
        //将操作后的channel重新排序
        int[] positionTmp = new int[editedChannels.size()];
        // Sorts the collected positions ascending and hands them out in display order, so the
        // existing set of positions is kept but follows the new order. Example: C(5), A(2), B(0→8)
        // become C=2, A=5, B=8.
        for (int i = 0; i < editedChannels.size(); i++) {
            positionTmp[i] = editedChannels.get(i).mPosition;
        }
        for (int i = 0; i < positionTmp.length-1; i++) {
            for (int j = i + 1; j < positionTmp.length; j++) {
                if (positionTmp[i] > positionTmp[j]) {
                    int tmp1 = positionTmp[i];
                    positionTmp[i] = positionTmp[j];
                    positionTmp[j] = tmp1;
                }
            }
        }
        for (int i = 0; i < editedChannels.size(); i++) {
            editedChannels.get(i).mPosition = positionTmp[i];
        }

        // Each channel is saved with its new position and state.
        for (int i = 0; i < editedChannels.size(); i++) {
            if (DEBUG) {
                Log.d(TAG, "write " + i + " name = " + editedChannels.get(i).mTemplateChannel.name + " position = " + editedChannels.get(i).mPosition + " state = " + editedChannels.get(i).mUserState);
            }

            NewsChannelManager.saveUserChannels(this, editedChannels.get(i));
        }

        //选中的频道发生了变更，更新当前选中频道
        NewsChannelInfo whichIsPresentChannelInfo = getInfoByName(mWhichIsPresentChannelName);
        // Highlights the present channel again by its index in the edited order, falling back to
        // the first slot when it is not found.
        if (whichIsPresentChannelInfo != null
                && whichIsPresentChannelInfo.mUserState != 2) {
            int index = editedChannels.indexOf(whichIsPresentChannelInfo);
            if (index < 0) {
                index = 0;
            }
            mChannelGroupEdit.setPresentChannel(index);
        }

        // Compares the edited order with the caller's original list, so moving channels back to
        // the original order clears mHasEdit.
        mHasEdit = !compareWithPresentListIsSame(editedChannels);
        if(sceneCommData != null) {
            ReportManager.reportNewsNormalClickBySceneCo(this,sceneCommData,"channel_edit", ReportMessageMaker.getChannels(editedChannels));
        }
        // Reloads both lists from the manager, so later name lookups and the next handleFinishEdit
        // see the saved states.
        mShowChannelList = NewsChannelManager.getShowChannelInfoList(this);
        mOptionalChannelList = NewsChannelManager.getOptionalChannelInfoList(this);
    }

    /**
     * Returns null for a null or empty name or a name in neither list. The shown list is searched
     * first, so a name present in both resolves to the shown entry.
     */
    private NewsChannelInfo getInfoByName(String nameStr) {
        NewsChannelInfo info = null;
        if (!TextUtils.isEmpty(nameStr)) {
            for (int j = 0; j < mShowChannelList.size(); j++) {
                if (mShowChannelList.get(j).mTemplateChannel.name.equals(nameStr)) {
                    return mShowChannelList.get(j);
                }
            }
            for (int j = 0; j < mOptionalChannelList.size(); j++) {
                if (mOptionalChannelList.get(j).mTemplateChannel.name.equals(nameStr)) {
                    info = mOptionalChannelList.get(j);
                    break;
                }
            }
        }
        return info;
    }

    private boolean compareWithPresentListIsSame(List<NewsChannelInfo> editedChannels) {
        boolean isSame = false;
        // Lists of different sizes differ at once; otherwise names are compared position by
        // position, and two empty lists count as the same.
        if(mPresentShowChannelList.size() == editedChannels.size()) {
            isSame = true;
            for(int i=0;i<mPresentShowChannelList.size();i++) {
                if(!mPresentShowChannelList.get(i).name.equals(editedChannels.get(i).mTemplateChannel.name)) {
                    isSame = false;
                    break;
                }
            }
        }

        return isSame;
    }

    /**
     * Uses uptimeMillis and an absolute difference against the last accepted tap. Rejected taps do
     * not move mLastClick: taps at 1000, 1300 and 1550 ms give accept, reject, accept.
     */
    private boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        }

        mLastClick = now;
        return false;
    }

    /**
     * Reads colors, drawables and the page background from the scene's theme style and applies
     * them to the header, titles, close icon and root view.
     */
    private void updateTheme() {

        TypedArray ta = null;
        int theme_r_style = 0;
        try {
            // With null sceneCommData this line throws, and the catch leaves ta null.
            theme_r_style = ThemeManager.getThemeRStyleWithScene(sceneCommData.scene, sceneCommData.subscene);
            ta = getResources().obtainTypedArray(theme_r_style);
        } catch (Exception e) {

        }

        // Without a theme array, only the edit button's text color is set, to the fixed green
        // fallback.
        if(ta == null) {
            mChannelEditBtn.setTextColor(Color.parseColor("#009900"));
            return;
        }

        // All values are read before recycle, because a recycled TypedArray must not be read
        // again.
        int editTextColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_channel_edit_font_color_select, 0xFF009900);

        Drawable editBtnDrawable = ta.getDrawable(R.styleable.NewsSDKTheme_newssdk_channel_edit_edit_btn_bg);
        int bgColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_channel_edit_bg, 0xF5F5F5);
        int fontColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_channel_edit_font_color, 0x707070);
        Drawable btnClose = ta.getDrawable(R.styleable.NewsSDKTheme_newssdk_channel_edit_page_close);

        ta.recycle();

        mChannelEditBtn.setTextColor(editTextColor);
        mChannelEditBtn.setBackgroundDrawable(editBtnDrawable);

        mRootView.setBackgroundColor(bgColor);

        mMyChannel.setTextColor(fontColor);
        mChannelMore.setTextColor(fontColor);

        mIvPageClose.setImageDrawable(btnClose);

        // Reaching this line means the try above completed, which required non-null sceneCommData.
        BackgroundManager.BackgroundItem background = BackgroundManager.getBackground(sceneCommData.scene, sceneCommData.subscene);
        // A custom background image or color applies only to the two transparent theme styles, and
        // only when the scene has a non-empty background value.
        if((theme_r_style == ThemeManager.THEME_R_STYLE_TRANSPARENT || theme_r_style == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE)
                && background != null && !TextUtils.isEmpty(background.background)) {
            // Type 0 treats the background value as a color string.
            if(background.backgroundType == 0) {
                mRootView.setBackgroundColor(Color.parseColor(background.background));
            }

            // Type 1 treats the value as a file path and decodes it only if the file exists.
            if(background.backgroundType == 1) {

                try {
                    File tmpF = new File(background.background);
                    if(tmpF.exists()) {
                        Bitmap bmp = BitmapFactory.decodeFile(background.background);
                        BitmapDrawable drawable = new BitmapDrawable(bmp);
                        mRootView.setBackgroundDrawable(drawable);
                    }
                } catch (Throwable e) {
                    // Any error while loading the image, including errors from decoding, falls
                    // back to an opaque white background.
                    mRootView.setBackgroundColor(0xFFFFFFFF);
                }

            }
        }
    }

    /**
     * Called for the registration made in onCreate; the whole theme is re-applied for the current
     * scene data, not the scene and subscene passed in.
     */
    @Override
    public void onThemeChanged(int scene, int subscene) {
        updateTheme();
    }
}
