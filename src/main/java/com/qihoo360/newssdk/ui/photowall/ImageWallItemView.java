/*
 * Displays one image from a NewsImageInfo as a page of a photo wall, picking a GifView for URLs
 * ending in ".gif" and a zoomable PhotoView for the rest. A spinner and a tap-to-retry failure
 * view are stacked over whichever image view is in use. Download and decode callbacks never touch
 * views directly; they post message codes to a WeakHandler, and handleMsg updates the spinner,
 * failure view and GIF. handleMsg drops GIF and failure results whose URL no longer matches
 * imageUrl, so a recycled page ignores results from an earlier image. For static images
 * loadWithThumb prefers a cached full image and shows a cached thumbnail while the full image
 * downloads.
 */
package com.qihoo360.newssdk.ui.photowall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.support.download.FileDownloadManager;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.ui.common.GifView;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.video.widget.AutoRotateImageView;
import com.qihoo360.newssdk.video.widget.WeakHandler;

import java.io.File;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;

import unnamed.BitmapCacheUtils;

public class ImageWallItemView extends FrameLayout implements View.OnClickListener, WeakHandler.IWeakHandleMsg {
    /**
     * Message codes posted to the handler and dispatched in handleMsg.
     */
    private final int MSG_LOADING = 1, MSG_LOADDONE_GIF = 2, MSG_LOAD_FAIL = 3,MSG_CLOSE_LOADING = 4;
    private NewsImageInfo itemData;
    private NewsImageInfo.ImageSingleData singleImgData;
    private PhotoView mNormalImageV;
    private GifView mGifView;
    /**
     * Both listeners are applied when an image view is first created, so they must be set before
     * the first initView to take effect.
     */
    private PhotoViewAttacher.OnPhotoTapListener photoTapL;
    private OnLongClickListener longClickL;
    private String imageUrl;
    private AutoRotateImageView loadingV;
    private LinearLayout failLogo;
    private WeakHandler handler;
    private ImageSize maxImageSize;
    public ImageWallItemView(Context context) {
        super(context);
        // Decoding is bounded by the display size, which must match the key ImageLoader uses when
        // it caches the main image.
        handler = new WeakHandler(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        maxImageSize = new ImageSize(dm.widthPixels, dm.heightPixels);
        initLoading();
    }

    /**
     * Any failure, such as an index outside imageList, is swallowed and leaves the page blank.
     */
    public void initView(NewsImageInfo data, int index) {
        try {
            itemData = data;
            singleImgData = itemData.imageList.get(index);
            imageUrl = singleImgData.url;
            setTag(imageUrl);
            loadWithImgUrl(singleImgData.thumbUrl,imageUrl);
        } catch (Throwable e) {
        }
    }

    /**
     * Also the retry path from the failure view; it reuses whichever image view already exists for
     * the chosen kind.
     */
    private void loadWithImgUrl(String thumbUrl,final String url) {
        try {
            setTag(url);
            if (url.endsWith(".gif")) {
                initGifView();
                mGifView.setTag(url);
                // Each callback only posts a message; the tag it gets back is compared with
                // imageUrl in handleMsg.
                FileDownloadManager.getInstance().download(getContext(), url, new FileDownloadManager.Listener() {
                    @Override
                    public void onDownloadSuccess(String tag, String filePath) {
                        Message msg = handler.obtainMessage(MSG_LOADDONE_GIF);
                        Bundle bundle = new Bundle();
                        bundle.putString("filePath", filePath);
                        // Keys read back in handleMsg under MSG_LOADDONE_GIF.
                        bundle.putString("fileUrl", tag);
                        msg.obj = bundle;
                        msg.sendToTarget();
                    }

                    @Override
                    public void onDownloadStart(String tag) {
                        handler.obtainMessage(MSG_LOADING).sendToTarget();
                    }

                    @Override
                    public void onDownloadFail(String tag) {
                        // 显示加载失败
                        Message msg = handler.obtainMessage(MSG_LOAD_FAIL);
                        msg.obj = tag;
                        msg.sendToTarget();
                    }
                });
            } else {
                initPhotoView();
                mNormalImageV.setTag(url);
                loadWithThumb(mNormalImageV,
                        thumbUrl, url,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // Clears the previous picture before the spinner appears.
                                mNormalImageV.setImageResource(R.color.transparent);
                                handler.sendEmptyMessage(MSG_LOADING);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                Message msg = handler.obtainMessage(MSG_LOAD_FAIL);
                                msg.obj = imageUri;
                                msg.sendToTarget();
                            }

                            @Override
                            public void onLoadingComplete(
                                    String imageUri,
                                    View view,
                                    Bitmap loadedImage) {
                                // 关闭loading,显示图片
                                handler.sendEmptyMessage(MSG_CLOSE_LOADING);
                            }

                            // Cancellation changes nothing, so the spinner can stay visible.
                            @Override
                            public void onLoadingCancelled(
                                    String imageUri,
                                    View view) {
                            }
                        });
            }
        } catch (Throwable t) {
        }
    }

    /**
     * The PhotoView is created once and reused; inserting it at index 0 keeps it under the spinner
     * and the failure view, which FrameLayout draws later and therefore on top.
     */
    private void initPhotoView() {
        if (mGifView != null) {
            mGifView.setVisibility(View.GONE);
        }
        if (mNormalImageV == null) {
            mNormalImageV = new PhotoView(getContext());
            mNormalImageV.setOnPhotoTapListener(photoTapL);
            // Tap and long-click listeners are read only here, so later changes to them do not
            // reach an existing view.
            addView(mNormalImageV, 0);
            if (longClickL != null) {
                mNormalImageV.setOnLongClickListener(longClickL);
            }
        }
    }

    /**
     * Mirror of initPhotoView for GIFs; a GifView has no photo-tap support, so its plain click is
     * routed through onClick.
     */
    private void initGifView() {
        if (mNormalImageV != null) {
            mNormalImageV.setVisibility(View.GONE);
        }
        if (mGifView == null) {
            mGifView = new GifView(getContext());
            mGifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mGifView.setOnClickListener(this);
            addView(mGifView, 0);
            if (longClickL != null) {
                mGifView.setOnLongClickListener(longClickL);
            }
        }
    }

    /**
     * Called from the constructor, so the spinner exists before any message can reference it.
     */
    private void initLoading() {
        if (loadingV == null) {
            loadingV = new AutoRotateImageView(getContext());
            loadingV.setImageResource(R.drawable.newssdk_img_loading);
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.CENTER;
            loadingV.setLayoutParams(param);
            loadingV.setVisibility(View.GONE);
            // Added after the image views of the time, and image views are later inserted at 0, so
            // the spinner stays above them.
            addView(loadingV);
        }
    }

    /**
     * Built on first failure and reused; it fills the page so any tap on it triggers a retry.
     */
    private void showFailLogo() {
        if (failLogo == null) {
            failLogo = new LinearLayout(getContext());
            failLogo.setOrientation(LinearLayout.VERTICAL);
            failLogo.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            param.gravity = Gravity.CENTER;
            failLogo.setLayoutParams(param);
            addView(failLogo);
            ImageView logoV = new ImageView(getContext());
            logoV.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            logoV.setImageResource(R.drawable.newssdk_img_faillogo);
            failLogo.addView(logoV);

            TextView label = new TextView(getContext());
            label.setTextSize(13);
            label.setTextColor(Color.parseColor("#505050"));
            LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tvParam.topMargin = DensityUtil.dip2px(getContext(), 16);
            label.setLayoutParams(tvParam);
            label.setText(getResources().getString(R.string.news_img_reload));
            failLogo.addView(label);
            failLogo.setOnClickListener(this);
        }
        failLogo.setVisibility(View.VISIBLE);
    }

    private void hideFailLogo() {
        if (failLogo != null) {
            failLogo.setVisibility(View.GONE);
        }
    }

    public NewsImageInfo getNewsItemData() {
        return itemData;
    }

    /**
     * Runs the view updates posted by the load callbacks; exceptions, such as a null spinner or a
     * missing bundle, are swallowed.
     */
    @Override
    public void handleMsg(Message msg) {
        if (msg != null) {
            try {
                switch (msg.what) {
                    case MSG_LOADING:
                        loadingV.setVisibility(View.VISIBLE);
                        hideFailLogo();
                        break;
                    case MSG_CLOSE_LOADING:
                        loadingV.setVisibility(View.GONE);
                        hideFailLogo();
                        break;
                    case MSG_LOADDONE_GIF:
                        loadingV.setVisibility(View.GONE);
                        hideFailLogo();
                        Bundle data = (Bundle) msg.obj;
                        String tag_rb = data.getString("fileUrl");
                        String tag_cur = imageUrl;
                        // Skips the GIF if the page has since been given another URL.
                        if (tag_cur != null && tag_cur.equals(tag_rb)) {
                            String filePath = data.getString("filePath");
                            mGifView.setMovieFile(filePath);
                            mGifView.setRepeatCount(-1);
                        }
                        break;
                    case MSG_LOAD_FAIL:
                        String tag = (String) msg.obj;
                        String tagCur = imageUrl;
                        // Only the page still showing the failed URL switches to the failure view;
                        // otherwise the message is dropped.
                        if (tagCur != null && tagCur.equals(tag)) {
                            loadingV.setVisibility(View.GONE);
                            showFailLogo();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener l) {
        photoTapL = l;
    }

    /**
     * Does not register the listener on this view; it is stored for image views created
     * afterwards.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        longClickL = l;
    }

    /**
     * Retry needs a connection; otherwise only a toast appears.
     */
    @Override
    public void onClick(View v) {
        if (v == failLogo) {
            if (!NetUtil.isConnected(getContext())) {
                Toast.makeText(getContext(), getResources().getString(R.string.net_no_connect_tips),
                        Toast.LENGTH_SHORT).show();
            } else {
                loadWithImgUrl(singleImgData.thumbUrl,imageUrl);
            }
        } else if (v == mGifView) {
            if (photoTapL != null) {
                photoTapL.onPhotoTap(this, 0, 0);
            }
        }

    }

    /**
     * 加载原图url,如果原图不存在则展示并缓存大分辨缩略图地址,如果大缩略图也不存在展示,缓存缩略图地址
     * @param thumbUrl：大缩略图地址
     * @param mainUrl：原图地址
     * @param loadLisenter：加载监听
     */
    private void loadWithThumb(final ImageView imgView,
                              final String thumbUrl, final String mainUrl,
                              final SimpleImageLoadingListener loadLisenter) {
        // With only one of the two URLs present, that URL is loaded directly with OPTIONS_NOMEMORY
        // and no cache probing.
        if (TextUtils.isEmpty(thumbUrl) && !TextUtils.isEmpty(mainUrl)) {
            ImageLoader.getInstance().displayImage(mainUrl, imgView, ImageDownloaderConfig.OPTIONS_NOMEMORY, loadLisenter);
            return;
        }
        if (TextUtils.isEmpty(mainUrl) && !TextUtils.isEmpty(thumbUrl)) {
            ImageLoader.getInstance().displayImage(thumbUrl, imgView,ImageDownloaderConfig.OPTIONS_NOMEMORY, loadLisenter);
            return;
        }
        // Signals the start once here; the inner listener below does not forward onLoadingStarted,
        // so it is not repeated.
        if (loadLisenter != null) {
            loadLisenter.onLoadingStarted(mainUrl, imgView);
        }

        Bitmap bitmap;

        // Looks up the full image under the same key ImageLoader builds from the URL and the
        // view's target size.
        String key = BitmapCacheUtils.buildBitmapKey(mainUrl, ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(imgView), maxImageSize));
        bitmap = ImageLoader.getInstance().getMemoryCache().get(key);

        boolean mainLoadedFlag = (bitmap != null && !bitmap.isRecycled());

        if (!mainLoadedFlag) {
            // On a memory miss the disk copy is decoded at full size with no sampling; decode
            // errors are only logged.
            File file_main = ImageLoader.getInstance().getDiskCache().get(mainUrl);
            if (file_main != null && file_main.exists() && file_main.length() > 0) {
                try {
                    bitmap = BitmapFactory.decodeFile(file_main.getAbsolutePath());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        // 原图已加载 或者，已从内存 | 硬盘缓存 加载到内存
        if (bitmap != null && !bitmap.isRecycled()) {
            // A full image from either cache is shown at once and reported complete, with no
            // network request.
            imgView.setImageBitmap(bitmap);
            if (loadLisenter != null) {
                loadLisenter.onLoadingComplete(mainUrl, imgView, bitmap);
            }
            return;
        }


        // 此时只有从网络加载大分辨图或从内存|硬盘加载大分辨率缩略图
        bitmap = null;

        // Any usable thumbnail whose cache key starts with thumbUrl is accepted, whatever size it
        // was decoded at.
        List<Bitmap> thumbs = BitmapCacheUtils.bitmapsWithPrefix(thumbUrl, ImageLoader.getInstance().getMemoryCache());

        if (thumbs != null && thumbs.size() > 0) {
            for (Bitmap ctmp : thumbs) {
                if (ctmp != null && !ctmp.isRecycled()) {
                    bitmap = ctmp;
                    break;
                }
            }
        }

        // 已加载的缩略图不存在，从硬盘里取
        if (bitmap == null) {
            // Falls back to decoding the thumbnail's disk copy when no thumbnail is in memory.
            File file_thumb = ImageLoader.getInstance().getDiskCache().get(thumbUrl);
            if (file_thumb != null && file_thumb.exists() && file_thumb.length() > 0) {
                try {
                    bitmap = BitmapFactory.decodeFile(file_thumb.getAbsolutePath());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        // 缩略图/原图 从网络加载
        ImageLoader.getInstance().displayImage(thumbUrl, imgView);
        // The found thumbnail, or null, is captured for the listener below.
        final Bitmap tmp = bitmap;
        // Shows the captured thumbnail as soon as the full download starts.
        ImageLoader.getInstance().displayImage(mainUrl, imgView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                try {
                    if (tmp != null && !tmp.isRecycled()) {
                        ((ImageView) view).setImageBitmap(tmp);
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // With a thumbnail on screen, a failed full download is reported as complete so
                // the spinner closes instead of the failure view appearing; without one the
                // failure is forwarded.
                if (tmp == null || tmp.isRecycled()) {
                    if (loadLisenter != null) {
                        loadLisenter.onLoadingFailed(imageUri, view, failReason);
                    }
                } else if (loadLisenter != null) {
                    loadLisenter.onLoadingComplete(imageUri, view, tmp);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadLisenter != null) {
                    loadLisenter.onLoadingComplete(imageUri, view, loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (loadLisenter != null) {
                    loadLisenter.onLoadingCancelled(imageUri, view);
                }
            }
        });
    }
}
