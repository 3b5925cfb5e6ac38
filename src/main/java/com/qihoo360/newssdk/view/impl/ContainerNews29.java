/*
 * Renders one video news card from a TemplateNews: a large image, title, subtitle, source with
 * icon, an optional tag badge and a play count. It also handles taps on the card and on its share
 * button. updateView binds a template, fills the views, then calls onThemeChanged so the source
 * color and share icon follow the current sceneTheme. onClick filters taps through isClickTooFast,
 * then either opens the news url and reports the click, or builds a ShareNewsData in doShare and
 * shows it in a share popup. Click handling and sharing both read the template stored by
 * updateView, so they rely on it having run first.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.page.sync.TabControlInterface;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.report.support.ReportData;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.support.share.ShareNewsData;
import com.qihoo360.newssdk.support.share.ShareNewsUtil;
import com.qihoo360.newssdk.support.share.SharePopupWindow;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.WID;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil2;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContainerNews29 extends ContainerBase implements View.OnClickListener, TabControlInterface {
    private static final String TAG = "ContainerNews28";
    private static final boolean DEBUG = NewsSDK.isDebug();

    private View mRoot;
    private ImageView mLargeImage;
    private TextView mFrom;
    private LinearLayout mDisplay;
    private TextView mTitle;
    private TextView mVideNum;
    private TextView mTimesWatched;
    private ImageView mFromIcon;
    private TextView mTop;
    protected ImageView mShareImageBtn;
    protected ImageView mCommentBtn;
    protected LinearLayout mShare;


    /**
     * The template currently shown; only updateView assigns it, and onClick, doShare and
     * getTemplate read it.
     */
    private TemplateNews mNewsTemplate;
    /**
     * Uptime in milliseconds of the last tap that was let through; it starts at 0.
     */
    private long mLastClick;
    /**
     * Minimum gap in milliseconds between two accepted taps.
     */
    private long mClickInterval = 500;

    public ContainerNews29(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews29(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews29(Context context, TemplateBase t) {
        super(context, t);
    }

    @Override
    public void initView(TemplateBase t) {
        inflate(getContext(), R.layout.newssdk_container_news_29, this);

        mRoot = findViewById(R.id.news_root_layout_29);
        mTitle = (TextView) findViewById(R.id.news_title_29);
        mLargeImage = (ImageView) findViewById(R.id.news_image_29A);
        mVideNum = (TextView) findViewById(R.id.news_video_num_29);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_29);
        mTimesWatched = (TextView) findViewById(R.id.news_times_watched_29);
        mFromIcon = (ImageView) findViewById(R.id.news_fromicon_29);
        mFrom = (TextView) findViewById(R.id.news_source_29);
        mTop = (TextView) findViewById(R.id.tv_news_top);

        mShareImageBtn = (ImageView) findViewById(R.id.newssdk_shareImageBtn_29);
        mShare = (LinearLayout) findViewById(R.id.newssdk_share_29);
        // Only the share container and the root get this listener, so onClick handles just those
        // two ids.
        mShare.setOnClickListener(this);

        mRoot.setOnClickListener(this);
    }

    @Override
    public void updateView(TemplateBase t) {
        // Non-news templates are ignored and leave the current content in place.
        if(t == null || !(t instanceof TemplateNews)){
            return;
        }
        // Binding the same instance again is a no-op, which skips reloading the image and
        // reparsing the extra data.
        if(mNewsTemplate == t){
            return;
        }
        mNewsTemplate = (TemplateNews) t;

        if (mTitle != null) {
            // An empty title keeps whatever text the view already had.
            if (!TextUtils.isEmpty(mNewsTemplate.title)){
                mTitle.setText(mNewsTemplate.title);
            }
        }

        mVideNum.setText(mNewsTemplate.subtitle);
        ImageLoaderWrapper.getInstance().displayImage(mNewsTemplate.images, mLargeImage, ImageDownloaderConfig.getDefaultBannerOptions(NewsSDK.getContext()), mNewsTemplate.scene, mNewsTemplate.subscene);
        ContainerNewsUtil2.showFromIcon(mFromIcon, mNewsTemplate.fromicon, mNewsTemplate.scene, mNewsTemplate.subscene);
        mFrom.setText(mNewsTemplate.from);

        JSONArray attr = mNewsTemplate.attr;
        // The badge is hidden first and shown only when the first attr entry has both a content
        // and a color, so a new template never inherits an old badge.
        mTop.setVisibility(View.GONE);
        if (attr != null && attr.length() > 0) {
            JSONObject obj = attr.optJSONObject(0);
            String content = obj.optString("content");
            String color = obj.optString("color");
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(color)) {
                mTop.setVisibility(View.VISIBLE);
                mTop.setText(content);
                // The color comes without a leading '#', so "ff6600" becomes "#ff6600" here. The
                // same color is used for the text and for a rounded outline 0.5dp wide with a 2dp
                // radius.
                mTop.setTextColor(Color.parseColor("#" + color));
                mTop.setBackgroundDrawable(ContainerNewsUtil2.createRoundRect(DensityUtil.dip2px(getContext(), 0.5f), Color.parseColor("#" + color), DensityUtil.dip2px(getContext(), 2f)));
            }
        }
        if(mTimesWatched != null){
            // The extra data is a JSON string whose "playCnt" is formatted by convertPlayCount and
            // put into the video_timeswatched string. If parsing fails, the exception is swallowed
            // and the view keeps its earlier text and visibility.
            if(mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.getExData())){
                try {
                    JSONObject jsonObject = new JSONObject(mNewsTemplate.getExData());
                    if (jsonObject != null) {
                        String playCntBt = ContainerNewsUtil2.convertPlayCount(jsonObject.optString("playCnt"));
                        mTimesWatched.setText(NewsSDK.getContext().getString(R.string.video_timeswatched,playCntBt));
                        mTimesWatched.setVisibility(VISIBLE);
                    }
                }  catch (Exception e){
                }
            }else {
                mTimesWatched.setVisibility(GONE);
            }
        }
        // Applied last so that the source text color and share icon match the theme that was
        // active at bind time.
        onThemeChanged();
    }

    @Override
    public void onClick(View v) {
        // A tap that is too soon after the last accepted one is dropped before any navigation or
        // report.
        if(isClickTooFast())
            return;

        if(v.getId() == R.id.news_root_layout_29){
            ActionJump.actionJumpAdWebviewWithTemplate(getContext(),
                    mNewsTemplate.url,
                    mNewsTemplate,
                    null);
            // The click is reported with the "vzhuanti" tag and a "&where=v_list" suffix, after
            // the jump has already started.
            ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "vzhuanti", SdkConst.getNewsClickReportUrl(),"&where=v_list");
        }else if (v.getId() == R.id.newssdk_share_29) {
        	doShare(v, "list_more_video");
        }
    }

    @Override
    public void onTabSelected(int position, String tabName) {
    }

    @Override
    public void onImageEnableChange(boolean isEnable) {
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    @Override
    public void onThemeChanged() {
        // Only the source text is recolored here; the title and the other texts keep the colors
        // set at bind time.
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        updateThemeImage(sceneTheme);
    }

    private void updateThemeImage(int sceneTheme) {
        // 更新图片
        Drawable shareImageBtn = null;
        TypedArray obtainTypedArray = null;
        try {
            // sceneTheme is used as the id of a typed-array resource. If it cannot be resolved,
            // the array stays null and the share icon is left as it is.
            obtainTypedArray = getContext().getResources().obtainTypedArray(sceneTheme);
        }catch (Exception e){

        }
        if (obtainTypedArray != null) {
            shareImageBtn = obtainTypedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_videoshare_white);
            // Recycled right after reading the one drawable, because a TypedArray must not be used
            // after recycle.
            obtainTypedArray.recycle();

            mShareImageBtn.setImageDrawable(shareImageBtn);
        }
    }

    /**
     * 执行分享动作
     */
    private void doShare(View view, String position) {

        String postData;
        // The query pairs are joined in a fixed order: sign, sid, wid, version, news_sdk_version
        // and market.
        String sign = "sign=" + NewsSDK.getAppKey();
        String sid = "&sid=" + NewsSDK.getPkgName();
        String wid = "&wid=" + WID.getWid(getContext());
        String s = "&version=" + NewsSDK.getVersion();
        String s1 = "&news_sdk_version=" + NewsSDK.getNewsSdkVersion();
        String s2 = "&market=" + NewsSDK.getMarket();
        postData = sign + sid + wid + s + s1 + s2;
        // The separator depends on whether the url already has a query. For example "p?id=1"
        // becomes "p?id=1&sign=..." and "p" becomes "p?sign=...".
        String shareUrlSeparator = mNewsTemplate.url.contains("?") ? "&" : "?";
        ShareNewsData data = new ShareNewsData();
        data.share_url = mNewsTemplate.url + shareUrlSeparator + postData;
        /**
         * 标题
         */
        if(!TextUtils.isEmpty(mNewsTemplate.from)){
            // With a source of "X" and a title of "T", the share title is "【X】T".
            data.title = "【"+mNewsTemplate.from+"】"+mNewsTemplate.title;
        }else {
            data.title = mNewsTemplate.title;
        }
        /**
         * 文本内容,content 为空时用 description 字段
         */
        if(!TextUtils.isEmpty(mNewsTemplate.content)){
            data.content = mNewsTemplate.content;
        }else {
            data.content = mNewsTemplate.description;
        }
        data.type = "v_sj";
        data.first_image_url = ShareNewsUtil.getFirstImage(mNewsTemplate.images);
        // data.url repeats share_url. In the claim link that follows, a null videoUrl is
        // concatenated as the literal text "null" instead of an encoded value.
        data.url = data.share_url;
        //根据举报详情url进行封装
        data.claim_url = "http://video.example/report/detail?url=" + (mNewsTemplate.videoUrl != null ? URLEncoder.encode(mNewsTemplate.videoUrl) : null) + "&sign=" + NewsSDK.getAppKey() + "&uid=" + WID.getWid(getContext()) + "&device=0&net=" +
                NetUtil.getNetTypeInt(getContext()) + "&version=" + NewsSDK.getVersion();
        data.reportData = ReportData.createFromTem(mNewsTemplate);
        try {
            // URLEncoder.encode throws on a null videoUrl; the catch then leaves handleUrl as
            // createFromTem set it.
            data.reportData.handleUrl = URLEncoder.encode(mNewsTemplate.videoUrl);
        } catch (Throwable e) {
        }
        data.reportData.source = mNewsTemplate.source;
        data.sharePosition = position;
        // The popup is anchored to the tapped view; the position tag passed in from onClick
        // travels with the data as sharePosition.
        SharePopupWindow.create(getContext(), view, null, true).show(data);
    }

    private boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        // Math.abs also rejects a timestamp that lies behind the stored one. For example, with the
        // last click at 10000 ms, a tap at 10300 gives 300 < 500 and is dropped.
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        }

        // Only accepted taps move the window. In the example above, a later tap at 10600 passes
        // because 600 >= 500 is measured from 10000.
        mLastClick = now;
        return false;
    }
}
