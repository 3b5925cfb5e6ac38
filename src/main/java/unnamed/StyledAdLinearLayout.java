/*
 * Lays out an icon and a title in a LinearLayout and recolors the title for a color style; the id
 * getters need both children assigned.
 */
package unnamed;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msadsdk.config.ColorStyle;

public class StyledAdLinearLayout extends LinearLayout {
    private CroppedImageView iconView;
    private TextView titleView;

    /**
     * STYLE_BLACK sets black title text and STYLE_WHITE sets white; any other style, or a null
     * title view, leaves the text color unchanged.
     */
    public void setColorStyle(ColorStyle style) {
        if (style == ColorStyle.STYLE_BLACK) {
            if (titleView != null) {
                titleView.setTextColor(Color.parseColor("#000000"));
            }
        } else if (style == ColorStyle.STYLE_WHITE) {
            if (titleView != null) {
                titleView.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    public int getIconViewId() {
        return iconView.getId();
    }

    public int getTitleViewId() {
        return titleView.getId();
    }

    protected StyledAdLinearLayout() {
        super(null);
    }

}
