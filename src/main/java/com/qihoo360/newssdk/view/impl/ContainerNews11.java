/*
 * Builds a news card with a title, an ignore button and two dividers, whose body is filled with
 * child containers made from the "data" array in the template's extra JSON. updateView must run on
 * the main thread. It removes the children added by the previous bind, sets the title, rebuilds
 * the children through updateContainers, and applies theme colours that are also forwarded to
 * those children. Unlike ContainerNews10 it has no tip line and never detaches its first and last
 * layout views, whatever the number of children.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.request.RequestFactory;
import com.qihoo360.newssdk.protocol.request.impl.RequestNews;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.video.net.HttpUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.AlertIgnorePopupWindow;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContainerNews11 extends ContainerBase implements AlertIgnorePopupWindow.IgnoreListener {

    private static final String TAG = "ContainerNews11";

    private static final boolean DEBUG = NewsSDK.isDebug();

    private TextView mCardTitle;

    private View mIngoreBtn;

    private View mDividerTop;

    private View mDividerBottom;

    /**
     * Template currently bound; updateView uses identity with it to skip rebinding the same
     * object.
     */
    private TemplateNews mNewsTemplate;

    /**
     * Set once updateContainers inserts a child; it signals that views beyond the first and last
     * layout views must be cleared on the next bind.
     */
    private boolean mHasAddContainer;

    public ContainerNews11(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews11(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews11(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase template) {
        // Inflates the card layout; its first and last children frame the dynamic children.
        inflate(getContext(), R.layout.newssdk_container_news_11, this);
        mCardTitle = (TextView) findViewById(R.id.card_title);
        mIngoreBtn = findViewById(R.id.card_ignore);
        mDividerTop = findViewById(R.id.card_divider_top);
        mDividerBottom = findViewById(R.id.card_divider_bottom);
    }

    @Override
    public void updateView(TemplateBase template) {
        if (template == null) {
            return;
        }
        if (!(template instanceof TemplateNews)) {
            return;
        }
        // The same template object is not rebound, so the views and listeners stay as they are.
        if (mNewsTemplate == template) {
            return;
        }

        setVisibility(VISIBLE);
        mNewsTemplate = (TemplateNews) template;

        /*
         * 下面的代码，definitely use only in the main thread
         */
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Child view removal and insertion follow, and these are UI-thread-only operations.
            throw new RuntimeException("must called in Main thread");
        }

        if (mHasAddContainer) {
            // Removes everything between the first and last layout views. Example: 5 views become
            // 2 after three removals at index 1.
            while (getChildCount() >= 3) {
                removeViewAt(1);
            }
            mHasAddContainer = false;
        }

        // 设置数据
        if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.getExData())) {
            try {
                // Parse failures are swallowed, so the title keeps its earlier text and no
                // children are added.
                JSONObject obj = new JSONObject(mNewsTemplate.getExData());
                if (obj != null) {
                    String name = obj.optString("name");
                    if (!TextUtils.isEmpty(name)) {
                        mCardTitle.setText(name);
                    }
                    JSONArray dataArray = obj.optJSONArray("data");
                    // The flag is always false here after the reset above, so a present data array
                    // always reaches updateContainers.
                    if (!mHasAddContainer) {
                        updateContainers(dataArray);
                    }
                }
            } catch (Throwable t) {
            }
        }

        // Title clicks only send a position report and do not navigate.
        mCardTitle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ContainerNewsUtil.newsClickPosReport(mNewsTemplate, getContext(), mCardTitle, null, null, null, null);
            }
        });

        if (mIngoreBtn != null) {
            mIngoreBtn.setVisibility(View.VISIBLE);
            // The button is made visible, then hidden if field a equals "t" or hiding is forced,
            // so a reused view does not keep a stale state.
            if ((!TextUtils.isEmpty(mNewsTemplate.a) && mNewsTemplate.a.equals("t"))
                    || mNewsTemplate.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.GONE);
            }

            //点击后，弹出
            mIngoreBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The popup is anchored to the ignore button and calls back onIgnoreClick on
                    // this card.
                    AlertIgnorePopupWindow.showSmallPopupWindow(getContext(), ContainerNews11.this, mIngoreBtn, ContainerNews11.this);
                }
            });
        }

        updateThemeColor();
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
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
        return false;
    }

    @Override
    public void onIgnoreClick(List<String> ignoreFlags) {
        // Applies the ignore action to the parent template and reports a "dislike" with the
        // reasons chosen in the popup.
        ActionJump.actionIngore(mNewsTemplate);
        ReportManager.reportIgnore(getContext(), "dislike", mNewsTemplate, ignoreFlags);
    }

    /**
     * Creates child containers from the JSON array and inserts them between the first and last
     * layout views; a null array adds nothing.
     */
    private void updateContainers(JSONArray dataArray) {

        if (dataArray == null) {
            return;
        }
        // The parent's scene chain is copied so that the child templates are created in the same
        // scene context.
        SceneCommData sceneCommData = new SceneCommData();
        sceneCommData.scene = mNewsTemplate.scene;
        sceneCommData.subscene = mNewsTemplate.subscene;
        sceneCommData.referScene = mNewsTemplate.referScene;
        sceneCommData.referSubscene = mNewsTemplate.referSubscene;
        sceneCommData.rootScene = mNewsTemplate.rootScene;
        sceneCommData.rootSubscene = mNewsTemplate.rootSubscene;
        sceneCommData.stype = mNewsTemplate.stype;

        // The request has an empty query and zero counts and times; it only serves as context for
        // createList.
        RequestNews request = (RequestNews) RequestFactory.buildNewsReq("", sceneCommData, mNewsTemplate.action, mNewsTemplate.channel, 0, 0L, 0L);
        List<TemplateBase> templateList = TemplateNews.createList(getContext(), mNewsTemplate.requestTs, mNewsTemplate.responseTs, request, dataArray, mNewsTemplate.sid, mNewsTemplate.uid);

        if (templateList != null && templateList.size() > 0) {
            ContainerFactory.correctCheck(templateList);
            int currentIndex = 0;
            for (TemplateBase template : templateList) {
                // A cached template with the same uniqueid is used in preference to the new one,
                // so the fields set below change that cached object.
                TemplateBase templatePersist = TemplateCacheUtil.get(template.uniqueid);
                if (templatePersist == null) {
                    templatePersist = template;
                }

                if (templatePersist instanceof TemplateNews) {
                    TemplateNews updatedTemplate = (TemplateNews) templatePersist;
                    // Every child hides its own ignore button, because the card provides one.
                    updatedTemplate.forceHideIgnoreButton = true;
                    updatedTemplate.native_parent_type = mNewsTemplate.type;

                    currentIndex++;
                    // Positions start at 1 and count only TemplateNews children.
                    updatedTemplate.native_in_parent_position = currentIndex;

                    // relate_api is inherited only when the child has none and the parent has one.
                    if (TextUtils.isEmpty(updatedTemplate.relate_api) && !TextUtils.isEmpty(mNewsTemplate.relate_api)) {
                        String relate_api = mNewsTemplate.relate_api;
                        String url = updatedTemplate.url;
                        try {
                            // A child URL with a "url" parameter has all of its query parameters
                            // substituted into relate_api. Otherwise the encoded URL fills the
                            // "url" slot. Errors leave the partly built string.
                            if (HttpUtil.getParams(url, "url") != null) {
                                Map<String, String> params = HttpUtil.getParamsAll(url);

                                for (String s : params.keySet()) {
                                    relate_api = HttpUtil.replaceParams(relate_api, s, params.get(s));
                                }
                            } else {
                                url = URLEncoder.encode(url, "UTF-8");
                                relate_api = HttpUtil.replaceParams(relate_api, "url", url);
                            }
                        } catch (Throwable t) {

                        }

                        // a_id is set from field s: "t" becomes "0", "p" becomes "pict", and other
                        // values pass through unchanged.
                        String markValue = updatedTemplate.s;
                        if ("t".equals(markValue)) {
                            markValue = "0";
                        } else if ("p".equals(markValue)) {
                            markValue = "pict";
                        }

                        relate_api = HttpUtil.replaceParams(relate_api, "a_id", markValue);
                        updatedTemplate.relate_api = relate_api;
                    }
                }

                View view = ContainerFactory.build(getContext(), templatePersist);
                if (view != null) {
                    // Inserting at count minus 1 places each child just above the last layout view
                    // and keeps the data order.
                    int index = getChildCount() - 1;
                    addView(view, index, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    // 已添加子container
                    mHasAddContainer = true;
                }
            }
        }
    }

    /**
     * Fixed default colours apply first; a non-zero theme colour replaces each default, and 0
     * means the theme has none.
     */
    private void updateThemeColor() {
        /* Card Title */
        mCardTitle.setTextColor(Color.parseColor("#989898"));
        int titleColor = ThemeColorUtil.getThemeNewsCardTitleColor(getContext(), sceneTheme);
        if (titleColor != 0) {
            mCardTitle.setTextColor(titleColor);
        }

        // Theme changes reach the dynamic children only once they exist; the type check skips the
        // plain layout views.
        if (mHasAddContainer) {
            for (int i = 0; i < getChildCount(); i++) {
                View subView = getChildAt(i);
                if (subView instanceof ContainerBase) {
                    ContainerBase sub = (ContainerBase) subView;
                    sub.onThemeChanged(sceneThemeId, sceneTheme);
                }
            }
        }

        /* Divider */
        mDividerTop.setBackgroundColor(Color.parseColor("#ececec"));
        mDividerBottom.setBackgroundColor(Color.parseColor("#ececec"));
        int dividerColor = ThemeColorUtil.getThemeNewsCardDividerColor(getContext(), sceneTheme);
        if (dividerColor != 0) {
            mDividerTop.setBackgroundColor(dividerColor);
            mDividerBottom.setBackgroundColor(dividerColor);
        }
    }

    @Override
    public void onTimer() {
    }

    @Override
    public void onFocus(boolean isFocused) {
    }

    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean imageEnable) {
    }

}
