/*
 * Binds one news item to an inflated card with a title, a single image, a source/display row, a
 * watch count and a live/duration indicator. The host calls initView once to find the child views
 * and then updateView for each item to fill them. updateView also sizes the image column and
 * re-registers the click listeners. Title, image and display taps share one 500 ms debounce. Each
 * accepted tap marks the item, refreshes its cache entry, restyles the title, opens the item and
 * sends two click reports. The ignore button opens a popup that calls back into onIgnoreClick.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.AlertIgnorePopupWindow;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;

import java.util.List;

import org.json.JSONObject;

public class ContainerNews24 extends ContainerBase implements AlertIgnorePopupWindow.IgnoreListener {
    private TemplateNews mNewsTemplate;
    private TextView mTitle;
    private ImageView mImageA;
    private TextView mWatchCount;
    private LinearLayout mDisplay;
    private View mIngoreBtn;

    private ImageView mImagePlay;
    private TextView mImagesNum;

    private ViewGroup mRoot;
    /**
     * Holds the view returned by ContainerNewsUtil.updateDisplay; it is passed back in on the next
     * bind so each call works from the previous result.
     */
    private View tipView;
    private LinearLayout mBottomGroup;

    public ContainerNews24(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews24(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews24(Context context, TemplateBase template) {
        super(context, template);
    }

    @Override
    public void initView(TemplateBase template) {
        // Inflation attaches the layout to this container. It must run before updateView, because
        // updateImage reads mImageA's parent without a null check.
        inflate(getContext(), R.layout.newssdk_container_news_24, this);

        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_24);
        mTitle = (TextView) findViewById(R.id.news_title_24);
        mImageA = (ImageView) findViewById(R.id.news_image_24A);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_24);
        mWatchCount = (TextView) findViewById(R.id.news_source_24);
        mImagesNum = (TextView) findViewById(R.id.news_imagenum_24);
        mImagePlay = (ImageView) findViewById(R.id.news_imageplay_24);
        mIngoreBtn = findViewById(R.id.news_ignore_24);
        mBottomGroup = (LinearLayout) findViewById(R.id.news_bottom_group);
    }

    @Override
    public void updateView(TemplateBase template) {
        // Rebinding the very same template object returns here. Changes made to that object's
        // fields are not redrawn by this call; onThemeChanged and onImageEnableChange refresh
        // parts of it instead.
        if (template == null || !(template instanceof TemplateNews)
                || mNewsTemplate == template) {
            return;
        }
        setVisibility(View.VISIBLE);
        mNewsTemplate = (TemplateNews) template;

        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(),
                mImageA, null, null);
        // Runs after the assignment above because updateImage measures through getTemplate(),
        // which returns mNewsTemplate.
        updateImage();
        // The display row receives only the row itself plus the previous tip view. Every other
        // optional view argument is null and every flag is false.
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(),
                mDisplay, null, null, null, null, null, false, false, false, false,
                tipView, sceneTheme);
        // updateTitle gets the root, bottom group, display row, ignore button and watch count, so
        // the title is laid out together with those views.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(),
                mTitle, this, mRoot, mBottomGroup, mDisplay, null, mIngoreBtn, mWatchCount, sceneTheme);
        if (mWatchCount != null && mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.getUserInfoData())) {
            // The user-info string is parsed as JSON. Malformed data is swallowed by the catch,
            // and the watch count then keeps whatever text updateTitle gave it.
            try {
                JSONObject object = new JSONObject(mNewsTemplate.getUserInfoData());
                if (object != null) {
                    // org.json's optString returns "" for a missing key, not null, so a missing
                    // key still sets the formatted text with an empty count.
                    String hjnum = object.optString("hjnum");
                    if (mWatchCount != null && hjnum != null) {
                        mWatchCount.setText(getContext().getString(R.string.zhibo_watch_count, hjnum));
                    }
                }
            } catch (Throwable e) {    }
        }
        // Both indicators are hidden first so a recycled view never keeps the previous item's
        // state; an empty living value leaves them hidden.
        if (mImagesNum != null && mImagePlay != null && mNewsTemplate != null) {
            mImagePlay.setVisibility(View.GONE);
            mImagesNum.setVisibility(View.GONE);
            // "0".equals tolerates a null living value. Only "0" (duration shown) and "1" (play
            // icon shown) change visibility; any other value leaves both indicators gone.
            if ("0".equals(mNewsTemplate.living)) {
                if (!TextUtils.isEmpty(mNewsTemplate.livedate)
                        && !mNewsTemplate.livedate.equals("0")) {
                    String livedate = mNewsTemplate.livedate;
                    // Pads a single-digit minute field: "5:30" has ':' at index 1 and length 4, so
                    // it becomes "05:30". "12:30" has ':' at index 2 and is left as is.
                    if (livedate.indexOf(":") == 1 && livedate.length() <= 4) {
                        livedate = "0" + mNewsTemplate.livedate;
                    }
                    mImagesNum.setText(livedate);

                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.newssdk_icon_play_small);
                    // setCompoundDrawables draws using the drawable's own bounds, so the bounds
                    // are set to its minimum size first, or the icon would not appear.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mImagesNum.setCompoundDrawables(drawable, null, null, null);
                    mImagesNum.setVisibility(View.VISIBLE);
                }
            } else if ("1".equals(mNewsTemplate.living)) {
                mImagePlay.setVisibility(View.VISIBLE);
            }
        }
        // Listeners are set again on every bind. Each handler reads the mNewsTemplate field when
        // it is tapped, so it always acts on the item bound most recently.
        initClick();
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mWatchCount, sceneTheme);
    }

    private void updateImage() {
        // Compares the right-side width with 70 dp. For example, a right width of 140 dp in pixels
        // gives a rate of 2.0, which takes the fixed branch; 91 dp gives 1.3, which takes the
        // weighted branch.
        float rate = (float) ContainerNewsUtil.getRightWidth(getContext(), getTemplate()) / DensityUtil.dip2px(getContext(), 70);
        if (rate >= 1.7f) {
            LinearLayout.LayoutParams re = (LinearLayout.LayoutParams) ((View)(mImageA.getParent())).getLayoutParams();
            int dd = DensityUtil.dip2px(getContext(), 7);
            // Fixed width is 7 dp × 16 = 112 dp. The weight is cleared so LinearLayout uses this
            // width and does not share out leftover space.
            re.width = dd * 16;
            re.weight = 0;
        } else {
            {
                LinearLayout.LayoutParams re = (LinearLayout.LayoutParams) ((View)(mImageA.getParent())).getLayoutParams();
                // Width 0 with weight 1 lets the image column take its weighted share of the row.
                re.width = 0;
                re.weight = 1;
            }
        }
    }
    private void initClick() {
        if (mTitle != null) {
            mTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isClickTooFast is shared by all three tap targets, so a tap on the image
                    // within 500 ms of an accepted title tap is dropped.
                    if (isClickTooFast()) {
                        //防止被点击
                    } else {
                        if (mNewsTemplate != null) {
                            // Marks the item before refreshing the cache and re-running
                            // updateTitle, so the cached copy and the visible title both reflect
                            // the tap before the jump.
                            mNewsTemplate.native_text_style = 1;
                            TemplateCacheUtil.refresh(mNewsTemplate);
                            ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(),
                                    mTitle, ContainerNews24.this, mRoot, mBottomGroup, mDisplay, null, mIngoreBtn, mWatchCount, sceneTheme);
                            ActionJump.actionJumpUrlByTemplate(getContext(), mNewsTemplate);
                            ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "", SdkConst.getNewsClickReportUrl(), "");
                        }
                        // The position report sits outside the null check and runs for every
                        // accepted tap. Only the tapped view is passed; the other view slots are
                        // null.
                        ContainerNewsUtil.newsClickPosReport(mNewsTemplate, getContext(), mTitle, null, null, null, null);
                    }
                }
            });
        }
        if (mImageA != null) {
            mImageA.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        //防止被点击
                    } else {
                        if (mNewsTemplate != null) {
                            mNewsTemplate.native_text_style = 1;
                            TemplateCacheUtil.refresh(mNewsTemplate);
                            ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(),
                                    mTitle, ContainerNews24.this, mRoot, mBottomGroup, mDisplay, null, mIngoreBtn, mWatchCount, sceneTheme);
                            ActionJump.actionJumpUrlByTemplate(getContext(), mNewsTemplate);
                            ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "", SdkConst.getNewsClickReportUrl(), "");
                        }
                        ContainerNewsUtil.newsClickPosReport(mNewsTemplate, getContext(), null, mImageA, null, null, null);
                    }
                }
            });
        }

        if (mDisplay != null) {
            mDisplay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        //防止被点击
                    } else {
                        if (mNewsTemplate != null) {
                            mNewsTemplate.native_text_style = 1;
                            TemplateCacheUtil.refresh(mNewsTemplate);
                            ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(),
                                    mTitle, ContainerNews24.this, mRoot, mBottomGroup, mDisplay, null, mIngoreBtn, mWatchCount, sceneTheme);
                            ActionJump.actionJumpUrlByTemplate(getContext(), mNewsTemplate);
                            ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "", SdkConst.getNewsClickReportUrl(), "");
                        }
                        ContainerNewsUtil.newsClickPosReport(mNewsTemplate, getContext(), null, null, null, null, mDisplay);
                    }
                }
            });
        }
        if (mIngoreBtn != null) {
            mIngoreBtn.setVisibility(View.VISIBLE);
            // The button is first made visible, which resets state left by an earlier item, and is
            // then hidden when the template forces it. mNewsTemplate is non-null here because
            // initClick is only reached after updateView assigns it.
            if (mNewsTemplate.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.GONE);
            }
            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This container is passed both as the anchor owner and as the IgnoreListener,
                    // so a choice in the popup comes back through onIgnoreClick.
                    AlertIgnorePopupWindow.showSmallPopupWindow(getContext(), ContainerNews24.this, mIngoreBtn, ContainerNews24.this);
                }
            });
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press unconsumed.
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    @Override
    public void onFocus(boolean isFocus) {

    }

    @Override
    public void onThemeChanged() {
        // Re-runs only the title layout and the watch-count color with the current sceneTheme; the
        // image and display row are not rebuilt.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, this, mRoot, mBottomGroup, mDisplay, null, mIngoreBtn, mWatchCount, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mWatchCount, sceneTheme);
    }

    @Override
    public void onIgnoreClick(List<String> tags) {
        // Performs the ignore action and then reports it as "dislike" with the tags chosen in the
        // popup.
        ActionJump.actionIngore(mNewsTemplate);
        ReportManager.reportIgnore(getContext(), "dislike", mNewsTemplate, tags);
    }

    @Override
    public void onImageEnableChange(boolean isEnable) {
        // Reloads only the image view, using the same arguments as updateView.
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA, null, null);
    }

    //防止被双击
    private long mLastClick;
    /**
     * Debounce window in milliseconds. mLastClick starts at 0, so the first comparison is against
     * system uptime itself.
     */
    private long mClickInterval = 500;

    private boolean isClickTooFast() {
        long cur = SystemClock.uptimeMillis();
        long del = cur - mLastClick;
        // Only accepted taps move mLastClick. With an accepted tap at 1000 ms, a tap at 1300 is
        // rejected and a tap at 1600 is accepted (600 ≥ 500). abs() also treats a time before the
        // stored one as too fast.
        if (Math.abs(del) < mClickInterval) {
            return true;
        }
        mLastClick = cur;
        return false;
    }

}
