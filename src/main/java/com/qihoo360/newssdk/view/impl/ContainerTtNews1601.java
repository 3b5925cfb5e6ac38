/*
 * Shows a text-only news item as a row with a title, source, comment count, relative time and an
 * ignore button. initView inflates the layout, caches the views and sets the row click once;
 * updateView binds a TtNewsItem and must come after it. A click opens the article URL, reports the
 * click, marks the item read through nativeTextStyle and saves that to the template cache.
 * updateView later reads the same flag to choose a grey or dark title.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.tt.model.TtNewsItem;
import com.qihoo360.newssdk.utils.TimeUtils;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.AlertIgnorePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ContainerTtNews1601 extends ContainerBase {

    private boolean mCommentShow;
    private boolean mTimeShow;
    private boolean mFromIconShow;
    private boolean mFromShow;

    private ViewGroup mRoot;
    private TextView mTitle;
    private LinearLayout mDisplay;
    private ImageView mFromIcon;
    private TextView mFrom;
    private TextView mComment;
    private TextView mTime;
    private View mIngoreBtn;

    private View tipView;

    private TtNewsItem mNewsItem;

    public ContainerTtNews1601(Context context, TemplateBase data) {
        super(context, data);
    }

    public ContainerTtNews1601(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerTtNews1601(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(TemplateBase data) {
        inflate(getContext(), R.layout.newssdk_container_tt_news_1601, this);
        mRoot = (ViewGroup) findViewById(R.id.tt_news_root_layout_1);
        mTitle = (TextView) findViewById(R.id.tt_news_title_1);
        mDisplay = (LinearLayout) findViewById(R.id.tt_news_display_1);
        mFromIcon = (ImageView) findViewById(R.id.tt_news_fromicon_1);
        mFrom = (TextView) findViewById(R.id.tt_news_source_1);
        mComment = (TextView) findViewById(R.id.tt_news_comment_1);
        mTime = (TextView) findViewById(R.id.tt_news_time_1);
        mIngoreBtn = findViewById(R.id.tt_news_ignore_1);

        mRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mNewsItem is read at click time, so the click acts on whichever item updateView
                // bound last.
                ActionJump.actionJumpAdWebviewWithTemplate(getContext(), mNewsItem.articleUrl, mNewsItem, null);
                ReportManager.reportClick(getContext(), mNewsItem, null);
                // Marking the item read and refreshing the cache keeps the title grey when this
                // item is bound again.
                mNewsItem.nativeTextStyle = 1;
                mTitle.setTextColor(0xff878787);
                TemplateCacheUtil.refresh(mNewsItem);
            }
        });
    }


    @Override
    public void updateView(TemplateBase data) {
        //数据分析--> 进行相应的显示
        if (data == null || !(data instanceof TtNewsItem)) return;
        mNewsItem = (TtNewsItem) data;

        mTitle.setText(mNewsItem.title);
        mFrom.setText(mNewsItem.source);

        // Counts longer than four digits are shortened to ten-thousands with one decimal, taken
        // from the fifth digit from the right. For example, 12345 becomes 1.2 plus the news_wan
        // suffix, 10345 drops the zero decimal and becomes 1, and 123456 becomes 12.3. Counts up
        // to 9999 stay as they are.
        String str = Integer.toString(mNewsItem.commentCount);
        if (str.length() > 4) {
            char dot = str.charAt(str.length() - 4);
            if (dot != '0')
                str = str.substring(0, str.length() - 4) + "." + str.charAt(str.length() - 4);
            else
                str = str.substring(0, str.length() - 4);

            str = str + getContext().getString(R.string.news_wan);
        }
        mComment.setText(getContext().getString(R.string.news_comment, str));

        // The ignore listener is replaced on each bind. The popup gets mRoot and the ignore button
        // as anchors, together with the current item.
        mIngoreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertIgnorePopupWindow.showPopupWindow(getContext(), mRoot, mIngoreBtn, mNewsItem, null);
            }
        });

        // 处理时间信息
        if(mNewsItem.beHotTime > 0) {
            // beHotTime is in seconds and is multiplied by 1000 to get Date milliseconds; a value
            // of zero or below hides the time view.
            mTime.setVisibility(View.VISIBLE);
            SimpleDateFormat simple = new SimpleDateFormat("MM-dd HH:mm");
            String time = "";
            time = simple.format(new Date(mNewsItem.beHotTime * 1000L));
            if (mNewsItem.beHotTime > 0) {
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                //格式化日期时间字符串
                String formatString = format.format(new Date(mNewsItem.beHotTime * 1000L));
                // Appending "000" gives the same milliseconds as text. TimeUtils receives it along
                // with the MM-dd HH:mm string, and its result replaces the plain formatted time.
                String update_time = mNewsItem.beHotTime + "000";
                time = TimeUtils.getNewsStampDescription(getContext(), update_time, formatString);
            }
            mTime.setText(time);
        } else {
            mTime.setVisibility(View.GONE);
        }

        // The grey 0xff878787 marks an item already opened; 0xff2c2c2c is the unread title color.
        if(mNewsItem.nativeTextStyle == 1){
            mTitle.setTextColor(0xff878787);
        } else {
            mTitle.setTextColor(0xff2c2c2c);
        }
    }

    @Override
    public TemplateBase getTemplate() {
        // Returns null rather than the bound item, so callers asking this container for its
        // template get nothing.
        return null;
    }

    @Override
    public void onThemeChanged() {

    }

    @Override
    public void onImageEnableChange(boolean on) {

    }
}
