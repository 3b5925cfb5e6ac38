/*
 * Shows the "ignore" popups for feed items and animates the item away once the user confirms.
 * showPopupWindow builds the reason list for a template with cheakPopupWindowReason. It places an
 * IgnorePopupWindow below or above the anchor with an arrow image pointing at it, and on click
 * passes the chosen reasons to startAnim. showSmallPopupWindow shows an IgnorePopupWindowSmall
 * without reasons beside the anchor. startAnim slides the item root away, hides it and then
 * notifies the IgnoreListener.
 */
package com.qihoo360.newssdk.view.utils;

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
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullTongCheng;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateMvSdk;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.tt.model.TtNewsItem;
import com.qihoo360.newssdk.ui.common.IgnorePopupWindow;
import com.qihoo360.newssdk.ui.common.IgnorePopupWindowSmall;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.view.ContainerBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AlertIgnorePopupWindow {

    public static void showPopupWindow(Context context, final View root, View anchorView, TemplateBase temp, final IgnoreListener ignoreListener) {

        // Reasons are built before the popup because IgnorePopupWindow is constructed from them
        // and its height depends on them.
        final ReasonData data = cheakPopupWindowReason(context, temp);

        int w = DensityUtil.getScreenWidth(context);
        int h = DensityUtil.getScreenHeight(context);


        int[] location = new int[2];
        anchorView.getLocationInWindow(location);

        int rstyle = ThemeManager.getThemeRStyleWithScene(temp.scene, temp.subscene);
        
        final IgnorePopupWindow popupWindow = new IgnorePopupWindow(context, data, rstyle);
        int y_offset = 0;
        int top_y_offset = 0;
        // The popup flips above the anchor when it would not fit below with 50dp to spare. Example
        // with h=1920, anchor top 1500, anchor height 60, popup height 400 and 50dp=150px: 2110 >=
        // 1920, so y_offset becomes -460.
        if (location[1] + popupWindow.getHeight() + anchorView.getHeight() + DensityUtil.dip2px(context, 50) >= h) {
            y_offset = -popupWindow.getHeight() - anchorView.getHeight();
            top_y_offset = y_offset;
        }

        // x is the arrow's right margin: the space from the anchor's right edge to the screen
        // edge, less the popup padding (given in dp) plus 5dp. Example with w=1080, anchor left
        // 1000, anchor width 50, padding 30px and 5dp=15px: x = 15.
        int x = w - location[0] - DensityUtil.dip2px(context, popupWindow.mPadding) - anchorView.getWidth() + DensityUtil.dip2px(context, 5);
        // A margin under 10dp is snapped to 0, so the arrow sits flush with the popup's right
        // edge.
        if (x < DensityUtil.dip2px(context, 10)) {
            x = 0;
        }
        ImageView imageView = new ImageView(context);
        // The arrow image is 36dp by 8dp and is right-aligned inside the popup's vertical list.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 36), DensityUtil.dip2px(context, 8));
        lp.gravity = Gravity.RIGHT;
        lp.rightMargin = x;
        // Below the anchor, the arrow is inserted first and points up. Above it, the arrow is
        // appended last and points down, and top_y_offset is reduced by the arrow's 8dp height.
        if (y_offset == 0) {
            top_y_offset = y_offset + DensityUtil.dip2px(context, 0);
            // A theme-specific arrow drawable is used when the theme provides one; otherwise the
            // built-in resource is used.
            Drawable drawable = ThemeColorUtil.getThemeIgnoreTop(context, rstyle);
            imageView.setBackgroundDrawable((drawable == null)
                ? context.getResources().getDrawable(R.drawable.newssdk_icon_ignore_top) : drawable);
            popupWindow.addView(imageView, 0, lp);
        } else {
            top_y_offset = y_offset - DensityUtil.dip2px(context, 8) - DensityUtil.dip2px(context, 0);
            Drawable drawable = ThemeColorUtil.getThemeIgnoreBottom(context, rstyle);
            imageView.setBackgroundDrawable((drawable == null)
                ? context.getResources().getDrawable(R.drawable.newssdk_icon_ignore_bottom) : drawable);
            popupWindow.addView(imageView, -1, lp);
        }


        try {
            // The window is shown at 0,0 and the visible content is then placed through the root
            // view's bottom margin. Any Throwable from showing or positioning is ignored.
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
            FrameLayout.LayoutParams lp1 = popupWindow.getRootViewParams();
            if (lp1 != null) {
                // bottomMargin = h - (anchor top + anchor height + y). Below: popup 400, arrow
                // 24px, anchor at 600 with height 60, h=1920 gives y=424 and margin 836. Above,
                // from the trace before: top_y_offset -484 gives y=-60 and margin 420, which puts
                // the popup bottom at the anchor top, 1500.
                int y = top_y_offset + popupWindow.getHeight() + DensityUtil.dip2px(context, 8);
                lp1.gravity = Gravity.BOTTOM;
                lp1.bottomMargin = h - (y + location[1] + anchorView.getHeight());
            }
        } catch (Throwable t) {

        }

        // A click closes the popup and passes the reasons the user ticked to the slide-out
        // animation.
        popupWindow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                List<String> reasons = popupWindow.getClickedReasons();
                startAnim(root,ignoreListener,reasons);
            }
        });
    }

    /**
     * Parallel arrays of equal length: mItems holds the display text and mReportItems holds the
     * value reported for the same index.
     */
    public static class ReasonData {
        public String[] mItems;
        public String[] mReportItems;
    }

    /**
     * Picks the resource reason list by template type and fills in placeholders from the item. A
     * template of any other type gets two empty arrays.
     */
    private static ReasonData cheakPopupWindowReason(Context context, TemplateBase temp) {
        ReasonData data = new ReasonData();
        String[] temp2 = new String[0];
        String[] tem3 = new String[0];
        // The literal "appName" in any reason is replaced with the first app's app_name.
        if (temp instanceof TemplateApullApp) {
            temp2 = context.getResources().getStringArray(R.array.ignore_app_array);
            //要转换返回字符
            for (int i = 0; i < temp2.length; i++) {
                String tempString = temp2[i];
                if (temp2[i].contains("appName")) {
                    ApullAppItem itemInfo = ((TemplateApullApp) temp).app_list.get(0);
                    tempString = tempString.replace("appName", itemInfo.app_name);
                    temp2[i] = tempString;
                }
            }
        } else if (temp instanceof TemplateApullMv) {
            temp2 = context.getResources().getStringArray(R.array.ignore_mv_array);
        } else if (temp instanceof TemplateApullTongCheng) {
            temp2 = context.getResources().getStringArray(R.array.ignore_mv_array);
        } else if (temp instanceof TemplateApullNews) {
            ApullNewsItem itemInfo = ((TemplateApullNews) temp).news_list.get(0);
            temp2 = context.getResources().getStringArray(R.array.ignore_apull_news_array);
            for (int i = 0; i < temp2.length; i++) {
                String tempString = temp2[i];
                if (temp2[i].contains("source")) {
                    if (itemInfo.media == null || TextUtils.isEmpty(itemInfo.media.source)) {
                        temp2[i] = "";
                    } else {
                        tempString = tempString.replace("source", itemInfo.media.source);
                        temp2[i] = tempString;
                        continue;
                    }
                }

                if (temp2[i].contains("type")) {
                    if (TextUtils.isEmpty(itemInfo.news_type)) {
                        temp2[i] = "";
                    } else {
                        tempString = tempString.replace("type", itemInfo.news_type);
                        temp2[i] = tempString;
                    }
                }
            }
        } else if (temp instanceof TemplateNews) {
            TemplateNews itemtemp = (TemplateNews) temp;


            String[] reason = context.getResources().getStringArray(R.array.ignore_news_array);
            for (int i = 0; i < reason.length; i++) {
                String tempString = reason[i];
                if (tempString.contains("source")) {
                    if (TextUtils.isEmpty(itemtemp.from)) {
                        tempString = "";
                    } else {
                        tempString = tempString.replace("source", itemtemp.from);
                    }
                    reason[i] = tempString;
                }
            }
            List<String> filters = null;

            if (!TextUtils.isEmpty(itemtemp.filter)) {
                filters = StringUtils.dividerString(itemtemp.filter, "|");
            }
            List<String> filter_name = new ArrayList<String>();
            List<String> filter_code = new ArrayList<String>();

            // Only scat entries with both a non-empty dis and a non-empty clk become reasons;
            // entries that fail to parse are skipped.
            if (itemtemp.scat != null) {
                int len = itemtemp.scat.length();
                if (len > 0) {
                    JSONObject o = null;
                    for (int i = 0; i < len; i++) {
                        o = null;
                        try {
                            o = itemtemp.scat.getJSONObject(i);
                        } catch (Exception e) {
                        }
                        if (o != null) {
                            String dis = o.optString("dis");
                            String clk = o.optString("clk");

                            if (!TextUtils.isEmpty(dis) && !TextUtils.isEmpty(clk)) {
                                filter_name.add(dis);
                                filter_code.add("scat:" + clk);
                            }
                        }
                    }
                }
            }
            // Example: 3 resource reasons, 2 filter words and 1 scat entry give len 6. Filters go
            // to 3 and 4, and the scat entry goes to 6 - 1 + 0 = 5.
            int len = reason.length;
            if (null != filters) {
                len += filters.size();
            }
            if (filter_name.size() > 0) {
                len += filter_name.size();
            }
            
            temp2 = new String[len];
            tem3 = new String[len];
            
            for (int i = 0; i < reason.length; i++) {
                temp2[i] = reason[i];
                tem3[i] = reason[i];
            }
            if (null != filters) {
                for (int i = 0; i < filters.size(); i++) {
                    temp2[reason.length + i] = filters.get(i);
                    tem3[reason.length + i] = filters.get(i);
                }
            }
            if (filter_name.size() > 0) {
                for (int i = 0; i < filter_name.size(); i++) {
                    temp2[len - filter_name.size() + i] = filter_name.get(i);
                    tem3[len - filter_name.size() + i] = filter_code.get(i);
                }
            }
        } else if (temp instanceof TemplateMvSdk) {
            temp2 = context.getResources().getStringArray(R.array.ignore_mv_array);
        } else if (temp instanceof TtNewsItem) {
            List<TtNewsItem.FilterWord> filterWords = ((TtNewsItem) temp).filterWords;
            List<String> filterStr = new ArrayList<String>();
            if (null != filterWords && filterWords.size() > 0) {
                for (TtNewsItem.FilterWord filterWord : filterWords) {
                    if (filterWord != null && !TextUtils.isEmpty(filterWord.name)) {
                        filterStr.add(filterWord.name);
                    }
                }
            }
            temp2 = new String[filterStr.size()];
            filterStr.toArray(temp2);
        }
        // For other templates the last reason is blanked when the device is offline or on Wi-Fi.
        // An empty array, such as a TtNewsItem with no filter words, is left as it is.
        if (!(temp instanceof TemplateNews) && !(temp instanceof TemplateApullNews)){
            if(temp2.length > 0 && (!(NetUtil.isConnected(context)) || NetUtil.isWifiConnected(context))){
                temp2[temp2.length - 1] = "";
            }
        }
        
        // When no separate report list was built, report items share the display array, so both
        // stay the same length.
        if (tem3.length == 0) {
            tem3 = temp2;
        }
        data.mItems = temp2;
        data.mReportItems = tem3;
        return data;
    }

    /**
     * Positions a compact popup without reasons that is vertically centered on the anchor. The
     * popup's right padding equals the space from the anchor's left edge to the screen edge plus
     * 5dp, so its content ends just left of the anchor.
     */
    public static void showSmallPopupWindow(Context context, final ContainerBase root, View anchorView, final IgnoreListener ignoreListener) {
        int w = DensityUtil.getScreenWidth(context);
        int h = DensityUtil.getScreenHeight(context);

        int[] location = new int[2];
        anchorView.getLocationInWindow(location);

        final IgnorePopupWindowSmall popupWindow = new IgnorePopupWindowSmall(context,root.getSceneTheme());
        int x = w - location[0];
        popupWindow.setPaddingRightPx(x + DensityUtil.dip2px(context, 5));

        try {
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
            FrameLayout.LayoutParams lp1 = popupWindow.getRootViewParams();
            if (lp1 != null) {
                // y = popupH/2 - anchorH/2, so the bottom margin puts the popup bottom at the
                // anchor centre plus half the popup height. Example: anchor at 800 with height 60,
                // popup 100 and h=1920 gives y=20 and margin 1040, a bottom at 880 and a top at
                // 780.
                int y = -popupWindow.getHeight() / 2 - anchorView.getHeight() / 2 + popupWindow.getHeight();
                lp1.gravity = Gravity.BOTTOM;
                lp1.bottomMargin = h - (y + location[1] + anchorView.getHeight());
            }
        } catch (Throwable t) {

        }

        popupWindow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // This popup has no reasons, so the listener receives null.
                startAnim(root,ignoreListener,null);
            }
        });
    }

    public interface IgnoreListener {
        void onIgnoreClick(List<String> reasons);
    }

    /**
     * Slides root left by its own full width over 200 ms with no vertical movement. When the
     * animation ends, the view is set GONE and then the listener is notified, if it is not null.
     */
    private static void startAnim(final View root,final IgnoreListener ignoreListener,final List<String> reasons){
        TranslateAnimation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF,-1,
            Animation.RELATIVE_TO_SELF,-0,
            Animation.RELATIVE_TO_SELF,0);
        a.setDuration(200);
        a.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                root.setVisibility(View.GONE);
                if(null != ignoreListener){
                    ignoreListener.onIgnoreClick(reasons);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        root.startAnimation(a);
    }
}
