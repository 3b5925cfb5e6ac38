/*
 * Static helpers for news item views. They shorten play counts to units of ten thousand, load
 * source icons cropped to a circle and banner images through ImageLoaderWrapper, and build
 * outlined rounded-rectangle drawables. The count and image helpers read resources from
 * NewsSDK.getContext() rather than from a context passed in.
 */
package com.qihoo360.newssdk.view.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.BitmapUtil;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ContainerNewsUtil2 {
    /**
     * Counts longer than four characters drop the last four and keep the digit before them as a
     * single decimal only when it is not '0', then append the news_wan unit. Examples: "123456"
     * gives "12.3" plus the unit, and "120000" gives "12" plus the unit. The value is truncated,
     * not rounded. Shorter strings are returned as they are, and null or empty input gives "".
     */
    public static String convertPlayCount(String src) {
        String ret = null;

        if (TextUtils.isEmpty(src)) {
            ret = "";
        } else {
            boolean wan = false;
            if (src.length() > 4) {
                wan = true;
            }

            if (wan) {
                if (src.charAt(src.length() - 4) != '0') {
                    ret = src.substring(0, src.length() - 4) + "." + src.charAt(src.length() - 4);
                } else {
                    ret = src.substring(0, src.length() - 4);
                }
                ret = ret + NewsSDK.getContext().getString(R.string.news_wan);
            } else {
                ret = src;
            }
        }

        return ret;
    }

    /**
     * The default icon is shown while loading, for an empty URL and on failure. A post-processor
     * crops each loaded bitmap to a circle, and cloneFrom builds new options on top of
     * OPTIONS_DEFAULT.
     */
    public static void showFromIcon(ImageView iv, String url, int width, int ieghit) {
        BitmapProcessor p = new BitmapProcessor() {

            @Override
            public Bitmap process(Bitmap source) {
                return BitmapUtil.cricleBitmap(source,0,0);
            }            
        };
        Drawable d = NewsSDK.getContext().getResources().getDrawable(R.drawable.newssdk_news_default_fromicon);

        DisplayImageOptions option = new DisplayImageOptions.Builder().
                cloneFrom(ImageDownloaderConfig.OPTIONS_DEFAULT).
                showImageOnLoading(d).showImageForEmptyUri(d).showImageOnFail(d).postProcessor(p).build();
        ImageLoaderWrapper.getInstance().displayImage(url, iv, option, width, ieghit);
    }

    public static void showImage(String url, ImageView iv,int width,int height) {
        ImageLoaderWrapper.getInstance().displayImage(url, iv,ImageDownloaderConfig.getDefaultBannerOptions(NewsSDK.getContext()), width,height);
    }

    /**
     * Only a stroke and a corner radius are set, with no fill color; all sizes are in pixels as
     * passed.
     */
    public static Drawable createRoundRect(int stroke_wh, int stroke_color, int radius) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(stroke_wh, stroke_color);
        gd.setCornerRadius(radius);
        return gd;
    }


}
