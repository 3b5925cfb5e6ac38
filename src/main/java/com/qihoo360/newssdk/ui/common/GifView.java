/*
 * Plays an animated GIF through android.graphics.Movie in a plain View drawn on a software layer.
 * A movie is decoded from a raw resource, given as an XML attribute or through the setters, or
 * from a file path. onMeasure takes the view size from the measure specs, and configBounds builds
 * mDrawMatrix for the chosen scale type. Each onDraw derives the playback time from mMovieStart
 * and the uptime clock, draws that frame through the matrix and asks for another frame while
 * playback runs and the view is visible. Once repeatCount loops have elapsed it draws without
 * scheduling more frames and calls the end listener.
 */
package com.qihoo360.newssdk.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import com.qihoo360.newssdk.R;

/**
 * Movie类不支持硬件加速，在硬件加速模式下会报错，所以用一个单独的View展现gif
 */
public class GifView extends View {

    /**
     * Loop length in milliseconds used when the Movie reports a duration of 0, which also keeps
     * the modulo in updateAnimationTime from dividing by zero.
     */
    private static final int DEFAULT_MOVIEW_DURATION = 1000;

    /**
     * Current position within the movie in milliseconds; it is kept while paused so that resuming
     * continues from the same frame.
     */
    private int mCurrentAnimationTime;
    private Movie mMovie;
    /**
     * Uptime at which playback counts as started; 0 means the next animated draw takes the current
     * time as the start.
     */
    private long mMovieStart;
    /**
     * Key of the last decoded movie, either a resource id written as a decimal string or a file
     * path.
     */
    private String currentMovieRes;

    private int mMeasuredMovieWidth;
    private int mMeasuredMovieHeight;

    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    /**
     * Number of loops before playback ends; 0 or a negative value loops forever, since the end
     * check needs a positive count.
     */
    private int repeatCount = 1;
    private OnGifEndListener endL;

    private volatile boolean mPaused;
    /**
     * Gates invalidateView so that a hidden view stops requesting frames.
     */
    private boolean mVisible = true;
    /**
     * Rebuilt by configBounds on every measure that has a movie and applied to every frame in
     * drawMovieFrame.
     */
    private final Matrix mDrawMatrix = new Matrix();

