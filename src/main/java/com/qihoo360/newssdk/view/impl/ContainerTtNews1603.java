/*
 * Shows a news item with a title and up to three images as one list cell, built from the
 * newssdk_container_tt_news_1603 layout. initView inflates the layout and finds its views once,
 * and updateView then binds a TtNewsItem to them and may run many times. The item stored by
 * updateView is shared with both click handlers. Tapping the cell opens the article and marks it
 * read, and the ignore button opens a popup for that item. The read mark is kept in the item's
 * nativeTextStyle, which updateView reads to choose the title color.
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

public class ContainerTtNews1603 extends ContainerBase {

    /**
     * Item last bound by updateView. It is null until then, so a click needs updateView to have
     * run with a TtNewsItem first.
     */
    private TtNewsItem mNewsItem;

    private ViewGroup mRoot;
    private TextView mTitle;
    private ImageView mImageA;
    private ImageView mImageB;
    private ImageView mImageC;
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

    public ContainerTtNews1603(Context context, TemplateBase data) {
        super(context, data);
    }

    public ContainerTtNews1603(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContainerTtNews1603(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(TemplateBase data) {
        // 三图资讯
        inflate(getContext(), R.layout.newssdk_container_tt_news_1603, this);

        mRoot = (ViewGroup) findViewById(R.id.tt_news_root_layout_3);
        mTitle = (TextView) findViewById(R.id.tt_news_title_3);
        mImageA = (ImageView) findViewById(R.id.tt_news_image_3A);
        mImageB = (ImageView) findViewById(R.id.tt_news_image_3B);
        mImageC = (ImageView) findViewById(R.id.tt_news_image_3C);
        mDisplay = (LinearLayout) findViewById(R.id.tt_news_display_3);
        mFromIcon = (ImageView) findViewById(R.id.tt_news_fromicon_3);
        mFrom = (TextView) findViewById(R.id.tt_news_source_3);
        mComment = (TextView) findViewById(R.id.tt_news_comment_3);
        mTime = (TextView) findViewById(R.id.tt_news_time_3);
        mIngoreBtn = findViewById(R.id.tt_news_ignore_3);

        // Opens articleUrl and reports the click. It then sets nativeTextStyle to 1 and greys the
        // title at once, and passes the changed item to TemplateCacheUtil.refresh. Because
        // updateView checks the same field, binding this item again keeps the grey title.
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

        // Null data or data that is not a TtNewsItem is ignored, and the views keep their previous
        // contents.
        if (data != null && data instanceof TtNewsItem) {
            mNewsItem = (TtNewsItem) data;

            mTitle.setText(mNewsItem.title);
            // Each image slot is filled only when the list has a non-null entry at that index. A
            // list of two leaves mImageC untouched, so it still shows whatever it held before.
            if (mNewsItem != null && mNewsItem.imageList != null) {
                if (mNewsItem.imageList.size() >= 1 && mNewsItem.imageList.get(0) != null) {
                    ImageLoaderWrapper.getInstance().displayImage(mNewsItem.imageList.get(0).url, mImageA, ImageDownloaderConfig.getDefaultLargeIconOptions(getContext()), mNewsItem.scene, mNewsItem.subscene);
                }
                if (mNewsItem.imageList.size() >= 2 && mNewsItem.imageList.get(1) != null) {
                    ImageLoaderWrapper.getInstance().displayImage(mNewsItem.imageList.get(1).url, mImageB, ImageDownloaderConfig.getDefaultLargeIconOptions(getContext()), mNewsItem.scene, mNewsItem.subscene);
                }
                if (mNewsItem.imageList.size() >= 3 && mNewsItem.imageList.get(2) != null) {
                    ImageLoaderWrapper.getInstance().displayImage(mNewsItem.imageList.get(2).url, mImageC, ImageDownloaderConfig.getDefaultLargeIconOptions(getContext()), mNewsItem.scene, mNewsItem.subscene);
                }
            }
            mFrom.setText(mNewsItem.source);
            // A count over four digits is shown in units of ten thousand, with at most one decimal
            // taken from the fourth digit from the right and no rounding. 12345 becomes "1.2" plus
            // the news_wan text, 120000 becomes "12" plus it, and 9999 stays "9999".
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
            // The listener is set again on each update and reads mNewsItem only when clicked, so
            // it acts on the latest bound item.
            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertIgnorePopupWindow.showPopupWindow(getContext(), mRoot, mIngoreBtn, mNewsItem, null);
                }
            });

            // beHotTime is treated as seconds. It is multiplied by 1000 for Date, and TimeUtils
            // gets it as millisecond text by appending "000" (1500000000 becomes "1500000000000")
            // together with the MM-dd HH:mm text. Zero or a negative value hides the time view.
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

            // Both branches set a color, so a cell rebound from a read item to an unread one goes
            // back to the dark title.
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

    /**
     * Returns null instead of the bound item.
     */
    @Override
    public TemplateBase getTemplate() {
        return null;
    }
}
