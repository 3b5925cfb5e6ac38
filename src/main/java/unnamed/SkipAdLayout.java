/*
 * Holds a skip text view and a big image; the image id getter returns View.NO_ID when no image is
 * set, while getSkipView returns the text view as stored, possibly null.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SkipAdLayout extends RelativeLayout {
    private TextView skipText;
    private ImageView bigImage;

    public int getBigImageView() {
        return bigImage != null ? bigImage.getId() : View.NO_ID;
    }

    public View getSkipView() {
        return skipText;
    }

    protected SkipAdLayout(Context context) {
        super(context);
    }

}
