/*
 * Declares a FrameLayout with public image and text view fields for an icon, banner, title,
 * description and close button, built with a null context.
 */
package unnamed;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class AdIconLayout extends FrameLayout {

    private static final boolean DEBUG = AdSdkManager.debugMode;

    public ImageView iconView;
    public ImageView bannerView;
    public TextView titleView;
    public TextView descView;
    public ImageView closeView;

    protected AdIconLayout() {
        super(null);
    }

}
