/*
 * Draws a vertical index strip of "#" followed by A to Z, splitting the padded height into equal
 * rows, and maps a touch's y position to a row. On down and move, each change to a new letter
 * notifies the listener and shows the letter large in a bordered box added to the hosting
 * activity's decor view. Up or cancel removes that box and resets the last-letter marker. onLayout
 * must run before drawing or touch handling, because both rely on the row height it computes. The
 * context must be an Activity for the enlarged letter.
 */
package com.qihoo360.newssdk.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LetterSelectView extends View {

	/**
	 * There are 27 entries; the index passed to the listener is a position in this array.
	 */
	private String[] letters = {"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	private int mHeight;
	private int mSingleHeight;
	private int mWidth;
	private Paint mPaint;
	/**
	 * Holds the last reported letter, not an index; "init" matches no entry, so the first letter
	 * of every gesture is always reported.
	 */
	private String mLastIndex = "init";
	private int mPaddingTop;
	private TextView mSelectLetter;
	private int mPaddintBottom;
	private OnSelectChangeListener mOnSelectChangeListener;
	public LetterSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Padding is captured once here, so setPadding calls made later do not move the rows.
		mPaddingTop = getPaddingTop();
		mPaddintBottom = getPaddingBottom();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Style.FILL);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
		mPaint.setColor(0xFF009900);
		// Enlarged letter shown over the whole screen while dragging; it is created once and
		// reused.
		mSelectLetter = new TextView(context);
		mSelectLetter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		mSelectLetter.setTextColor(0xFF009900);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		mSelectLetter.setLayoutParams(lp);
		GradientDrawable drawable2 = new GradientDrawable();
		// This intrinsic size makes the background at least 200 by 200 px, so the wrapped TextView
		// shows as a box of at least that size.
		drawable2.setSize(200,200);
		drawable2.setColor(Color.WHITE);
		drawable2.setCornerRadius(2 * getResources().getDisplayMetrics().density);
		drawable2.setStroke((int) (getResources().getDisplayMetrics().density + 0.5f), 0xFFEEEEEE);
		mSelectLetter.setBackgroundDrawable(drawable2);
		mSelectLetter.setGravity(Gravity.CENTER);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mWidth = right - left;
		mHeight = bottom - top;
		// The row height is rounded to the nearest pixel: a height of 570 with 15 px top and
		// bottom padding gives 540 / 27 = 20.
		mSingleHeight = (int)(((mHeight - mPaddingTop - mPaddintBottom) * 1f/letters.length) + 0.5f);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for(int i = 0 ; i < letters.length ; i ++){
			int letterWidth = (int)((mWidth - mPaint.measureText(letters[i]))/2f);
			// ascent is negative and larger in size than descent, so subtracting their sum pushes
			// the baseline down to centre the glyph in row i. With 20 px rows and 15 px top
			// padding, "B" (i = 2) is centred in the band from 55 to 75.
			int letterHeight = (int)((mSingleHeight - (mPaint.descent() + mPaint.ascent()))/2f) + mPaddingTop + (mSingleHeight * i );
			canvas.drawText(letters[i], letterWidth, letterHeight, mPaint);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Touches above the strip clamp to row 0. With 15 px top padding and 20 px rows, y =
			// 75 gives index 3, which is "C". Touches below the last row give an index of 27 or
			// more, which leaves the letter null, so nothing is reported.
			int index = Math.max(0 ,(y - mPaddingTop)/mSingleHeight);
			String letter = null;
			if(index < letters.length){
				letter = letters[index];
			}
			if(!TextUtils.isEmpty(letter) && !letter.equals(mLastIndex)){
				// The enlarged letter appears only when a listener is set, but mLastIndex advances
				// either way.
				if(mOnSelectChangeListener != null){
					mOnSelectChangeListener.onChanged(index , letter);
					showSelectLetter(letter);
				}
				mLastIndex = letter;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			hideSelectLettet();
			mLastIndex = "init";
			break;
		}
		// Returning true for every action keeps the move and up events coming to this view.
		return true;
	}
	
	public void show(boolean show) {
		AlphaAnimation anim;
		if(show) {
			anim = new AlphaAnimation(0, 1);
		} else {
			anim = new AlphaAnimation(0, 1);
		}
		anim.setDuration(1);
		anim.start();
	}
	
	/**
	 * The overlay is added only when detached, so repeated moves just swap its text. The decor
	 * view is a FrameLayout, so the centre-gravity params centre the box on screen.
	 */
	public void showSelectLetter(String letter) {
		mSelectLetter.setText(letter);
		if(mSelectLetter.getParent() == null) {
			((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(mSelectLetter);
		}
	}
	/**
	 * Also runs on up or cancel when nothing was shown; removing a view that is not a child leaves
	 * the decor view unchanged.
	 */
	public void hideSelectLettet() {
		((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).removeView(mSelectLetter);
	}
	public void setOnChangeListener(
			OnSelectChangeListener changeListener) {
		this.mOnSelectChangeListener = changeListener;
	}
	public static interface OnSelectChangeListener{
		public void onChanged(int index , String text);
	}
}