    public interface OnGifEndListener {
        void onGifEnd();
    }

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.newssdk_gifViewStyle);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setViewAttributes(context, attrs, defStyle);
    }

    /**
     * Sets the view's behavior from XML attributes
     */
    @SuppressLint("NewApi")
    private void setViewAttributes(Context context, AttributeSet attrs, int defStyle) {
        /**
         * Movie is not supported with hardware rendering, so from HONEYCOMB
         * on the view is switched to a software layer.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle, R.style.Widget_GifView);
        // -1 means no gif attribute was given, so mMovie stays null and onMeasure falls back to
        // the suggested minimum size.
        int resourceId = array.getResourceId(R.styleable.GifView_newssdk_gif, -1);
        mPaused = array.getBoolean(R.styleable.GifView_newssdk_paused, false);
        array.recycle();

        if (resourceId != -1) {
            mMovie = decodeRawMovie(resourceId);
        }
    }

    /**
     * The stream is closed in finally even if decoding throws, and an error from close is ignored.
     */
    private Movie decodeRawMovie(int resId) {
        InputStream is = getResources().openRawResource(resId);
        try {
            return Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Sets a movie, decoded from the given resource ID.
     *
     * @param resId
     *            The ID of the raw movie resource to be decoded.
     */
    public void setMovieResource(int resId) {
        if (currentMovieRes == null || currentMovieRes.hashCode() != resId) {
            mMovie = decodeRawMovie(resId);
            currentMovieRes = resId + "";
        }
        mMovie = decodeRawMovie(resId);
        // A new layout reruns onMeasure, which rebuilds the matrix for the new movie's dimensions.
        requestLayout();
    }

    /**
     * Sets a movie, decoded from the given resource ID.
     *
     * @param resId
     *            The ID of the raw movie resource to be decoded.
     */
    public void setMovieDrawable(int resId) {

        if (currentMovieRes == null || currentMovieRes.hashCode() != resId) {
            mMovie = decodeRawMovie(resId);
            currentMovieRes = resId + "";
        }
        // Unlike setMovieFile, this leaves the paused state and start time as they are.
        requestLayout();
    }

    /**
     * Sets a Movie, decoded from the given file path.
     *
     * @param path
     *            The path of movie file to be decoded.
     */
    public void setMovieFile(String path) {
        // A path equal to the stored one keeps the existing Movie instead of decoding the file
        // again.
        if (currentMovieRes == null || !currentMovieRes.equals(path)) {
            mMovie = Movie.decodeFile(path);
            currentMovieRes = path;
        }
        // Unpausing resets mMovieStart from the current position, so a new file starts at the old
        // offset; with mCurrentAnimationTime 300 it starts 300 ms in.
        setPaused(false);
        requestLayout();
    }

    /**
     * Gets the movie displayed in the GifView.
     */
    public Movie getMovie() {
        return mMovie;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setOnGifListener(OnGifEndListener l) {
        endL = l;
    }

    /**
     * Sets the GifView to display a specific time in the movie. This time is
     * the absolute time from the start time.
     *
     * @param relativeMovieTimeMillis
     *            The time relative to the start time at which the movie should
     *            be displayed.
     */
    public void setMovieTime(int relativeMovieTimeMillis) {
        // Clearing the start means that, unless paused, the next draw restarts the clock at 0 and
        // overwrites this time, so the chosen frame only stays on screen while paused.
        mMovieStart = 0;
        mCurrentAnimationTime = relativeMovieTimeMillis;
        invalidate();
    }

    /**
     * Sets whether or not the GifView is paused.
     *
     * @param paused
     */
    public void setPaused(boolean paused) {
        mPaused = paused;
        if (!paused) {
            /**
             * Calculate new movie start time, so that it resumes from the same
             * frame.
             */
            mMovieStart = android.os.SystemClock.uptimeMillis() - mCurrentAnimationTime;
        }
        invalidate();
    }

    /**
     * Returns whether the movie is paused or not.
     */
    public boolean isPaused() {
        return mPaused;
    }

    /**
     * With a movie, the view takes its size from the specs rather than from the movie; an EXACTLY
     * or AT_MOST size of 300 gives 300, and UNSPECIFIED gives 0.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null) {
            int movieWidth = mMovie.width();
            int movieHeight = mMovie.height();
            int measureModeWidth = MeasureSpec.getMode(widthMeasureSpec);
            int measureModeHeight = MeasureSpec.getMode(heightMeasureSpec);

            int viewWidth = 0;
            if (measureModeWidth != MeasureSpec.UNSPECIFIED) {
                viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            }

            int viewHeight = 0;
            if (measureModeHeight != MeasureSpec.UNSPECIFIED) {
                viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            }

            setMeasuredDimension(viewWidth, viewHeight);
            configBounds(movieWidth, movieHeight, viewWidth, viewHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    /**
     * CENTER_INSIDE shrinks only when needed; movie 200x100 in a 100x100 view gives scale min(0.5,
     * 1) = 0.5, dx = (100 - 100) * 0.5 + 0.5 cast to 0, dy = (100 - 50) * 0.5 + 0.5 cast to 25.
     */
    private void configBounds(int movieWidth, int movieHeight, float viewWidth, float viewHeight) {
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {

            float scale;
            float dx;
            float dy;

            if (movieWidth <= viewWidth && movieHeight <= viewHeight) {
                scale = 1.0f;
            } else {
                scale = Math.min(viewWidth / movieWidth, viewHeight / movieHeight);
            }

            dx = (int) ((viewWidth - movieWidth * scale) * 0.5f + 0.5f);
            dy = (int) ((viewHeight - movieHeight * scale) * 0.5f + 0.5f);

            mDrawMatrix.setScale(scale, scale);
            mDrawMatrix.postTranslate(dx, dy);
        } else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
            float scale = Math.min(viewWidth / movieWidth, viewHeight / movieHeight);
            mDrawMatrix.setScale(scale, scale);
            mDrawMatrix.postTranslate((int) ((viewWidth - movieWidth * scale) * 0.5f + 0.5f),
                    (int) ((viewHeight - movieHeight * scale) * 0.5f + 0.5f));
        } else {

            float scale;
            float dx = 0;
            float dy = 0;

            if (movieWidth * viewHeight > movieHeight * viewWidth) {
                scale = viewHeight / movieHeight;
                dx = (viewWidth - movieWidth * scale) * 0.5f;
            } else {
                scale = viewWidth / movieWidth;
                dy = (viewHeight - movieHeight * scale) * 0.5f;
            }

            mDrawMatrix.setScale(scale, scale);
            mDrawMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        }
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout refreshes the visibility flag from the view's own visibility.
        mVisible = getVisibility() == View.VISIBLE;
    }

    protected void onDraw(Canvas canvas) {
        if (mMovie != null) {
            if (!mPaused) {
                boolean result = updateAnimationTime();
                if (result) {
                    drawMovieFrame(canvas);
                    // The next frame is requested only while the animation is running; after the
                    // end the last computed frame stays on screen.
                    invalidateView();
                } else {
                    drawMovieFrame(canvas);
                    // No flag records that the end was reached, so every later redraw of the ended
                    // movie calls the listener again.
                    if (endL != null) {
                        endL.onGifEnd();
                    }
                }
            } else {
                drawMovieFrame(canvas);
            }
        }
    }

    @SuppressLint("NewApi")
    private void invalidateView() {
        // Returning here ends the frame loop; onWindowVisibilityChanged calls this again when the
        // window becomes visible.
        if (!mVisible)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // From JELLY_BEAN on, the redraw is scheduled for the next display frame.
            postInvalidateOnAnimation();
        } else {
            invalidate();
        }
    }

    /**
     * @return true if the animation is still running
     */
    private boolean updateAnimationTime() {
        long now = android.os.SystemClock.uptimeMillis();

        if (mMovieStart == 0) {
            mMovieStart = now;
        }

        int duration = mMovie.duration();
        if (duration == 0) {
            duration = DEFAULT_MOVIEW_DURATION;
        }

        boolean result = true;
        // repeatCount 2 with duration 500 ends once 1000 ms have elapsed; otherwise elapsed 1250
        // gives 1250 % 500 = 250.
        if (repeatCount > 0 && (int) (now - mMovieStart) >= repeatCount * duration) {
            result = false;
        } else {
            mCurrentAnimationTime = (int) ((now - mMovieStart) % duration);
        }

        return result;
    }

    private void drawMovieFrame(Canvas canvas) {
        mMovie.setTime(mCurrentAnimationTime);
        // Save and restore keep the movie matrix from affecting anything drawn on the canvas after
        // this frame.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        if (mDrawMatrix != null) {
            canvas.concat(mDrawMatrix);
        }
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // A window that becomes visible again restarts the frame loop.
        mVisible = visibility == View.VISIBLE;
        invalidateView();
    }
}
