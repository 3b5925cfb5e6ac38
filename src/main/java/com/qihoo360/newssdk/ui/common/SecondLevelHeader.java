/*
 * Builds a horizontal row of channel labels, one TextView for each SubChannel whose status is
 * "show", in list order, colored from the theme. Tapping a label takes scene data from
 * getNewSceneData, marks it as non-portal, opens the sub-channel page with the channel and scene
 * data serialized into a Bundle, and sends a click report. onThemeChanged recolors every child
 * with the new theme's color.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.impl.channel.SubChannel;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.util.List;

public class SecondLevelHeader extends LinearLayout {

    private SceneCommData mSceneCommData;

    private List<SubChannel> mSubChannelList;

    private int mTheme;

    /**
     * This constructor skips init, so the header gets no labels, padding or layout params.
     */
    public SecondLevelHeader(Context context) {
        super(context);
    }

    public SecondLevelHeader(Context context, List<SubChannel> subChannelList, SceneCommData sceneCommData, int theme) {
        super(context);
        mSubChannelList = subChannelList;
        mSceneCommData = sceneCommData;
        mTheme = theme;
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(getContext(), 48));
        setPadding(DensityUtil.dip2px(getContext(), 15), 0, 0, 0);
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER_VERTICAL);
        // The theme id is read as a typed array and indexed with the NewsSDKTheme styleable index;
        // a missing entry falls back to the given default color.
        TypedArray typedArray = getResources().obtainTypedArray(mTheme);
        int color = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_title_second_level_text_color, 0xfff5f5f5);
        typedArray.recycle();
        // A null or empty list leaves the header with no labels; channels with any other status
        // are skipped.
        if (mSubChannelList != null && mSubChannelList.size() > 0) {
            for (final SubChannel channel : mSubChannelList) {
                if ("show".equals(channel.status)) {
                    TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.newssdk_second_level_channel_text, this, false);
                    textView.setText(channel.name);
                    // The tag stores the channel so other code holding the view can find which
                    // channel it shows.
                    textView.setTag(channel);
                    textView.setTextColor(color);
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SceneCommData sceneCommData =  SceneCommData.getNewSceneData(mSceneCommData);
                            // If getNewSceneData returns null, the tap neither opens a page nor
                            // sends a report.
                            if (sceneCommData != null) {
                                sceneCommData.isPortal = false;
                                Bundle bundle = new Bundle();
                                bundle.putString("channel_info", channel.toJsonString());
                                bundle.putString("extra_key_scene_comm_data", sceneCommData.toJsonString());
                                ActionJump.actionJumpSubChannelPage(getContext(), bundle);
                                // The extra report parameter has the form "&channel=" plus the id,
                                // for example "&channel=12" for id 12.
                                ReportManager.reportNewsNormalClickBySceneCo(getContext(), sceneCommData, "sec_tab", "&channel=" + channel.channelId);
                            }
                        }
                    });
                    addView(textView);
                }
            }
        }
    }

    public void onThemeChanged(int theme) {
        TypedArray typedArray = getResources().obtainTypedArray(theme);
        int color = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_title_second_level_text_color, 0xfff5f5f5);
        typedArray.recycle();
        TextView textView;
        for (int i = 0; i < getChildCount(); i++) {
            // The cast relies on init adding only TextViews as children.
            textView = (TextView) getChildAt(i);
            textView.setTextColor(color);
        }
    }
}
