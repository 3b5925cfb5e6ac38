/*
 * Draws a guide animation inside a TextView. It loads a background, five pairs of element bitmaps
 * and five blade bitmaps on first draw, scaled to the view's width. Each frame is built in a
 * reusable offscreen bitmap, then clipped to a growing circle before being drawn. Control starts
 * in startAnimation: onDraw first widens the circle until spreadStep passes 2000, then raises
 * progress by 5 per frame, each time posting message 2 to redraw 20 ms later. drawFrame fires
 * onLight once at progress 58 and posts message 3 past 84. Message 3, or the 2-second message 4,
 * calls onFinish at most once through the finished flag.
 */
package com.qihoo360.mobilesafe.charge.plugin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;
import com.qihoo360.mobilesafe.charge.plugin.GuideDialog;

import java.lang.ref.WeakReference;

import unnamed.DisplayUtils;

/**
 * 引导设置充电屏的dialog的动画图
 */
public class GuideDialogAnimView extends TextView {

	private static final String TAG = GuideDialogAnimView.class.getSimpleName();

	/**
	 * Used for every dp-to-pixel conversion and for decoding the drawable resources.
	 */
	private final Context context;
	/**
	 * Only onDraw draws with this paint; drawFrame and maskBitmap each create a local Paint that
	 * hides this field, so alpha changes there never reach it.
	 */
	private final Paint paint;

	/******** 动画用到的系列属性 *************/
	/** 是否在播动画 */
	private boolean animating = false;
	/** 中心圆形半径的增量 */
	private int spreadStep = 1;
	/** 动画进度 */
	private int progress = 0;
	/**
	 * Set by whichever of messages 3 or 4 is handled first, so onFinish is delivered once even
	 * though both can arrive.
	 */
	private boolean finished = false;

	/********** 位图资源系列 ****************/

	/** 背景大图 */
	private Bitmap background = null;
	/** 以背景图宽度算出的缩放比例 */
	private float backgroundRatio = 1.0f;
	/** 每一帧的图层 */
	private Bitmap frameBitmap = null;
	/** 每一帧的结果图层 */
	private Bitmap compositeBitmap = null;

	/** 元件位图1+左 */
	private Bitmap element11Left = null;
	/** 元件位图1-右 */
	private Bitmap element11Right = null;

	/** 元件位图2+左 */
	private Bitmap element21Left = null;
	/** 元件位图2-右 */
	private Bitmap element21Right = null;

	/** 元件位图3+左 */
	private Bitmap element31Left = null;
	/** 元件位图3-右 */
	private Bitmap element31Right = null;

	/** 元件位图4+左 */
	private Bitmap element41Left = null;
	/** 元件位图4-右 */
	private Bitmap element41Right = null;

	/** 元件位图5+左 */
	private Bitmap element51Left = null;
	/** 元件位图5-右 */
	private Bitmap element51Right = null;

	/** 桨叶位图1 */
	private Bitmap blade1 = null;
	/** 桨叶位图2 */
	private Bitmap blade2 = null;
	/** 桨叶位图3 */
	private Bitmap blade3 = null;
	/** 桨叶位图4 */
	private Bitmap blade4 = null;
	/** 桨叶位图5 */
	private Bitmap blade5 = null;

	/** 亮屏回调 */
	private GuideDialog.LightCallback lightListener = null;
	/**
	 * Keeps onLight to a single call; drawFrame runs on every frame with progress at or above 58.
	 */
	private boolean lightCallbackFired = false;

	/***************** 内部handler *****************/

	private AnimHandler handler = new AnimHandler(this);

	/**
	 * Both constructors call refresh so that onDraw, which drives the whole animation loop, is
	 * actually invoked.
	 */
	public GuideDialogAnimView(Context context) {
		super(context);
		this.context = context;
		paint = new Paint();
		refresh();
	}

