/*
 * Fills a news card that uses one large image, a title, a display row with a watch count, and a
 * live/duration marker. initView looks up the child views once, and updateView binds each new
 * item. During binding, the title is sized to the fill width, the display row's width is checked
 * against the watch count and ignore button, and all three tappable views are reported to the
 * click-position helper. Title, image and display taps pass through one shared 500 ms debounce
 * before opening the item and reporting the click. The ignore button routes its popup result back
 * to onIgnoreClick.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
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
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.AlertIgnorePopupWindow;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;

import java.util.List;

import org.json.JSONObject;

public class ContainerNews25 extends ContainerBase implements AlertIgnorePopupWindow.IgnoreListener {
    private TemplateNews mNewsTemplate;
    private TextView mTitle;
    private ImageView mLargeImage;
    private TextView mWatchCount;
    private LinearLayout mDisplay;
    private View mIngoreBtn;

    private ImageView mImagePlay;
    private TextView mImagesNum;

    private ViewGroup mRoot;
    /**
     * Keeps the result of updateDisplay so the next bind can hand it back in.
     */
    private View tipView;

    public ContainerNews25(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews25(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews25(Context context, TemplateBase template) {
        super(context, template);
    }

    @Override
    public void initView(TemplateBase template) {
        // Must run before updateView; every later lookup and bind depends on these fields.
        inflate(getContext(), R.layout.newssdk_container_news_25, this);

        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_25);
        mTitle = (TextView) findViewById(R.id.news_title_25);
        mLargeImage = (ImageView) findViewById(R.id.news_image_25A);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_25);
        mWatchCount = (TextView) findViewById(R.id.news_source_25);
        mImagesNum = (TextView) findViewById(R.id.news_imagenum_25);
        mImagePlay = (ImageView) findViewById(R.id.news_imageplay_25);
        mIngoreBtn = findViewById(R.id.news_ignore_25);
    }

    @Override
    public void updateView(TemplateBase template) {
        // Identity check: binding the same object again does nothing, even if its fields have
        // changed.
        if (template == null || !(template instanceof TemplateNews)
                || mNewsTemplate == template) {
            return;
        }
        setVisibility(View.VISIBLE);
        mNewsTemplate = (TemplateNews) template;

        // Uses the three-argument image overload. Here updateImage takes only the large image
        // view.
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mLargeImage);
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(),
                mDisplay, null, null, null, null, null, false, false, false, false, tipView, sceneTheme);
        // The title width comes from getFillWidth and not from sibling views; getTemplate() here
        // already returns the newly assigned item.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(),
                mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);

        // Called after the title and display are filled, so the width check sees the current
        // display row, watch count and ignore button.
        ContainerNewsUtil.checkDisplayWidth(getContext(), getTemplate(), mDisplay, mWatchCount, mIngoreBtn);

        if (mWatchCount != null && mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.getUserInfoData())) {
            // Bad JSON in the user info is swallowed, and the watch count keeps its earlier text.
            try {
                JSONObject object = new JSONObject(mNewsTemplate.getUserInfoData());
                if (object != null) {
                    // optString yields "" when "hjnum" is absent, so the hjnum null test never
                    // fails, and the text is still set.
                    String hjnum = object.optString("hjnum");
                    if (mWatchCount != null && hjnum != null) {
                        mWatchCount.setText(getContext().getString(R.string.zhibo_watch_count, hjnum));
                    }
                }
            } catch (Throwable e) {    }
        }
        if (mImagesNum != null && mImagePlay != null) {
            mImagePlay.setVisibility(View.GONE);
            mImagesNum.setVisibility(View.GONE);
            // A null or empty living value leaves both markers hidden once they have been reset
            // above.
            if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.living)) {
                if (mNewsTemplate.living.equals("0")) {
                    if (!TextUtils.isEmpty(mNewsTemplate.livedate)
                            && !mNewsTemplate.livedate.equals("0")) {
                        String livedate = mNewsTemplate.livedate;
                        // Example: "9:05" becomes "09:05"; "10:05" is unchanged because ':' sits
                        // at index 2. Unlike the other card, no play icon is attached to the
                        // duration text.
                        if (livedate.indexOf(":") == 1 && livedate.length() <= 4) {
                            livedate = "0" + mNewsTemplate.livedate;
                        }
                        mImagesNum.setText(livedate);
                        mImagesNum.setVisibility(View.VISIBLE);
                    }
                } else if (mNewsTemplate.living.equals("1")) {
                    mImagePlay.setVisibility(View.VISIBLE);
                }
            }
        }
        // Handlers are attached again each bind, and they read mNewsTemplate when tapped.
        initClick();
        // At bind time all three tappable views are passed together, whereas each tap below passes
        // only its own view.
        ContainerNewsUtil.newsClickPosReport(mNewsTemplate, getContext(), mTitle, mLargeImage, null,null, mDisplay);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mWatchCount, sceneTheme);
    }

    private void initClick() {
        if (mTitle != null) {
            mTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        //防止被点击
                    } else {
                        if (mNewsTemplate != null) {
                            // The flag is set before the cache refresh and title restyle, so both
                            // see the tapped state before the jump and report.
                            mNewsTemplate.native_text_style = 1;
                            TemplateCacheUtil.refresh(mNewsTemplate);
                            ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(),
                                    mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);
                            ActionJump.actionJumpUrlByTemplate(getContext(), mNewsTemplate);
                            ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "", SdkConst.getNewsClickReportUrl(), "");
                        }
                        // Runs even when no template is bound, as long as the debounce allows the
                        // tap.
                        ContainerNewsUtil.newsClickPosReport(mNewsTemplate, getContext(), mTitle, null, null, null, null);
                    }
                }
            });
        }
        if (mLargeImage != null) {
            mLargeImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        //防止被点击
                    } else {
                        if (mNewsTemplate != null) {
                            mNewsTemplate.native_text_style = 1;
                            TemplateCacheUtil.refresh(mNewsTemplate);
                            ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(),
                                    mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);
                            ActionJump.actionJumpUrlByTemplate(getContext(), mNewsTemplate);
                            ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "", SdkConst.getNewsClickReportUrl(), "");
                        }
                        ContainerNewsUtil.newsClickPosReport(mNewsTemplate, getContext(), null, mLargeImage, null, null, null);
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
                                    mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);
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
            // Visibility is reset to visible, then hidden if forced. The template is non-null here
            // because this method runs only after updateView assigns it.
            if (mNewsTemplate.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.GONE);
            }
            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The container acts as both anchor owner and listener, so the popup's result
                    // arrives in onIgnoreClick.
                    AlertIgnorePopupWindow.showSmallPopupWindow(getContext(), ContainerNews25.this, mIngoreBtn, ContainerNews25.this);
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
        // false means this card never handles back navigation itself.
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
        // Theme changes redo the fill-width title and the watch-count color only.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle,
                ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mWatchCount, sceneTheme);
    }

    @Override
    public void onIgnoreClick(List<String> tags) {
        // The ignore action runs first, then a "dislike" report carrying the popup's tags.
        ActionJump.actionIngore(mNewsTemplate);
        ReportManager.reportIgnore(getContext(), "dislike", mNewsTemplate, tags);
    }

    @Override
    public void onImageEnableChange(boolean isEnable) {
        // Reloads the large image when image loading is turned on or off.
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mLargeImage);
    }

    //防止被双击
    private long mLastClick;
    /**
     * Window in milliseconds; it is shared by the title, image and display taps.
     */
    private long mClickInterval = 500;

    private boolean isClickTooFast() {
        long cur = SystemClock.uptimeMillis();
        long del = cur - mLastClick;
        // abs() makes a time earlier than the stored one count as too fast.
        if (Math.abs(del) < mClickInterval) {
            return true;
        }
        // Only an accepted tap moves the timestamp, so a fast burst is measured from the last tap
        // that got through.
        mLastClick = cur;
        return false;
    }
}
