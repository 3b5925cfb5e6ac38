/*
 * Feeds a list that mixes comment entries, marker strings, marker objects, related videos and news
 * or ad templates, mapping each item to a view type and building or rebinding the matching row.
 * Custom rows take view types just above the ContainerFactory range, and getView finds them by
 * subtracting that range; templates use ContainerFactory types and containers. Colours come from
 * the typed-array resource held in theme, and the page URL, report id and scene data are passed
 * into comment rows. Page-view reports for templates and for the read-more footer go out once per
 * item, guarded by flags stored on the items themselves.
 */
package com.qihoo360.newssdk.page.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.ApullSdkReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateAdx;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullInmobi;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullTongCheng;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateMvSdk;
import com.qihoo360.newssdk.comment.InfoCommentItemView;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateVideo;
import com.qihoo360.newssdk.ui.common.DividerContainer;
import com.qihoo360.newssdk.ui.common.EmptyCommentView;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.video.view.RelateVideoView;
import com.qihoo360.newssdk.video.widget.SimpleBaseAdapter;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;
import com.qihoo360.newssdk.view.impl.ContainerRelateNews;

import java.util.Collection;
import java.util.List;

public class NativeWebAdapter extends SimpleBaseAdapter<Object> {

    private Context context;
    /**
     * Page URL and report id handed to each comment row; setPageRawUrl replaces both together.
     */
    private String pageRawUrl;
    private String rptid;
    /**
     * Resource id of a typed array indexed by NewsSDKTheme styleable attributes; every colour
     * lookup below opens it with obtainTypedArray.
     */
    private int theme;
    private SceneCommData sceneCommData;
    /**
     * Marker values placed in the data list: TYPE_NOCOMMENT as a plain string item, TYPE_LOOKMORE
     * as the stype of a SubTypeData, and TYPE_TAGTIP as the prefix of a string whose remainder is
     * the title shown.
     */
    public static final String TYPE_LOOKMORE = "查看更多";
    public static final String TYPE_NOCOMMENT = "暂无评论";
    public static final String TYPE_TAGTIP = "tagTip_";
    /**
     * Positions kept for callers through the getters and setters; the adapter itself never reads
     * them, so they are not adjusted when the data changes. The hot-comment position starts at -1.
     */
    private int firstCommentPosition = 1;
    private int firstHotCommentPosition = -1;

    public NativeWebAdapter(Context context, List<Object> data, String pageRawUrl, String rptid, int theme,
            SceneCommData sceneData) {
        super(data);
        this.context = context;
        this.pageRawUrl = pageRawUrl;
        this.rptid = rptid;
        this.theme = theme;
        this.sceneCommData = sceneData;
    }

    public void setPageRawUrl(String pageRawUrl, String rptid) {
        this.pageRawUrl = pageRawUrl;
        this.rptid = rptid;
    }

    public void setFirstCommentPosition(int firstCommentPosition) {
        this.firstCommentPosition = firstCommentPosition;
    }

    public void setFirstHotPosition(int hotCommentPosition) {
        this.firstHotCommentPosition = hotCommentPosition;
    }

    public int getFirstCommentPosition() {
        return this.firstCommentPosition;
    }

    public int getFirstHotPosition() {
        return this.firstHotCommentPosition;
    }

    @Override
    public int getViewTypeCount() {
        // Reserves getTypeCount() slots for templates plus six more for the offsets used by custom
        // rows; with 40 factory types the total is 46.
        return ContainerFactory.getTypeCount() + 6;
    }

