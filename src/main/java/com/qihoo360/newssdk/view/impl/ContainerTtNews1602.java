/*
 * Shows a news item with a large image, an optional play icon, a title, source, comment count,
 * relative time and an ignore button. initView inflates the layout, caches the views and sets a
 * click listener on the container itself; updateView binds a TtNewsItem afterwards. A click opens
 * the article URL, reports the click with the SDK-wide context, flags the item read through
 * nativeTextStyle and refreshes the template cache. updateView reads that flag back to choose the
 * title color. Comment count and time are formatted the same way as in ContainerTtNews1601.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.tt.model.TtNewsItem;
import com.qihoo360.newssdk.utils.TimeUtils;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.AlertIgnorePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ContainerTtNews1602 extends ContainerBase {

    private boolean mCommentShow;
    private boolean mTimeShow;
    private boolean mFromIconShow;
    private boolean mFromShow;

    private ViewGroup mRoot;
    private ImageView mPlay;
    private TextView mTitle;
    private ImageView mLargeImage;
    private LinearLayout mDisplay;
    private ImageView mFromIcon;
    private TextView mFrom;
    private TextView mComment;
    private TextView mTime;
    private View mIngoreBtn;

    private View tipView;

    private TtNewsItem mNewsItem;

    public ContainerTtNews1602(Context context, TemplateBase data) {
        super(context, data);
    }

    public ContainerTtNews1602(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerTtNews1602(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void initView(TemplateBase data) {
        inflate(getContext(), R.layout.newssdk_container_tt_news_1602, this);
        mRoot = (ViewGroup) findViewById(R.id.tt_news_root_layout_4);
        mPlay = (ImageView) findViewById(R.id.tt_news_video_playbtn);
        mTitle = (TextView) findViewById(R.id.tt_news_title_4);
        mLargeImage = (ImageView) findViewById(R.id.tt_news_image_4A);
        mDisplay = (LinearLayout) findViewById(R.id.tt_news_display_4);
        mFromIcon = (ImageView) findViewById(R.id.tt_news_fromicon_4);
        mFrom = (TextView) findViewById(R.id.tt_news_source_4);
        mComment = (TextView) findViewById(R.id.tt_news_comment_4);
        mTime = (TextView) findViewById(R.id.tt_news_time_4);
        mIngoreBtn = findViewById(R.id.tt_news_ignore_4);

        // The listener is on the whole container rather than on mRoot, and it reads mNewsItem when
        // clicked.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionJump.actionJumpAdWebviewWithTemplate(getContext(), mNewsItem.articleUrl, mNewsItem, null);
                // The report uses NewsSDK's context rather than the view's own context.
                ReportManager.reportClick(NewsSDK.getContext(), mNewsItem, null);
                // Setting nativeTextStyle to 1 and refreshing the cache keeps the title grey when
                // this item is bound again.
                mNewsItem.nativeTextStyle = 1;
                mTitle.setTextColor(0xff878787);
                TemplateCacheUtil.refresh(mNewsItem);
            }
        });
    }

    @Override
    public void updateView(TemplateBase data) {
        if (data == null || !(data instanceof TtNewsItem)) return;
        mNewsItem = (TtNewsItem) data;

        mTitle.setText(mNewsItem.title);

        // Only the first large image is shown. If the list is empty, null or starts with null, the
        // image view is cleared.
        if(mNewsItem.largeImageList != null && mNewsItem.largeImageList.size() > 0 && mNewsItem.largeImageList.get(0) != null) {
            // The image loads with the banner options and the item's own scene and subscene.
            ImageLoaderWrapper.getInstance().displayImage(mNewsItem.largeImageList.get(0).url, mLargeImage, ImageDownloaderConfig.getDefaultBannerOptions(getContext()), mNewsItem.scene, mNewsItem.subscene);
        } else {
            mLargeImage.setImageDrawable(null);
        }

        mFrom.setText(mNewsItem.source);

        // Counts longer than four digits are shown in ten-thousands with one decimal, taken from
        // the fifth digit from the right. For example, 56789 gives 5.6 plus news_wan, 50789 gives
        // just 5, and 9999 stays 9999.
        String str = Integer.toString(mNewsItem.commentCount);
        if (str.length() > 4) {
            char dot = str.charAt(str.length() - 4);
            if (dot != '0')
                str = str.substring(0, str.length() - 4) + "." + str.charAt(str.length() - 4);
            else
                str = str.substring(0, str.length() - 4);

            str = str + getContext().getString(R.string.news_wan);
        }

        // hasVideo only toggles the play icon overlay; a click still opens articleUrl.
        if(mNewsItem.hasVideo) {
            mPlay.setVisibility(View.VISIBLE);
        } else {
            mPlay.setVisibility(View.GONE);
        }

        mComment.setText(getContext().getString(R.string.news_comment, str));

        // The listener is replaced on each bind, so the popup always gets the current item,
        // anchored on the ignore button inside mRoot.
        mIngoreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertIgnorePopupWindow.showPopupWindow(getContext(), mRoot, mIngoreBtn, mNewsItem, null);
            }
        });

        // 处理时间信息
        if(mNewsItem.beHotTime > 0) {
            // beHotTime counts seconds. Multiplying by 1000 gives Date milliseconds, formatted in
            // the default time zone; a value of zero or below hides the time view.
            mTime.setVisibility(View.VISIBLE);
            SimpleDateFormat simple = new SimpleDateFormat("MM-dd HH:mm");
            String time = "";
            time = simple.format(new Date(mNewsItem.beHotTime * 1000L));
            if (mNewsItem.beHotTime > 0) {
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                //格式化日期时间字符串
                String formatString = format.format(new Date(mNewsItem.beHotTime * 1000L));
                // The "000" suffix turns the seconds into a milliseconds string for TimeUtils,
                // whose result replaces the plain MM-dd HH:mm text.
                String update_time = mNewsItem.beHotTime + "000";
                time = TimeUtils.getNewsStampDescription(getContext(), update_time, formatString);
            }
            mTime.setText(time);
        } else {
            mTime.setVisibility(View.GONE);
        }

        // Grey 0xff878787 marks an opened item; dark 0xff2c2c2c marks an unread one.
        if(mNewsItem.nativeTextStyle == 1){
            mTitle.setTextColor(0xff878787);
        } else {
            mTitle.setTextColor(0xff2c2c2c);
        }
    }

    @Override
    public TemplateBase getTemplate() {
        // Returns null rather than mNewsItem, so callers asking this container for its template
        // get nothing.
        return null;
    }

    @Override
    public void onThemeChanged() {

    }

    /**
     * Image toggles have no effect here; the large image is set only in updateView.
     */
    @Override
    public void onImageEnableChange(boolean on) {

    }
}
