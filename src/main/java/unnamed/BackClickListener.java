/*
 * Throttled click listener that clicks the title bar's back button on its behalf, but only while
 * that button is visible.
 */
package unnamed;

import android.view.View;

import com.valvifen.wallet.view.TitleBarLayout;

public final class BackClickListener extends ClickThrottleListener {
    private TitleBarLayout titleBar;

    public BackClickListener(TitleBarLayout titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public final void onThrottledClick() {
        if (TitleBarLayout.getBackButton(this.titleBar).getVisibility() == View.VISIBLE)
            TitleBarLayout.getBackButton(this.titleBar).performClick();
    }
}
