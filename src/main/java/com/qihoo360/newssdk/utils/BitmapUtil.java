package com.qihoo360.newssdk.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Drawables and bitmaps of the feed: solid/stroked shapes, tinted icons, round and cut images,
 * and the picture helpers of the web pages (pick, save, Base64).
 */
public class BitmapUtil {

    /** Where taken and saved pictures go. */
    public static final String PATH_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/newssdk/images";

    /**
     * A rounded rectangle of radius radiusPx: with a 1px stroke of strokeColor when it isn't 0
     * and filled with solidColor. With asProgress the fill is a horizontal clip layer over the
     * stroked frame, so the drawable serves as a progress bar's progressDrawable.
     */
    public static Drawable createSolidDrawable(Context context, float radiusPx, int strokeColor, int solidColor, boolean asProgress) {
        int stroke = Math.max(1, (int) (context.getResources().getDisplayMetrics().density + 0.5f));
        if (!asProgress) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.RECTANGLE);
            d.setCornerRadius(radiusPx);
            d.setColor(solidColor);
            if (strokeColor != 0) {
                d.setStroke(stroke, strokeColor);
            }
            return d;
        }
        GradientDrawable frame = new GradientDrawable();
        frame.setShape(GradientDrawable.RECTANGLE);
        frame.setCornerRadius(radiusPx);
        frame.setColor(Color.TRANSPARENT);
        if (strokeColor != 0) {
            frame.setStroke(stroke, strokeColor);
        }
        GradientDrawable fill = new GradientDrawable();
        fill.setShape(GradientDrawable.RECTANGLE);
        fill.setCornerRadius(radiusPx);
        fill.setColor(solidColor);
        ClipDrawable clip = new ClipDrawable(fill, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{frame, clip});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    /** The drawable resId tinted with color. */
    public static Drawable getColorDrawable(Context context, int resId, int color) {
        Drawable d = context.getResources().getDrawable(resId).mutate();
        d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return d;
    }

    /** As above with a color like "#ffffff"; an unreadable color leaves the drawable as is. */
    public static Drawable getColorDrawable(Context context, int resId, String color) {
        try {
            return getColorDrawable(context, resId, Color.parseColor(color));
        } catch (Exception e) {
            return context.getResources().getDrawable(resId);
        }
    }

    /** The centred circle of src, with a ring strokeWidth wide in strokeColor when strokeWidth > 0. */
    public static Bitmap cricleBitmap(Bitmap src, int strokeWidth, int strokeColor) {
        if (src == null) {
            return null;
        }
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (src.getWidth() - size) / 2;
        int top = (src.getHeight() - size) / 2;
        canvas.drawBitmap(src, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        if (strokeWidth > 0) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(strokeWidth);
            ring.setColor(strokeColor);
            canvas.drawCircle(size / 2f, size / 2f, (size - strokeWidth) / 2f, ring);
        }
        return out;
    }

    /** src with corners rounded by radiusPx. */
    public static Bitmap radiusBitmap(Bitmap src, int radiusPx) {
        if (src == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, src.getWidth(), src.getHeight());
        canvas.drawRoundRect(rect, radiusPx, radiusPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        return out;
    }

    /** src scaled down (never up) to fit within maxWidth x maxHeight, keeping its ratio. */
    public static Bitmap ratioCompressBitmap(Bitmap src, float maxWidth, float maxHeight) {
        if (src == null) {
            return null;
        }
        float scale = Math.min(maxWidth / src.getWidth(), maxHeight / src.getHeight());
        if (scale >= 1f) {
            return src;
        }
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        return Bitmap.createScaledBitmap(src, w, h, true);
    }

    /** The top part of src, ratio (0..1] of its height; src itself for a ratio of 1 or more. */
    public static Bitmap interceptionRatioBitmap(Bitmap src, float ratio) {
        if (src == null || ratio >= 1f || ratio <= 0f) {
            return src;
        }
        int h = Math.max(1, (int) (src.getHeight() * ratio));
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), h);
    }

    /** JPEG bytes of the bitmap in Base64 (no wrap), null for null. */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap getBitmap(String path) {
        if (path == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Writes bitmap as JPEG to PATH_IMAGE/fileName and tells the media scanner. */
    public static File saveImageToGallery(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(PATH_IMAGE);
        dir.mkdirs();
        File file = new File(dir, fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            return null;
        } finally {
            close(out);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file;
    }

    /** Copies the picture at url into PATH_IMAGE (named after its md5), null when that fails. */
    public static File saveImage(String url) {
        if (url == null) {
            return null;
        }
        File dir = new File(PATH_IMAGE);
        dir.mkdirs();
        File file = new File(dir, Md5Util.md5(url) + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new URL(url).openStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return file;
        } catch (Exception e) {
            file.delete();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    /** The file path of the picture the picker returned, null if there is none. */
    public static String afterChosePic(Intent data, Activity activity) {
        if (data == null || data.getData() == null) {
            return null;
        }
        return queryPath(activity.getContentResolver(), data.getData());
    }

    /**
     * The path of a picture: from the picker's result when it has one, else the output file the
     * capture intent asked for (MediaStore.EXTRA_OUTPUT).
     */
    public static String retrievePath(Context context, Intent sourceIntent, Intent data) {
        if (data != null && data.getData() != null) {
            String path = queryPath(context.getContentResolver(), data.getData());
            if (path != null) {
                return path;
            }
        }
        if (sourceIntent != null) {
            Uri out = sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (out != null) {
                return out.getPath();
            }
        }
        return null;
    }

    private static String queryPath(ContentResolver resolver, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The frame of the video at url at timeUs (microseconds), null if it can't be read. */
    public static Bitmap createVideoThumbnail(String url, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http")) {
                retriever.setDataSource(url, new java.util.HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            return retriever.getFrameAtTime(timeUs);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }
}