	public GuideDialogAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		refresh();
	}

	/**
	 * The handler calls onFinish on this listener without a null check. If none is set, the call
	 * throws, the handler's catch discards it, and finished has already been set true.
	 */
	public void setLightCallback(GuideDialog.LightCallback listener) {
		lightListener = listener;
	}

	public void refresh() {
		//如果一个View不需要重画，需要调用View.setWillNotDraw(true)通知系统。缺省情况是不调用onDraw()，所以捕获不到。 
		setWillNotDraw(false);
		//强制重画
		invalidate();
	}

	/**
	 * 以圆形裁剪带有透明通道的位图
	 * @param suorce 原图
	 * @param mask  蒙板 （带透明通道）
	 * @param width 结果图 宽度
	 * @param height  结果图 高度
	 * @param centerX 中心点 x坐标
	 * @param centerY 中心点 Y坐标
	 * @param radius 圆形半径
	 * @return  裁剪后的位图
	 */
	private Bitmap maskBitmap(Bitmap suorce, Bitmap mask, int width,
			int height, int centerX, int centerY, int radius) {
		// A fresh anti-aliased paint per call, so the SRC_IN mode set below does not carry into
		// the next frame.
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		Canvas canvas;
		// The composite layer is sized from the first call's width and height and reused at that
		// size on every later call.
		if (compositeBitmap == null) {
			compositeBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888); // 与原图大小一致
			canvas = new Canvas(compositeBitmap);
		} else {
			// The reused bitmap still holds the previous frame; CLEAR wipes every pixel to
			// transparent so the new circle starts from nothing.
			canvas = new Canvas(compositeBitmap);
			Paint paint2 = new Paint();
			paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawPaint(paint2);
		}

		/*
		 * 核心代码逻辑如下：首先在画布上画一个圆（用来做遮照使用，DST），
		 * 然后设置Xfermode为SRC_IN，此时再往画布上画图就只能画在圆的内部了（DST内部）。 然后再画图（SRC），只保留圆内的部分。
		 */

		canvas.drawCircle(centerX, centerY, radius, paint);
		// With SRC_IN, the next bitmap keeps its pixels only where the circle just drawn is
		// opaque; everything outside the radius stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(mask, 0, 0, paint);

		// Returns the shared field, so every call hands back the same bitmap object with new
		// contents.
		return compositeBitmap;
	}

	/**
	 * 画中心帧，获取一帧中心位图
	 * @param width  宽度
	 * @param height 高度
	 * @param progress 进度
	 * @return 帧位图
	 */
	private Bitmap drawFrame(int width, int height, int progress) {
		// Alpha set on this paint persists from one drawBitmap to the next within the frame, which
		// is why each element and blade resets it before drawing.
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		//帧图层 获取绘画遮板
		Canvas canvas;
		// Allocated once at the first frame's size, then cleared and redrawn on each later frame.
		if (frameBitmap == null) {
			frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 与原图大小一致
			canvas = new Canvas(frameBitmap);
		} else {
			canvas = new Canvas(frameBitmap);
			Paint paint2 = new Paint();
			paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawPaint(paint2);
		}

		/* 计算基准坐标 */
		int element11X = DisplayUtils.dpToPx(context, 50.0f);
		// Each element has a dp anchor; its blade is placed at a fixed dp offset from that anchor,
		// so the layout scales with screen density.
		int element11Y = DisplayUtils.dpToPx(context, 36.0f);
		int blade1X = element11X - DisplayUtils.dpToPx(context, 9.0f);
		int blade1Y = element11Y + DisplayUtils.dpToPx(context, 14.0f);

		int element21X = DisplayUtils.dpToPx(context, 48.0f);
		int element21Y = DisplayUtils.dpToPx(context, 124.0f);
		int blade2X = element21X - DisplayUtils.dpToPx(context, 6.0f);
		int blade2Y = element21Y + DisplayUtils.dpToPx(context, 14.0f);

		int element31X = DisplayUtils.dpToPx(context, 150.0f);
		int element31Y = DisplayUtils.dpToPx(context, 58.0f);
		int blade3X = element31X - DisplayUtils.dpToPx(context, 16.0f);
		int blade3Y = element31Y + DisplayUtils.dpToPx(context, 6.0f);

		int element41X = DisplayUtils.dpToPx(context, 256.0f);
		int element41Y = DisplayUtils.dpToPx(context, 13.0f);
		int blade4X = element41X - DisplayUtils.dpToPx(context, 14.0f);
		int blade4Y = element41Y + DisplayUtils.dpToPx(context, 3.0f);

		int element51X = DisplayUtils.dpToPx(context, 236.0f);
		int element51Y = DisplayUtils.dpToPx(context, 103.0f);
		int blade5X = element51X - DisplayUtils.dpToPx(context, 9.0f);
		int blade5Y = element51Y + DisplayUtils.dpToPx(context, 15.0f);

		// Scopes are per-element expansion values from 0 to 20. Element 1 starts at 10, so its
		// blade is already visible before progress moves.
		float element11Scope = 10f;
		float element21Scope = 0f;
		float element31Scope = 0f;
		float element41Scope = 0f;
		float element51Scope = 0f;

		/* 实现元件的咔咔咔咔特效 */
		if (progress > 40 && progress <= 50) {
			// Ramps 10 to 20 over progress 41–50, e.g. progress 45 gives scope 15.
			element11Scope = 10 + progress - 40;
		} else if (progress > 50) {
			element11Scope = 20f;
		}

		if (progress > 42 && progress <= 62) {
			// Each later element starts its 0–20 ramp at a later progress, e.g. progress 52 gives
			// element 2 scope 10 while element 3 is still 0.
			element21Scope = progress - 42;
		} else if (progress > 62) {
			element21Scope = 20f;
		}

		if (progress > 50 && progress <= 70) {
			element31Scope = progress - 50;
		} else if (progress > 70) {
			element31Scope = 20f;
		}

		// Progress moves in steps of 5, so the first frame to reach this is at progress 60.
		if (progress >= 58 && lightListener != null && !lightCallbackFired) {
			// 开始亮屏
			lightListener.onLight();
			lightCallbackFired = true;
		}

		if (progress > 61 && progress <= 81) {
			element41Scope = progress - 61;
		} else if (progress > 81) {
			element41Scope = 20f;
		}

		if (progress > 64 && progress <= 84) {
			element51Scope = progress - 64;
		} else if (progress > 84) {
			element51Scope = 20f;
			/* 动画进度完毕，发送淡出消息 */
			handler.removeMessages(2);
			// Sent on every frame with progress above 84 (the first is 85); the finished flag in
			// the handler keeps onFinish to one call.
			handler.sendEmptyMessage(3);
		}

		// 桨叶的偏移量：x 随进度按二次曲线变化，y 与 x 成比例
		float offsetX1 = (element11Scope * element11Scope
				+ (element11Scope - 10.0f) * 10.0f - 120.0f) / 2.0f;
		// For blade 1, scope 10 gives offsetX (100+0−120)/2 = −10 and offsetY ≈ +4.1, while scope
		// 20 gives offsetX 190 and offsetY ≈ −77.7. The blade slides up and right along a line of
		// slope −94/230 as its element opens.
		float offsetY1 = 0 - (94.0f * offsetX1 / 230.0f);

		float offsetX2 = (element21Scope * element21Scope
				+ (element21Scope - 10.0f) * 10.0f - 200.0f) / 2.0f;
		// With the −200 term, scope 0 gives offsetX −150, offsetY ≈ +61.3, and scope 20 gives
		// offsetX +150, offsetY ≈ −61.3; scope 10 puts the blade at its anchor.
		float offsetY2 = 0 - (94.0f * offsetX2 / 230.0f);

		float offsetX3 = (element31Scope * element31Scope
				+ (element31Scope - 10.0f) * 10.0f - 200.0f) / 2.0f;
		float offsetY3 = 0 - (94.0f * offsetX3 / 230.0f);

		float offsetX4 = (element41Scope * element41Scope
				+ (element41Scope - 10.0f) * 10.0f - 200.0f) / 2.0f;
		float offsetY4 = 0 - (94.0f * offsetX4 / 230.0f);

		float offsetX5 = (element51Scope * element51Scope
				+ (element51Scope - 10.0f) * 10.0f - 200.0f) / 2.0f;
		float offsetY5 = 0 - (94.0f * offsetX5 / 230.0f);

		/******* 以某种特效开始合成中心图 *************/

		// 背景
		canvas.drawBitmap(background, 0, 0, paint);

		/*
		 * 第一个元件展开后逐渐变透明 (alpha 0-255)
		 */
		if (element11Scope > 10) {
			// Applied only once element 1 starts opening, since the fresh paint is fully opaque
			// until then. Scope 15 gives alpha 255−191.25, truncated to 63, and scope 20 gives 0.
			paint.setAlpha((int) (255 - 255 * element11Scope / 20f));
		}

		// 先绘制元件, 元件爆开的动画
		if (element11Scope > 10) {
			// 叠加元件（左）
			canvas.drawBitmap(element11Left, element11X - element11Scope,
					element11Y - element11Scope, paint);
			// 叠加元件（右）
			canvas.drawBitmap(element11Right, element11X + element11Scope,
					element11Y + element11Scope, paint);
		} else {
			// 叠加元件（左）
			canvas.drawBitmap(element11Left, element11X + 0, element11Y
					- element11Scope, paint);
			// 叠加元件（右）
			canvas.drawBitmap(element11Right, element11X + 0, element11Y
					+ element11Scope, paint);
		}
		// Blade alpha peaks at 255 when scope is 10 and falls to 0 at scope 0 or 20. Scope 15
		// gives 127, so each blade fades in and then out as its element opens.
		paint.setAlpha((int) (255 - Math.abs(element11Scope - 10) * 255 / 10f));
		// 叠加桨叶
		canvas.drawBitmap(blade1, blade1X + offsetX1, blade1Y + offsetY1, paint);

		// Elements 2–5 have no closed-state branch: they are drawn split apart by scope on both
		// axes, fading from 255 at scope 0 to 0 at scope 20.
		paint.setAlpha((int) (255 - 255 * element21Scope / 20f));
		canvas.drawBitmap(element21Left, element21X - element21Scope,
				element21Y - element21Scope, paint);
		canvas.drawBitmap(element21Right, element21X + element21Scope,
				element21Y + element21Scope, paint);
		paint.setAlpha((int) (255 - Math.abs(element21Scope - 10) * 255 / 10f));
		// 叠加桨叶
		canvas.drawBitmap(blade2, blade2X + offsetX2, blade2Y + offsetY2, paint);

		paint.setAlpha((int) (255 - 255 * element31Scope / 20f));
		canvas.drawBitmap(element31Left, element31X - element31Scope,
				element31Y - element31Scope, paint);
		canvas.drawBitmap(element31Right, element31X + element31Scope,
				element31Y + element31Scope, paint);
		paint.setAlpha((int) (255 - Math.abs(element31Scope - 10) * 255 / 10f));
		// 叠加桨叶
		canvas.drawBitmap(blade3, blade3X + offsetX3, blade3Y + offsetY3, paint);

		paint.setAlpha((int) (255 - 255 * element41Scope / 20f));
		canvas.drawBitmap(element41Left, element41X - element41Scope,
				element41Y - element41Scope, paint);
		canvas.drawBitmap(element41Right, element41X + element41Scope,
				element41Y + element41Scope, paint);
		paint.setAlpha((int) (255 - Math.abs(element41Scope - 10) * 255 / 10f));
		// 叠加桨叶
		canvas.drawBitmap(blade4, blade4X + offsetX4, blade4Y + offsetY4, paint);

		// Element 5's scope passing 20 coincides with the finish message sent above, so the last
		// element has faded out when completion is signalled.
		paint.setAlpha((int) (255 - 255 * element51Scope / 20f));

		// 叠加元件（左）
		canvas.drawBitmap(element51Left, element51X - element51Scope,
				element51Y - element51Scope, paint);
		// 叠加元件（右）
		canvas.drawBitmap(element51Right, element51X + element51Scope,
				element51Y + element51Scope, paint);
		paint.setAlpha((int) (255 - Math.abs(element51Scope - 10) * 255 / 10f));
		// 叠加桨叶
		canvas.drawBitmap(blade5, blade5X + offsetX5, blade5Y + offsetY5, paint);

		// The same bitmap field is returned, and onDraw assigns it back to frameBitmap.
		return frameBitmap;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Any failure while drawing, such as a null bitmap when loading has failed, is caught
		// here; that frame draws nothing and no follow-up redraw is posted.
		try {

			// 先确保加载完毕
			loadBitmaps();

			/* 先计算出中心圆形的半径和圆心坐标  */
			int width = DisplayUtils.dpToPx(context, 43.0f);
			// The clipping radius is 43 dp plus spreadStep pixels, so a step of 1 draws barely
			// more than the base circle.
			int current = width + spreadStep;
			// Circle centre in dp, converted to pixels; it does not depend on the view size.
			int centerX = DisplayUtils.dpToPx(context, 69.0f);
			int centerY = DisplayUtils.dpToPx(context, 58.0f);

			/* 计算出整个画面大小 */
			int screenWidth = getWidth();
			// Offscreen layers are created at the size seen on the first draw only.
			int screenHeight = getHeight();

			// 先绘制中心图帧
			frameBitmap = drawFrame(screenWidth, screenHeight, progress);

			// 用圆形裁剪帧图，只显示圆内部分
			Bitmap eyeCorner = maskBitmap(background, frameBitmap, screenWidth,
					screenHeight, centerX, centerY, current);
			// The composite layer already holds the frame clipped to the circle, so it is drawn at
			// the origin with the view's own paint.
			if (eyeCorner != null) {
				canvas.drawBitmap(eyeCorner, 0, 0, paint);

				// Without startAnimation (or message 0), onDraw shows a static first frame and
				// posts nothing.
				if (animating) {
					boolean invoke = false;
					// 先扩大圆形区域
					if (spreadStep <= 2000) {
						// spreadStep grows as 1, 4, 10, 24, 54, 120, 266, 587, 1293, 2846. After
						// nine steps the test fails and the progress phase begins.
						spreadStep += (int) (spreadStep * 1.2f + 2);
						invoke = true;
					}
					// 再推进中间元件动画
					else if (progress <= 200) {
						// Progress runs 0 to 205 in steps of 5, about 41 frames. Once past 200 no
						// redraw is posted, and the animation stops on its final frame.
						progress += 5;
						invoke = true;
					}

					if (invoke) {
						// 继续动画
						handler.removeMessages(2);
						// Removing any pending message 2 first keeps one queued redraw at a time,
						// so repeated invalidations cannot stack up extra frames.
						handler.sendEmptyMessageDelayed(2, 20);
					}

				}
			}

		} catch (Throwable e) {
			// 忽略绘制中的异常
		}

	}

	/**
	 * 开始播放动画
	 */
	public void startAnimation() {
		// onDraw reads this flag to decide whether to keep posting redraws.
		animating = true;
		// The message 4 posted next forces onFinish after 2000 ms if the progress phase has not
		// reached 85 by then; the finished flag makes the later of the two signals do nothing.
		invalidate();
		// 两秒后，直接触发淡出
		handler.sendEmptyMessageDelayed(4, 2000);
	}

	/**
	 * 加载相关位图
	 */
	private void loadBitmaps() {
		// Read at draw time, because a size of 0 would make the scaling throw. The catch then
		// returns with that bitmap and all later ones still null, and each null field is retried
		// on the next onDraw.
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		// Starts from the stored ratio, so bitmaps still missing on a later call are scaled the
		// same way as those loaded alongside the background.
		float orginOffsetRatio = backgroundRatio;
		try {
			if (background == null) {
				Bitmap src = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.chargescreen_guidedialog_big_background);
				// 以背景图宽度算出缩放比例
				orginOffsetRatio = (float) screenWidth / (float) src.getWidth();
				backgroundRatio = orginOffsetRatio;
				// The background is stretched to the view size on both axes, but the ratio for all
				// other images comes from width alone. That ratio is only computed on the call
				// that also decodes the background; if the background is already loaded, the
				// ratio kept from that call is used.
				background = Bitmap.createScaledBitmap(src, screenWidth,
						screenHeight, true);
				//及时回收到src
				src.recycle();
			}

			// Scaled by the width ratio on both axes, rounded to nearest via +0.5: a 41×33 source
			// at ratio 2.0 becomes 82×66.
			if (element11Left == null) {
				Bitmap src = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.chargescreen_guidedialog_element_11);
				// 根据原图的尺寸,算出缩放后的原始基础
				element11Left = Bitmap.createScaledBitmap(src,
						(int) (src.getWidth() * orginOffsetRatio + 0.5f),
						(int) (src.getHeight() * orginOffsetRatio + 0.5f), true);
				// Only the scaled copy is kept, so the full-size decode is recycled straight away
				// to free its pixel memory.
				src.recycle();
			}

			if (element11Right == null) {
				Bitmap src = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.chargescreen_guidedialog_element_12);
				// 根据原图的尺寸,算出缩放原始基础
				element11Right = Bitmap.createScaledBitmap(src,
						(int) (src.getWidth() * orginOffsetRatio + 0.5f),
						(int) (src.getHeight() * orginOffsetRatio + 0.5f), true);
				src.recycle();
			}

			if (element21Left == null) {
				Bitmap src = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.chargescreen_guidedialog_element_21);
				// 根据原图的尺寸,算出缩放后的原始基础
				element21Left = Bitmap.createScaledBitmap(src,
						(int) (src.getWidth() * orginOffsetRatio + 0.5f),
						(int) (src.getHeight() * orginOffsetRatio + 0.5f), true);
				src.recycle();
			}

			if (element21Right == null) {
				Bitmap src = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.chargescreen_guidedialog_element_22);
				// 根据原图的尺寸,算出缩放原始基础
				element21Right = Bitmap.createScaledBitmap(src,
						(int) (src.getWidth() * orginOffsetRatio + 0.5f),
						(int) (src.getHeight() * orginOffsetRatio + 0.5f), true);
				src.recycle();
			}
			
			if (element31Left == null) {
				Bitmap src = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.chargescreen_guidedialog_element_31);
				// 根据原图的尺寸,算出缩放后的原始基础
				element31Left = Bitmap.createScaledBitmap(src,
						(int) (src.getWidth() * orginOffsetRatio + 0.5f),
						(int) (src.getHeight() * orginOffsetRatio + 0.5f), true);
				src.recycle();
			}

			if (element31Right == null) {
				Bitmap src = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.chargescreen_guidedialog_element_32);
				// 根据原图的尺寸,算出缩放原始基础
				element31Right = Bitmap.createScaledBitmap(src,
						(int) (src.getWidth() * orginOffsetRatio + 0.5f),
						(int) (src.getHeight() * orginOffsetRatio + 0.5f), true);
				src.recycle();
			}
			
			if (element41Left == null) {
				Bitmap src = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.chargescreen_guidedialog_element_41);
				// 根据原图的尺寸,算出缩放后的原始基础
				element41Left = Bitmap.createScaledBitmap(src,
						(int) (src.getWidth() * orginOffsetRatio + 0.5f),
						(int) (src.getHeight() * orginOffsetRatio + 0.5f), true);
				src.recycle();
			}

			if (element41Right == null) {
				Bitmap src = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.chargescreen_guidedialog_element_42);
				// 根据原图的尺寸,算出缩放原始基础
				element41Right = Bitmap.createScaledBitmap(src,
						(int) (src.getWidth() * orginOffsetRatio + 0.5f),
						(int) (src.getHeight() * orginOffsetRatio + 0.5f), true);
				src.recycle();
			}
			
			if (element51Left == null) {
				Bitmap src = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.chargescreen_guidedialog_element_51);
				// 根据原图的尺寸,算出缩放后的原始基础
				element51Left = Bitmap.createScaledBitmap(src,
						(int) (src.getWidth() * orginOffsetRatio + 0.5f),
						(int) (src.getHeight() * orginOffsetRatio + 0.5f), true);
				src.recycle();
			}

			if (element51Right == null) {
				Bitmap src = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.chargescreen_guidedialog_element_52);
				// 根据原图的尺寸,算出缩放原始基础
				element51Right = Bitmap.createScaledBitmap(src,
						(int) (src.getWidth() * orginOffsetRatio + 0.5f),
						(int) (src.getHeight() * orginOffsetRatio + 0.5f), true);
				src.recycle();
			}
			
			// All five blades decode the same resource, with a final size of source × width ratio
			// × per-blade ratio × 0.7. At width ratio 2.0, a 100-pixel blade becomes 69 px here.
			if (blade1 == null) {
				Bitmap src = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.chargescreen_guidedialog_blade);
				// 根据原图的尺寸,算出缩放后的原始基础
				float sizeRatio = 0.7f; //再稍微缩小一点
				double ratio = 0.7;
				blade1 = Bitmap.createScaledBitmap(src,
						(int) (src.getWidth() * orginOffsetRatio * ratio * sizeRatio + 0.5),
						(int) (src.getHeight() * orginOffsetRatio * ratio * sizeRatio + 0.5), true);
				src.recycle();
			}
			if (blade2 == null) {
				Bitmap src = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.chargescreen_guidedialog_blade);
				// 根据原图的尺寸,算出缩放后的原始基础
				float sizeRatio = 0.7f; //再稍微缩小一点
				// Blades 2 and 5 use 0.5 (overall factor 0.35), blades 1 and 4 use 0.7 (0.49), and
				// blade 3 uses 1.0 (0.7), giving three distinct sizes.
				double ratio = 0.5;
				blade2 = Bitmap.createScaledBitmap(src,
						(int) (src.getWidth() * orginOffsetRatio * ratio * sizeRatio + 0.5),
						(int) (src.getHeight() * orginOffsetRatio * ratio * sizeRatio + 0.5), true);
				src.recycle();
			}
			if (blade3 == null) {
				Bitmap src = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.chargescreen_guidedialog_blade);
				// 根据原图的尺寸,算出缩放后的原始基础
				float sizeRatio = 0.7f; //再稍微缩小一点
				double ratio = 1.0;
				// At width ratio 2.0, a 100-pixel source gives 100 × 2.0 × 1.0 × 0.7 + 0.5 =
				// 140.5, truncated to 140 px.
				blade3 = Bitmap.createScaledBitmap(src,
						(int) (src.getWidth() * orginOffsetRatio * ratio * sizeRatio + 0.5),
						(int) (src.getHeight() * orginOffsetRatio * ratio * sizeRatio + 0.5), true);
				src.recycle();
			}
			if (blade4 == null) {
				Bitmap src = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.chargescreen_guidedialog_blade);
				// 根据原图的尺寸,算出缩放后的原始基础
				float sizeRatio = 0.7f; //再稍微缩小一点
				double ratio = 0.7;
				blade4 = Bitmap.createScaledBitmap(src,
						(int) (src.getWidth() * orginOffsetRatio * ratio * sizeRatio + 0.5),
						(int) (src.getHeight() * orginOffsetRatio * ratio * sizeRatio + 0.5), true);
				src.recycle();
			}
			if (blade5 == null) {
				Bitmap src = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.chargescreen_guidedialog_blade);
				// 根据原图的尺寸,算出缩放后的原始基础
				float sizeRatio = 0.7f; //再稍微缩小一点
				double ratio = 0.5;
				blade5 = Bitmap.createScaledBitmap(src,
						(int) (src.getWidth() * orginOffsetRatio * ratio * sizeRatio + 0.5),
						(int) (src.getHeight() * orginOffsetRatio * ratio * sizeRatio + 0.5), true);
				src.recycle();
			}
		} catch (Throwable e) {
			// Bitmaps loaded before the failure keep their values, because every field is only
			// assigned after its own scaling succeeds.
			return;
		}
	}

	/**
	 * 内部handler
	 *
	 */
	static class AnimHandler extends Handler {

		/**
		 * A weak reference, so delayed messages such as the 2-second message 4 do not keep a
		 * detached view and its bitmaps alive.
		 */
		WeakReference<GuideDialogAnimView> viewRef;

		public AnimHandler(GuideDialogAnimView view) {
			viewRef = new WeakReference<>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			try {

				// Once the view has been collected, queued messages are dropped silently.
				GuideDialogAnimView view = viewRef.get();
				if (view == null) {
					return;
				}

				switch (msg.what) {

				// Same effect as startAnimation but without posting the 2-second fallback message.
				case 0:
					/* 开始播放动画 */
					view.animating = true;
					view.invalidate();
					break;
				case 1:
					/* 停止播放动画*/
					view.animating = false;
					break;
				// Posted from onDraw every 20 ms; the redraw it triggers computes and posts the
				// next frame.
				case 2:
					/* 继续播放动画 */
					view.invalidate();
					break;

				// Sent from drawFrame once progress passes 84; only the first of messages 3 and 4
				// reaches the listener.
				case 3:

					/* 发现进度结束时，调用此方法 */

					if (!view.finished) {
						view.finished = true;
						view.lightListener.onFinish();
					}

					break;

				// Fallback posted by startAnimation; it finishes the dialog after 2 seconds even
				// if the frame loop has stalled or thrown.
				case 4:

					if (!view.finished) {
						/*  2秒后直接发消息。强制关闭，这是个后手 */
						view.finished = true;
						view.lightListener.onFinish();
					}
					break;
				}

			} catch (Throwable e) {

			}
		}

	}

}
