/*
 * Exposes the view ids of a RelativeLayout and of its icon, title and subtitle children; each
 * child getter dereferences its field, so that child must be assigned first.
 */
package unnamed;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdTitleLayout extends RelativeLayout {
    private CroppedImageView iconView;
    private TextView titleView;
    private TextView subtitleView;

    public int getViewId() {
        return getId();
    }

    public int getIconViewId() {
        return iconView.getId();
    }

    public int getTitleViewId() {
        return titleView.getId();
    }

    public int getTitleView2Id() {
        return subtitleView.getId();
    }

    protected AdTitleLayout() {
        super(null);
    }

}
