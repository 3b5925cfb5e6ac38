package unnamed;

import android.view.View;

public abstract class ClickThrottleListener implements View.OnClickListener {
    public abstract void onThrottledClick();

    private long lastClickTime;

    // Ignores clicks that come within one second of the last accepted one.
    public final void onClick(View v) {
        long now = System.currentTimeMillis();
        long clickTime = now;

        if (Math.abs(clickTime - this.lastClickTime) > 1000L) {
            this.lastClickTime = now;
            onThrottledClick();
        }
    }
}
