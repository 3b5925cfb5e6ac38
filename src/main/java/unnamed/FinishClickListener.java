/*
 * Throttled click listener that finishes the Activity hosting the title bar unless it is already
 * finishing; the title bar's context must be an Activity.
 */
package unnamed;

import android.app.Activity;

import com.valvifen.wallet.view.TitleBarLayout;

public final class FinishClickListener extends ClickThrottleListener {
    private TitleBarLayout titleBar;

    public FinishClickListener(TitleBarLayout titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public final void onThrottledClick() {
        if (!((Activity) this.titleBar.getContext()).isFinishing())
            ((Activity) this.titleBar.getContext()).finish();
    }
}
