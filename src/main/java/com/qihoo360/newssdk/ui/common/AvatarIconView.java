package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Round avatar: draws its bitmap cut to a circle, with an optional grey ring. */
public class AvatarIconView extends ImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mCachedBitmap;
    private int mBorderSize;
    private int mDefaultMeasurement;

    public AvatarIconView(Context context) {
        super(context);
    }

    public AvatarIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Forgets the shader of the last bitmap, so the next one is drawn afresh. */
    public void clearCache() {
        mCachedBitmap = null;
        mBitmapPaint.setShader(null);
    }

    public void setBorderSize(int size) {
        mBorderSize = size;
        invalidate();
    }

    /** The diameter used when the view has not been laid out yet. */
    public void setDefaultMeasurement(int size) {
        mDefaultMeasurement = size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            super.onDraw(canvas);
            return;
        }
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            size = mDefaultMeasurement;
        }
        if (size <= 0) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap != mCachedBitmap) {
            mCachedBitmap = bitmap;
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            float scale = (float) size / Math.min(bitmap.getWidth(), bitmap.getHeight());
            matrix.setScale(scale, scale);
            shader.setLocalMatrix(matrix);
            mBitmapPaint.setShader(shader);
        }
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius - mBorderSize, mBitmapPaint);
        if (mBorderSize > 0) {
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(mBorderSize);
            mBorderPaint.setColor(Color.parseColor("#e5e5e5"));
            canvas.drawCircle(radius, radius, radius - mBorderSize / 2f, mBorderPaint);
        }
    }
}
