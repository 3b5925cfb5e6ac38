/*
 * Binds the first news item of a TemplateApullNews to a row with a title, one thumbnail, a time, a
 * source, a type label and an image count. It also handles taps on the row and on its ignore
 * button. updateView is the entry point: it stores the template and item, then wires the clicks,
 * fills the text, sizes and loads the image, and applies theme colours, in that order. The click
 * listener and the theme and image callbacks later re-run those same helpers on the stored
 * template and item. Taps share one debounce timestamp, and an accepted tap marks the item as
 * read, saves it and opens its URL.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertIgnorePopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullContainerNewsUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullThemeColorUtil;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.protocol.model.impl.news.NewsThumbImage;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.TimeUtils;
import com.qihoo360.newssdk.view.ContainerBase;

import java.util.List;

/**
 * Acts as its own ignore listener, so the popup opened from the ignore button calls back into
 * onIgnoreClick on this same instance.
 */
public class ContainerApullNews1002 extends ContainerBase implements ApullAlertIgnorePopupWindow.IgnoreListener {

    private static final boolean DEBUG = NewsSDK.isDebug();

    // 模版
    private TemplateApullNews mTemplateApullNews;
    // 模版用于展示的新闻数据
    private ApullNewsItem mApullNewsItem;

    protected ViewGroup mRoot;
    protected TextView mTitle;
    protected ImageView mImageA;
    protected TextView mTime;
    protected TextView mSource;
    protected TextView mNewsType;
    protected TextView mImagesNum;

    private View mIngoreBtn;
    private LinearLayout mDisplay;
    private LinearLayout mBottomGroup;

    // 点击事件防抖配置
    private long mClickInterval = 500;
    /**
     * Uptime in milliseconds of the last accepted row tap; it starts at 0 and changes only when a
     * tap passes the 500 ms check.
     */
    private long mLastClick;

    public ContainerApullNews1002(Context context, TemplateBase templateBase) {
        super(context, templateBase);
    }

