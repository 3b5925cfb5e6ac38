/*
 * Turns a bitmap into a copy whose alpha fades from the top row to the bottom row, then draws that
 * copy anchored to the view's bottom-left corner. setMask runs applyMask, which keeps each pixel's
 * RGB and replaces its alpha with computeAlpha's value, scaled by the pixel's own alpha. setMask
 * then invalidates so onDraw paints the result. setDirection must be called before setMask,
 * because direction is read only while the copy is built.
 */
package com.qihoo360.chargescreensdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import unnamed.Logger4;

/**
 * 支持透明渐变遮罩的View
 */
public class AlphaMaskView extends View {

    private static final String TAG = AlphaMaskView.class.getSimpleName();

    private Bitmap mask = null;
    private Paint maskPaint = null;
    private Rect srcRect = null;
    private Rect dstRect = null;
    /**
     * Row of the last pixel handled by computeAlpha; it is used only to log once per row instead
     * of once per pixel.
     */
    int lastStep = 0;

    int direction = 0; //alpha 渐变方向，0：透明->不透明  1：不透明->透明

    public AlphaMaskView(Context context) {
        super(context);
        initPaint();
    }

    public AlphaMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        maskPaint = new Paint();
        LinearGradient dstOutGradient = new LinearGradient(0, 0, 200, 200,
                Color.parseColor("#00000000"),
                Color.parseColor("#ff000000"), Shader.TileMode.CLAMP);
        maskPaint.setShader(dstOutGradient);
        setWillNotDraw(false);
    }

    /**
     *
     * @param dir  alpha 渐变方向，0：透明->不透明  1：不透明->透明
     */
    public void setDirection(int dir) {
        direction = dir;
    }

    /**
     * The row is pixelIndex / w. With fixRange 0, row 0 gets alpha 0 for direction 0 and 255
     * otherwise; other rows scale the pixel's alpha by row/h. Example: h = 100, row 50 and
     * original alpha 200 give 200*50/100 = 100 for direction 0, and 200 - 100 = 100 for direction
     * 1.
     */
    private int computeAlpha(int w, int h, int pixelIndex, int alphaOriginal) {
        final int fixRange = 0;  //可以在起始和结束时加长固定alpha范围

        int ret1 = 255;

        // 像素所在的行
        int step = pixelIndex / w;

        if (step <= fixRange) {
            ret1 = (direction == 0 ? 0 : 255);
        } else if (step >= h - fixRange){
            ret1 = (direction == 0 ? 255 : 0);
        } else {
            if (direction == 0) { // 0: 透明到不透明
                ret1 = (alphaOriginal * step / h);
            } else {
                ret1 = (alphaOriginal - alphaOriginal * step / h);
            }

        }

        // Shifting into bits 24-31 lets the caller OR it over RGB. Values of 128 and above make
        // the int negative, which is still the intended ARGB bit pattern.
        int ret = ret1 << 24;
        if (lastStep != step) {
            lastStep = step;
            Logger4.logDebug(TAG, "ret1 = " + ret1);
        }

        return ret;
    }


    /**
     * 取出颜色的透明度
     */
    private int alphaOf(int color) {
        // The mask drops the sign bits that >> copies in when the alpha is 128 or more.
        return (color >> 24) & 0x000000ff;
    }

    /**
     * 生成带透明渐变的bitmap
     */
    private Bitmap applyMask(Bitmap mask) {
        int width = mask.getWidth();
        int height = mask.getHeight();
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pallete = new int[width * height];

        mask.getPixels(pallete, 0, width, 0, 0, width, height);
        for (int i = 0; i < pallete.length; i++) {
            int mask_a = alphaOf(pallete[i]);
            // The old alpha byte is cleared first, otherwise the OR would mix old and new alpha
            // bits.
            pallete[i] = pallete[i] & 0x00ffffff;
            pallete[i] = pallete[i] | computeAlpha(width, height, i, mask_a);
        }
        dest.setPixels(pallete, 0, width, 0, 0, width, height);
        return dest;
    }


    public void setMask(Bitmap bitmap) {
        // If applyMask throws, for example on a null bitmap or when the copy cannot be allocated,
        // mask keeps its previous value and invalidate still runs.
        try {
            mask = applyMask(bitmap);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            if (mask != null) {
                Logger4.logDebug(TAG, "onDraw mMask != null");
                // The rects are built on the first draw that has a mask, then reused. The
                // destination has the mask's own size, placed so its bottom edge meets the view's
                // bottom.
                if (srcRect == null) {
                    srcRect = new Rect(0, 0, mask.getWidth(), mask.getHeight());
                    dstRect = new Rect(0, getHeight() - mask.getHeight(), mask.getWidth(), getHeight());
                }
                canvas.drawBitmap(mask, srcRect, dstRect, maskPaint);
            } else {
                Logger4.logDebug(TAG, "onDraw mMask == null");
            }
        } catch (Throwable t) {
            Logger4.logDebug(TAG, "onDraw Throwable1: " + t.getMessage());
        }
    }
}