    /**
     * Checks run in order: comments, the no-comment marker and read-more markers first, and
     * TemplateRelateVideo before the general TemplateBase test so related videos get their own row
     * instead of a factory container. With 40 factory types a comment maps to 41 and a tag-tip
     * string to 45. Null items and unmatched objects use the base adapter's type.
     */
    @Override
    public int getItemViewType(int position) {
        int ret = 0;
        Object data = getItem(position);
        if (data == null) {
            return super.getItemViewType(position);
        } else if (data instanceof InfoCommentData) {
            ret = ContainerFactory.getTypeCount() + 1;
        } else if (TYPE_NOCOMMENT.equals(data)) {
            ret = ContainerFactory.getTypeCount() + 3;
        } else if (data instanceof SubTypeData) {
            if (TYPE_LOOKMORE.equals(((SubTypeData) data).stype)) {
                ret = ContainerFactory.getTypeCount() + 2;
            } else {
                ret = super.getItemViewType(position);
            }
        } else if (data instanceof TemplateRelateVideo) {
            ret = ContainerFactory.getTypeCount() + 4;
        } else if (data instanceof TemplateBase) {
            ret = ContainerFactory.getViewType((TemplateBase) data);
        } else if (data instanceof String && data.toString().startsWith(TYPE_TAGTIP)) {
            // tagTip标题
            ret = ContainerFactory.getTypeCount() + 5;
        } else {
            ret = super.getItemViewType(position);
        }
        return ret;
    }
    /**
     * Returns the offset past the factory range, matching the case labels in getView; a comment
     * item gives 1 whatever getTypeCount() returns.
     */
    public int getItemViewTypeFixed(int position) {
        return getItemViewType(position) - ContainerFactory.getTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewype = getItemViewType(position);
        View retView = null;
        // Strictly greater: only offsets 1 to 5 take the custom branch, while any type at or below
        // getTypeCount() is treated as a TemplateBase item in the else branch.
        if (viewype > ContainerFactory.getTypeCount()) {
            switch (viewype - ContainerFactory.getTypeCount()) {
                case 1:
                    // A recycled view here came from the same view type, so it is cast back and
                    // rebound with the current comment and page data.
                    InfoCommentItemView view = null;
                    if (convertView == null) {
                        view = InfoCommentItemView.create(context);
                        convertView = view;
                    } else {
                        view = (InfoCommentItemView) convertView;
                    }
                    InfoCommentData data = (InfoCommentData) getItem(position);
                    view.setCommentItemData(pageRawUrl, rptid, data, theme, sceneCommData);
                    retView = convertView;
                    break;
                case 2:

                    if (convertView == null) {
                        retView = View.inflate(context, R.layout.newssdk_view_relate_morefooter, null);
                    } else {
                        retView = convertView;
                    }
                    SubTypeData sbData = (SubTypeData) getItem(position);
                    // isReported makes the read-more report go out once per marker object even
                    // when the row is rebound on scrolling; without sceneData an empty
                    // SceneCommData supplies the scene fields.
                    if (sbData != null && !sbData.isReported) {
                        sbData.isReported = true;
                        // 浏览上报
                        SceneCommData report = new SceneCommData();
                        if (sbData.sceneData != null) {
                            report = sbData.sceneData;
                        }
                        ReportManager.reportNewsPvUrl(context, report.scene, report.subscene,
                                report.referScene, report.referSubscene, report.stype, "read_more", "t_detail",
                                "", "");
                    }
                    break;
                case 3:
                    if (convertView == null) {
                        // Created once with full width and 20dp vertical padding; a recycled view
                        // is returned unchanged because this row carries no item data.
                        EmptyCommentView empty = new EmptyCommentView(context);
                        retView = empty;
                        empty.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.WRAP_CONTENT));
                        empty.setPadding(0, DensityUtil.dip2px(context, 20), 0, DensityUtil.dip2px(context, 20));
                    } else {
                        retView = convertView;
                    }
                    break;
                case 4:
                    RelateVideoView relate;
                    if (convertView == null) {
                        relate = RelateVideoView.create(context);
                        convertView = relate;
                    } else {
                        relate = (RelateVideoView) convertView;
                    }
                    relate.setRelateVideoData((TemplateRelateVideo) getItem(position),theme);
                    retView = convertView;
                    break;
                case 5:
                    // Strips the TYPE_TAGTIP prefix, so an item "tagTip_Sports" shows "Sports".
                    String title = getItem(position).toString().substring(TYPE_TAGTIP.length());
                    if (convertView == null) {
                        retView = View.inflate(context, R.layout.newssdk_view_tagtitle, null);
                    } else {
                        retView = convertView;
                    }
                    TextView titleView = (TextView) retView.findViewById(R.id.webnative_tag_title);
                    titleView.setText(title);
                    TypedArray _tArray = context.getResources().obtainTypedArray(theme);
                    // Title text, divider and accent-divider colours come from the theme, each
                    // with a fallback used when the attribute is unset.
                    if (_tArray != null) {
                        titleView.setTextColor(_tArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_tag_title_text, 0x212121));
                        int color = _tArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_tag_title_divider, 0xe7e7e7);
                        retView.findViewById(R.id.webnative_tag_divider).setBackgroundColor(color);
                        int forceColor = _tArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_tag_title_divider_force, 0x19b955);
                        retView.findViewById(R.id.webnative_tag_divider_force).setBackgroundColor(forceColor);
                    }
                    break;
                default:
                    retView = new View(context);
            }
            // Every custom row, new or recycled, gets the theme's adapter background colour on
            // each bind.
            TypedArray _tArray = context.getResources().obtainTypedArray(theme);
            if(_tArray!=null){
                retView.setBackgroundColor(_tArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_adapter_bg, 0xffffff));
            }

        } else {
            // Template path: a container is built from the factory only when nothing is recycled;
            // otherwise the recycled view is rebound to this template.
            TemplateBase base = (TemplateBase) getItem(position);
            if (convertView == null) {
                ContainerBase container = ContainerFactory.build(context, base);
                if (container == null) {
                    // No container exists for this template, so a bare View is returned at once,
                    // skipping the background, wrapping, page-view report and divider handling
                    // below.
                    return new View(context);
                }
                TypedArray _tArray = context.getResources().obtainTypedArray(theme);
                if(_tArray!=null){
                    container.setBackgroundColor(_tArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_adapter_bg, 0xffffff));
                }
                // Items in the info-page ad scene and subscene are wrapped in a DividerContainer
                // whose themed background shows around the container's 5dp top and bottom margins.
                if (base != null && base.scene == NewsSDK.getNewsInfoPageScene()
                        && base.subscene == NewsSDK.getNewsInfoPageSubsceneAd()) {
                    DividerContainer divContainer = new DividerContainer(context);
                    int defaultcolor = Color.parseColor("#f7f7f7");
                    TypedArray _array = context.getResources().obtainTypedArray(theme);
                    defaultcolor =  _array!=null? _array.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_ad_divider, 0xf7f7f7) :  defaultcolor;
                    divContainer.setBackgroundColor(defaultcolor);
                    int padding = DensityUtil.dip2px(context, 5);
                    FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutparams.bottomMargin = padding;
                    layoutparams.topMargin = padding;
                    container.setLayoutParams(layoutparams);
                    divContainer.setContainerBase(container);
                    retView = divContainer;
                } else if (base instanceof TemplateApullApp || base instanceof TemplateApullMv) {
                    DividerContainer divContainer = new DividerContainer(context);
                    int defaultcolor = Color.parseColor("#e8e8e8");
                    TypedArray _array = context.getResources().obtainTypedArray(theme);
                    defaultcolor =  _array!=null? _array.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_apull_divider, 0xe8e8e8) :  defaultcolor;
                    divContainer.setBottomDivider(true, defaultcolor,
                            (int) context.getResources().getDimension(R.dimen.cantiner_padding_left));
                    divContainer.setContainerBase(container);
                    retView = divContainer;
                } else {
                    retView = container;
                }
            } else {
                // A recycled view may be a bare container or a DividerContainer wrapper, depending
                // on how it was first built; each is rebound to the template, and any other view
                // is returned as it is.
                if (convertView instanceof ContainerBase) {
                    ((ContainerBase) convertView).updateView(base);
                    retView = convertView;
                } else if (convertView instanceof DividerContainer) {
                    ((DividerContainer) convertView).updateView(base);
                    retView = convertView;
                } else {
                    retView = convertView;
                }
            }
            // pv_reported is stored on the template, so each template is reported at most once
            // across rebinds; the flag is set even when none of the report branches matches.
            if (base != null && !base.pv_reported) {
                if (base instanceof TemplateApullApp) {
                    ApullReportManager.reportApullSspAppPv(context, (TemplateApullApp) base);
                    ApullReportManager.reportApullDjAppPv(context, (TemplateApullApp) base);
                    ApullReportManager.reportApullWifiDjAppPv(context, (TemplateApullApp) base);
                } else if (base instanceof TemplateApullMv) {
                    ApullReportManager.reportApullSspMvPv(context, (TemplateApullMv) base);
                    ApullReportManager.reportApullMvPv(context, (TemplateApullMv) base);
                } else if (base instanceof TemplateApullNews) {
                    ApullReportManager.reportApullSspNewsPv(context, (TemplateApullNews) base);
                    ApullReportManager.reportApullNewsPv(context, (TemplateApullNews) base);
                } else if (base instanceof TemplateApullActivity) {
                    ApullReportManager.reportApullSspActivityPv(context, (TemplateApullActivity) base);
                } else if (base instanceof TemplateApullTongCheng) {
                    ApullReportManager.reportApullSspTongChengPv(context, (TemplateApullTongCheng) base);
                } else if (base instanceof TemplateMvSdk) {
                    ApullSdkReportManager.reportMvSdkPv(context, (TemplateMvSdk) base);
                } else if (base instanceof TemplateRelateNews) {
                    // Related news is reported through the general news report with the item's raw
                    // URL and a relate channel suffix.
                    ReportManager.reportNewsPvUrlByTem(context, base, "relate_news", "t_detail",
                            ((TemplateRelateNews) base).rawurl, "&channel=relate");
                } else if (base instanceof TemplateGdt) {
                    ApullSdkReportManager.reportGdtPv(context, (TemplateGdt) base);
                } else if (base instanceof TemplateAdx) {
                    ApullSdkReportManager.reportAdxPv(context, (TemplateAdx) base);
                } else if (base instanceof TemplateApullInmobi) {
                    ApullReportManager.reportInmobiPv(context, (TemplateApullInmobi) base);
                }
                base.pv_reported = true;
            }

            // When the next item is null or not a related-news template, for instance after the
            // last one in a run, setDividerLength(false) is applied to this related-news
            // container.
            if (retView instanceof ContainerRelateNews) {
                Object nextData = getItem(position + 1);
                if (nextData == null || !(nextData instanceof TemplateRelateNews)) {
                    ((ContainerRelateNews) retView).setDividerLength(false);
                }
            }
        }

        return retView;
    }


    @Override
    public <E> void addAll(Collection<E> collection) {
        // Only delegates to the base class.
        super.addAll(collection);
    }

    /**
     * Marker item for special rows; getItemViewType gives it the read-more footer type only when
     * stype equals TYPE_LOOKMORE.
     */
    public static class SubTypeData {
        public SubTypeData(String stype) {
            this.stype = stype;
        }

        /**
         * Set by getView after the first read-more report so later binds do not report again.
         */
        public boolean isReported;
        public String stype;
        /** 上报点次数据 **/
        public SceneCommData sceneData;
    }

}
