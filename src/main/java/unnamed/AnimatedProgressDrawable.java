/*
 * Animates the drawable's level from 0 to 10000 over a set duration. It does this by rescheduling
 * itself about every 1000/60 ms and passing the progress through an optional Interpolator. start()
 * resets the elapsed time and clears the stopped flag, then calls run(). Each run() advances one
 * tick, sets the level and reposts itself while not stopped. Every level change goes through
 * onLevelChange, which notifies the ProgressListener and invalidates. The start and end hooks fire
 * once per cycle through the started flag. Listener callbacks are suppressed while stopped is
 * true.
 */
package unnamed;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.Interpolator;

public abstract class AnimatedProgressDrawable extends Drawable implements Runnable {
    private boolean started = false;
    private boolean stopped = true;
    private Interpolator interpolator;
    /**
     * Default length in ms; setDuration clamps any new value to 0..60000.
     */
    private long duration = 750;
    private long elapsed;
    private ProgressListener listener;

    public void start() {
        elapsed = 0;
        stopped = false;
        run();
    }

    @Override
    public void run() {
        if (!started) {
            onAnimationStart();
            started = true;
        }

        float progress;
        // A zero duration skips the clock and completes on the first run.
        if (duration == 0) {
            progress = 1.f;
        } else {
            // Each tick adds 16 ms (integer 1000/60), so with the 750 ms default progress first
            // reaches 1 on the 47th tick (752 ms).
            elapsed += 1000 / 60;
            progress = elapsed * 1.f / duration;
        }

        // Reaching 1 pins the level at the Drawable maximum, and clearing started lets the end
        // hook fire only once per cycle.
        if (progress >= 1.f) {
            //如果已经进度已经100%，则直接设置完成
            setLevel(10000);
            if (started) {
                onAnimationEnd();
                started = false;
            }
        } else {
            //更新进度，60fps
            setLevel((int) (10000 * (interpolator != null ? interpolator
                    .getInterpolation(progress) : progress)));
            // The next tick is queued only while not stopped; scheduleSelf goes through the
            // drawable's Callback.
            if (!stopped) {
                scheduleSelf(this, SystemClock.uptimeMillis() + 1000 / 60);
            }
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setListener(ProgressListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public void setDuration(long duration) {
        // Clamps out-of-range values, e.g. -5 becomes 0 and 90000 becomes 60000.
        if (duration < 0) {
            duration = 0;
        } else if (duration > 60 * 1000) {
            duration = 60 * 1000;
        }
        this.duration = duration;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public boolean onLevelChange(int level) {
        ProgressListener listener = getListener();
        if (listener != null) {
            listener.onLevel(level);
        }
        invalidateSelf();
        return true;
    }

    protected void onAnimationStart() {
        ProgressListener listener = getListener();
        if (listener != null) {
            listener.onStart();
        }
    }

    protected void onAnimationEnd() {
        ProgressListener listener = getListener();
        if (listener != null) {
            listener.onEnd();
        }
    }

    /**
     * Returns null while stopped, which mutes every listener callback.
     */
    private ProgressListener getListener() {
        return !stopped ? listener : null;
    }

    public interface ProgressListener {
        void onStart();

        void onLevel(int l);

        void onEnd();
    }
}