    public ContainerApullNews1002(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullNews1002(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase templateBase) {
        // Inflates the layout into this container itself; every lookup below depends on the ids in
        // that layout, and mRoot must be a LinearLayout there.
        inflate(getContext(), R.layout.newssdk_container_apull_news_1002, this);
        mRoot = (LinearLayout) findViewById(R.id.apull_news_layout_1002);
        mTitle = (TextView) findViewById(R.id.apull_news_title_1002);
        mImageA = (ImageView) findViewById(R.id.apull_news_image_1002A);
        mTime = (TextView) findViewById(R.id.apull_news_time_1002);
        mSource = (TextView) findViewById(R.id.apull_news_source_1002);
        mNewsType = (TextView) findViewById(R.id.apull_news_type_1002);
        mImagesNum = (TextView) findViewById(R.id.apull_news_imagenum_1002);
        mIngoreBtn = findViewById(R.id.apull_news_ignore_1002);
        mDisplay = (LinearLayout) findViewById(R.id.apull_news_display_1002);
        mBottomGroup = (LinearLayout) findViewById(R.id.apull_news_bottom_group);

    }

    @Override
    public void updateView(TemplateBase templateBase) {
        // Passing the very same template object again is a no-op, so clicks, text and image are
        // not rebound; null or any other template type also leaves the view as it was.
        if (templateBase != null && templateBase instanceof TemplateApullNews && templateBase != mTemplateApullNews) {
            setVisibility(View.VISIBLE);
            mTemplateApullNews = (TemplateApullNews) templateBase;
            // Only the first entry of news_list is shown, and the list must hold at least one item
            // at this point.
            mApullNewsItem = mTemplateApullNews.news_list.get(0);
            if (mTemplateApullNews.forceIgnorePadding && mRoot != null) {
                mRoot.setPadding(0, 0, 0, 0);
            }
            // 1.初始化点击
            initClick();
            // 2.更新时间、来源、icon模式、加粗
            updateText();
            //3.更新图片
            updateImage();
            //4.更新主题颜色
            updateThemeColor();

        }
    }

    /**
     * 更新图片
     */
    private void updateImage() {

        // Any failure while starting the image load is swallowed, so the size adjustment below
        // still runs.
        try {
            if (mImageA != null && mApullNewsItem != null && mApullNewsItem.thumb_image != null
                    && mApullNewsItem.thumb_image.size() >= 1) {
                NewsThumbImage newsImage = mApullNewsItem.thumb_image.get(0);
                // Uses the URL of the first thumbnail only; the default image options depend on
                // the template type, and the load is tagged with the root scene and subscene.
                ImageLoaderWrapper.getInstance().displayImage(newsImage.url,
                        mImageA, ImageDownloaderConfig
                                .getNewsDefaultLargeIconOptions(getContext(), mTemplateApullNews.type),
                        mTemplateApullNews.rootScene, mTemplateApullNews.rootSubscene);
            }
        } catch (Throwable e) {
        }
        // Picks one of three sizes from the ratio of the right column width to 70 dp. At density
        // 3, 70 dp is 210 px: a width of 420 px gives 2.0 and takes the first branch, 300 px gives
        // about 1.43 and takes the second, and 330 px gives about 1.57 and takes the third.
        int rightWidth = ApullContainerNewsUtil.getRightWidth(getContext(), getTemplate());
        if ((float) rightWidth / DensityUtil.dip2px(getContext(), 70) >= 1.7f) {
            // weight
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) (((View) mImageA.getParent()).getLayoutParams());
            // Fixed box of 7 dp times 16 wide by 70 dp high, a 16:10 shape; at density 3 that is
            // 336 by 210 px, and weight 0 stops the parent from stretching it.
            layoutParams.width = DensityUtil.dip2px(getContext(), 7) * 16;
            layoutParams.weight = 0;
            layoutParams.height = DensityUtil.dip2px(getContext(), 70);
        } else if ((float) (rightWidth) / DensityUtil.dip2px(getContext(), 70) <= 1.5f) {
            // weight
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) (((View) mImageA.getParent()).getLayoutParams());
            layoutParams.width = 0;
            layoutParams.weight = 1;
            // Width comes from the weight, and the height is 10/16 of the column width with
            // integer division, so a 300 px column gives 187 px.
            layoutParams.height = rightWidth * 10 / 16;
        } else {
            // weight
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) (((View) mImageA.getParent()).getLayoutParams());
            layoutParams.width = 0;
            layoutParams.weight = 1;
            // Middle band: the image still fills its space by weight, but its height stays at 70
            // dp.
            layoutParams.height = DensityUtil.dip2px(getContext(), 70);
        }
    }

    /**
     * 更新文字，包括时间、来源、icon模式、加粗
     */
    private void updateText() {
        if (mTime != null) {
            // An empty or null publish time hides the time view instead of showing a blank.
            if (!TextUtils.isEmpty(mApullNewsItem.publish_time)) {
                mTime.setVisibility(View.VISIBLE);
                String time = mApullNewsItem.publish_time;
                // For a negative action, the raw time is turned into a description relative to the
                // template's request timestamp; otherwise it is shown exactly as received.
                if ((mTemplateApullNews.action < 0)) {
                    time = TimeUtils.getStampDescription(getContext(), mTemplateApullNews.requestTs, time);
                }
                mTime.setText(time);
            } else {
                mTime.setVisibility(View.GONE);
            }
        }

        if (mSource != null) {
            if (mApullNewsItem.media != null && !TextUtils.isEmpty(mApullNewsItem.media.source)) {
                mSource.setVisibility(View.VISIBLE);
                mSource.setText(mApullNewsItem.media.source);
            } else {
                mSource.setVisibility(View.GONE);
            }
        }
        if (mNewsType != null) {
            if (!TextUtils.isEmpty(mApullNewsItem.news_type)) {
                mNewsType.setVisibility(View.VISIBLE);
                mNewsType.setText(mApullNewsItem.news_type);
                // The negative half-dp top and bottom padding pulls the label's edges in around
                // its text.
                mNewsType.setPadding(DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f),
                        DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f));
            } else {
                mNewsType.setVisibility(View.GONE);
            }
        }
        if (mImagesNum != null) {
            // Shows the number of detail images through the news_imagenum string; an absent or
            // empty list hides the view.
            if (mApullNewsItem.image_detail != null && mApullNewsItem.image_detail.size() > 0) {
                mImagesNum.setText(
                        getResources().getString(R.string.news_imagenum, "" + mApullNewsItem.image_detail.size()));
                mImagesNum.setVisibility(View.VISIBLE);
            } else {
                mImagesNum.setVisibility(View.GONE);
            }
        }
        // Runs last so the weight of every text view follows isBold after each refresh, including
        // the one made when the row is tapped.
        updateBold();
    }

    private void initClick() {

        if (mRoot != null) {
            // 1.1.点击单元条监听
            mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击过快则忽略
                    if (isClickTooFast()) {
                        return;
                    }
                    // A tap that passes the debounce but finds no item bound does nothing.
                    if (mApullNewsItem != null) {
                        // 1.1.1.上报点击
                        if (!mTemplateApullNews.click_reported) {
                            // The flag is set before the reports are sent, so a later tap never
                            // reports again even if a report call throws.
                            mTemplateApullNews.click_reported = true;
                            ApullReportManager.reportApullSspNewsClick(getContext(), mTemplateApullNews);
                            ApullReportManager.reportApullNewsClick(getContext(), mTemplateApullNews);
                        }

                        // 1.1.2.标题变灰
                        mApullNewsItem.text_style = 1;
                        // 1.1.3.字体变细
                        mApullNewsItem.isBold = false;
                        // 1.1.4.更新时间、来源、icon模式、加粗
                        updateText();
                        // 1.1.5.持久化
                        TemplateCacheUtil.refresh(mTemplateApullNews);
                        // 1.1.6.更新标题
                        ApullContainerNewsUtil.updateTitle(mApullNewsItem, getContext(), mTitle,
                                ApullContainerNewsUtil.getLeftWidth(getContext(), getTemplate(), null), sceneTheme);

                        // 1.1.7.执行点击跳转
                        ApullActionJump.actionJumpAdWebviewWithTemplate(getContext(), mApullNewsItem.url,
                                mTemplateApullNews);
                    }

                }
            });
        }

        // 2.点击忽略
        if (mIngoreBtn != null) {
            // Visibility is reset to VISIBLE on each bind before the check below, so a container
            // reused for a template without forceHideIgnoreButton shows the button again;
            // INVISIBLE keeps the button's space in the layout.
            mIngoreBtn.setVisibility(View.VISIBLE);
            // forceHideIgnoreButton为true时，不显示忽略图标
            if (mTemplateApullNews.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.INVISIBLE);
            }
            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 2.1.出现忽略pop
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerApullNews1002.this,
                            mIngoreBtn, mTemplateApullNews, ContainerApullNews1002.this);
                }
            });
        }
    }

    /**
     * 更新主题颜色
     */
    private void updateThemeColor() {
        // The title is drawn here rather than in updateText, so its look is refreshed on theme
        // changes as well as after a tap.
        ApullContainerNewsUtil.updateTitle(mApullNewsItem, getContext(), mTitle,
                ApullContainerNewsUtil.getLeftWidth(getContext(), getTemplate(), null), sceneTheme);
        ApullContainerNewsUtil.updateDisplayTextColor(getContext(), mSource, sceneTheme);
        ApullContainerNewsUtil.updateDisplayTextColor(getContext(), mTime, sceneTheme);
        // 更新广告文字颜色
        int themeColor = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        // The default colour and a solid background with 3 dp corners are set first; a theme
        // colour of 0 means none is given and keeps these defaults.
        mNewsType.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_4));
        mNewsType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3),
                getContext().getResources().getColor(R.color.apull_common_font_color_4), 0, false));

        if (themeColor != 0) {
            mNewsType.setTextColor(themeColor);
            mNewsType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(),
                    DensityUtil.dip2px(getContext(), 3), themeColor, 0, false));
        }
    }

    /**
     * 更新字重
     */
    private void updateBold() {
        // Needs all four text views to be present, whereas updateText checks each view it fills
        // for null.
        if (mApullNewsItem.isBold) {
            mTime.getPaint().setFakeBoldText(true);
            mSource.getPaint().setFakeBoldText(true);
            mNewsType.getPaint().setFakeBoldText(true);
            mTitle.getPaint().setFakeBoldText(true);
        } else {
            mTime.getPaint().setFakeBoldText(false);
            mSource.getPaint().setFakeBoldText(false);
            mNewsType.getPaint().setFakeBoldText(false);
            mTitle.getPaint().setFakeBoldText(false);
        }
    }

    /**
     * The lifecycle and timer callbacks have nothing to do for this container; onBackPressed
     * returns false so the back press is left to others.
     */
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
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean focus) {

    }

    /**
     * Returns null until the first successful updateView; the width helpers called while binding
     * and on a tap read the template through this method.
     */
    @Override
    public TemplateBase getTemplate() {
        return this.mTemplateApullNews;
    }

    @Override
    public void onThemeChanged() {
        // 更新主题颜色
        updateThemeColor();
    }

    /**
     * ignore按钮的点击回调
     *
     * @param obstruction 忽略的理由列表
     */
    @Override
    public void onIgnoreClick(List<String> obstruction) {
        // 上报忽略结果
        ApullReportManager.reportApullSspNewsIgnore(getContext(), mTemplateApullNews, obstruction);
        // 移除容器
        ApullActionJump.actionIngore(mTemplateApullNews);
    }

    /**
     * 是否显示图片
     *
     * @param enableImage 是否显示图片
     */
    @Override
    public void onImageEnableChange(boolean enableImage) {
        // 支持重新加载图片
        updateImage();
    }

    /**
     * 点击防抖,防止重复点击
     *
     * @return 是否点击过于的快
     */
    private boolean isClickTooFast() {
        // Uptime does not jump when the wall clock is changed, so the window stays steady. A
        // rejected tap does not move mLastClick: with an accepted tap at 10000, a tap at 10300
        // gives 300 and is rejected, and a tap at 10600 gives 600 and becomes the new stored time.
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        } else {
            mLastClick = now;
            return false;
        }
    }
}
