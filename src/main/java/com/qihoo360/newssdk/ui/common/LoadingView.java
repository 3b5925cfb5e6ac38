/*
 * Draws a centred base loading image and, while loading, a wider scan image that sweeps left to
 * right across it, visible only where the base image has pixels. The base image is
 * CloudDisplayControl's custom bitmap, scaled by half the screen density, when that option is on
 * and the bitmap exists; otherwise it is a bundled drawable. While loading, each onDraw advances
 * the scan offset and calls invalidate, so frames continue until stopLoading clears the flag.
 * Touches are never consumed.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.display.CloudDisplayControl;
import com.qihoo360.newssdk.utils.DensityUtil;

public class LoadingView extends View implements ILoadingView {
	private int mOffset;
	private int mTransSpeed;
	private Paint mPaint;
	private PorterDuffXfermode mXfMode;
	private Bitmap mLoadingTop;
	private Bitmap mLoadingBottom;
	private int mBottomStartDrawY;
	private int mBottomSartDrawX;
	private boolean mIsLoading;
	private int mTopStartDrawX;
	private int mTopStartDrawY;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (CloudDisplayControl.userCustomLoadingBitmap && CloudDisplayControl.loadingBitmap != null) {
			mLoadingBottom = CloudDisplayControl.loadingBitmap;
			Matrix m = new Matrix();
			// Scale is density / 2: density 2 keeps the custom bitmap's size, and density 3
			// enlarges it 1.5 times.
			float scale = context.getResources().getDisplayMetrics().density/2f;
			m.postScale(scale, scale);
			mLoadingBottom = Bitmap.createBitmap(mLoadingBottom, 0, 0, mLoadingBottom.getWidth(), mLoadingBottom.getHeight(), m, false);
		} else {
			mLoadingBottom = BitmapFactory.decodeResource(getResources(), R.drawable.newssdk_listview_loading_bg);
		}
		mLoadingTop = BitmapFactory.decodeResource(getResources(), R.drawable.newssdk_listview_scan);
		mPaint = new Paint();
		mXfMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		// The scan moves by 4 dp per frame, rounded to whole pixels, such as 8 px at density 2.
		mTransSpeed = (int)(4 * getResources().getDisplayMetrics().density + 0.5f); 
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mBottomSartDrawX = (right - left - mLoadingBottom.getWidth()) / 2;
		mBottomStartDrawY = (bottom - top - mLoadingBottom.getHeight()) / 2;
		//扫描条更宽，画不能一样
		mTopStartDrawX = mBottomSartDrawX - (mLoadingTop.getWidth() - mLoadingBottom.getWidth());
		mTopStartDrawY = (bottom - top - mLoadingTop.getHeight()) / 2;
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(mLoadingBottom, mBottomSartDrawX, mBottomStartDrawY, mPaint);
		if(mIsLoading){
			// The offscreen layer lets SRC_IN compare the scan only against the base drawn inside
			// it, not against whatever lies beneath the view.
			int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), mPaint, Canvas.MATRIX_SAVE_FLAG  
	                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
	                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			canvas.drawBitmap(mLoadingBottom, mBottomSartDrawX, mBottomStartDrawY, mPaint);
			mPaint.setXfermode(mXfMode);
			// SRC_IN keeps scan pixels only where the layer already holds base-image pixels, which
			// clips the sweep to the image's shape.
			canvas.drawBitmap(mLoadingTop, mTopStartDrawX + mOffset, mTopStartDrawY, mPaint);
			// Clearing the mode matters because the same Paint draws the plain base image at the
			// start of the next frame.
			mPaint.setXfermode(null);
			canvas.restoreToCount(layerId);
			// The offset wraps to 0 once it passes the base width plus 50 dp. With a 100 px base
			// at density 2, that limit is 200 px, reached after about 25 steps of 8 px.
			if(mOffset > mLoadingBottom.getWidth() + DensityUtil.dip2px(getContext(), 50)){
				mOffset = 0;
			}else {
				mOffset += mTransSpeed;
			}
			// Requesting another frame from inside onDraw is what keeps the sweep running.
			invalidate();
		}
	}
	@Override
	public void startLoading() {
		// The guard skips a second invalidate, since an active sweep already redraws every frame.
		if(!mIsLoading){
			mIsLoading = true;
			invalidate();
		}
	}
	@Override
	public void stopLoading() {
		// No invalidate here: the last sweep frame stays visible until something else redraws the
		// view, which then shows only the base.
		mIsLoading = false;
		mOffset = 0;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
