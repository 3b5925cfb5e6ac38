/*
 * Sets up the shared Universal Image Loader instance and provides display-option sets for the
 * SDK's image views. init must run first: it creates the MD5 file-name generator and the fade-in
 * displayer that most option sets capture, and it configures the loader's executors and caches.
 * Each getter builds its options on the first call and stores them in a static field, so later
 * calls return the same object and ignore their context argument.
 */
package com.qihoo360.newssdk.support.imageconfig;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.BitmapUtil;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class ImageDownloaderConfig {
    /**
     * Set by init and given to the loader as its disk-cache file naming; null before init.
     */
    public static FileNameGenerator sFileNameGenerator;

    private static DisplayImageOptions options_default_icon;
    private static DisplayImageOptions options_default_large_icon;
    private static DisplayImageOptions options_default_avatar_icon;
    private static DisplayImageOptions options_qutu_beauty_images;
    private static DisplayImageOptions options_default_circle_icon;
    private static DisplayImageOptions options_default_banner;
    private static DisplayImageOptions options_news_default_large_icon;
    /**
     * OPTIONS_DEFAULT and OPTIONS_SIMPLE are the base sets the getters clone; both keep images in
     * memory and on disk.
     */
    public static final DisplayImageOptions OPTIONS_DEFAULT = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    public static final DisplayImageOptions OPTIONS_SIMPLE = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Disk only: decoded bitmaps are not kept in the memory cache.
     */
    public static final DisplayImageOptions OPTIONS_NOMEMORY = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build();
    /**
     * ARGB color: light gray at alpha 0x99 (153 of 255), used as the plain placeholder.
     */
    private static int defaultColor = 0x99E8E8E8;
    private static BitmapDisplayer mDisplayer;

    public static void init(Context context) {
        sFileNameGenerator = new Md5FileNameGenerator();
        // Sets the bitmap at once. Only images loaded from the network fade in, from 10% to full
        // opacity over 300 ms; memory and disk hits appear without animation.
        mDisplayer = new BitmapDisplayer() {
            @Override
            public void display(Bitmap bitmap, ImageAware imageAware,
                                LoadedFrom loadedFrom) {
                imageAware.setImageBitmap(bitmap);
                ImageView view = (ImageView) imageAware.getWrappedView();
                if (view != null) {
                    if (loadedFrom == LoadedFrom.NETWORK) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1F, 1.0F);
                        alphaAnimation.setDuration(300L);
                        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        view.startAnimation(alphaAnimation);
                    }
                }
            }
        };
        // Any failure during configuration is swallowed, so this call then leaves the loader
        // uninitialized.
        try {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
            int cacheMemorySize = 0;
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int memory = am.getMemoryClass();
            // A quarter of the app's memory class, converted from MB to bytes: a memory class of
            // 64 gives 64*1024*1024/4 = 16,777,216 bytes.
            cacheMemorySize = memory * 1024 * 1024 / 4;
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
            builder.defaultDisplayImageOptions(options);
            // Arguments are pool size, thread priority and queue order: 8 threads for regular
            // loads and 3 for images already on disk, all at priority 4 and served first-in
            // first-out.
            builder.taskExecutor(DefaultConfigurationFactory.createExecutor(8, 4, QueueProcessingType.FIFO));
            builder.taskExecutorForCachedImages(DefaultConfigurationFactory.createExecutor(3, 4, QueueProcessingType.FIFO));
            // Keeps one decoded size per URI in memory; caching a new size removes the one stored
            // before.
            builder.denyCacheImageMultipleSizesInMemory();
            builder.diskCacheFileNameGenerator(sFileNameGenerator);
            // 32 MB of disk for the image loader, separate from FileDownloadManager's 20 MB file
            // cache.
            builder.diskCacheSize(32 * 1024 * 1024);
            builder.memoryCacheSize(cacheMemorySize);
            ImageLoader.getInstance().init(builder.build());
        } catch (Throwable t) {
        }
    }

    /**
     * The same gray drawable is shown while loading, for an empty URI and on failure.
     */
    public static DisplayImageOptions getDefaultIconOptions(Context context) {
        if (options_default_icon == null) {
            ColorDrawable holderDrawable = new ColorDrawable(defaultColor);
            options_default_icon = new DisplayImageOptions.Builder().cloneFrom(OPTIONS_DEFAULT).showImageOnLoading(holderDrawable).showImageForEmptyUri(holderDrawable).showImageOnFail(holderDrawable).displayer(mDisplayer).build();
        }
        return options_default_icon;
    }

    /**
     * A new processor is made on every call, but only the first one is stored in the cached
     * options. No placeholder is set, and every decoded bitmap passes through
     * BitmapUtil.cricleBitmap before it is displayed.
     */
    public static DisplayImageOptions getDefaultCircleIconOptions(Context context) {
        BitmapProcessor processor = new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                return BitmapUtil.cricleBitmap(bitmap, 0, 0);
            }
        };
        if (options_default_circle_icon == null) {
            options_default_circle_icon = new DisplayImageOptions.Builder().cloneFrom(OPTIONS_DEFAULT).showImageOnLoading((Drawable) null).showImageForEmptyUri(null).showImageOnFail(null).postProcessor(processor).displayer(mDisplayer).build();
        }
        return options_default_circle_icon;
    }

    /**
     * Same placeholders and displayer as the default icon, but cloned from OPTIONS_SIMPLE, whose
     * caching flags are identical.
     */
    public static DisplayImageOptions getDefaultBannerOptions(Context context) {
        if (options_default_banner == null) {
            ColorDrawable holderDrawable = new ColorDrawable(defaultColor);
            options_default_banner = new DisplayImageOptions.Builder().cloneFrom(OPTIONS_SIMPLE).showImageOnLoading(holderDrawable).showImageForEmptyUri(holderDrawable).showImageOnFail(holderDrawable).displayer(mDisplayer).build();
        }
        return options_default_banner;
    }

    public static DisplayImageOptions getDefaultLargeIconOptions(Context context) {
        if (options_default_large_icon == null) {
            ColorDrawable holderDrawable = new ColorDrawable(defaultColor);
            options_default_large_icon = new DisplayImageOptions.Builder().cloneFrom(OPTIONS_DEFAULT).showImageOnLoading(holderDrawable).showImageForEmptyUri(holderDrawable).showImageOnFail(holderDrawable).displayer(mDisplayer).build();
        }
        return options_default_large_icon;
    }


    /**
     * The avatar drawable covers the loading, empty-URI and failure cases; it is read from the
     * context given on the first call only.
     */
    public static DisplayImageOptions getDefaultAvatarIconOptions(Context context) {
        if (options_default_avatar_icon == null) {
            Drawable avatarDefault = context.getResources().getDrawable(R.drawable.newsdk_default_avatar);
            options_default_avatar_icon = new DisplayImageOptions.Builder().cloneFrom(OPTIONS_DEFAULT).showImageOnLoading(avatarDefault).showImageForEmptyUri(avatarDefault).showImageOnFail(avatarDefault).displayer(mDisplayer).build();
        }
        return options_default_avatar_icon;
    }

    public static DisplayImageOptions getQutuBeautyOptions(Context context) {
        if (options_qutu_beauty_images == null) {
            ColorDrawable holderDrawable = new ColorDrawable(defaultColor);
            // No displayer is set here, so these images appear without this class's network
            // fade-in.
            options_qutu_beauty_images = new DisplayImageOptions.Builder().cloneFrom(OPTIONS_DEFAULT).showImageOnLoading(holderDrawable).showImageForEmptyUri(holderDrawable).showImageOnFail(holderDrawable).build();
        }
        return options_qutu_beauty_images;
    }

    /**
     * Channel 1217 gets its own stored options; any other id, for example 5, shares
     * options_default_large_icon with getDefaultLargeIconOptions. Both are built with the same
     * settings, so they differ only as objects.
     */
    public static DisplayImageOptions getNewsDefaultLargeIconOptions(Context context, int channelId) {
        DisplayImageOptions options = null;
        switch (channelId) {
            case 1217:
                if (options_news_default_large_icon == null) {
                    ColorDrawable holderDrawable = new ColorDrawable(defaultColor);
                    options_news_default_large_icon = new DisplayImageOptions.Builder().cloneFrom(OPTIONS_DEFAULT).showImageOnLoading(holderDrawable).showImageForEmptyUri(holderDrawable).showImageOnFail(holderDrawable).displayer(mDisplayer).build();
                }
                options = options_news_default_large_icon;
                break;

            default:
                // Whichever of this branch or getDefaultLargeIconOptions runs first fills the
                // shared field.
                if (options_default_large_icon == null) {
                    ColorDrawable holderDrawable = new ColorDrawable(defaultColor);
                    options_default_large_icon = new DisplayImageOptions.Builder().cloneFrom(OPTIONS_DEFAULT).showImageOnLoading(holderDrawable).showImageForEmptyUri(holderDrawable).showImageOnFail(holderDrawable).displayer(mDisplayer).build();
                }
                options = options_default_large_icon;
                break;
        }
        return options;
    }
}
