/*
 * Shows "ignore" popups anchored at a view in a feed item, then slides the item away once a reason
 * is picked. cheakPopupWindowReason picks reason texts by template type and fills placeholders. It
 * returns parallel display and report arrays in ReasonData. showPopupWindow places an
 * ApullIgnorePopupWindow below or above the anchor, with an arrow pointing at it.
 * showSmallPopupWindow centres a small variant vertically on the anchor. Both click handlers
 * dismiss the popup and call startAnim, which hides the item and only then notifies
 * IgnoreListener.
 */
package com.qihoo360.newssdk.apull.view.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateAdx;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullInmobi;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullTongCheng;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateMvSdk;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.ui.common.ApullIgnorePopupWindow;
import com.qihoo360.newssdk.apull.ui.common.ApullIgnorePopupWindowSmall;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.tt.model.TtNewsItem;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.view.ContainerBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ApullAlertIgnorePopupWindow {
    public interface IgnoreListener {
        void onIgnoreClick(List<String> popReasons);
    }

    /**
     * Returns display texts in mItems and report texts in mReportItems, at matching indices. A
     * template type that matches no branch yields two empty arrays. The "appName" placeholder is
     * replaced with the first app's name, so app_list needs at least one entry.
     */
    private static ReasonData cheakPopupWindowReason(Context context, TemplateBase tb) {
        ReasonData reasourceData = new ReasonData();
        String[] resName = new String[0];
        String[] resName1 = new String[0];
        if (tb instanceof TemplateApullApp) {
            resName = context.getResources().getStringArray(R.array.ignore_app_array);
            for (int i = 0; i < resName.length; i++) {
                if (resName[i].contains("appName")) {
                    ApullAppItem item = ((TemplateApullApp) tb).app_list.get(0);
                    resName[i] = resName[i].replace("appName", item.app_name);
                }
            }
        } else if (tb instanceof TemplateApullMv) {
            resName = context.getResources().getStringArray(R.array.ignore_mv_array);
        } else if (tb instanceof TemplateApullTongCheng) {
            resName = context.getResources().getStringArray(R.array.ignore_mv_array);
        } else if (tb instanceof TemplateApullInmobi) {
            resName = context.getResources().getStringArray(R.array.ignore_mv_array);
        } else if (tb instanceof TemplateApullNews) {
            ApullNewsItem item = ((TemplateApullNews) tb).news_list.get(0);
            resName = context.getResources().getStringArray(R.array.ignore_apull_news_array);
            // For each entry that contains "source", the media source is substituted if present,
            // and continue skips the "type" check for that entry. Otherwise the entry becomes "".
            // An entry that contains "type" gets news_type or becomes "". Blanked entries keep
            // their slot, so the array length never changes.
            for(int i = 0;i < resName.length;i++){
                if (resName[i].contains("source")) {
                    if(item.media != null && !TextUtils.isEmpty(item.media.source)){
                        resName[i] = resName[i].replace("source", item.media.source);
                        continue;
                    }else{
                        resName[i] = "";
                    }
                }
                if (resName[i].contains("type")) {
                    if(!TextUtils.isEmpty(item.news_type)){
                        resName[i] = resName[i].replace("type", item.news_type);
                    }else{
                        resName[i] = "";
                    }
                }
             }
        } else if (tb instanceof TemplateNews) {
            TemplateNews template = (TemplateNews) tb;
            String[] newss = context.getResources().getStringArray(R.array.ignore_news_array);
            for(int i = 0;i < newss.length;i++){
                if (newss[i].contains("source")) {
                    if(!TextUtils.isEmpty(template.from)){
                        newss[i] = newss[i].replace("source", template.from);
                    }else{
                        newss[i] = "";
                    }
                }
            }
            // The pipe-separated filter string adds one extra reason per part. The display text
            // and the report text are the same for these.
            List<String> dayData = null;
            if (!TextUtils.isEmpty(template.filter)) {
                dayData = StringUtils.dividerString(template.filter, "|");
            }
            List<String> nightBtnTxt = new ArrayList<String>();
            List<String> nightClkTxt = new ArrayList<String>();
            // Each scat element that is a JSON object with non-empty "dis" and "clk" adds "dis" as
            // the label and "scat:" plus "clk" as the report value. Elements that fail to parse or
            // lack either field are skipped.
            if (template.scat != null) {
                int length = template.scat.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        JSONObject itemJson = null;
                        try {
                            itemJson = template.scat.getJSONObject(i);
                        } catch (Exception ex) {
                        }
                        if (itemJson != null) {
                            String dis = itemJson.optString("dis");
                            String clk = itemJson.optString("clk");
                            if (!TextUtils.isEmpty(dis) && !TextUtils.isEmpty(clk)) {
                                nightBtnTxt.add(dis);
                                nightClkTxt.add("scat:" + clk);
                            }
                        }
                    }
                }
            }

            // Example: 3 array entries, 2 filter parts and 1 valid scat entry give count 6.
            // Indices 0–2 hold the array entries, 3–4 the filter parts and 5 the scat entry. Index
            // 5 has its "dis" text for display and "scat:…" for reporting.
            int count = newss.length;
            if (dayData != null) {
                count += dayData.size();
            }
            if (nightBtnTxt.size() > 0) {
                count += nightBtnTxt.size();
            }
            resName = new String[count];
            resName1 = new String[count];
            for (int i = 0; i < newss.length; i++) {
                resName[i] = newss[i];
                resName1[i] = newss[i];
            }
            if (dayData != null) {
                for (int i = 0; i < dayData.size(); i++) {
                    resName[newss.length + i] = dayData.get(i);
                    resName1[newss.length + i] = dayData.get(i);
                }
            }
            if (nightBtnTxt.size() > 0) {
                for (int i = 0; i < nightBtnTxt.size(); i++) {
                    resName[count - nightBtnTxt.size() + i] = nightBtnTxt.get(i);
                    resName1[count - nightBtnTxt.size() + i] = nightClkTxt.get(i);
                }
            }
        } else if (tb instanceof TemplateMvSdk) {
            resName = context.getResources().getStringArray(R.array.ignore_mv_array);
        } else if (tb instanceof TtNewsItem) {
            // Uses only the names of non-null filter words that have non-empty names. No resource
            // array is read for this type.
            List<TtNewsItem.FilterWord> filters = ((TtNewsItem) tb).filterWords;
            List<String> resTxt = new ArrayList<String>();
            if (filters != null && filters.size() > 0) {
                for (TtNewsItem.FilterWord filter : filters) {
                    if (filter != null && !TextUtils.isEmpty(filter.name)) {
                        resTxt.add(filter.name);
                    }
                }
            }
            resName = new String[resTxt.size()];
            resTxt.toArray(resName);
        } else if (tb instanceof TemplateGdt) {
            resName = context.getResources().getStringArray(R.array.ignore_mv_array);
        }else if (tb instanceof TemplateAdx) {
            resName = context.getResources().getStringArray(R.array.ignore_mv_array);
        }

        // 非新闻且不在移动网络时，清空最后一项
        if (!(tb instanceof TemplateNews) && !(tb instanceof TemplateApullNews)) {
            // The empty branch leaves the list unchanged only when connected on a non-Wi-Fi
            // network. The last entry is blanked, not removed, so array lengths stay the same.
            if (NetUtil.isConnected(context) && !NetUtil.isWifiConnected(context)) {

            } else if (resName.length > 0) {
                resName[resName.length - 1] = "";
            }
        }
        // Every branch except TemplateNews leaves resName1 empty. The report array is then the
        // same array object as the display array.
        if (resName1.length == 0) {
            resName1 = resName;
        }

        reasourceData.mItems = resName;
        reasourceData.mReportItems = resName1;
        return reasourceData;
    }

    /**
     * Two parallel arrays of equal length: index i is shown to the user, and its report value is
     * at the same index.
     */
    public static class ReasonData {
        public String mItems[];
        public String mReportItems[];
    }

    /**
     * @param context
     * @param root
     * @param v       展示弹窗的view
     * @param tb
     */
    public static void showPopupWindow(Context context, final View root, View v, TemplateBase tb, final IgnoreListener il) {
        // top = true means the popup goes below the anchor, with the arrow image above its
        // content. Example: screen height 1920, anchor y 1500 and height 60, popup height 400,
        // 50dp = 150px. 1500+400+60+150 = 2110 ≥ 1920, so the popup flips above and mIgFrmY
        // becomes −460.
        boolean top = true;
        final ReasonData data = cheakPopupWindowReason(context, tb);
        int mIgFrmWidth = 0;
        int mIgFrmHeight = 0;
        int mIgFrmY = 0;
        mIgFrmWidth = DensityUtil.getScreenWidth(context);//弹窗外框宽度
        mIgFrmHeight = DensityUtil.getScreenHeight(context);//弹窗外框高度

        int location[] = new int[2];
        v.getLocationInWindow(location);

        int arrowPosition = 0;//展示不忽略箭头位置
        int uiMode = ThemeManager.getThemeRStyleWithScene(tb.scene, tb.subscene);

        final ApullIgnorePopupWindow popupWindow = new ApullIgnorePopupWindow(context, data, uiMode);

        if (location[1] + popupWindow.getHeight() + v.getHeight() + DensityUtil.dip2px(context, 50) >= mIgFrmHeight) {
            top = false;
            mIgFrmY = 0 - popupWindow.getHeight() - v.getHeight();//向上移
        }
        // The arrow's right margin is the gap from the anchor's right edge to the screen edge,
        // minus the popup padding, plus 5dp. Example at density 3 with padding 10:
        // 1080−1000−30−40+15 = 25. That is below 10dp (30), so the margin becomes 0 and the arrow
        // sits at the right.
        arrowPosition = mIgFrmWidth - location[0] - DensityUtil.dip2px(context, popupWindow.mPadding) - v.getWidth() + DensityUtil.dip2px(context, 5.0F);
        if(arrowPosition < DensityUtil.dip2px(context, 10.0F)){
            arrowPosition = 0;
        }

        ImageView iv = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 36.0F), DensityUtil.dip2px(context, 8.0F));
        params.gravity = Gravity.RIGHT;
        params.rightMargin = arrowPosition;
        // Below the anchor, the arrow goes first (index 0) with the "top" drawable. Above it, the
        // arrow is appended (index −1) with the "bottom" drawable, and the offset moves up another
        // 8dp. A theme drawable is used when one exists; otherwise the built-in resource is.
        if (top) {
            mIgFrmY += DensityUtil.dip2px(context, 0);
            Drawable iconDrawable = ApullThemeColorUtil.getThemeIgnoreTop(context, uiMode);
            iv.setBackgroundDrawable(iconDrawable == null ? context.getResources().getDrawable(R.drawable.newssdk_icon_ignore_top) : iconDrawable);
            popupWindow.addView(iv, 0, params);
        } else {
            mIgFrmY -= DensityUtil.dip2px(context, 8.0F);
            mIgFrmY -= DensityUtil.dip2px(context, 0);
            Drawable iconDrawable = ApullThemeColorUtil.getThemeIgnoreBottom(context, uiMode);
            iv.setBackgroundDrawable(iconDrawable == null ? context.getResources().getDrawable(R.drawable.newssdk_icon_ignore_bottom) : iconDrawable);
            popupWindow.addView(iv, -1, params);
        }


        // The popup is first shown at window origin, then its root is pinned with bottom gravity
        // and a bottom margin. Below case: the popup's top lands 8dp under the anchor's bottom.
        // Above case: mIgFrmY works out to −anchorHeight, so the margin is screen height −
        // anchorTop and the popup's bottom meets the anchor's top. Any Throwable while showing or
        // positioning is swallowed.
        try {
            popupWindow.showAtLocation(v, 0, 0, 0);
            FrameLayout.LayoutParams frameParams = popupWindow.getRootViewParams();
            if (frameParams != null) {
                int layoutHeight =  popupWindow.getHeight();
                int anchorTop = location[1];
                int anchorHeight = v.getHeight();
                int padding = DensityUtil.dip2px(context, 8.0F);
                mIgFrmY += padding + layoutHeight;
                frameParams.gravity =Gravity.BOTTOM;
                frameParams.bottomMargin = mIgFrmHeight - (mIgFrmY + anchorTop + anchorHeight);
            }
        } catch (Throwable e) {

        }
        // The chosen reasons are read after dismiss. The listener only receives them once the
        // slide-out animation ends.
        popupWindow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popupWindow.dismiss();
                List<String> features = popupWindow.getClickedReasons();

                startAnim(root, il, features);
            }
        });
    }


    public static void showSmallPopupWindow(Context context, final ContainerBase root, final View v, final IgnoreListener il) {
        int mIgFrmWidth = 0;
        int mIgFrmHeight = 0;
        int mIgFrmY = 0;
        mIgFrmWidth = DensityUtil.getScreenWidth(context);//弹窗外框宽度
        mIgFrmHeight = DensityUtil.getScreenHeight(context);//弹窗外框高度

        int location[] = new int[2];
        v.getLocationInWindow(location);

        int arrowPosition = 0;//展示不忽略箭头位置

        // The popup is styled with the theme from the item container, not from a template.
        final ApullIgnorePopupWindowSmall popupWindow = new ApullIgnorePopupWindowSmall(context, root.getSceneTheme());
        // The right padding is 5dp plus the distance from the anchor's left edge to the screen's
        // right edge. This ends the popup's content just left of the anchor.
        arrowPosition = mIgFrmWidth - location[0];
        popupWindow.setPaddingRightPx(DensityUtil.dip2px(context, 5) + arrowPosition);

        try {
            popupWindow.showAtLocation(v, 0, 0, 0);
            FrameLayout.LayoutParams frameParams = popupWindow.getRootViewParams();
            if (frameParams != null) {
                int layoutHeight =  popupWindow.getHeight();
                int anchorTop = location[1];
                int anchorHeight = v.getHeight();
                // Centres the popup on the anchor using integer division. Example: popup 100 and
                // anchor 40 give spaceHeight = 50+20−100 = −30, so mIgFrmY = 30. The popup's
                // bottom then lands at anchorTop+70, which is 50 below the anchor's centre.
                int spaceHeight = layoutHeight / 2 + anchorHeight / 2 - layoutHeight;
                mIgFrmY -=spaceHeight;
                frameParams.gravity =Gravity.BOTTOM;
                frameParams.bottomMargin = mIgFrmHeight - (mIgFrmY + anchorTop + anchorHeight);
            }
        } catch (Throwable e) {

        }
        popupWindow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The small popup has no reasons to report, so the listener receives null.
                startAnim(root, il, null);
            }
        });
    }

    /**
     * Slides root left by its own width over 200ms. At the end root is set to GONE, so it stays
     * hidden after the animation, and only then is the listener called. A null listener is
     * allowed.
     */
    private static void startAnim(final View root, final IgnoreListener il, final List<String> features) {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, -0.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        anim.setDuration(200);
        anim.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                root.setVisibility(View.GONE);
                if (il != null) {
                    il.onIgnoreClick(features);
                }
            }
        });
        root.startAnimation(anim);
    }
}
