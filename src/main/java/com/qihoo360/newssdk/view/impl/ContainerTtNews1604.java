/*
 * Shows a news item with a title and one large image as a list cell, built from the
 * newssdk_container_tt_news_1604 layout. initView inflates the layout and finds its views.
 * updateView binds a TtNewsItem, filling in the image from middleImage, the source, a shortened
 * comment count and the hot time. The bound item is shared with the cell click handler, which
 * opens the article and marks it read through nativeTextStyle. It is also shared with the ignore
 * button, which opens a popup for that item.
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

public class ContainerTtNews1604 extends ContainerBase {

    /**
     * Set only by updateView, so the click handlers need a TtNewsItem to have been bound before
     * they run.
     */
    private TtNewsItem mNewsItem;

    private ViewGroup mRoot;
    private TextView mTitle;
    private ImageView mImageA;
    private View tipView;
    private boolean mFromShow;
    private boolean mCommentShow;
    private boolean mTimeShow;
    private boolean mFromIconShow;
    private LinearLayout mDisplay;
    private ImageView mFromIcon;
    private TextView mFrom;
    private TextView mComment;
    private TextView mTime;
    private View mIngoreBtn;
    private LinearLayout mBottomGroup;

    public ContainerTtNews1604(Context context, TemplateBase data) {
        super(context, data);
    }

    public ContainerTtNews1604(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContainerTtNews1604(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(TemplateBase data) {
        // 一张大图资讯
        inflate(getContext(), R.layout.newssdk_container_tt_news_1604, this);

        mRoot = (ViewGroup) findViewById(R.id.tt_news_root_layout_2);
        mTitle = (TextView) findViewById(R.id.tt_news_title_2);
        mImageA = (ImageView) findViewById(R.id.tt_news_image_2A);
        mDisplay = (LinearLayout) findViewById(R.id.tt_news_display_2);
        mFromIcon = (ImageView) findViewById(R.id.tt_news_fromicon_2);
        mFrom = (TextView) findViewById(R.id.tt_news_source_2);
        mComment = (TextView) findViewById(R.id.tt_news_comment_2);
        mTime = (TextView) findViewById(R.id.tt_news_time_2);
        mIngoreBtn = findViewById(R.id.tt_news_ignore_2);
        mBottomGroup = (LinearLayout) findViewById(R.id.tt_news_bottom_group);

        // After opening articleUrl and reporting the click, sets nativeTextStyle to 1 and greys
        // the title at once, then passes the changed item to TemplateCacheUtil.refresh. updateView
        // reads the same field, so rebinding this item keeps the grey title.
        mRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                ActionJump.actionJumpAdWebviewWithTemplate(getContext(), mNewsItem.articleUrl, mNewsItem, null);
                ReportManager.reportClick(NewsSDK.getContext(), mNewsItem, null);
                mNewsItem.nativeTextStyle = 1;
                mTitle.setTextColor(0xff878787);
                TemplateCacheUtil.refresh(mNewsItem);
            }
        });
    }

    @Override
    public void updateView(TemplateBase data) {

        // Anything other than a TtNewsItem, including null, leaves the views as they were.
        if (data != null && data instanceof TtNewsItem) {
            mNewsItem = (TtNewsItem) data;

            mTitle.setText(mNewsItem.title);
            // Only middleImage feeds the picture. When it is null, mImageA keeps the image from
            // any earlier binding.
            if (mNewsItem.middleImage != null) {
                ImageLoaderWrapper.getInstance().displayImage(mNewsItem.middleImage.url, mImageA, ImageDownloaderConfig.getDefaultLargeIconOptions(getContext()), mNewsItem.scene, mNewsItem.subscene);
            }
            mFrom.setText(mNewsItem.source);
            // Counts longer than four digits are cut to units of ten thousand, keeping one decimal
            // from the fourth digit from the right unless it is zero. 45678 gives "4.5" and 30500
            // gives "3", each followed by the news_wan text.
            String str = Integer.toString(mNewsItem.commentCount);
            if (str.length() > 4) {
                if (str.charAt(str.length() - 4) != '0') {
                    str = str.substring(0, str.length() - 4) + "." + str.charAt(str.length() - 4);
                } else {
                    str = str.substring(0, str.length() - 4);
                }
                str = str + getContext().getString(R.string.news_wan);
            }
            mComment.setText(getContext().getString(R.string.news_comment, str));
            // Rebound on every update, and it reads mNewsItem at click time, so the popup gets the
            // current item.
            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertIgnorePopupWindow.showPopupWindow(getContext(), mRoot, mIngoreBtn, mNewsItem, null);
                }
            });

            // The seconds value becomes milliseconds twice: multiplied by 1000 for Date, and as
            // text with "000" appended for TimeUtils, which also receives the MM-dd HH:mm string.
            // A value of zero or less hides the time.
            if (mNewsItem.beHotTime > 0) {
                mTime.setVisibility(View.VISIBLE);
                // 时间
                SimpleDateFormat format1 = new SimpleDateFormat("MM-dd HH:mm");
                String date = format1.format(new Date(mNewsItem.beHotTime * 1000));
                mTime.setText(mNewsItem.beHotTime > 0 ? TimeUtils.getNewsStampDescription(getContext(), mNewsItem.beHotTime + "000", date) : date);
            }
            else {
                mTime.setVisibility(GONE);
            }

            // Setting a color in both branches keeps a rebound cell from carrying over the grey of
            // a read item.
            if (mNewsItem.nativeTextStyle == 1) {
                mTitle.setTextColor(0xff878787);
            }
            else {
                mTitle.setTextColor(0xff2c2c2c);
            }
        }
    }

    @Override
    public void onThemeChanged() {

    }

    @Override
    public void onImageEnableChange(boolean imageEnable) {

    }

    @Override
    public TemplateBase getTemplate() {
        return null;
    }
}
