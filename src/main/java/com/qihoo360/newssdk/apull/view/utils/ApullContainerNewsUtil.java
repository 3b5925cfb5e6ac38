/*
 * Static helpers that fill and wire up a news card's views from a TemplateNews or ApullNewsItem.
 * They load up to three images, build the source/time/comment/attribute row, color and place the
 * title, add search-key chips and handle clicks. The caller passes in the views, and the helpers
 * add, remove and re-parent children inside them. updateImage records per-slot load results in
 * class-wide flags, and newsClickPosReport reads those flags to label image taps. Every tap goes
 * through commonClickHandle, which debounces with a class-wide timestamp, marks the item clicked,
 * follows the jump that createJumpString or createImageJumpString stored in native_jump_type, and
 * sends reports.
 */
package com.qihoo360.newssdk.apull.view.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.ApullSdkReportManager;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.protocol.report.util.ReportMessageMaker;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.utils.TimeUtils;
import com.qihoo360.newssdk.view.ContainerBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class ApullContainerNewsUtil {

    /**
     * Uptime of the last click that isClickTooFast accepted. It starts at 0, so a click within the
     * first 500 ms of device uptime also counts as too fast.
     */
    private static long mLastClick = 0;
    /**
     * Debounce window in milliseconds. A click less than 500 ms after the last accepted click is
     * dropped, whichever card it came from.
     */
    private static long mClickInterval = 500L;
    /**
     * Per-slot load flags. They are set true when updateImage starts and cleared only by that
     * slot's onLoadingFailed callback, so they reflect the most recent updateImage call for any
     * card. newsClickPosReport uses them to pick an "imageN" or "image_default" tag.
     */
    private static boolean isLoadImage1 = false;
    private static boolean isLoadImage2 = false;
    private static boolean isLoadImage3 = false;


    /**
     * Images come from newTemplate.images as a "|"-separated list. Slot n is only loaded when the list
     * has at least n entries. Any exception is swallowed, so a bad template leaves the views as
     * they were.
     */
    public static void updateImage(final TemplateNews newTemplate, final Context context, ImageView mImage1, final ImageView mImage2, ImageView mImage3) {
        try {
            // Flags are raised before any load starts. A slot whose load fails later flips back to
            // false asynchronously. A slot that is never loaded (fewer URLs or a null view) stays
            // true.
            isLoadImage1 = true;
            isLoadImage2 = true;
            isLoadImage3 = true;
            if (newTemplate != null && !TextUtils.isEmpty(newTemplate.images)) {
                // Entries 0, 1 and 2 feed the three slots in order; any further entries are
                // ignored.
                List<String> imageList = StringUtils.dividerString(newTemplate.images, "|");
                if (mImage1 != null && imageList.size() >= 1) {
                    // All three slots use the large-icon options. The anonymous listener overrides
                    // only the failure path and passes the call on to the base listener.
                    ImageLoaderWrapper.getInstance().displayImage(imageList.get(0), mImage1, ImageDownloaderConfig.getDefaultLargeIconOptions(context), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            isLoadImage1 = false;
                            super.onLoadingFailed(imageUri, view, failReason);
                        }
                    }, newTemplate.scene, newTemplate.subscene);
                }

                if (mImage2 != null && imageList.size() >= 2) {
                    ImageLoaderWrapper.getInstance().displayImage(imageList.get(1), mImage2, ImageDownloaderConfig.getDefaultLargeIconOptions(context), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            isLoadImage2 = false;
                            super.onLoadingFailed(imageUri, view, failReason);
                        }
                    }, newTemplate.scene, newTemplate.subscene);
                }

                if (mImage3 != null && imageList.size() >= 3) {
                    ImageLoaderWrapper.getInstance().displayImage(imageList.get(2), mImage3, ImageDownloaderConfig.getDefaultLargeIconOptions(context), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            isLoadImage3 = false;
                            super.onLoadingFailed(imageUri, view, failReason);
                        }
                    }, newTemplate.scene, newTemplate.subscene);
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Banner variant with a single slot. It handles the flag the same way but uses banner display
     * options instead of large-icon ones, and exceptions are swallowed here too.
     */
    public static void updateImage(final TemplateNews newTemplate, final Context context, ImageView mImage1) {
        try {
            isLoadImage1 = true;
            if (newTemplate != null && !TextUtils.isEmpty(newTemplate.images)) {
                List<String> imageList = StringUtils.dividerString(newTemplate.images, "|");
                ThemeManager.getThemeRStyleWithScene(newTemplate.scene, newTemplate.subscene);
                if (mImage1 != null && imageList.size() >= 1) {
                    ImageLoaderWrapper.getInstance().displayImage(imageList.get(0), mImage1, ImageDownloaderConfig.getDefaultBannerOptions(context), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            isLoadImage1 = false;
                            super.onLoadingFailed(imageUri, view, failReason);
                        }
                    }, newTemplate.scene, newTemplate.subscene);
                }
            }
        } catch (Throwable e) {
        }

    }


    /**
     * Returns the attribute label view it built, or null when none was built. The caller should
     * pass that view back as mAttrView on the next call so the old label is removed first. From,
     * time and comment are each shown only when their switch is on and the template has a value;
     * otherwise they are set to GONE.
     */
    public static View updateDisplay(TemplateNews newTemplate, Context context, LinearLayout mDisplayContainer, ImageView mFromIcon, TextView mFrom, TextView mTime, TextView mComment, boolean newsDisplaySwitch, boolean newsFromSwitch, boolean newsTimeSwitch, boolean newsCommentSwitch, View mAttrView, int screenOn) {

        if (mFromIcon != null) {
            // The whole source-icon block sits in its own try/catch, so a failure here still lets
            // time, source, comment and the label be filled.
            try {
                // The child just before mFromIcon is removed on every call because that is where
                // the fword badge below is inserted; this keeps rebinds from stacking badges. Any
                // other view placed just before the icon would be removed too. getChildAt returns
                // null for an out-of-range index, such as -1 when the icon is the first child, so
                // nothing is removed then.
                int idx = mDisplayContainer.indexOfChild(mFromIcon);
                View fword_view = mDisplayContainer.getChildAt(idx - 1);
                if (fword_view != null) {
                    mDisplayContainer.removeView(fword_view);
                }
                if (newsDisplaySwitch && newTemplate != null) {
                    if (!TextUtils.isEmpty(newTemplate.fromicon)) {

                        mFromIcon.setVisibility(View.VISIBLE);

                        // The downloaded icon is passed through BitmapUtil.cricleBitmap before
                        // display. The default fromicon drawable is shown while loading, for an
                        // empty URI and on failure.
                        BitmapProcessor bitmapProcessor = new BitmapProcessor() {
                            @Override
                            public Bitmap process(Bitmap bmp) {
                                return BitmapUtil.cricleBitmap(bmp, 0, 0);
                            }

                        };

                        Drawable defaultDrawable = context.getResources().getDrawable(R.drawable.newssdk_news_default_fromicon);
                        DisplayImageOptions optionsWithDisplay = new DisplayImageOptions.Builder()
                                .cloneFrom(ImageDownloaderConfig.OPTIONS_DEFAULT)
                                .showImageOnLoading(defaultDrawable)
                                .showImageForEmptyUri(defaultDrawable)
                                .showImageOnFail(defaultDrawable)
                                .postProcessor(bitmapProcessor).build();

                        ImageLoaderWrapper.getInstance().displayImage(newTemplate.fromicon, mFromIcon, optionsWithDisplay, newTemplate.scene, newTemplate.subscene);

                    } else {
                        // Without an icon URL, a 16x16 dp badge showing fword on the fromicon
                        // background is inserted at the icon's own index. That places it just
                        // before the now-hidden icon, where the removal step above finds it next
                        // time.
                        mFromIcon.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(newTemplate.fword)) {

                            TextView defaultWordView = new TextView(context);

                            defaultWordView.setTextSize(11);
                            defaultWordView.setTextColor(Color.parseColor("#ffffff"));
                            defaultWordView.setText(newTemplate.fword);
                            defaultWordView.setGravity(Gravity.CENTER);
                            // The negative 1 dp top padding shifts the badge text up inside its
                            // background.
                            int paddingTop = DensityUtil.dip2px(context, -1);
                            defaultWordView.setPadding(0, paddingTop, 0, 0);
                            defaultWordView.setBackgroundResource(R.drawable.newssdk_news_default_fromicon);

                            int defaultWidthAndHeight = DensityUtil.dip2px(context, 16);
                            LinearLayout.LayoutParams defaultLp = new LinearLayout.LayoutParams(defaultWidthAndHeight, defaultWidthAndHeight);
                            defaultLp.rightMargin = DensityUtil.dip2px(context, 6);
                            defaultLp.bottomMargin = DensityUtil.dip2px(context, 1);

                            mDisplayContainer.addView(defaultWordView, mDisplayContainer.indexOfChild(mFromIcon), defaultLp);
                        }
                    }
                } else {
                    mFromIcon.setVisibility(View.GONE);
                }
            } catch (Throwable th) {
            }
        }

        if (mTime != null) {
            if (newsTimeSwitch && newTemplate.responseTs != 0) {
                mTime.setVisibility(View.VISIBLE);
                // responseTs formatted as "MM-dd HH:mm" is the fallback. When showtime is
                // positive, TimeUtils.getNewsStampDescription gets showtime with "000" appended,
                // which multiplies it by 1000 as decimal text (1500 becomes "1500000"), along with
                // the fallback string.
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
                String format = sdf.format(new Date(newTemplate.responseTs));
                String outTime = newTemplate.showtime > 0 ? TimeUtils.getNewsStampDescription(context, newTemplate.showtime + "000", format) : format;
                mTime.setText(outTime);
            } else {
                mTime.setVisibility(View.GONE);
            }
        }

        if (mFrom != null) {
            if (newsFromSwitch && !TextUtils.isEmpty(newTemplate.from)) {
                mFrom.setVisibility(View.VISIBLE);
                // Lifts any earlier width cap on this view so the full source name is measured.
                mFrom.setMaxWidth(Integer.MAX_VALUE);
                mFrom.setText(newTemplate.from);
            } else {
                mFrom.setVisibility(View.GONE);
            }
        }

        if (mComment != null) {
            if (newsCommentSwitch && !TextUtils.isEmpty(newTemplate.cmt_num)) {
                mComment.setVisibility(View.VISIBLE);
                // The shown count is the larger of the server cmt_num and the count stored locally
                // for rawurl. For example, server "8" and local 10 shows 10.
                int localCommentNum = NewsStatusPersistence.getCommentNum(newTemplate.rawurl);
                int commentNum = 0;
                if (!TextUtils.isEmpty(newTemplate.cmt_num)) {
                    commentNum = Integer.valueOf(newTemplate.cmt_num);
                }
                if (commentNum <= localCommentNum) {
                    commentNum = localCommentNum;
                }
                String comment = Integer.toString(commentNum);

                // Counts over four digits are cut to one decimal, without rounding, and followed
                // by the R.string.news_wan text. 12345 gives "1.2", 12999 also gives "1.2", 123456
                // gives "12.3", and 10345 gives "1" because the digit after the cut is 0.
                if (comment.length() > 4) {
                    if (comment.charAt(comment.length() - 4) != '0') {
                        comment = comment.substring(0, comment.length() - 4) + "." + comment.charAt(comment.length() - 4);
                    } else {
                        comment = comment.substring(0, comment.length() - 4);
                    }
                    comment = comment + context.getString(R.string.news_wan);
                }
                // The view with id news_commentNum_21 shows the bare number; any other comment
                // view wraps it in the R.string.news_comment format.
                if (mComment.getId() == R.id.news_commentNum_21) {
                    mComment.setText(comment);
                } else {
                    mComment.setText(context.getString(R.string.news_comment, comment));
                }
            } else {
                mComment.setVisibility(View.GONE);
            }
        }

        // Removes the label returned by the previous call so a rebind never leaves two labels in
        // the row.
        if (mAttrView != null) {
            mDisplayContainer.removeView(mAttrView);
            mAttrView = null;
        }

        if (mDisplayContainer != null && newTemplate.attr != null && newTemplate.attr.length() != 0 && mAttrView == null) {
            // Only the first attr entry is read. "name" selects the style, "pos" the placement,
            // "content" the text and "color" the tint.
            JSONObject attrJson = newTemplate.attr.optJSONObject(0);
            if (attrJson != null) {
                String type = attrJson.optString("name");
                String position = attrJson.optString("pos");
                String content = attrJson.optString("content");
                String color = attrJson.optString("color");

                if (color == null) {
                    color = "ff7070";
                }
                if (!TextUtils.isEmpty(content)) {
                    // Label text is kept to its first 7 chars, so a 10-char content shows 7.
                    if (content.length() > 7) {
                        content = content.substring(0, 7);
                    }
                    TextView attrs = new TextView(context);
                    attrs.setTextSize(10);
                    attrs.setText(content);
                    if (!TextUtils.isEmpty(color)) {
                        // A leading '#' is added when missing, so "ff7070" becomes "#ff7070" for
                        // Color.parseColor.
                        if (color.charAt(0) != '#') {
                            color = "#" + color;
                        }
                        attrs.setTextColor(Color.parseColor(color));
                        // "areahot" gets a tinted 12 dp icon on plain text. "lived" gets a tinted
                        // 16x12 dp icon, padding and a createSolidDrawable background built from
                        // color. "living" uses a white icon and white text, with color in the
                        // other createSolidDrawable color argument. Any other name gets only the
                        // padded background.
                        if (!TextUtils.isEmpty(type) && type.equals("areahot")) {
                            Drawable draw = BitmapUtil.getColorDrawable(context, R.drawable.newssdk_icon_news_tip_areahot, color);
                            draw.setBounds(0, 0, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
                            attrs.setCompoundDrawables(draw, null, null, null);
                        } else if (!TextUtils.isEmpty(type) && type.equals("lived")) {
                            Drawable draw = BitmapUtil.getColorDrawable(context, R.drawable.newssdk_icon_news_tip_zhibo, color);
                            draw.setBounds(0, 0, DensityUtil.dip2px(context, 16), DensityUtil.dip2px(context, 12));
                            attrs.setCompoundDrawables(draw, null, null, null);
                            attrs.setPadding(DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 1), DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 1));
                            attrs.setBackgroundDrawable(BitmapUtil.createSolidDrawable(context, DensityUtil.dip2px(context, 3), Color.parseColor(color), 0, false));
                        } else if (!TextUtils.isEmpty(type) && type.equals("living")) {
                            Drawable draw = BitmapUtil.getColorDrawable(context, R.drawable.newssdk_icon_news_tip_zhibo, "#ffffff");
                            draw.setBounds(0, 0, DensityUtil.dip2px(context, 16), DensityUtil.dip2px(context, 12));
                            attrs.setCompoundDrawables(draw, null, null, null);
                            attrs.setPadding(DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 1), DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 1));
                            attrs.setBackgroundDrawable(BitmapUtil.createSolidDrawable(context, DensityUtil.dip2px(context, 3), 0, Color.parseColor(color), false));
                            attrs.setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            attrs.setPadding(DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, -1), DensityUtil.dip2px(context, 3), 0);
                            attrs.setBackgroundDrawable(BitmapUtil.createSolidDrawable(context, DensityUtil.dip2px(context, 3), Color.parseColor(color), 0, false));
                        }
                    }

                    // With an empty pos, the label is built and returned but never added to the
                    // row. pos "1" puts it first with a 5 dp gap on its right; any other value
                    // appends it at the end.
                    if (!TextUtils.isEmpty(position)) {
                        LinearLayout.LayoutParams attrParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        attrParams.gravity = Gravity.CENTER_VERTICAL;
                        if (position.equals("1")) {
                            attrParams.rightMargin = DensityUtil.dip2px(context, 5);
                            mDisplayContainer.addView(attrs, 0, attrParams);
                        } else {
                            attrParams.rightMargin = 0;
                            mDisplayContainer.addView(attrs, attrParams);
                        }
                    }
                    mAttrView = attrs;
                }

            }
        }

        // Colors are applied after content, so views made visible above also get the themed
        // secondary color.
        updateDisplayTextColor(context, mFrom, screenOn);
        updateDisplayTextColor(context, mComment, screenOn);
        updateDisplayTextColor(context, mTime, screenOn);

        return mAttrView;
    }


    /**
     * Rewrites only the time text with the same showtime/responseTs rule as updateDisplay. It does
     * not check the time switch or a zero responseTs and leaves visibility as it is, then
     * reapplies the secondary color.
     */
    public static void updateTime(TemplateNews newTemplate, Context context, TextView mTime, int screenOn) {
        if (mTime != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            String format = sdf.format(new Date(newTemplate.responseTs));
            String outTime = newTemplate.showtime > 0 ? TimeUtils.getNewsStampDescription(context, newTemplate.showtime + "000", format) : format;
            mTime.setText(outTime);
        }
        updateDisplayTextColor(context, mTime, screenOn);
    }


    /**
     * An empty title leaves the previous text in place, but the color is still taken from
     * native_text_style. Afterwards the view and the given position go to
     * ApullDiandianUtil.addTitleDiandian.
     */
    public static void updateTitle(TemplateNews newTemplate, Context context, TextView mTitle, int showDianDianPosition, int screenOn) {
        if (mTitle != null && !TextUtils.isEmpty(newTemplate.title)) {
            mTitle.setText(newTemplate.title);
        }
        updateTitleColor(context, newTemplate, mTitle, screenOn);
        ApullDiandianUtil.addTitleDiandian(mTitle, showDianDianPosition);
    }


    /**
     * Same steps as the TemplateNews version, but the style comes from ApullNewsItem.text_style.
     */
    public static void updateTitle(ApullNewsItem newTemplate, Context context, TextView mTitle, int showDianDianPosition, int screenOn) {
        if (mTitle != null && !TextUtils.isEmpty(newTemplate.title)) {
            mTitle.setText(newTemplate.title);
        }
        updateTitleColor(context, newTemplate.text_style, mTitle, screenOn);
        ApullDiandianUtil.addTitleDiandian(mTitle, showDianDianPosition);
    }


    /**
     * When the view is null or the title empty, nothing changes at all, not even the color. The
     * context is taken from the view itself.
     */
    public static void updateTitle(String newTemplate, TextView mTitle, int text_style, int showDianDianPosition, int screenOn) {
        if (mTitle != null && !TextUtils.isEmpty(newTemplate)) {
            mTitle.setText(newTemplate);
            Context context = mTitle.getContext();
            updateTitleColor(context, text_style, mTitle, screenOn);
            ApullDiandianUtil.addTitleDiandian(mTitle, showDianDianPosition);
        }
    }


    /**
     * After setting text and color, updateTitleLine measures the title and places the info row
     * according to the resulting line count.
     */
    public static void updateTitle(TemplateNews newTemplate, Context context, TextView mTitle, final ContainerBase container, ViewGroup card_img_item_price_pic_cont, LinearLayout mInformation, LinearLayout mDisplayContainer, TextView mTime, View mAttrView, TextView mComment, int screenOn) {

        if (mTitle != null && !TextUtils.isEmpty(newTemplate.title)) {
            mTitle.setText(newTemplate.title);
        }
        updateTitleColor(context, newTemplate, mTitle, screenOn);
        updateTitleLine(context, mTitle, container, card_img_item_price_pic_cont, mInformation, mDisplayContainer, mTime, mAttrView, mComment);

    }


    /**
     * ApullNewsItem counterpart: it reads the style from text_style, then lays out through the
     * same updateTitleLine.
     */
    public static void updateTitle(ApullNewsItem newTemplate, Context context, TextView mTitle, final ContainerBase container, ViewGroup card_img_item_price_pic_cont, LinearLayout mInformation, LinearLayout mDisplayContainer, TextView mTime, View mAttrView, TextView mComment, int screenOn) {

        if (mTitle != null && !TextUtils.isEmpty(newTemplate.title)) {
            mTitle.setText(newTemplate.title);
        }
        updateTitleColor(context, newTemplate.text_style, mTitle, screenOn);
        updateTitleLine(context, mTitle, container, card_img_item_price_pic_cont, mInformation, mDisplayContainer, mTime, mAttrView, mComment);

    }


    /**
     * The title must be measured first so getLayout returns a layout for the new text at the
     * target width. With three or more lines, mInformation moves under the title into container.
     * With one or two lines, it stays in, or returns to, the first child of
     * card_img_item_price_pic_cont beside the image.
     */
    private static void updateTitleLine(Context context, TextView mTitle, final ContainerBase container, ViewGroup card_img_item_price_pic_cont, LinearLayout mInformation, LinearLayout mDisplayContainer, TextView mTime, View mAttrView, TextView mComment) {
        measureLeftTitle(context, container.getTemplate(), mTitle);

        // Clears the comment cap so the measurements below see the comment's natural width.
        mComment.setMaxWidth(Integer.MAX_VALUE);
        Layout layout = mTitle.getLayout();
        int line = layout.getLineCount();
        if (line >= 3) {
            // The row is detached first because a view can have only one parent at a time.
            ViewGroup parent = (ViewGroup) mInformation.getParent();
            parent.removeView(mInformation);

            // The new params copy the old size; the margins pull the row up under the title and
            // into the card's side padding.
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(mInformation.getLayoutParams());

            containerParams.leftMargin = (int) context.getResources().getDimension(R.dimen.cantiner_padding_left);
            containerParams.rightMargin = (int) context.getResources().getDimension(R.dimen.cantiner_padding_right) - DensityUtil.dip2px(context, 8.3f);
            containerParams.bottomMargin = DensityUtil.dip2px(context, 5) - DensityUtil.dip2px(context, 11.5f) + 0;
            containerParams.topMargin = DensityUtil.dip2px(context, -13) - DensityUtil.dip2px(context, 10);
            container.addView(mInformation, containerParams);

            // Only the comment shrinks when the row is wider than the fill width less 6.7 dp. Its
            // cap is its natural width minus the overflow: a 300 px row, 260 px limit and 80 px
            // comment give a 40 px cap.
            int infoWidth = measureViewWithoutLimit(mDisplayContainer);
            int divWidth = getFillWidth(context, container.getTemplate(), mAttrView) - DensityUtil.dip2px(context, 6.7f);

            if (infoWidth > divWidth) {
                mComment.setMaxWidth(measureViewWithoutLimit(mComment) - infoWidth + divWidth);
            }

            ((RelativeLayout.LayoutParams) mTitle.getLayoutParams()).topMargin = DensityUtil.dip2px(context, -1) - DensityUtil.dip2px(context, 11.5f);
        } else {
            // The row is re-parented only if an earlier three-line bind moved it into container;
            // otherwise it is already in its home.
            if (mInformation.getParent() == container) {
                container.removeView(mInformation);
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(mInformation.getLayoutParams());
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                containerParams.leftMargin = 0;
                containerParams.rightMargin = 0;
                containerParams.bottomMargin = -DensityUtil.dip2px(context, 9);
                containerParams.topMargin = -DensityUtil.dip2px(context, 10);

                // The row's home is the first child of card_img_item_price_pic_cont.
                // RelativeLayout params with ALIGN_PARENT_BOTTOM are used, so that child must
                // accept them.
                ViewGroup cont = (ViewGroup) card_img_item_price_pic_cont.getChildAt(0);
                cont.addView(mInformation, containerParams);
            }
            // One-line titles get a 10 dp top margin and a row 1 dp above the bottom; two-line
            // titles use negative margins to pull both closer together.
            if (line == 1) {
                ((RelativeLayout.LayoutParams) mTitle.getLayoutParams()).topMargin = DensityUtil.dip2px(context, 10);
                ((RelativeLayout.LayoutParams) mInformation.getLayoutParams()).bottomMargin = DensityUtil.dip2px(context, 1) + 0;
            } else {
                ((RelativeLayout.LayoutParams) mTitle.getLayoutParams()).topMargin = DensityUtil.dip2px(context, -1);
                ((RelativeLayout.LayoutParams) mInformation.getLayoutParams()).bottomMargin = DensityUtil.dip2px(context, -9) + 0;
            }

            // In the narrow column, the time is hidden first and the row re-measured. Only if it
            // still exceeds getLeftWidth is the comment capped, using the same overflow arithmetic
            // as the three-line branch.
            int infoWidth = measureViewWithoutLimit(mDisplayContainer);
            int divWidth = getLeftWidth(context, container.getTemplate(), mAttrView);
            if (infoWidth > divWidth) {
                if (mTime.getVisibility() == View.VISIBLE) {
                    mTime.setVisibility(View.GONE);
                    infoWidth = measureViewWithoutLimit(mDisplayContainer);
                }
                if (infoWidth > divWidth) {
                    mComment.setMaxWidth(measureViewWithoutLimit(mComment) - infoWidth + divWidth);
                }
            }
        }
        // Runs on the layout obtained from the measurement at the start of this method.
        ApullDiandianUtil.addTitleDiandian(mTitle, layout);
    }


    /**
     * Standalone form of the comment cap: it resets the cap, then shrinks the comment by the row's
     * overflow past getFillWidth. A 500 px row, 450 px fill width and 120 px comment give a 70 px
     * cap.
     */
    public static void checkDisplayWidth(Context context, TemplateBase container, View mDisplayContainer, TextView mComment, View divView) {
        mComment.setMaxWidth(Integer.MAX_VALUE);
        int infoWidth = measureViewWithoutLimit(mDisplayContainer);
        int divWidth = getFillWidth(context, container, divView);
        if (infoWidth > divWidth) {
            mComment.setMaxWidth(measureViewWithoutLimit(mComment) - infoWidth + divWidth);
        }
    }


    /**
     * When search keys are supported, removes the previous chip row passed in, builds a new one if
     * a category chip or tag keywords exist, adds it to container and returns it. Otherwise it
     * returns null. The caller keeps the returned row to pass in on the next call.
     */
    public static LinearLayout updateSearchKey(TemplateNews newTemplate, final Context context, final ContainerBase container, LinearLayout searchKeliyout, boolean newsCicon, int screenOn) {
        LinearLayout searchKeyLayout = null;
        if (NewsSDK.isSupportSearchKey()) {
            if (searchKeliyout != null) {
                container.removeView(searchKeliyout);
            }
            // A category chip needs cicon, the newsCicon switch and a non-empty scat; tag chips
            // need only tag2kws entries. Either is enough to create the row.
            if (((!TextUtils.isEmpty(newTemplate.cicon) && newsCicon && newTemplate.scat != null && newTemplate.scat.length() != 0) || (newTemplate.tag2kws != null && newTemplate.tag2kws.length() != 0))) {
                searchKeyLayout = new LinearLayout(context);
                searchKeyLayout.setOrientation(LinearLayout.HORIZONTAL);
                searchKeyLayout.setPadding(DensityUtil.dip2px(context, 15), 0, DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 7));

                int sumWidth = 0;
                // Chips must fit in the view width minus the two 15 dp side paddings set just
                // above.
                int maxWidth = getViewWidth(context, container.getTemplate()) - DensityUtil.dip2px(context, 15) * 2;


                if (!TextUtils.isEmpty(newTemplate.cicon) && newsCicon && newTemplate.scat != null && newTemplate.scat.length() != 0) {
                    // Only the first scat entry becomes the icon-plus-text category chip, and only
                    // when its dis is non-empty. It is added first, so it is checked against an
                    // empty row.
                    JSONObject sCatJson = newTemplate.scat.optJSONObject(0);
                    if (sCatJson != null) {
                        String dis = sCatJson.optString("dis");
                        if (!TextUtils.isEmpty(dis)) {
                            TextView viewText = new TextView(context);
                            viewText.setText(dis);
                            viewText.setTextSize(12);
                            viewText.setTextColor(Color.parseColor("#646464"));
                            // A zero theme color keeps the default gray text.
                            int textColor = ApullThemeColorUtil.getThemeSearchKeyText(context, screenOn);
                            if (textColor != 0) {
                                viewText.setTextColor(textColor);
                            }
                            LinearLayout searchKeyFlag = new LinearLayout(context);
                            searchKeyFlag.setPadding(DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 5));
                            searchKeyFlag.setOrientation(LinearLayout.HORIZONTAL);
                            ImageView imageView = new ImageView(context);
                            LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
                            imageLp.gravity = Gravity.CENTER_VERTICAL;
                            searchKeyFlag.addView(imageView, imageLp);

                            LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            textLp.leftMargin = DensityUtil.dip2px(context, 4);
                            textLp.topMargin = -DensityUtil.dip2px(context, 1);
                            textLp.gravity = Gravity.CENTER_VERTICAL;
                            searchKeyFlag.addView(viewText, textLp);

                            ImageLoaderWrapper.getInstance().displayImage(newTemplate.cicon, imageView, ImageDownloaderConfig.getDefaultAvatarIconOptions(context), newTemplate.scene, newTemplate.subscene);
                            sumWidth = addSearchKeyInView(newTemplate, context, searchKeyLayout, searchKeyFlag, maxWidth, sumWidth, dis, screenOn);
                        }
                    }
                }
                if ((newTemplate.tag2kws != null && newTemplate.tag2kws.length() != 0)) {
                    // Each tag entry with a non-empty dis becomes a chip. One that does not fit is
                    // skipped, and later narrower chips may still be added.
                    for (int i = 0; i < newTemplate.tag2kws.length(); i++) {
                        JSONObject tag2kwsJson = newTemplate.tag2kws.optJSONObject(i);
                        if (tag2kwsJson != null) {
                            String adis = tag2kwsJson.optString("dis");
                            if (!TextUtils.isEmpty(adis)) {
                                TextView searchKeyView = new TextView(context);
                                searchKeyView.setText(adis);
                                searchKeyView.setTextSize(12);
                                searchKeyView.setTextColor(Color.parseColor("#646464"));
                                int textColor = ApullThemeColorUtil.getThemeSearchKeyText(context, screenOn);
                                if (textColor != 0) {
                                    searchKeyView.setTextColor(textColor);
                                }
                                searchKeyView.setPadding(DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 4), DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 5));
                                sumWidth = addSearchKeyInView(newTemplate, context, searchKeyLayout, searchKeyView, maxWidth, sumWidth, adis, screenOn);
                            }
                        }
                    }
                }
                LinearLayout.LayoutParams searchKeyLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                searchKeyLp.topMargin = -DensityUtil.dip2px(context, 4);
                container.addView(searchKeyLayout, searchKeyLp);
            }
        }

        return searchKeyLayout;
    }

    /**
     * Adds one chip if it fits and returns the running width. Every chip after the first gets a 12
     * dp left margin, which is counted into sumWidth before the fit check. At 3x density (36 px
     * margin), sumWidth 200, chip 150 and max 400 give 386, so the chip is added and 386 returned.
     */
    private static int addSearchKeyInView(final TemplateNews newTemplate, final Context context, LinearLayout searchKeyLayout, View searchKeyView, int maxWidth, int sumWidth, final String showName, int screenOn) {

        LinearLayout.LayoutParams searchKeyViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        if (sumWidth > 0) {
            searchKeyViewLp.leftMargin = DensityUtil.dip2px(context, 12);
            sumWidth += DensityUtil.dip2px(context, 12);
        }
        int nowWidth = measureViewWithoutLimit(searchKeyView);
        if ((sumWidth + nowWidth) <= maxWidth) {
            searchKeyLayout.addView(searchKeyView, searchKeyViewLp);
            sumWidth += nowWidth;
            // The default chip background goes on first and is replaced when the theme supplies
            // its own drawable.
            searchKeyView.setBackgroundResource(R.drawable.newssdk_container_channel_key_bg);
            Drawable keyBg = ApullThemeColorUtil.getThemeSearchKeyBg(context, screenOn);
            if (keyBg != null) {
                searchKeyView.setBackgroundDrawable(keyBg);
            }
            // A tap opens a search for the keyword wrapped as "#name#" and reports a tag_list
            // click with the keyword in ext.
            searchKeyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApullActionJump.actionJumpSearchResult(context, newTemplate.getSceneCommData(), "#" + showName + "#", "tag_list");
                    ReportManager.reportNewsClickDetail(context, newTemplate, "tag_list", "tag_list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=" + showName);
                }
            });
        }

        return sumWidth;
    }


    /**
     * Style 0 uses the getThemeTitleColor color, falling back to #2c2c2c. Style 1, which
     * commonClickHandle sets on click, uses the getThemeTitleReadedColor color, falling back to
     * #878787. Any other value leaves the color as it is.
     */
    public static void updateTitleColor(Context context, TemplateNews data, TextView mTitle, int screenOn) {
        switch (data.native_text_style) {

            case 0: {
                mTitle.setTextColor(Color.parseColor("#2c2c2c"));
                int textColor = ApullThemeColorUtil.getThemeTitleColor(context, screenOn);
                if (textColor != 0) {
                    mTitle.setTextColor(textColor);
                }
                break;
            }
            case 1: {
                mTitle.setTextColor(Color.parseColor("#878787"));
                int textColor = ApullThemeColorUtil.getThemeTitleReadedColor(context, screenOn);
                if (textColor != 0) {
                    mTitle.setTextColor(textColor);
                }
                break;
            }
        }
    }


    /**
     * Secondary text defaults to #878787 and takes the theme's second-level color whenever that is
     * non-zero.
     */
    public static void updateDisplayTextColor(Context context, TextView textView, int screenOn) {
        if (textView != null) {
            textView.setTextColor(Color.parseColor("#878787"));
            int textColor = ApullThemeColorUtil.getThemeSecordLevelColor(context, screenOn);
            if (textColor != 0) {
                textView.setTextColor(textColor);
            }
        }
    }

    /**
     * Same two-style mapping as the TemplateNews version, for callers that hold only the style
     * number.
     */
    public static void updateTitleColor(Context context, int text_style, TextView mTitle, int screenOn) {
        switch (text_style) {

            case 0: {
                mTitle.setTextColor(Color.parseColor("#2c2c2c"));
                int textColor = ApullThemeColorUtil.getThemeTitleColor(context, screenOn);
                if (textColor != 0) {
                    mTitle.setTextColor(textColor);
                }
                break;
            }
            case 1: {
                mTitle.setTextColor(Color.parseColor("#878787"));
                int textColor = ApullThemeColorUtil.getThemeTitleReadedColor(context, screenOn);
                if (textColor != 0) {
                    mTitle.setTextColor(textColor);
                }
                break;
            }
        }
    }

    /**
     * Stores the jump that commonClickHandle will follow as JSON in native_jump_type, unless
     * native_overwrite_jump_type is set. Type 4 with a URL gives {"jump_type":4,"arg":url}; type 0
     * with an empty URL gives "{}", which triggers no jump.
     */
    public static void createJumpString(TemplateNews newTemplate, int type, String webUrl) {
        if (!newTemplate.native_overwrite_jump_type) {
            JSONObject jo = new JSONObject();
            if (type != 0) {
                JsonHelper.putIntJo(jo, "jump_type", type);
            }
            if (!TextUtils.isEmpty(webUrl)) {
                JsonHelper.putStringJo(jo, "arg", webUrl);
            }
            newTemplate.native_jump_type = jo.toString();
        }
    }

    /**
     * An empty or "0" p2h5 stores jump type 2 (image page), and "1" stores type 1 (URL by
     * template). Any other p2h5, or a null display, stores "{}".
     */
    public static void createImageJumpString(TemplateNews newTemplate, Context context) {
        if (!newTemplate.native_overwrite_jump_type) {
            JSONObject jo = new JSONObject();
            if (newTemplate.display != null) {
                String p2h5 = newTemplate.display.optString("p2h5");
                if (TextUtils.isEmpty(p2h5) || p2h5.equals("0")) {
                    JsonHelper.putIntJo(jo, "jump_type", 2);
                } else if (p2h5.equals("1")) {
                    JsonHelper.putIntJo(jo, "jump_type", 1);
                }
            }
            newTemplate.native_jump_type = jo.toString();
        }
    }

    /**
     * Container taps run only commonClickHandle. Title, image and time taps also send a position
     * report naming the view that was tapped. Each listener captures newTemplate, so a view
     * rebound to another template needs another call.
     */
    public static void initClick(final TemplateNews newTemplate, final Context context,
                                 ViewGroup mContainer, final View mIgnoreImageView, final TextView mTitle,
                                 final ImageView mImage1, final ImageView mImage2, final ImageView mImage3, final View mTime,
                                 final ContainerBase mContainerBase) {

        if (mContainer != null) {
            mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonClickHandle(newTemplate, context, mContainerBase);
                }
            });
        }

        if (mTitle != null) {
            mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonClickHandle(newTemplate, context, mContainerBase);
                    newsClickPosReport(newTemplate, context, mTitle, null, null, null, null);
                }
            });
        }

        if (mImage1 != null) {
            mImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonClickHandle(newTemplate, context, mContainerBase);
                    newsClickPosReport(newTemplate, context, null, mImage1, null, null, null);
                }
            });
        }

        if (mImage2 != null) {
            mImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonClickHandle(newTemplate, context, mContainerBase);
                    newsClickPosReport(newTemplate, context, null, null, mImage2, null, null);
                }
            });
        }

        if (mImage3 != null) {
            mImage3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonClickHandle(newTemplate, context, mContainerBase);
                    newsClickPosReport(newTemplate, context, null, null, null, mImage3, null);
                }
            });
        }

        if (mTime != null) {
            mTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonClickHandle(newTemplate, context, mContainerBase);
                    newsClickPosReport(newTemplate, context, null, null, null, null, mTime);
                }
            });
        }


        // INVISIBLE rather than GONE keeps the button's space in the layout while hiding it and
        // stopping its clicks.
        if (mIgnoreImageView != null) {
            mIgnoreImageView.setVisibility(View.VISIBLE);
            if (newTemplate.forceHideIgnoreButton) {
                mIgnoreImageView.setVisibility(View.INVISIBLE);
            }
            mIgnoreImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ApullAlertIgnorePopupWindow.IgnoreListener ignoreListener = new ApullAlertIgnorePopupWindow.IgnoreListener() {

                        @Override
                        public void onIgnoreClick(List<String> ignoreTags) {
                            // For an item inside a parent card, uniqueid is overwritten with the
                            // parent's id, so the ignore action and both reports refer to the
                            // parent.
                            if (!TextUtils.isEmpty(newTemplate.native_parent_uniq_id)) {
                                newTemplate.uniqueid = newTemplate.native_parent_uniq_id;
                            }
                            ApullActionJump.actionIngore(newTemplate);
                            ReportManager.reportIgnore(context, "dislike", newTemplate, ignoreTags);
                            ApullSdkReportManager.reportNewsIgnore(context, newTemplate, ignoreTags);
                        }
                    };

                    // Items with an overwritten jump get the small popup without the template; all
                    // others get the full popup with it.
                    if (!newTemplate.native_overwrite_jump_type) {
                        ApullAlertIgnorePopupWindow.showPopupWindow(context, mContainerBase, v, newTemplate, ignoreListener);
                    } else {
                        ApullAlertIgnorePopupWindow.showSmallPopupWindow(context, mContainerBase, v, ignoreListener);
                    }
                }
            });
        }
    }


    /**
     * Order: debounce and null check, mark the item clicked, refresh its cache entry, notify the
     * container, follow the stored jump, then report. A debounced tap does nothing at all.
     */
    public static void commonClickHandle(final TemplateNews newTemplate, final Context context, final ContainerBase mContainerBase) {

        if (isClickTooFast() || newTemplate == null) {
            return;
        }
        // native_text_style 1 makes updateTitleColor pick the style-1 color. The refreshed
        // template goes to TemplateCacheUtil.refresh, and onThemeChanged lets the container apply
        // it.
        newTemplate.native_text_style = 1;

        TemplateCacheUtil.refresh(newTemplate);

        mContainerBase.onThemeChanged();

        if (mContainerBase != null && !TextUtils.isEmpty(newTemplate.native_jump_type)) {

            try {
                JSONObject jo = new JSONObject(newTemplate.native_jump_type);
                if (jo != null) {
                    // Jump type 1 opens the template URL page, 2 the image page, 3 the video page
                    // starting at 0, and 4 calls actionJumpUrl with arg. For type 4, the scene
                    // data goes as JSON in a Bundle under "extra_key_scene_comm_data". Type 0 or
                    // missing does nothing, and JSON errors are swallowed so the reports still
                    // run.
                    int jump_type = jo.optInt("jump_type");
                    String webUrl = jo.optString("arg");

                    if (jump_type == 1) {
                        ApullActionJump.actionJumpUrlByTemplate(context, newTemplate);
                    } else if (jump_type == 2) {
                        ApullActionJump.actionJumpImagePageByTemplate(context, newTemplate);
                    } else if (jump_type == 3) {
                        ApullActionJump.actionJumpVideoPageByTemplate(context, newTemplate, 0);
                    } else if (jump_type == 4) {
                        Bundle bundle = new Bundle();
                        if (newTemplate != null) {
                            bundle.putString("extra_key_scene_comm_data", newTemplate.getSceneCommData().toJsonString());
                        }
                        ApullActionJump.actionJumpUrl(context, webUrl, bundle);
                    }
                }
            } catch (Throwable e) {

            }
        }

        //zhuanti kuaibao
        if (newTemplate.native_parent_type == 1210) {
            // The report tag is chosen by native_parent_type first (1210, 1211, 1213), then by the
            // item's own type. Types 1205 to 1207 report native or h5 from p2h5 and nothing for
            // other p2h5 values or a null display; all remaining items use reportClick.
            ReportManager.reportNewsClickDetail(context, newTemplate, "zhuanti", SdkConst.getNewsClickReportUrl(), ReportMessageMaker.getPositionExtra(newTemplate.native_in_parent_position) + ReportMessageMaker.getListExtra());
        } else if (newTemplate.native_parent_type == 1211) {
            ReportManager.reportNewsClickDetail(context, newTemplate, "kuaibao", SdkConst.getNewsClickReportUrl(), ReportMessageMaker.getPositionExtra(newTemplate.native_in_parent_position) + ReportMessageMaker.getListExtra());
        } else if (newTemplate.native_parent_type == 1213) {
            ReportManager.reportNewsClickDetail(context, newTemplate, "intexplore_news", SdkConst.getNewsCommonRuntimeReportUrl(), "");
        } else if (newTemplate.type == 1205 || newTemplate.type == 1206 || newTemplate.type == 1207) {
            if (newTemplate.display != null) {
                String p2h5 = newTemplate.display.optString("p2h5");
                if (TextUtils.isEmpty(p2h5) || p2h5.equals("0")) {
                    ReportManager.reportNewsClickDetail(context, newTemplate, "", "&ext=native");
                } else if (p2h5.equals("1")) {
                    ReportManager.reportNewsClickDetail(context, newTemplate, "", "&ext=h5");
                }
            }
        } else {
            ReportManager.reportClick(context, newTemplate, null);
        }

        // This SDK click report runs after every branch above, for each tap that passed the
        // debounce.
        ApullSdkReportManager.reportNewsClick(context, newTemplate);

    }


    /**
     * Sends one clickpos report for each non-null view argument; initClick always passes exactly
     * one. An image reports "imageN" while its slot flag is true and "image_default" after a
     * failed load; a time tap reports "other".
     */
    public static void newsClickPosReport(final TemplateNews newTemplate, final Context context, TextView mTitle, ImageView mImage1, ImageView mImage2, ImageView mImage3, View mTime) {
        if (mTitle != null) {
            ReportManager.reportNewsClickPos(context, newTemplate, "clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=title");
        }
        if (mImage1 != null) {
            if (isLoadImage1) {
                ReportManager.reportNewsClickPos(context, newTemplate, "clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=image1");
            } else {
                ReportManager.reportNewsClickPos(context, newTemplate, "clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=image_default");
            }
        }
        if (mImage2 != null) {
            if (isLoadImage2) {
                ReportManager.reportNewsClickPos(context, newTemplate, "clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=image2");
            } else {
                ReportManager.reportNewsClickPos(context, newTemplate, "clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=image_default");
            }
        }
        if (mImage3 != null) {
            if (isLoadImage3) {
                ReportManager.reportNewsClickPos(context, newTemplate, "clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=image3");
            } else {
                ReportManager.reportNewsClickPos(context, newTemplate, "clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=image_default");
            }
        }
        if (mTime != null) {
            ReportManager.reportNewsClickPos(context, newTemplate, "clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=other");
        }
    }


    /**
     * Content width is the view width minus the left and right padding dimensions. With divView,
     * its natural width is subtracted, the right padding added back, then 16 dp plus 1 px.
     * Example: view 1080, paddings 45+45, divView 120, 16 dp = 48 gives 990, then 990-120+45+48+1
     * = 964.
     */
    public static int getFillWidth(Context context, TemplateBase container, View divView) {
        int canWidth = (int) (getViewWidth(context, container) - (context.getResources().getDimension(R.dimen.cantiner_padding_left) + context.getResources().getDimension(R.dimen.cantiner_padding_right)));
        if (divView != null) {
            canWidth = (int) (canWidth - measureViewWithoutLimit(divView) + context.getResources().getDimension(R.dimen.cantiner_padding_right)) + DensityUtil.dip2px(context, 16) + 1;
        }
        return canWidth;
    }

    /**
     * One third of the content width after also reserving 6 dp, with integer division. With a 1080
     * px view, 45 px paddings and 18 px for 6 dp: (1080-108)/3 = 324.
     */
    public static int getRightWidth(Context context, TemplateBase container) {
        return (int) (getViewWidth(context, container)
                - (context.getResources().getDimension(R.dimen.cantiner_padding_left) + context.getResources().getDimension(R.dimen.cantiner_padding_right) + DensityUtil.dip2px(context, 6)))
                / 3;
    }

    /**
     * Two thirds of the same reduced width, minus 5 dp: 972*2/3 = 648, less 15 gives 633. A
     * non-null divView is subtracted at its natural width, and 16 dp plus 1 px is added back.
     */
    public static int getLeftWidth(Context context, TemplateBase container, View divView) {
        int canWidth = (int) (getViewWidth(context, container)
                - (context.getResources().getDimension(R.dimen.cantiner_padding_left) + context.getResources().getDimension(R.dimen.cantiner_padding_right) + DensityUtil.dip2px(context, 6))) * 2 / 3 - DensityUtil.dip2px(context, 5);

        if (divView != null) {
            canWidth = canWidth - measureViewWithoutLimit(divView) + DensityUtil.dip2px(context, 16) + 1;
        }
        return canWidth;
    }

    /**
     * Both specs are UNSPECIFIED, so the result is the view's natural width regardless of its
     * parent. This overwrites the view's measured size until the next layout pass.
     */
    private static int measureViewWithoutLimit(View divView) {
        divView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return divView.getMeasuredWidth();
    }


    /**
     * Measures the title at the width it will get. f compares the right column with 70 dp: 324 px
     * against 210 px gives about 1.54, below 1.7, so getLeftWidth is used. At 1.7 or more (right
     * column of at least 119 dp), the width is the content width less 6 dp, 16 times 7 dp and 5
     * dp.
     */
    private static int measureLeftTitle(Context context, TemplateBase container, View title) {
        ViewGroup.LayoutParams lp = title.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        float f = (float) getRightWidth(context, container) / DensityUtil.dip2px(context, 70);
        int width = 0;
        if (f >= 1.7f) {
            width = (int) (getViewWidth(context, container)
                    - (context.getResources().getDimension(R.dimen.cantiner_padding_left) + context.getResources().getDimension(R.dimen.cantiner_padding_right) + DensityUtil.dip2px(context, 6))) - DensityUtil.dip2px(context, 7) * 16 - DensityUtil.dip2px(context, 5);
        } else {
            width = getLeftWidth(context, container, null);
        }

        // getChildMeasureSpec with an AT_MOST parent lets MATCH_PARENT and WRAP_CONTENT titles
        // take up to width, while a fixed lp.width is measured exactly.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.AT_MOST), 0, lp.width);

        final int childHeightSpec;
        final int lpHeight = lp.height;
        // A fixed positive height is kept exactly; otherwise the height is left unbounded so every
        // line of the title is laid out.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }


        title.measure(childWidthSpec, childHeightSpec);
        return title.getMeasuredHeight();

    }


    /**
     * A rejected click does not move mLastClick, so the window always counts from the last
     * accepted click. Taps every 300 ms at 0, 300 and 600 ms accept 0 and 600 and drop 300.
     */
    private static boolean isClickTooFast() {
        final long nowClickTime = SystemClock.uptimeMillis();
        final long deltaTime = nowClickTime - mLastClick;
        final boolean isTooFast = Math.abs(deltaTime) < mClickInterval;
        if (!isTooFast) {
            mLastClick = nowClickTime;
        }
        return isTooFast;
    }


    /**
     * Uses the template's customViewWidth when it is non-zero; otherwise, including for a null
     * container, it uses the screen width.
     */
    private static int getViewWidth(Context context, TemplateBase container) {
        int divWidth = 0;
        if (container != null && container.customViewWidth != 0) {
            divWidth = container.customViewWidth;
        } else {
            divWidth = DensityUtil.getScreenWidth(context);
        }
        return divWidth;
    }

}
