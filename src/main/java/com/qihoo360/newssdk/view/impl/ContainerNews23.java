/*
 * Renders a news card whose title is built from the template's pipe-separated subdesc, with a
 * follow tip tied to the first media entry in the template's rec_imedias JSON, and optionally a
 * nested child container built from native_relative_news. updateView binds a TemplateNews on the
 * main thread, wires click listeners, refreshes follow state, swaps out any previously added child
 * container and then applies theme colours. Follow state is kept as the string "true" or "false"
 * in the template's native_card_clicked field. The tip's click listener reads that field to pick
 * the request type for doAttenTion, and the background task writes the confirmed result back to
 * the same template. updateView relies on the views that initView looks up.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.video.model.AttentionReturn;
import com.qihoo360.newssdk.video.net.CommentsHelper;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * News card container; onResume and onThemeChanged re-run the follow-state and theme refreshes
 * against the currently bound template.
 */
public class ContainerNews23 extends ContainerBase {
    private static final String TAG = "ContainerNews23";
    private static final boolean DEBUG = NewsSDK.isDebug();
    private TemplateNews mNewsTemplate;
    private TextView mCardTitle;
    private RelativeLayout mCardTitleTip;
    private ImageView mCardTipImage;
    private TextView mCardTipText;
    /**
     * Set only by updateContainers after a child container is inserted; updateView reads it to
     * strip that child on rebind, and updateThemeColor reads it to pass theme changes down.
     */
    private boolean mHasAddContainer;
    private LinearLayout mCardLayout;
    /**
     * mLastClick and mClickInterval debounce title clicks in isClickTooFast, in uptime
     * milliseconds.
     */
    private long mLastClick = 0;
    private long mClickInterval = 500;
    public ContainerNews23(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews23(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews23(Context context, TemplateBase template) {
        super(context, template);
    }

    @Override
    public void initView(TemplateBase t) {
        inflate(getContext(), R.layout.newssdk_container_news_23, this);

        mCardLayout = (LinearLayout) findViewById(R.id.card_layout);
        mCardTitle = (TextView) findViewById(R.id.card_title);
        mCardTitleTip = (RelativeLayout) findViewById(R.id.card_title_tip);
        mCardTipText = (TextView) findViewById(R.id.card_care_text);
        mCardTipImage = (ImageView) findViewById(R.id.card_care_image);
    }

    @Override
    public void updateView(TemplateBase t) {
        // Rebinding the very same template instance returns here, so it is not registered twice
        // and its child container is not rebuilt; a different instance always goes through the
        // full rebind.
        if (t == null || !(t instanceof TemplateNews) || mNewsTemplate == t) {
            // 避免重复刷新
            return;
        }
        setVisibility(VISIBLE);
        mNewsTemplate = (TemplateNews) t;
        // The class-name suffix on uniqueid gives this card its own sync key, distinct from other
        // containers bound to the same template.
        ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid+"ContainerNews23", this);
        // 更新容器的UI表现
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }

        if (mNewsTemplate != null) {

            // subdesc以“|”分割为三段时,中间段高亮显示
            if (!TextUtils.isEmpty(mNewsTemplate.subdesc)) {
                // When dividerString yields exactly three parts, for example "A", "B" and "C" from
                // "A|B|C", the title becomes A, then B wrapped in corner brackets and coloured,
                // then C. Any other count leaves the title text untouched, so it keeps the
                // layout's or the previous bind's text.
                List<String> temp = StringUtils.dividerString(mNewsTemplate.subdesc, "|");


                if (temp.size() == 3) {
                    String tempTag = "<font color='#3e6294'>"+"\u300C"+temp.get(1)+"\u300D"+"</font>";

                    mCardTitle.setText(Html.fromHtml(temp.get(0) + tempTag + temp.get(2)));
                }
            }

            // 标题文字，动作上报
            mCardTitle.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    // Only the title click is debounced and opens the media link; the card layout
                    // click below only reports the click position.
                    if (!isClickTooFast()) {
                        ContainerNewsUtil.newsClickPosReport(mNewsTemplate, getContext(), null,null,null,null, mCardLayout);
                        handleJump();
                    }
                }
            });

            if(mCardLayout != null){
                // 资讯条，动作上报
                mCardLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ContainerNewsUtil.newsClickPosReport(mNewsTemplate, getContext(), null,null,null,null, mCardLayout);
                    }
                });
            }

            // 更新众媒关注状态
            updateZhongmeiState();

            // 删除一个container
            if (mHasAddContainer) {
                // Children are removed from the front until one remains. updateContainers inserts
                // its child before the last child, so this drops the added container and keeps the
                // inflated card at the end.
                while (getChildCount() >= 2) {
                    removeViewAt(0);
                }
                mHasAddContainer = false;
            }

            // 添加一个container
            if (!TextUtils.isEmpty(mNewsTemplate.native_relative_news) && !mHasAddContainer) {
                updateContainers();
            }
        }
        // 更新主题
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
        updateZhongmeiState();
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

    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean enable) {

    }

    /**
     * The relative news JSON is parsed, and a cached template with the same uniqueid is preferred
     * so the child keeps the cached instance's state. The child is then linked to this card
     * through the parent type and id fields before the factory builds its view.
     */
    private void updateContainers() {
        // 添加另一条数据
        TemplateBase newsTemplate = TemplateNews.createFromJsonString(mNewsTemplate.native_relative_news);
        TemplateBase t = newsTemplate != null ? TemplateCacheUtil.get(newsTemplate.uniqueid) : null;
        t = t == null ?  newsTemplate:t;
        if (t != null && t instanceof TemplateNews) {
            TemplateNews lit = (TemplateNews) t;
            lit.native_parent_type = mNewsTemplate.type;
            lit.native_parent_uniq_id = mNewsTemplate.uniqueid;
            ContainerBase container = ContainerFactory.build(getContext(), lit);
            if (container != null) {
                // Inserting at getChildCount() - 1 places the child just before the card's own
                // last view; updateView's removal loop depends on this position.
                addView(container, getChildCount() - 1, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                mHasAddContainer = true;
            }
        }
    }

    /**
     * Opens the url of the first element of the "imedias" array. A parse error or an empty or
     * missing array ends silently with no jump.
     */
    private void handleJump() {
        try {
            JSONObject json = new JSONObject(mNewsTemplate.rec_imedias);
            if (json != null) {
                JSONArray imedias = json.optJSONArray("imedias");

                if(imedias != null && imedias.length() >= 1)
                {
                    JSONObject mediasObj = imedias.optJSONObject(0);
                    if (mediasObj!=null) {
                        String url = mediasObj.optString("url");
                        jumpToUrl(url);
                    }
                }
            }
        }catch (Throwable e){

        }
    }

    /**
     * An empty url, which optString returns when the key is absent, means no jump. The bundle
     * passes the template's scene data to the target page.
     */
    private void jumpToUrl(String url) {
        if (DEBUG) {
            Log.d(TAG, "jumpToUrl");
        }
        if (!TextUtils.isEmpty(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_key_scene_comm_data", mNewsTemplate.getSceneCommData()
                    .toJsonString());
            ActionJump.actionJumpUrl(getContext(), url, bundle);

        }
    }

    /**
     * Reads the first media's "id" and the top-level "attention" url from rec_imedias. It then
     * overwrites native_card_clicked from CommentsHelper.isAttentioned, treating a missing id as
     * not followed. The listener captures the id and url as they are now, and each call replaces
     * it.
     */
    private void updateZhongmeiState() {
        String zmId = null;
        String att_addUrl = null;
        try {
            JSONObject json = new JSONObject(mNewsTemplate.rec_imedias);
            if (json != null) {
                JSONArray imedias = json.optJSONArray("imedias");

                att_addUrl = json.optString("attention");
                if(imedias != null && imedias.length() >= 1)
                {
                    JSONObject mediasObj = imedias.optJSONObject(0);
                    if (mediasObj!=null) {
                        zmId = mediasObj.optString("id");
                    }
                }
            }
        }catch (Throwable e){

        }
        if(!TextUtils.isEmpty(zmId)){
            if(CommentsHelper.isAttentioned(zmId)) {
                mNewsTemplate.native_card_clicked = "true";
                mCardTipText.setTextColor(Color.parseColor("#ef5557"));
                mCardTipImage.setBackgroundResource(R.drawable.newssdk_care_added);
            }else{
                mNewsTemplate.native_card_clicked = "false";
                mCardTipText.setTextColor(Color.parseColor("#979797"));
                mCardTipImage.setBackgroundResource(R.drawable.newssdk_care_add);
            }
        }else{
            mNewsTemplate.native_card_clicked = "false";
            mCardTipText.setTextColor(Color.parseColor("#979797"));
            mCardTipImage.setBackgroundResource(R.drawable.newssdk_care_add);
        }

        final String zmId_ = zmId;
        final String att_addUrl_ = att_addUrl;
        mCardTitleTip.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // "true" sends request type 2 and reports ext "<encoded id>_cancel"; "false" sends
                // type 1 and reports "_choose"; any other value does nothing. The field is not
                // flipped here: only a confirmed result in doAttenTion changes it.
                if(!TextUtils.isEmpty(mNewsTemplate.native_card_clicked)){

                    if(mNewsTemplate.native_card_clicked.equals("true")){
                        doAttenTion(att_addUrl_, zmId_, 2);
                        try {
                            // ID经URL编码后上报
                            String ecid = URLEncoder.encode(zmId_, "utf8");
                            String extParam = "&ext=" + ecid + "_"
                                    + "cancel";
                            ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate,  "follow_news",  SdkConst.getNewsCommonRuntimeReportUrl(), extParam);

                            ContainerNewsUtil.newsClickPosReport(mNewsTemplate, getContext(), null,null,null,null, mCardLayout);
                        }catch (Exception e){}
                    }else if(mNewsTemplate.native_card_clicked.equals("false")){
                        doAttenTion(att_addUrl_, zmId_, 1);
                        try {
                            String ecid = URLEncoder.encode(zmId_, "utf8");
                            String extParam = "&ext=" + ecid + "_"
                                    + "choose";
                            ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate,  "follow_news",  SdkConst.getNewsCommonRuntimeReportUrl(), extParam);
                            ContainerNewsUtil.newsClickPosReport(mNewsTemplate, getContext(), null,null,null,null, mCardLayout);
                        }catch (Exception e){}
                    }
                }
            }
        });
    }

    /**
     * The default title colour and background resource are applied first and then overridden when
     * the theme supplies a non-zero colour or a drawable. Without the reset, a previous theme's
     * colour would survive a switch to a theme that returns 0 or null.
     */
    private void updateThemeColor() {

        mCardTitle.setTextColor(Color.parseColor("#2c2c2c"));

        int t = ThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        if (t != 0) {
            mCardTitle.setTextColor(t);
        }

        Drawable drawable = ThemeColorUtil.getThemeNewsCardCareBgColor(getContext(), sceneTheme);
        mCardLayout.setBackgroundResource(R.drawable.newssdk_card_care_bg);
        if(drawable != null){
            mCardLayout.setBackgroundDrawable(drawable);
        }

        // 刷新子容器的主题
        if (mHasAddContainer) {
            // Every ContainerBase child receives the change, including the one inserted by
            // updateContainers.
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (v instanceof ContainerBase) {
                    ((ContainerBase) v).onThemeChanged(sceneThemeId, sceneTheme);
                }
            }
        }
    }

    /**
     * Holds the last follow request so that at most one runs at a time.
     */
    private AsyncTask<String, Integer, AttentionReturn> attentionTask;
    private void doAttenTion(final String att_addUrl, final String zmId, final int doType){
        // A request made while the previous task is pending or running is dropped, not queued.
        if (attentionTask == null || attentionTask.getStatus() == AsyncTask.Status.FINISHED) {
            // The clicked template is captured so the result updates that template even if the
            // view has been rebound to another one meanwhile.
            final TemplateNews requestTemplate = mNewsTemplate;
            attentionTask = new AsyncTask<String, Integer, AttentionReturn>() {

                @Override
                protected AttentionReturn doInBackground(String... params) {
                    AttentionReturn ar = null;
                    try {
                        ar = CommentsHelper.setAttention(getContext(), att_addUrl, zmId, doType);
                    } catch (Exception e) {

                    }
                    return ar;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(AttentionReturn ar) {
                    try {
                        // A request succeeds only when ar.data equals the type sent, 1 for follow
                        // and 2 for unfollow. A null result from a failed request lands in the
                        // catch and leaves the state unchanged.
                        if (doType == 1) {
                            if (ar.data == 1) {
                                requestTemplate.native_card_clicked = "true";
                                // The tip is repainted only while the same template is still
                                // bound; otherwise only the template's field changes and the next
                                // bind paints it.
                                if (mNewsTemplate == requestTemplate) {
                                    mCardTipText.setTextColor(Color.parseColor("#ef5557"));
                                    mCardTipImage.setBackgroundResource(R.drawable.newssdk_care_added);
                                }
                            }
                        } else {
                            if (ar.data == 2) {
                                requestTemplate.native_card_clicked = "false";
                                if (mNewsTemplate == requestTemplate) {
                                    mCardTipText.setTextColor(Color.parseColor("#979797"));
                                    mCardTipImage.setBackgroundResource(R.drawable.newssdk_care_add);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                    super.onPostExecute(ar);
                }
            };
            attentionTask.execute("");
        }
    }

    /**
     * Returns true when the previous accepted click is under mClickInterval ago, without moving
     * mLastClick. For example, with the last click at 1000, a click at 1300 is rejected, and one
     * at 1600 is accepted and becomes the new mLastClick.
     */
    private boolean isClickTooFast(){
        boolean result = false;
        long nowtime = SystemClock.uptimeMillis();
        if(Math.abs(nowtime - mLastClick) < mClickInterval){
            result = true;
        }else{
            mLastClick = nowtime;
        }
        return result;
    }
}
