/*
 * Renders one news item as a card with a title, up to three thumbnails and a meta line of time,
 * source, type label and picture count, and handles its click and ignore actions. updateView binds
 * a template and keeps its first news item. It then wires clicks, fills the text, loads the images
 * and applies theme colors, in that order. The title text is set only in the theme step and again
 * after a click. The click handler, the theme callback and the image-enable callback all rerun the
 * same private helpers against the shared template and item fields, so those fields must be bound
 * before any of them run.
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

public class ContainerApullNews1003 extends ContainerBase implements ApullAlertIgnorePopupWindow.IgnoreListener {

    private final static boolean DEBUG = NewsSDK.isDebug();

    /**
     * Template currently bound. updateView compares against it by reference to skip rebinding the
     * same instance, and it stays null until the first successful bind.
     */
    protected TemplateApullNews mTemplateApullNews;

    protected ViewGroup mRoot;
    protected TextView mTitle;
    protected ImageView mImageA;
    protected ImageView mImageB;
    protected ImageView mImageC;
 
    protected TextView mTime;
    protected TextView mSource;
    protected TextView mNewsType;
    protected TextView mImagesNum;

    protected View mIngoreBtn;

    /**
     * First entry of the template's news_list. All text, images, click handling and bold state are
     * read from this item only.
     */
    protected ApullNewsItem mApullNewsItem;

    public ContainerApullNews1003(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullNews1003(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullNews1003(Context context, TemplateBase templateBase) {
        super(context, templateBase);
    }

    @Override
    public void initView(TemplateBase templateBase) {
        inflate(getContext(), R.layout.newssdk_container_apull_news_1003, this);

        mRoot = (LinearLayout) findViewById(R.id.apull_news_layout_1003);
        mTitle = (TextView) findViewById(R.id.apull_news_title_1003);
        mImageA = (ImageView) findViewById(R.id.apull_news_image_1003A);
        mImageB = (ImageView) findViewById(R.id.apull_news_image_1003B);
        mImageC = (ImageView) findViewById(R.id.apull_news_image_1003C);


        mTime = (TextView) findViewById(R.id.apull_news_time_1003);
        mSource = (TextView) findViewById(R.id.apull_news_source_1003);
        mNewsType = (TextView) findViewById(R.id.apull_news_type_1003);
        mImagesNum = (TextView) findViewById(R.id.apull_news_imagenum_1003);

       
        
        mIngoreBtn = findViewById(R.id.apull_news_ignore_1003);
    }

    @Override
    public void updateView(TemplateBase templateBase) {
        // A null template, a different template type or the very instance already shown leave the
        // view untouched.
        if (templateBase == null || !(templateBase instanceof TemplateApullNews) || templateBase == mTemplateApullNews) {
            return;
        }
        setVisibility(View.VISIBLE);
        mTemplateApullNews = (TemplateApullNews) templateBase;
        // Only the first item is shown, so news_list must hold at least one entry.
        mApullNewsItem = mTemplateApullNews.news_list.get(0);
        if (mTemplateApullNews.forceIgnorePadding && mRoot != null) {
            mRoot.setPadding(0, 0, 0, 0);
        }

        initClick();

        // updateText also sets the bold paint on the title, which updateThemeColor afterwards
        // fills with text and colors.
        updateText();
        updateImage();

        updateThemeColor();
    }

    /**
     * Loads thumbnails 0, 1 and 2 into image views A, B and C. A view whose index is beyond the
     * list's size is not reloaded, so with two thumbnails C keeps what it had. Load errors are
     * swallowed so the height pass below still runs.
     */
    private void updateImage() {
        try {
            if (mImageA != null) {
                if (mApullNewsItem != null && mApullNewsItem.thumb_image != null && mApullNewsItem.thumb_image.size() >= 1) {
                    NewsThumbImage newsThumbImage = mApullNewsItem.thumb_image.get(0);
                    String imageURL = newsThumbImage.url;
                    ImageLoaderWrapper.getInstance().displayImage(imageURL, mImageA, ImageDownloaderConfig.getNewsDefaultLargeIconOptions(getContext(), mTemplateApullNews.type), mTemplateApullNews.rootScene, mTemplateApullNews.rootSubscene);
                }
            }

            if (mImageB != null) {
                if (mApullNewsItem != null && mApullNewsItem.thumb_image != null && mApullNewsItem.thumb_image.size() >= 2) {
                    NewsThumbImage newsThumbImage = mApullNewsItem.thumb_image.get(1);
                    String imageURL = newsThumbImage.url;
                    ImageLoaderWrapper.getInstance().displayImage(imageURL, mImageB, ImageDownloaderConfig.getNewsDefaultLargeIconOptions(getContext(), mTemplateApullNews.type), mTemplateApullNews.rootScene, mTemplateApullNews.rootSubscene);
                }
            }

            if (mImageC != null) {
                if (mApullNewsItem != null && mApullNewsItem.thumb_image != null && mApullNewsItem.thumb_image.size() >= 3) {
                    NewsThumbImage newsThumbImage = mApullNewsItem.thumb_image.get(2);
                    String imageURL = newsThumbImage.url;
                    ImageLoaderWrapper.getInstance().displayImage(imageURL, mImageC, ImageDownloaderConfig.getNewsDefaultLargeIconOptions(getContext(), mTemplateApullNews.type), mTemplateApullNews.rootScene, mTemplateApullNews.rootSubscene);
                }
            }

        } catch (Throwable e) {
            // 图片加载失败时忽略
        }

        // The heights compare this width against 70dp. With 70dp at 210px, a 400px width gives a
        // ratio of 1.90, at least 1.7, so the heights become 400*10/16 = 250. A 340px width gives
        // 1.62, inside the band, so the heights stay 210px. A 300px width gives 1.43, so the
        // heights become 187 after integer division.
        int width = ApullContainerNewsUtil.getRightWidth(getContext(), getTemplate());
        if ((((float) width) / DensityUtil.dip2px(getContext(), 70) >= 1.7f) || (((float) width) / DensityUtil.dip2px(getContext(), 70) <= 1.5f)) {
            //image按1比1.6的ratio展示
            mImageA.getLayoutParams().height = width * 10 / 16;
            if (mImageB != null) {
                mImageB.getLayoutParams().height = width * 10 / 16;
            }
            if (mImageC != null) {
                mImageC.getLayoutParams().height = width * 10 / 16;
            }
        } else {
            mImageA.getLayoutParams().height = DensityUtil.dip2px(getContext(), 70);
            if (mImageB != null) {
                mImageB.getLayoutParams().height = DensityUtil.dip2px(getContext(), 70);
            }
            if (mImageC != null) {
                mImageC.getLayoutParams().height = DensityUtil.dip2px(getContext(), 70);
            }
           
        }
    }

    /**
     * Shows each meta field only when it has a value and hides it with GONE otherwise, so empty
     * fields take no space. It ends by syncing the bold state.
     */
    private void updateText() {
        if (mTime != null) {
            if (!TextUtils.isEmpty(mApullNewsItem.publish_time)) {
                mTime.setVisibility(View.VISIBLE);
                String time = mApullNewsItem.publish_time;
                // A negative action turns the raw publish_time into a description relative to the
                // template's requestTs. Other actions show the string as received.
                if (mTemplateApullNews.action < 0) {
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
               // Uses 3dp horizontal padding and a negative 0.5dp vertical padding around the
               // label text.
               mNewsType.setPadding(DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f), DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f));
            } else {
                mNewsType.setVisibility(View.GONE);
            }
        }

        if (mImagesNum != null) {
            if (mApullNewsItem.image_detail != null && mApullNewsItem.image_detail.size() > 0) {
                // The count of image_detail entries fills the news_imagenum string. A null or
                // empty list hides the view.
                mImagesNum.setText(getResources().getString(R.string.news_imagenum, "" + mApullNewsItem.image_detail.size()));
                mImagesNum.setVisibility(View.VISIBLE);
            } else {
                mImagesNum.setVisibility(View.GONE);
            }
        }
        
        
       

        updateBold();
    }

    /**
     * Uptime of the last accepted click, starting at 0, and the minimum gap in milliseconds
     * between accepted clicks.
     */
    private long mLastClick;
    private long mClickInterval = 500;

    private void initClick() {
        if (mRoot != null) {
            mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }

                    if (mApullNewsItem != null) {
                        // click_reported lives on the template, so the two click reports go out
                        // once per template no matter how often it is tapped.
                        if (!mTemplateApullNews.click_reported) {
                            mTemplateApullNews.click_reported = true;
                            ApullReportManager.reportApullSspNewsClick(getContext(), mTemplateApullNews);
                            ApullReportManager.reportApullNewsClick(getContext(), mTemplateApullNews);
                        }
                        // Marks the item as read with text_style 1 and no bold, redraws the meta
                        // line without bold, and hands the changed template to
                        // TemplateCacheUtil.refresh.
                        mApullNewsItem.text_style = 1;
                        mApullNewsItem.isBold = false;
                        updateText();
                        TemplateCacheUtil.refresh(mTemplateApullNews);

                        // The title is redrawn after the item changes so it reflects the new
                        // text_style before the webview opens.
                        ApullContainerNewsUtil.updateTitle(mApullNewsItem, getContext(), mTitle, ApullContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);

                        ApullActionJump.actionJumpAdWebviewWithTemplate(getContext(), mApullNewsItem.url, mTemplateApullNews);
                    }
                }
            });
        }

        if (mIngoreBtn != null) {
            mIngoreBtn.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the button's space in the layout. The click
            // listener below is still attached.
            if (mTemplateApullNews.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.INVISIBLE);
            }
            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This container is passed twice, the last time as the IgnoreListener, so the
                    // reasons picked in the popup come back through onIgnoreClick.
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerApullNews1003.this, mIngoreBtn, mTemplateApullNews, ContainerApullNews1003.this);
                }
            });
        }
    }

    /**
     * Fills the title for the current width and sceneTheme, and recolors source and time for
     * sceneTheme.
     */
    private void updateThemeColor() {
        ApullContainerNewsUtil.updateTitle(mApullNewsItem, getContext(), mTitle, ApullContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);
        ApullContainerNewsUtil.updateDisplayTextColor(getContext(), mSource, sceneTheme);
        ApullContainerNewsUtil.updateDisplayTextColor(getContext(), mTime, sceneTheme);
     

        int bgColor = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
       
        // The type label first gets the default font color 4 for both text and background. A
        // non-zero theme color from getThemeAppAdColor then replaces both, so 0 means no theme
        // override.
        mNewsType.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_4));
        mNewsType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), getContext().getResources().getColor(R.color.apull_common_font_color_4), 0, false));
        if (bgColor != 0) {
            mNewsType.setTextColor(bgColor);
            mNewsType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), bgColor, 0, false));
        }
    }

    private void updateBold() {
        // Fake bold is set or cleared on title, time, source and type label together, so all four
        // always follow the item's isBold.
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
     * The card keeps no running state, so the pause, resume, destroy, timer and focus callbacks do
     * nothing.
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
        // Returning false leaves the back press to the caller.
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean isFocused) {

    }

    @Override
    public void onThemeChanged() {
        // Reapplies title and meta colors for the new sceneTheme without rebinding the template.
        updateThemeColor();
    }

    @Override
    public TemplateBase getTemplate() {
        // Null until updateView binds a TemplateApullNews. updateImage reads it to compute the
        // image width.
        return mTemplateApullNews;
    }

    @Override
    public void onIgnoreClick(List<String> list) {
        // The reasons chosen in the popup are reported with the template before the template is
        // passed to ApullActionJump.actionIngore.
        ApullReportManager.reportApullSspNewsIgnore(getContext(), mTemplateApullNews, list);
        ApullActionJump.actionIngore(mTemplateApullNews);
    }

    @Override
    public void onImageEnableChange(boolean imageEnable) {
        // Reruns the whole image pass, reloading thumbnails and recomputing their heights.
        updateImage();
    }

    /**
     * Accepts a click only when at least mClickInterval ms have passed since the last accepted
     * one, and rejected taps do not move mLastClick. With an accepted click at 1000, a tap at 1300
     * is dropped, while one at 1600 is accepted and becomes the new reference. uptimeMillis is not
     * affected by wall-clock changes.
     */
    private boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        boolean fast = Math.abs(now - mLastClick) < mClickInterval;
        if (!fast) {
            mLastClick = now;
        }
        return fast;
    }
}
