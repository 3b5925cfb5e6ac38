/*
 * Routes image display through one eagerly created wrapper around ImageLoader. Some overloads
 * check GlobalControlManager's no-image setting for a news type and channel. When that setting is
 * on, the loader receives a null URI instead of the URL, so nothing is loaded and the view gets
 * whatever the options show for an empty URI.
 */
package com.qihoo360.newssdk.support.imageconfig;

import android.widget.ImageView;

import com.qihoo360.newssdk.control.GlobalControlManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderWrapper {
    private static ImageLoaderWrapper mInstance = new ImageLoaderWrapper();

    private ImageLoaderWrapper() {
    }

    public static ImageLoaderWrapper getInstance() {
        return mInstance;
    }

    public void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public void displayImage(String url, ImageView imageView, DisplayImageOptions options, int mNewsType, int mChannel) {
        // True means no-image mode is on for this type and channel.
        boolean mArrow = GlobalControlManager.getEnableNoImageModeStatus(mNewsType, mChannel);
        if (!mArrow) {
            displayImage(url, imageView, options);
        } else {
            ImageLoader.getInstance().displayImage(null, imageView, options);
        }
    }

    public void displayImage(String url, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener, int mNewsType, int mChannel) {
        boolean mArrow = GlobalControlManager.getEnableNoImageModeStatus(mNewsType, mChannel);
        if (!mArrow) {
            // The listener is passed in both branches, so callers still get callbacks in the
            // null-URI case.
            ImageLoader.getInstance().displayImage(url, imageView, options, listener);
        } else {
            ImageLoader.getInstance().displayImage(null, imageView, options, listener);
        }
    }
}
