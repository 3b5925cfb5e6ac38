package com.qihoo360.newssdk.video.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.InfoCommentItemView;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateVideo;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.video.view.LookMoreView;
import com.qihoo360.newssdk.video.view.RelateVideoView;
import com.qihoo360.newssdk.video.widget.SimpleLevelAdapter;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;

/**
 * List of the video page under the player: related videos, the "look more" row, ads and
 * comments, each block at its own level (see DATALEVEL).
 */
public class VideoInfoAdapter extends SimpleLevelAdapter<Object> {

    /** Blocks of the list, in the order they are shown. */
    public enum DATALEVEL {
        RELATE(1.0F), LOOKMORE(2.0F), AD(3.0F), COMMENT(4.0F);

        private final float level;

        DATALEVEL(float level) {
            this.level = level;
        }

        public float getLevel() {
            return level;
        }
    }

    /** The "look more" row; arg1 == 1 while the next page of related videos loads. */
    public static class LookMoreData {
        public int arg1;
    }

    public static final LookMoreData TYPE_LOOKMORE = new LookMoreData();

    private static final int TYPE_COMMENT = 1;
    private static final int TYPE_RELATE = 2;
    private static final int TYPE_MORE = 3;
    private static final int TYPE_TEXT = 5;

    private final Context context;
    private final TemplateNews template;
    private final int theme;
    private final SceneCommData sceneCommData;
    private String pageRawUrl;
    private String rptid;

    public VideoInfoAdapter(Context context, TemplateNews template, int theme, SceneCommData sceneCommData) {
        this.context = context;
        this.template = template;
        this.theme = theme;
        this.sceneCommData = sceneCommData;
    }

    public void setPageRawUrl(String pageRawUrl, String rptid) {
        this.pageRawUrl = pageRawUrl;
        this.rptid = rptid;
    }

    @Override
    public int getViewTypeCount() {
        return ContainerFactory.getTypeCount() + 6;
    }

    @Override
    public int getItemViewType(int position) {
        Object data = getItem(position);
        if (data instanceof InfoCommentData) {
            return ContainerFactory.getTypeCount() + TYPE_COMMENT;
        } else if (data instanceof TemplateRelateVideo) {
            return ContainerFactory.getTypeCount() + TYPE_RELATE;
        } else if (data == TYPE_LOOKMORE) {
            return ContainerFactory.getTypeCount() + TYPE_MORE;
        } else if (data instanceof TemplateBase) {
            return ContainerFactory.getViewType((TemplateBase) data);
        }
        return ContainerFactory.getTypeCount() + TYPE_TEXT;
    }

    /** 1 comment, 2 related video, 3 look more, 5 text row; zero or below for template rows. */
    public int getItemViewTypeFixed(int position) {
        return getItemViewType(position) - ContainerFactory.getTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object data = getItem(position);
        View retView;
        switch (getItemViewTypeFixed(position)) {
            case TYPE_COMMENT: {
                InfoCommentItemView view = convertView instanceof InfoCommentItemView
                        ? (InfoCommentItemView) convertView : InfoCommentItemView.create(context);
                view.setCommentItemData(pageRawUrl, rptid, (InfoCommentData) data, theme, sceneCommData);
                retView = view;
                break;
            }
            case TYPE_RELATE: {
                RelateVideoView view = convertView instanceof RelateVideoView
                        ? (RelateVideoView) convertView : RelateVideoView.create(context);
                view.setRelateVideoData((TemplateRelateVideo) data, theme);
                retView = view;
                break;
            }
            case TYPE_MORE: {
                LookMoreView view = convertView instanceof LookMoreView
                        ? (LookMoreView) convertView : LookMoreView.create(context);
                view.setStatus(TYPE_LOOKMORE.arg1 == 1);
                retView = view;
                break;
            }
            case TYPE_TEXT: {
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                view.setGravity(Gravity.CENTER);
                int padding = DensityUtil.dip2px(context, 12);
                view.setPadding(0, padding, 0, padding);
                view.setText(data != null ? data.toString() : "");
                retView = view;
                break;
            }
            default: {
                TemplateBase base = (TemplateBase) data;
                if (convertView instanceof ContainerBase) {
                    ((ContainerBase) convertView).updateView(base);
                    retView = convertView;
                } else {
                    retView = ContainerFactory.build(context, base);
                    if (retView == null) {
                        return new View(context);
                    }
                }
                break;
            }
        }
        TypedArray ta = context.getResources().obtainTypedArray(theme);
        if (ta != null) {
            retView.setBackgroundColor(ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_video_adapter_bg, 0xffffffff));
        }
        return retView;
    }
}
