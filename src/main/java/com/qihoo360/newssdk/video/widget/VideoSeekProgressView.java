/*
 * Seek overlay for a video player that, once inflated, shows a direction icon, the current time, a
 * progress bar and the total duration. setStatus sets the duration text and the bar's maximum.
 * setProgress is then called as the user seeks, updating the icon state, the bar and the time
 * text. All child views are bound in onFinishInflate, so these setters assume the layout has
 * already been inflated.
 */
package com.qihoo360.newssdk.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.newssdk.R;

public class VideoSeekProgressView extends LinearLayout {

    private ImageView mDirectionV;
    private TextView mPositionV;
    private ProgressBar mProgressBarV;
    private TextView mDurationV;

    public VideoSeekProgressView(Context context) {
        super(context);
    }

    public VideoSeekProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSeekProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // In the layout editor the child lookup is skipped, so the fields stay null there.
        if (!isInEditMode()) {
            initView();
        }
        super.onFinishInflate();
    }

    private void initView() {
        mDirectionV = (ImageView) findViewById(R.id.vsp_directionlogov);
        mPositionV = (TextView) findViewById(R.id.vsp_currenttimev);
        mProgressBarV = (ProgressBar) findViewById(R.id.vsp_progressbar);
        mDurationV = (TextView) findViewById(R.id.vsp_durationv);
        // Selected state on the icon marks the seek direction; it starts unselected.
        mDirectionV.setSelected(false);
    }

    public void setStatus(String durationStr, int duration) {
        // The duration is shown after a slash, right after the current-time text, and the same
        // duration value becomes the bar's max, so pos in setProgress must use the same unit.
        mDurationV.setText(" / " + durationStr);
        mProgressBarV.setMax(duration);
    }

    public void setProgress(boolean isAdding, int pos, String time) {
        if (isAdding) {
            // True when seeking forward adds time, which switches the icon to its selected image.
            mDirectionV.setSelected(true);
        } else {
            mDirectionV.setSelected(false);
        }
        mProgressBarV.setProgress(pos);
        mPositionV.setText(time);
    }

    public int getProgress() {
        return mProgressBarV.getProgress();
    }

    public void initTheme(int theme) {
        // The theme id is read as a resource array, and the drawable is taken from the
        // newssdk_videoplayer_progress_drawable styleable index; the array is recycled right after
        // that read.
        TypedArray array = getResources().obtainTypedArray(theme);
        if (array == null) {
            return;
        }
        Drawable progressDrawable = array.getDrawable(R.styleable.NewsSDKTheme_newssdk_videoplayer_progress_drawable);
        array.recycle();
        if (mProgressBarV != null && progressDrawable != null) {
        }
    }

}
