package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateMedia;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

/**
 * Head of the we-media list (type 1219, put first by MediaListFilter): shows the first media, which
 * the head holds as JSON, and under it a row that opens the page of all media (url).
 */
public class ContainerNews19 extends ContainerBase {
    private LinearLayout mMediaGroup;
    private TextView mMore;
    private ContainerNews18 mMediaView;
    private TemplateMedia mTemplateMedia;

    public ContainerNews19(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews19(Context context, TemplateBase tNews) {
        super(context, tNews);
    }

    @Override
    public void initView(TemplateBase tNews) {
        inflate(getContext(), R.layout.newssdk_container_news_19, this);
        mMediaGroup = (LinearLayout) findViewById(R.id.news_root_layout_19);
        mMore = (TextView) findViewById(R.id.news_more_19);
    }

    @Override
    public void updateView(TemplateBase tBase) {
        if (!(tBase instanceof TemplateMedia) || mTemplateMedia == tBase) {
            return;
        }
        mTemplateMedia = (TemplateMedia) tBase;

        TemplateMedia first = TextUtils.isEmpty(mTemplateMedia.native_relative_media) ? null
                : TemplateMedia.createFromJsonString(mTemplateMedia.native_relative_media);
        if (first == null) {
            mMediaGroup.removeAllViews();
            mMediaView = null;
        } else if (mMediaView == null) {
            mMediaView = new ContainerNews18(getContext(), first);
            mMediaGroup.addView(mMediaView);
        } else {
            mMediaView.updateView(first);
        }

        mMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = new Bundle();
                extras.putString("extra_key_scene_comm_data", mTemplateMedia.getSceneCommData().toJsonString());
                ActionJump.actionJumpUrl(getContext(), mTemplateMedia.url, extras);
            }
        });
        mMore.setVisibility(TextUtils.isEmpty(mTemplateMedia.url) ? View.GONE : View.VISIBLE);
        updateThemeColor();
    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplateMedia;
    }

    private void updateThemeColor() {
        mMore.setTextColor(getContext().getResources().getColor(R.color.common_font_color_3));
        int txtColor = ThemeColorUtil.getThemeAppSecordLevelColor(getContext(), sceneTheme);
        if (txtColor != 0) {
            mMore.setTextColor(txtColor);
        }
    }

    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean enable) {
        // The media view under it registers for theme and image changes itself.
    }
}
