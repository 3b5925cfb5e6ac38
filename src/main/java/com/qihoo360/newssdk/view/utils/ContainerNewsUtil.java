/*
 * Binds a news list item's data to its views and reacts when the user taps it. The update methods
 * fill views from a TemplateNews or ApullNewsItem: up to three images, the source icon or badge,
 * time, source, comment and ask counts, an attribute stamp, title colour and title line layout,
 * and a row of search-key chips. The measuring helpers share one width budget, taken from the
 * template's customViewWidth or the screen width minus the container paddings, and use it to
 * shrink or hide text that would overflow. initClick wires listeners that run through
 * commonClickHandle, which debounces taps, marks the item read, follows the jump stored in
 * native_jump_type and sends click reports. createJumpString or createImageJumpString must
 * therefore run before a tap for any jump to happen. Class-wide static fields carry the last tap
 * time and the image-load results that the click-position report reads.
 */
package com.qihoo360.newssdk.view.utils;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.ApullSdkReportManager;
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
import com.qihoo360.newssdk.view.action.ActionJump;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ContainerNewsUtil
{

    /**
     * Uptime in milliseconds of the last tap that isClickTooFast let through; it starts at 0 and
     * is shared by every item using this class.
     */
    private static long mLastClick = 0;

    /**
     * Minimum gap in milliseconds between two accepted taps.
     */
    private static long mClickInterval = 500;

    /**
     * Cleared by the first image's load-failure listener; newsClickPosReport reads it to choose
     * between the image1 and image_default tags. It is class-wide, so it reflects the latest
     * updateImage call rather than any particular item.
     */
    private static boolean isLoadImage1 = false;

    /**
     * Same as isLoadImage1 but for the second image and the image2 tag; only the three-image
     * updateImage sets or clears it.
     */
    private static boolean isLoadImage2 = false;

    /**
     * Same as isLoadImage1 but for the third image and the image3 tag.
     */
    private static boolean isLoadImage3 = false;

    /**
     * Loads up to three images from template.images, a "|"-separated list; the Nth view gets the Nth
     * entry only when the list has that many, so "a|b" leaves image3 untouched. All flags are
     * reset to true first, and each failure listener clears only its own flag. Any exception is
     * swallowed so a bad template cannot break binding.
     */
    public static void updateImage(TemplateNews template, final Context context, ImageView image1, ImageView image2, ImageView image3)
    {
        try
        {
            isLoadImage1 = true;
            isLoadImage2 = true;
            isLoadImage3 = true;
            if (template != null && !TextUtils.isEmpty(template.images))
            {

                // Splitting on "|" gives one URL per entry; the size checks below decide how many
                // views get an image.
                List<String> images = StringUtils.dividerString(template.images, "|");

                SimpleImageLoadingListener mLoadListener;
                // Each listener is a fresh anonymous object, so a failure writes only to the flag
                // of the view whose image failed.
                if (image1 != null && images.size() >= 1)
                {
                    mLoadListener = new SimpleImageLoadingListener()
                    {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                        {
                            isLoadImage1 = false;
                            super.onLoadingFailed(imageUri, view, failReason);
                        }
                    };
                    ImageLoaderWrapper.getInstance().displayImage(images.get(0), image1, ImageDownloaderConfig.getDefaultLargeIconOptions(context), mLoadListener, template.scene, template.subscene);
                }

                if (image2 != null && images.size() >= 2)
                {
                    mLoadListener = new SimpleImageLoadingListener()
                    {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                        {
                            isLoadImage2 = false;
                            super.onLoadingFailed(imageUri, view, failReason);
                        }
                    };
                    ImageLoaderWrapper.getInstance().displayImage(images.get(1), image2, ImageDownloaderConfig.getDefaultLargeIconOptions(context), mLoadListener, template.scene, template.subscene);
                }

                if (image3 != null && images.size() >= 3)
                {
                    mLoadListener = new SimpleImageLoadingListener()
                    {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                        {
                            isLoadImage3 = false;
                            super.onLoadingFailed(imageUri, view, failReason);
                        }
                    };
                    ImageLoaderWrapper.getInstance().displayImage(images.get(2), image3, ImageDownloaderConfig.getDefaultLargeIconOptions(context), mLoadListener, template.scene, template.subscene);
                }

            }
        } catch (Throwable e)
        {
        }

    }

    /**
     * Single-image variant for banner layouts. It resets only isLoadImage1, so the other two flags
     * keep whatever the last three-image call left. Only the first "|"-separated entry is shown,
     * using the banner display options, and any exception is swallowed.
     */
    public static void updateImage(TemplateNews template, final Context context, ImageView image)
    {
        try
        {
            isLoadImage1 = true;
            if (template != null && !TextUtils.isEmpty(template.images))
            {
                List<String> images = StringUtils.dividerString(template.images, "|");

                ThemeManager.getThemeRStyleWithScene(template.scene, template.subscene);
                if (image != null && images.size() >= 1)
                {

                    SimpleImageLoadingListener mLoadListener = new SimpleImageLoadingListener()
                    {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                        {
                            isLoadImage1 = false;
                            super.onLoadingFailed(imageUri, view, failReason);
                        }
                    };
                    // The scene and subscene go to the loader with the URL, as in every other
                    // image call here.
                    ImageLoaderWrapper.getInstance().displayImage(images.get(0), image, ImageDownloaderConfig.getDefaultBannerOptions(context), mLoadListener, template.scene, template.subscene);
                }

            }
        } catch (Throwable e)
        {
        }
    }

    /**
     * Fills the meta row under a title and returns the stamp view built from template.attr[0], or
     * null when none is built. The caller should pass that return value back as tipview on the
     * next bind so the old stamp is removed before a new one is added. The isUse flags switch off
     * the source icon, source, time and comment parts; the ask count has no such flag. After
     * filling, the source, comment and time texts get the theme's second-level colour.
     */
    public static View updateDisplay(final TemplateNews template, final Context context, LinearLayout rootLayout,
            ImageView from, TextView sourceText, TextView time, TextView commentText, TextView askanyText, boolean isUseFrom,
            boolean isUseSource, boolean isUseTime, boolean isUseComment, View tipview, int themeIndex)
    {
        if (null != from)
        {
            try
            {
                // Whatever view sits just before from is removed; when a row is rebound, this is
                // where an earlier fword badge was inserted. If from is the first child, index -1
                // gives null from getChildAt and nothing is removed.
                View child = rootLayout.getChildAt(rootLayout.indexOfChild(from) - 1);
                if (null != child)
                {
                    rootLayout.removeView(child);
                }
                if (isUseFrom && template != null)
                {
                    // A non-empty fromicon wins; fword is only tried when there is no icon URL.
                    if (!TextUtils.isEmpty(template.fromicon))
                    {
                        from.setVisibility(View.VISIBLE);
                        // Every loaded icon bitmap passes through BitmapUtil.cricleBitmap, and the
                        // same default drawable is used while loading, on failure and for an empty
                        // URI.
                        final BitmapProcessor circleProcessor = new BitmapProcessor()
                        {
                            @Override
                            public Bitmap process(Bitmap bitmap)
                            {
                                return BitmapUtil.cricleBitmap(bitmap, 0, 0);
                            }
                        };
                        Drawable defaultDrawable = context.getResources().getDrawable(R.drawable.newssdk_news_default_fromicon);
                        DisplayImageOptions options = new DisplayImageOptions.Builder() .cloneFrom(ImageDownloaderConfig.OPTIONS_DEFAULT)
                                .showImageOnLoading(defaultDrawable).showImageOnFail(defaultDrawable).showImageForEmptyUri(defaultDrawable).postProcessor(circleProcessor)
                                .build();
                        ImageLoaderWrapper.getInstance().displayImage(template.fromicon, from, options, template.scene,
                                template.subscene);
                    } else
                    {
                        // With no icon, from is hidden, and a 16dp badge holding the fword text
                        // may take its place.
                        from.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(template.fword))
                        {
                            TextView fword = new TextView(context);
                            fword.setTextSize(11);
                            fword.setTextColor(Color.parseColor("#ffffff"));
                            fword.setText(template.fword);
                            fword.setGravity(Gravity.CENTER);
                            fword.setPadding(0, DensityUtil.dip2px(context, -1), 0, 0);
                            fword.setBackgroundResource(R.drawable.newssdk_news_default_fromicon);
                            LinearLayout.LayoutParams fwordParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 16),
                                    DensityUtil.dip2px(context, 16));
                            fwordParams.rightMargin = DensityUtil.dip2px(context, 6);
                            fwordParams.bottomMargin = DensityUtil.dip2px(context, 1);
                            // Inserting at from's current index puts the badge directly before
                            // from, the spot the removal above clears on the next bind.
                            rootLayout.addView(fword, rootLayout.indexOfChild(from), fwordParams);
                        }
                    }
                } else
                {
                    from.setVisibility(View.GONE);
                }
            } catch (Throwable ex)
            {
            }

        }

        if (null != time)
        {
            // A responseTs of 0 hides the time view even when isUseTime is true.
            if (isUseTime && template.responseTs != 0)
            {
                time.setVisibility(View.VISIBLE);
                // This formatted date is both the fallback text and the argument passed to the
                // relative-time helper.
                String timeDefult = new SimpleDateFormat("MM-dd HH:mm").format(new Date(template.responseTs));
                // Appending "000" scales showtime by 1000 in text form, so 1500000000 is passed as
                // "1500000000000"; a showtime of 0 or less shows the formatted date as it is.
                time.setText(template.showtime > 0 ? TimeUtils.getNewsStampDescription(context, template.showtime + "000", timeDefult)
                        : timeDefult);
            } else
            {
                time.setVisibility(View.GONE);
            }
        }
        if (null != sourceText)
        {
            if (isUseSource && !TextUtils.isEmpty(template.from))
            {
                sourceText.setVisibility(View.VISIBLE);
                // Any earlier width limit from updateTitleLine or the measuring code is lifted
                // before the new text is set.
                sourceText.setMaxWidth(Integer.MAX_VALUE);
                sourceText.setText(template.from);

                // For these four view ids the source is shown only when from equals the fixed
                // value in the next check; any other source hides the view.
                if (sourceText.getId() == R.id.news_source_30 || sourceText.getId() == R.id.news_source_31
                        || sourceText.getId() == R.id.news_source_32 || sourceText.getId() == R.id.news_source_33)
                {
                    if (!template.from.equals("问答"))
                    {
                        sourceText.setVisibility(View.GONE);
                    }
                }

            } else
            {
                sourceText.setVisibility(View.GONE);
            }
        }
        if (null != commentText)
        {
            // The comment count shows only when the server sent a count, even if a local count
            // exists.
            if (isUseComment && !TextUtils.isEmpty(template.cmt_num))
            {
                commentText.setVisibility(View.VISIBLE);
                // The larger of the server count and the locally stored count for this rawurl is
                // shown, so a count stored locally is not replaced by a smaller server figure.
                int localNum = NewsStatusPersistence.getCommentNum(template.rawurl);
                int bigNum = TextUtils.isEmpty(template.cmt_num) ? 0 : Integer.valueOf(template.cmt_num);
                if (bigNum <= localNum)
                {
                    bigNum = localNum;
                }
                String num = Integer.toString(bigNum);
                // Counts above four digits are shortened to the news_wan unit with one decimal:
                // 123456 gives "12" plus ".3", while 120000 gives "12" because a zero in that
                // digit is dropped.
                if (num.length() > 4)
                {
                    StringBuilder buf = new StringBuilder();
                    {
                        if (num.charAt(num.length() - 4) != '0')
                        {
                            num = num.substring(0, num.length() - 4) + "." + num.charAt(num.length() - 4);
                        } else
                        {
                            num = num.substring(0, num.length() - 4);
                        }
                    }
                    buf.append(num).append(context.getString(R.string.news_wan));
                    num = buf.toString();
                }

                // The news_commentNum_21 view shows the bare number; all other views wrap it in
                // the news_comment format string.
                if (commentText.getId() == R.id.news_commentNum_21)
                {
                    commentText.setText(num);
                } else
                {
                    commentText.setText(context.getString(R.string.news_comment, num));
                }
            } else
            {
                commentText.setVisibility(View.GONE);
            }
        }
        if (null != askanyText)
        {
            // The ask count is shortened with the same four-digit rule as the comment count and
            // formatted with news_ask.
            if (!TextUtils.isEmpty(template.ask_num))
            {
                askanyText.setVisibility(View.VISIBLE);
                String num = Integer.toString(Integer.valueOf(template.ask_num));
                if (num.length() > 4)
                {
                    StringBuilder buf = new StringBuilder();
                    {
                        if (num.charAt(num.length() - 4) != '0')
                        {
                            num = num.substring(0, num.length() - 4) + "." + num.charAt(num.length() - 4);
                        } else
                        {
                            num = num.substring(0, num.length() - 4);
                        }
                    }
                    buf.append(num).append(context.getString(R.string.news_wan));
                    num = buf.toString();
                }
                askanyText.setText(context.getString(R.string.news_ask, num));
            } else
            {
                askanyText.setVisibility(View.GONE);
            }
        }

        // The stamp from the previous bind is removed and tip is cleared, so the check below
        // always builds a new stamp when attr has an entry.
        View tip = tipview;
        if (tip != null)
        {
            rootLayout.removeView(tip);
            tip = null;
        }

        if (rootLayout != null && template.attr != null && template.attr.length() != 0)
        {
            if (tip == null)
            {
                // Only the first attr entry is read; its name picks the style, pos the placement,
                // content the text and color the tint.
                JSONObject update = template.attr.optJSONObject(0);
                if (update != null)
                {
                    String type = update.optString("name");
                    String index = update.optString("pos");
                    String desc = update.optString("content");
                    String bgColor = update.optString("color");
                    // An empty color falls back to ff7070, and a "#" is added below when missing,
                    // because Color.parseColor needs the hash prefix.
                    if (TextUtils.isEmpty(bgColor))
                    {
                        bgColor = "ff7070";
                    }
                    if (!TextUtils.isEmpty(desc))
                    {
                        // Stamp text is cut to 7 characters, so "ABCDEFGHIJ" becomes "ABCDEFG".
                        if (desc.length() > 7)
                        {
                            desc = desc.substring(0, 7);
                        }
                        TextView stamp = new TextView(context);
                        stamp.setTextSize(10);
                        stamp.setText(desc);

                        if (!TextUtils.isEmpty(bgColor))
                        {
                            if (bgColor.charAt(0) != '#')
                            {
                                bgColor = "#" + bgColor;
                            }
                            stamp.setTextColor(Color.parseColor(bgColor));
                            // When the source is shown and equals the fixed value used above, any
                            // named stamp loses its text and only its empty view is placed.
                            if (!TextUtils.isEmpty(type) && isUseSource && template.from.equals("问答"))
                            {
                                stamp.setText("");
                            } else if (!TextUtils.isEmpty(type) && type.equals("areahot"))
                            {
                                Drawable left = BitmapUtil.getColorDrawable(context, R.drawable.newssdk_icon_news_tip_areahot,
                                        bgColor);
                                left.setBounds(0, 0, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
                                stamp.setCompoundDrawables(left, null, null, null);
                            } else if (!TextUtils.isEmpty(type) && type.equals("lived"))
                            {
                                Drawable left = BitmapUtil.getColorDrawable(context, R.drawable.newssdk_icon_news_tip_zhibo, bgColor);
                                left.setBounds(0, 0, DensityUtil.dip2px(context, 16), DensityUtil.dip2px(context, 12));
                                stamp.setCompoundDrawables(left, null, null, null);
                                stamp.setPadding(DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 1),
                                        DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 1));
                                stamp.setBackgroundDrawable(BitmapUtil
                                        .createSolidDrawable(context, DensityUtil.dip2px(context, 3), Color.parseColor(bgColor), 0, false));
                            } else if (!TextUtils.isEmpty(type) && type.equals("living"))
                            {
                                Drawable left = BitmapUtil.getColorDrawable(context, R.drawable.newssdk_icon_news_tip_zhibo, "#ffffff");
                                left.setBounds(0, 0, DensityUtil.dip2px(context, 16), DensityUtil.dip2px(context, 12));
                                stamp.setCompoundDrawables(left, null, null, null);
                                stamp.setPadding(DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 1),
                                        DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 1));
                                stamp.setBackgroundDrawable(BitmapUtil
                                        .createSolidDrawable(context, DensityUtil.dip2px(context, 3), 0, Color.parseColor(bgColor), false));
                                stamp.setTextColor(Color.parseColor("#ffffff"));
                            }  else if (!TextUtils.isEmpty(type) && type.equals("ask"))
                            {
                                if (!isUseSource && template.from.equals("问答"))
                                {
                                    stamp.setPadding(DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, -1),
                                            DensityUtil.dip2px(context, 3), 0);
                                    stamp.setBackgroundDrawable(BitmapUtil
                                            .createSolidDrawable(context, DensityUtil.dip2px(context, 3), Color.parseColor(bgColor), 0, false));
                                }

                            } else
                            {
                                stamp.setPadding(DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, -1),
                                        DensityUtil.dip2px(context, 3), 0);
                                stamp.setBackgroundDrawable(BitmapUtil
                                        .createSolidDrawable(context, DensityUtil.dip2px(context, 3), Color.parseColor(bgColor), 0, false));
                            }
                        }
                        // pos "1" puts the stamp first in the row with a 5dp right gap; any other
                        // non-empty pos appends it at the end.
                        if (!TextUtils.isEmpty(index))
                        {
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.gravity = Gravity.CENTER_VERTICAL;
                            if (index.equals("1"))
                            {
                                lp.rightMargin = DensityUtil.dip2px(context, 5);
                                rootLayout.addView(stamp, 0, lp);
                                tip = stamp;
                            } else
                            {
                                lp.rightMargin = 0;
                                rootLayout.addView(stamp, lp);
                                tip = stamp;
                            }
                        } else
                        {
                            // With an empty pos the stamp is built and returned but not added to
                            // the row.
                            tip = stamp;
                        }
                    }
                }
            }
        }
        updateDisplayTextColor(context, sourceText, themeIndex);
        updateDisplayTextColor(context, commentText, themeIndex);
        updateDisplayTextColor(context, time, themeIndex);

        return tip;
    }

    /**
     * Rewrites only the time text and its theme colour, with no visibility change and no isUseTime
     * check, using the same showtime and responseTs rule as updateDisplay.
     */
    public static void updateTime(TemplateNews template, Context context, TextView time, int themeIndex)
    {
        if (null != time)
        {
            String timeDefult = new SimpleDateFormat("MM-dd HH:mm").format(new Date(template.responseTs));
            time.setText(template.showtime > 0 ? TimeUtils.getNewsStampDescription(context, template.showtime + "000", timeDefult)
                    : timeDefult);
        }
        updateDisplayTextColor(context, time, themeIndex);
    }

    /**
     * Sets the title text, colours it by read state, then passes the caller's line count to
     * DiandianUtil. An empty template title leaves the old text in place.
     */
    public static void updateTitle(TemplateNews template, Context context, TextView title, int lineCount, int themeIndex)
    {
        if (null != title && !TextUtils.isEmpty(template.title))
        {
            title.setText(template.title);
        }
        updateTitleColor(context, template, title, themeIndex);
        DiandianUtil.addTitleDiandian(title, lineCount);
    }

    /**
     * ApullNewsItem twin of the method above; the colour comes from text_style instead of
     * native_text_style.
     */
    public static void updateTitle(ApullNewsItem template, Context context, TextView title, int lineCount, int themeIndex)
    {
        if (null != title && !TextUtils.isEmpty(template.title))
        {
            title.setText(template.title);
        }
        updateTitleColor(context, template, title, themeIndex);
        DiandianUtil.addTitleDiandian(title, lineCount);
    }

    /**
     * Variant that also rearranges the title, tag row and meta row through updateTitleLine,
     * depending on how many lines the title takes at its limited width.
     */
    public static void updateTitle(TemplateNews template, Context context, TextView title, ContainerBase root, ViewGroup contentLayout,
            LinearLayout tagBottomParentView, LinearLayout displayLayout, TextView sourceText, View stampView, TextView commentText,
            int themeIndex)
    {
        if (null != title && !TextUtils.isEmpty(template.title))
        {
            title.setText(template.title);
        }
        updateTitleColor(context, template, title, themeIndex);
        updateTitleLine(context, title, root, contentLayout, tagBottomParentView, displayLayout, sourceText, stampView, commentText);
    }

    /**
     * ApullNewsItem twin of the method above, with the same layout pass through updateTitleLine.
     */
    public static void updateTitle(ApullNewsItem template, Context context, TextView title, ContainerBase root, ViewGroup contentLayout,
            LinearLayout tagBottomParentView, LinearLayout displayLayout, TextView sourceText, View stampView, TextView commentText,
            int themeIndex)
    {
        if (null != title && !TextUtils.isEmpty(template.title))
        {
            title.setText(template.title);
        }
        updateTitleColor(context, template, title, themeIndex);
        updateTitleLine(context, title, root, contentLayout, tagBottomParentView, displayLayout, sourceText, stampView, commentText);

    }

    /**
     * Lays out a title beside an image according to its line count. At three lines or more the tag
     * row moves out under the whole container and the comment text is clamped to the full width.
     * At one or two lines the tag row goes back into the left column, margins are set per line
     * count, and the meta row must fit the left width, first by hiding the source and then by
     * clamping the comment.
     */
    private static void updateTitleLine(Context context, TextView title, ContainerBase root, ViewGroup contentLayout,
            LinearLayout tagBottomParentView, LinearLayout displayLayout, TextView sourceText, View stampView, TextView commentText)
    {
        // Measuring first is what builds the title's Layout at the limited width; the getLayout
        // call below reads its line count.
        measureLeftTitle(context, root.getTemplate(), title);
        // The comment's earlier limit is lifted so the width measurements below start from its
        // natural width.
        commentText.setMaxWidth(Integer.MAX_VALUE);
        Layout titleLayout = title.getLayout();
        // Three or more lines means the text has run past the image column, so the tag row is
        // placed under the full container instead of inside the left column.
        if (titleLayout.getLineCount() >= 3)
        {
            ((ViewGroup) tagBottomParentView.getParent()).removeView(tagBottomParentView);

            // New LinearLayout parameters are copied from the row's old ones, with negative top
            // and bottom margins pulling it up against the title.
            LinearLayout.LayoutParams TagParams = new LinearLayout.LayoutParams(tagBottomParentView.getLayoutParams());
            TagParams.leftMargin = (int) context.getResources().getDimension(R.dimen.cantiner_padding_left);
            TagParams.rightMargin = (int) context.getResources().getDimension(R.dimen.cantiner_padding_right)
                    - DensityUtil.dip2px(context, 8.3f);
            TagParams.bottomMargin = DensityUtil.dip2px(context, 5) - DensityUtil.dip2px(context, 11.5f);
            TagParams.topMargin = DensityUtil.dip2px(context, -13) - DensityUtil.dip2px(context, 10);
            root.addView(tagBottomParentView, TagParams);

            // The meta row's natural width is compared with the full width less the stamp and
            // 6.7dp.
            int displaywidth = measureViewWithoutLimit(displayLayout);
            int titlefullwidth = getFillWidth(context, root.getTemplate(), stampView) - DensityUtil.dip2px(context, 6.7f);

            // The comment gets whatever width the overflow leaves: meta 400, limit 350 and comment
            // 150 give a comment maximum of 100.
            if (displaywidth > titlefullwidth)
            {
                commentText.setMaxWidth(measureViewWithoutLimit(commentText) - displaywidth + titlefullwidth);
            }
            ((android.widget.RelativeLayout.LayoutParams) (title.getLayoutParams())).topMargin = DensityUtil.dip2px(context, -1)
                    - DensityUtil.dip2px(context, 11.5f);

        } else
        {
            // The row is moved back only if a previous bind put it into root; otherwise it is
            // already in the left column and its layout parameters are kept.
            if (tagBottomParentView.getParent() == root)
            {
                root.removeView(tagBottomParentView);
                RelativeLayout.LayoutParams TagParams = new RelativeLayout.LayoutParams(tagBottomParentView.getLayoutParams());
                TagParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                TagParams.leftMargin = 0;
                TagParams.rightMargin = 0;
                TagParams.bottomMargin = -DensityUtil.dip2px(context, 9);
                TagParams.topMargin = -DensityUtil.dip2px(context, 10);
                ((ViewGroup) contentLayout.getChildAt(0)).addView(tagBottomParentView, TagParams);
            }

            // A one-line title is pushed down 10dp and the tag row sits 1dp up from the bottom; a
            // two-line title gets -1dp and -9dp.
            if (titleLayout.getLineCount() == 1)
            {
                ((RelativeLayout.LayoutParams) title.getLayoutParams()).topMargin = DensityUtil.dip2px(context, 10);
                ((RelativeLayout.LayoutParams) tagBottomParentView.getLayoutParams()).bottomMargin = DensityUtil.dip2px(context, 1);
            } else
            {
                ((RelativeLayout.LayoutParams) title.getLayoutParams()).topMargin = DensityUtil.dip2px(context, -1);
                ((RelativeLayout.LayoutParams) tagBottomParentView.getLayoutParams()).bottomMargin = DensityUtil.dip2px(context, -9);
            }

            // The meta row is measured unbounded and compared with the left column width less the
            // stamp.
            int measureViewWithoutLimit = measureViewWithoutLimit(displayLayout);
            int titlefullwidth = getLeftWidth(context, root.getTemplate(), stampView);
            if (measureViewWithoutLimit > titlefullwidth)
            {
                // Hiding the source is tried first; the row is measured again so the comment is
                // clamped only if it still overflows.
                if (sourceText.getVisibility() == View.VISIBLE)
                {
                    sourceText.setVisibility(View.GONE);
                    measureViewWithoutLimit = measureViewWithoutLimit(displayLayout);
                }
                if (measureViewWithoutLimit > titlefullwidth)
                {
                    commentText.setMaxWidth(measureViewWithoutLimit(commentText) - measureViewWithoutLimit + titlefullwidth);
                }
            }
        }

        // DiandianUtil gets the Layout built at the start, so it works on that measured line
        // state.
        DiandianUtil.addTitleDiandian(title, titleLayout);
    }

    /**
     * Lifts the title's width limit, measures the whole row unbounded, and shrinks the title by
     * the overflow when the row is wider than the fill width: total 500, fill 420 and title 300
     * give a title maximum of 220.
     */
    public static void checkDisplayWidth(Context context, TemplateBase template, View root, TextView titleText, View stamp)
    {
        titleText.setMaxWidth(Integer.MAX_VALUE);
        int total = measureViewWithoutLimit(root);
        int titlefullwidth = getFillWidth(context, template, stamp);
        if (total > titlefullwidth)
        {
            int title = measureViewWithoutLimit(titleText);
            titleText.setMaxWidth(title - total + titlefullwidth);
        }
    }

    /**
     * Rebuilds the search-key chip row at the end of root_view. It returns null without touching
     * the old row when the SDK does not support search keys. It also returns null when there is
     * neither a category (cicon, isuse and a non-empty scat) nor any tag2kws. The caller passes
     * the returned row back as oldKeyView next time so it is removed first.
     */
    public static LinearLayout updateSearchKey(final TemplateNews template, final Context context, ContainerBase root_view,
            LinearLayout oldKeyView, boolean isuse, int themeIndex)
    {
        LinearLayout key_view = null;
        if (!NewsSDK.isSupportSearchKey())
            return key_view;

        if (null != oldKeyView)
        {
            root_view.removeView(oldKeyView);
        }
        // The row is built and added if either source exists, even when every dis text turns out
        // empty and no chip is added.
        if ((!TextUtils.isEmpty(template.cicon) && isuse && template.scat != null && template.scat.length() != 0)
                || (template.tag2kws != null && template.tag2kws.length() != 0))
        {
            key_view = new LinearLayout(context);
            key_view.setOrientation(LinearLayout.HORIZONTAL);
            key_view.setPadding(DensityUtil.dip2px(context, 15), 0, DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 7));
            // The usable width is the view width minus the 15dp padding on each side, so a 1080px
            // width at 3x density leaves 990px.
            int fillWidth = getViewWidth(context, root_view.getTemplate()) - DensityUtil.dip2px(context, 15) * 2;
            int nowwidth = 0;
            // The category chip is tried first, so when it fits it always starts the row.
            if (!TextUtils.isEmpty(template.cicon) && isuse && template.scat != null && template.scat.length() != 0)
            {
                JSONObject object = template.scat.optJSONObject(0);
                if (object != null)
                {
                    String dis = object.optString("dis");
                    if (!TextUtils.isEmpty(dis))
                    {
                        TextView desTextView = new TextView(context);
                        desTextView.setText(dis);
                        desTextView.setTextSize(12);
                        desTextView.setTextColor(Color.parseColor("#646464"));
                        int themeTextColor = ThemeColorUtil.getThemeSearchKeyText(context, themeIndex);
                        if (themeTextColor != 0)
                        {
                            desTextView.setTextColor(themeTextColor);
                        }
                        LinearLayout key2_view = new LinearLayout(context);
                        key2_view.setPadding(DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 5),
                                DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 5));
                        key2_view.setOrientation(LinearLayout.HORIZONTAL);
                        ImageView iconView =  new ImageView(context);
                        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 12),
                                DensityUtil.dip2px(context, 12));
                        iconParams.gravity = Gravity.CENTER_VERTICAL;
                        key2_view.addView(iconView, iconParams);

                        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        textParams.leftMargin = DensityUtil.dip2px(context, 4);
                        textParams.topMargin = -DensityUtil.dip2px(context, 1);
                        textParams.gravity = Gravity.CENTER_VERTICAL;
                        key2_view.addView(desTextView, textParams);
                        ImageLoaderWrapper.getInstance().displayImage(template.cicon, iconView,
                                ImageDownloaderConfig.getDefaultAvatarIconOptions(context), template.scene, template.subscene);
                        // Each chip add returns the running row width, and that value feeds the
                        // next chip's fit check.
                        nowwidth = addSearchKeyInView(template, context, key_view, key2_view, fillWidth, nowwidth, dis, themeIndex);
                    }
                }
            }

            // Keyword chips follow in array order; entries that are not objects or have an empty
            // dis are skipped.
            if (template.tag2kws != null && template.tag2kws.length() != 0)
            {
                for (int i = 0; i < template.tag2kws.length(); i++)
                {
                    JSONObject object = template.tag2kws.optJSONObject(i);
                    if (object != null)
                    {
                        String dis = object.optString("dis");
                        if (!TextUtils.isEmpty(dis))
                        {
                            TextView desTextView2 = new TextView(context);
                            desTextView2.setText(dis);
                            desTextView2.setTextSize(12);
                            desTextView2.setTextColor(Color.parseColor("#646464"));
                            int themeTextColor = ThemeColorUtil.getThemeSearchKeyText(context, themeIndex);
                            if (themeTextColor != 0)
                            {
                                desTextView2.setTextColor(themeTextColor);
                            }
                            desTextView2.setPadding(DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 4),
                                    DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 5));
                            nowwidth = addSearchKeyInView(template, context, key_view, desTextView2, fillWidth, nowwidth, dis, themeIndex);
                        }
                    }
                }
            }
            // The -4dp top margin pulls the chip row up toward the content above it.
            LinearLayout.LayoutParams key2_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            key2_params.topMargin = -DensityUtil.dip2px(context, 4);
            root_view.addView(key_view, key2_params);
        }
        return key_view;
    }

    /**
     * Adds one chip to the row if it still fits and returns the new running width. A chip that
     * does not fit is skipped, but later, shorter chips can still be placed. The 12dp gap is added
     * to the running width before the fit check, so it stays counted whether or not this chip is
     * placed.
     */
    private static int addSearchKeyInView(final TemplateNews template, final Context context, LinearLayout key_view, View desTextView,
            int fillWidth, int nowwidth, final String dis, int themeIndex)
    {
        LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        if (nowwidth > 0)
        {
            keyParams.leftMargin = DensityUtil.dip2px(context, 12);
            nowwidth += DensityUtil.dip2px(context, 12);
        }
        // Natural width comes from an unbounded measure of the chip as it stands.
        int desTextWidth = measureViewWithoutLimit(desTextView);
        // Fit example: with 990 available and 900 used, the gap brings the total to 936, so a 60px
        // chip is skipped and a 50px one is added.
        if (nowwidth + desTextWidth <= fillWidth)
        {
            key_view.addView(desTextView, keyParams);
            nowwidth += desTextWidth;
            desTextView.setBackgroundResource(R.drawable.newssdk_container_channel_key_bg);
            // The default chip background is replaced whenever the theme gives a drawable.
            Drawable bg_drawable = ThemeColorUtil.getThemeSearchKeyBg(context, themeIndex);
            if (bg_drawable != null)
            {
                desTextView.setBackgroundDrawable(bg_drawable);
            }
            // A chip tap opens search results for the dis text wrapped in "#" and sends a tag_list
            // report with the same text in ext.
            desTextView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ActionJump.actionJumpSearchResult(context, template.getSceneCommData(), "#" + dis + "#", "tag_list");
                    ReportManager.reportNewsClickDetail(context, template, "tag_list", "tag_list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=" + dis );
                }
            });
        }
        return nowwidth;
    }

    /**
     * Style 0 gets the unread title colour and style 1 the read colour, and a non-zero theme
     * colour overrides either one. commonClickHandle sets style 1 on a tap. Any other style value
     * leaves the title colour unchanged.
     */
    public static void updateTitleColor(Context context, TemplateNews template, TextView titleText, int themeIndex)
    {
        switch (template.native_text_style)
        {
        case 0:
            titleText.setTextColor(Color.parseColor("#2c2c2c"));

            int themeColor = ThemeColorUtil.getThemeTitleColor(context, themeIndex);
            if (themeColor != 0)
            {
                titleText.setTextColor(themeColor);
            }

            break;
        case 1:
            titleText.setTextColor(Color.parseColor("#878787"));

            themeColor = ThemeColorUtil.getThemeTitleReadedColor(context, themeIndex);
            if (themeColor != 0)
            {
                titleText.setTextColor(themeColor);
            }

            break;
        }
    }

    /**
     * Null views are skipped; otherwise the secondary grey is set and then replaced by the theme's
     * second-level colour when it is non-zero.
     */
    public static void updateDisplayTextColor(Context context, TextView displayText, int themeIndex)
    {
        if (null != displayText)
        {
            displayText.setTextColor(Color.parseColor("#878787"));
            int themeColor = ThemeColorUtil.getThemeSecordLevelColor(context, themeIndex);
            if (themeColor != 0)
            {
                displayText.setTextColor(themeColor);
            }
        }
    }

    /**
     * Same rule as the TemplateNews version, keyed on ApullNewsItem.text_style.
     */
    public static void updateTitleColor(Context context, ApullNewsItem template, TextView titleText, int themeIndex)
    {
        switch (template.text_style)
        {
        case 0:
            titleText.setTextColor(Color.parseColor("#2c2c2c"));

            int themeColor = ThemeColorUtil.getThemeTitleColor(context, themeIndex);
            if (themeColor != 0)
            {
                titleText.setTextColor(themeColor);
            }
            break;
        case 1:
            titleText.setTextColor(Color.parseColor("#878787"));

            themeColor = ThemeColorUtil.getThemeTitleReadedColor(context, themeIndex);
            if (themeColor != 0)
            {
                titleText.setTextColor(themeColor);
            }
            break;
        }
    }

    /**
     * Stores a JSON jump description in native_jump_type for commonClickHandle to read on a tap,
     * unless native_overwrite_jump_type is set. A jump_type of 0 and an empty URL are left out, so
     * both missing give "{}", which leads to no jump.
     */
    public static void createJumpString(TemplateNews template, int jump_type, String jump_url)
    {
        if (!template.native_overwrite_jump_type)
        {
            JSONObject object = new JSONObject();
            // An omitted jump_type reads back as 0 through optInt, which matches none of the jump
            // branches.
            if (jump_type != 0)
                JsonHelper.putIntJo(object, "jump_type", jump_type);
            if (!TextUtils.isEmpty(jump_url))
                JsonHelper.putStringJo(object, "arg", jump_url);
            template.native_jump_type = object.toString();
        }
    }

    /**
     * Jump setup for image-gallery items, decided by display.p2h5. An empty value or "0" gives
     * jump_type 2 and "1" gives 1. Any other value, or a null display, stores "{}", so a tap opens
     * nothing.
     */
    public static void createImageJumpString(TemplateNews template, Context context)
    {
        if (!template.native_overwrite_jump_type)
        {
            JSONObject object = new JSONObject();
            if (template.display != null)
            {
                String jump2h5 = template.display.optString("p2h5");
                // 图集详情强制跳转native
                if (TextUtils.isEmpty(jump2h5) || jump2h5.equals("0"))
                {
                    JsonHelper.putIntJo(object, "jump_type", 2);
                } else if (jump2h5.equals("1"))
                {
                    JsonHelper.putIntJo(object, "jump_type", 1);
                }
            }

            template.native_jump_type = object.toString();
        }
    }

    /**
     * Wires taps for one item. The container only runs the common handler, while the title, each
     * image and the display view also send a click-position report naming the part tapped. Null
     * views are skipped. The ignore button gets a dislike popup.
     */
    public static void initClick(final TemplateNews template, final Context context, ViewGroup root_view, final View ignoreBtn,
            final TextView titleText, final ImageView image1, final ImageView image2, final ImageView image3, final View display,
            final ContainerBase root)
    {

        if (root_view != null)
        {
            root_view.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    commonClickHandle(template, context, root);
                }
            });
        }

        if (titleText != null)
        {
            titleText.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    commonClickHandle(template, context, root);
                    newsClickPosReport(template, context, titleText, null, null, null, null);
                }
            });
        }

        if (image1 != null)
        {
            image1.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    commonClickHandle(template, context, root);
                    newsClickPosReport(template, context, null, image1, null, null, null);
                }
            });
        }

        if (image2 != null)
        {
            image2.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    commonClickHandle(template, context, root);
                    newsClickPosReport(template, context, null, null, image2, null, null);
                }
            });
        }

        if (image3 != null)
        {
            image3.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    commonClickHandle(template, context, root);
                    newsClickPosReport(template, context, null, null, null, image3, null);
                }
            });
        }

        if (display != null)
        {
            display.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    commonClickHandle(template, context, root);
                    newsClickPosReport(template, context, null, null, null, null, display);
                }
            });
        }

        if (ignoreBtn != null)
        {
            ignoreBtn.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the button's space in the layout; the listener is
            // still attached.
            if (template.forceHideIgnoreButton)
            {
                ignoreBtn.setVisibility(View.INVISIBLE);
            }
            ignoreBtn.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The listener runs only once the user confirms in the popup, after a reason
                    // is picked.
                    AlertIgnorePopupWindow.IgnoreListener listener = new AlertIgnorePopupWindow.IgnoreListener()
                    {

                        @Override
                        public void onIgnoreClick(final List<String> reasonIds)
                        {
                            // When the item came from a parent container, its uniqueid is replaced
                            // with the parent's before the ignore action and both reports, so all
                            // three use the parent id.
                            if (!TextUtils.isEmpty(template.native_parent_uniq_id))
                            {
                                template.uniqueid = template.native_parent_uniq_id;
                            }
                            ActionJump.actionIngore(template);
                            ReportManager.reportIgnore(context, "dislike", template, reasonIds);
                            ApullSdkReportManager.reportNewsIgnore(context, template, reasonIds);
                        }
                    };

                    // Items whose jump type was set by their own container get the small popup,
                    // which is not given the template.
                    if (!template.native_overwrite_jump_type)
                    {
                        AlertIgnorePopupWindow.showPopupWindow(context, root, v, template, listener);
                    } else
                    {
                        AlertIgnorePopupWindow.showSmallPopupWindow(context, root, v, listener);
                    }
                }
            });
        }
    }

    /**
     * Handles every tap on an item. Taps within 500ms of the last accepted one are dropped.
     * Otherwise the item is marked read, saved to the template cache and recoloured. The stored
     * jump is then followed, and one click report is sent, chosen by parent type or template type,
     * followed by an Apull click report.
     */
    public static void commonClickHandle(final TemplateNews template, final Context context, ContainerBase root)
    {
        if (isClickTooFast())
        {
            return;
        }
        if (null != template)
        {
            // Style 1 makes updateTitleColor use the read colour when onThemeChanged redraws the
            // item.
            template.native_text_style = 1;
            TemplateCacheUtil.refresh(template);
            root.onThemeChanged();

            // Without a stored jump string no page opens, but the reports below are still sent.
            if (root != null && !TextUtils.isEmpty(template.native_jump_type))
            {
                try
                {
                    JSONObject jo = new JSONObject(template.native_jump_type);
                    if (null != jo)
                    {
                        // jump_type 1 opens the page from the template, 2 the image page, 3 the
                        // video page at position 0, and 4 opens the stored arg URL with the scene
                        // data passed in a Bundle.
                        int jump_type = jo.optInt("jump_type");
                        String jump_url = jo.optString("arg");
                        if (jump_type == 1)
                        {// h5
                            ActionJump.actionJumpUrlByTemplate(context, template);
                        } else if (jump_type == 2)
                        {// 图集详情
                            ActionJump.actionJumpImagePageByTemplate(context, template);
                        } else if (jump_type == 3)
                        {// 视频
                            ActionJump.actionJumpVideoPageByTemplate(context, template, 0);
                        } else if (jump_type == 4)
                        {
                             Bundle bundle =  new Bundle();
                             if (template != null) {
                                bundle.putString("extra_key_scene_comm_data", template.getSceneCommData().toJsonString());
                             }
                             ActionJump.actionJumpUrl(context, jump_url, bundle);
                        }
                    }
                } catch (Throwable t)
                {
                }

            }
            // The parent types 1210, 1211 and 1213 each send their own labelled report; items from
            // any other parent fall through to the per-type reports.
            if (template.native_parent_type == 1210)
            {
                // For 1210 and 1211 the ext carries the item's position inside its parent followed
                // by the list extra.
                ReportManager.reportNewsClickDetail(context, template, "zhuanti", SdkConst.getNewsClickReportUrl(), ReportMessageMaker.getPositionExtra(template.native_in_parent_position) + ReportMessageMaker.getListExtra());
            }
            else if (template.native_parent_type == 1211) {
                ReportManager.reportNewsClickDetail(context, template, "kuaibao", SdkConst.getNewsClickReportUrl(), ReportMessageMaker.getPositionExtra(template.native_in_parent_position) + ReportMessageMaker.getListExtra());
            }
            else if (template.native_parent_type == 1213) {
                ReportManager.reportNewsClickDetail(context, template, "intexplore_news", SdkConst.getNewsCommonRuntimeReportUrl(), "");
            }
            else
            {
                // Types 1205 to 1207 report native or h5 using the same p2h5 rule as
                // createImageJumpString; any other p2h5 value, or a null display, sends no report
                // in this branch.
                if (template.type == 1205 || template.type == 1206
                        || template.type == 1207)
                {
                    if (template.display != null)
                    {
                        String jump2h5 = template.display.optString("p2h5");
                        // 图集详情强制跳转native
                        if (TextUtils.isEmpty(jump2h5) || jump2h5.equals("0"))
                        {
                            ReportManager.reportNewsClickDetail(context, template, "", "&ext=native");
                        } else if (jump2h5.equals("1"))
                        {
                            ReportManager.reportNewsClickDetail(context, template, "", "&ext=h5");
                        }
                    }
                } else
                    ReportManager.reportClick(context, template, null);
            }

            // This report is sent after whichever branch ran, once for every accepted tap on a
            // non-null template.
            ApullSdkReportManager.reportNewsClick(context, template);
        }
    }

    /**
     * Sends one clickpos report for each non-null view argument; callers pass exactly one, naming
     * the part tapped. For images the per-image tag is used only while its load flag is still
     * true; after a load failure the tag is image_default.
     */
    public static void newsClickPosReport(TemplateNews template, Context context, TextView titleText, ImageView image1, ImageView image2,
            ImageView image3, View display)
    {
        if (titleText != null)
        {
            ReportManager.reportNewsClickPos(context, template, "clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=title");
        }
        if (image1 != null)
        {
            if (isLoadImage1)
            {
                ReportManager.reportNewsClickPos(context, template, "clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=image1");
            } else
            {
                ReportManager.reportNewsClickPos(context, template, "clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(),
                        "&ext=image_default");
            }
        }
        if (image2 != null)
        {
            if (isLoadImage2)
            {
                ReportManager.reportNewsClickPos(context, template, "clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=image2");
            } else
            {
                ReportManager.reportNewsClickPos(context, template, "clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(),
                        "&ext=image_default");
            }
        }
        if (image3 != null)
        {
            if (isLoadImage3)
            {
                ReportManager.reportNewsClickPos(context, template, "clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=image3");
            } else
            {
                ReportManager.reportNewsClickPos(context, template, "clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(),
                        "&ext=image_default");
            }
        }
        if (display != null)
        {
            ReportManager.reportNewsClickPos(context, template, "clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=other");
        }
    }

    /**
     * Width available to text across the whole item: the view width minus both container paddings.
     * With a stamp, its measured width is taken off, while the right padding plus 16dp plus 1px is
     * given back. Example: 1080 width with paddings 45 and 45 gives 990; a 120px stamp at 3x
     * density then gives 990 - 120 + 45 + 48 + 1 = 1064.
     */
    public static int getFillWidth(Context context, TemplateBase template, View stampView)
    {
        int imagefullwidth = (int) (getViewWidth(context, template)
                - (context.getResources().getDimension(R.dimen.cantiner_padding_left) + context.getResources().getDimension(
                        R.dimen.cantiner_padding_right)));
        if (stampView != null)
        {
            return (int) (imagefullwidth - measureViewWithoutLimit(stampView) + context.getResources().getDimension(R.dimen.cantiner_padding_right))
                    + DensityUtil.dip2px(context, 16) + 1;
        } else
        {
            return imagefullwidth;
        }
    }

    /**
     * One third of the view width after both paddings and a 6dp gap; integer division rounds down,
     * so 1000 gives 333.
     */
    public static int getRightWidth(Context context, TemplateBase template)
    {
        int imagefullwidth = (int) (getViewWidth(context, template) - (context.getResources()
                .getDimension(R.dimen.cantiner_padding_left) + context.getResources().getDimension(R.dimen.cantiner_padding_right)
                + DensityUtil.dip2px(context, 6)));
        return imagefullwidth / 3;
    }

    /**
     * The left column: two thirds of the same padded width minus 5dp, less the stamp width with
     * 16dp and 1px given back when a stamp is passed. Integer arithmetic: 1000 * 2 / 3 = 666
     * before the 5dp is removed.
     */
    public static int getLeftWidth(Context context, TemplateBase template, View stampView)
    {
        int imagefullwidth = (int) (getViewWidth(context, template) - (context.getResources()
                .getDimension(R.dimen.cantiner_padding_left) + context.getResources().getDimension(R.dimen.cantiner_padding_right)
                + DensityUtil.dip2px(context, 6)))
                * 2 / 3 - DensityUtil.dip2px(context, 5);
        if (stampView != null)
        {
            return imagefullwidth - measureViewWithoutLimit(stampView) + DensityUtil.dip2px(context, 16) + 1;
        } else
        {
            return imagefullwidth;
        }
    }

    /**
     * Measures the view with no width or height limit and returns its natural width. This
     * overwrites the view's measured size until its next layout pass.
     */
    private static int measureViewWithoutLimit(View target)
    {
        target.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return target.getMeasuredWidth();
    }

    /**
     * Measures the title at the width a title beside an image may use and returns its height. When
     * the right third is at least 1.7 times 70dp wide, the limit is the padded width less 112dp
     * (7dp times 16) and 5dp. Otherwise it is the left-column width. A missing LayoutParams is
     * treated as MATCH_PARENT by WRAP_CONTENT.
     */
    private static int measureLeftTitle(Context context, TemplateBase template, View target)
    {
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        if (lp == null)
        {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec;
        if (((float) getRightWidth(context, template) / (float) DensityUtil.dip2px(context, 70)) >= 1.7f)
        {
            int imagefullwidth = (int) (getViewWidth(context, template) - (context.getResources().getDimension(
                    R.dimen.cantiner_padding_left)
                    + context.getResources().getDimension(R.dimen.cantiner_padding_right) + DensityUtil.dip2px(context, 6)))
                    - DensityUtil.dip2px(context, 7) * (16 + 0) - DensityUtil.dip2px(context, 5);

            // getChildMeasureSpec turns the AT_MOST limit into AT_MOST for MATCH_PARENT or
            // WRAP_CONTENT widths, and into EXACTLY for a fixed width.
            childWidthSpec = ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(imagefullwidth, View.MeasureSpec.AT_MOST), 0, lp.width);
        } else
        {
            childWidthSpec = ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(getLeftWidth(context, template, null), View.MeasureSpec.AT_MOST), 0, lp.width);
        }

        int lpHeight = lp.height;
        int childHeightSpec;
        // A fixed positive height is kept exactly; MATCH_PARENT, WRAP_CONTENT or 0 leave the
        // height unbounded so the text can wrap onto as many lines as it needs.
        if (lpHeight > 0)
        {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else
        {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        target.measure(childWidthSpec, childHeightSpec);

        return target.getMeasuredHeight();
    }

    /**
     * Returns true for a tap less than mClickInterval after the last accepted one. Only accepted
     * taps move the timestamp, so taps at 0, 400 and 800ms give accepted, dropped, accepted.
     */
    private static boolean isClickTooFast()
    {
        long currentTime = SystemClock.uptimeMillis();
        if (Math.abs(currentTime - mLastClick) < mClickInterval)
        {
            return true;
        }
        // Recorded only when the tap is accepted, so a burst of fast taps does not keep extending
        // the blocked window.
        mLastClick = currentTime;

        return false;
    }

    /**
     * A non-zero customViewWidth on the template overrides the screen width in every width
     * calculation here; a null template uses the screen width.
     */
    private static int getViewWidth(Context context, TemplateBase template)
    {
        if (template != null && template.customViewWidth != 0)
        {
            return template.customViewWidth;
        }
        return DensityUtil.getScreenWidth(context);
    }

}
