package unnamed;

import android.view.View;

public abstract class ClickThrottleListener implements View.OnClickListener {
    public abstract void onThrottledClick();

    private long lastClickTime;

    // Ignores clicks that come within one second of the last accepted one.
    public final void onClick(View paramView) {
        long l1 = System.currentTimeMillis();
        long l2 = l1;

        if (Math.abs(l2 - this.lastClickTime) > 1000L) {
            this.lastClickTime = l1;
            onThrottledClick();
        }
    }
}
