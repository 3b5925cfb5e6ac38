/*
 * A list item that stores a key and, when an icon is given, wraps it as a bitmap-backed
 * RoundedBadgeDrawable with a 10 dp corner radius; a null icon leaves the icon field null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.qihoo.magic.DockerApplication;

public class RoundedIconItem extends BaseListItem {
    private String key;
    public String title;
    private Drawable icon;

    public RoundedIconItem(String key, Drawable icon) {
        this.key = key;
        if (icon != null) {
            Bitmap bmp = DrawableConverter.toBitmap(icon);
            RoundedBadgeDrawable drawable = new RoundedBadgeDrawable(bmp);
            drawable.setCornerRadius(DrawableConverter.dpToPx(DockerApplication.getAppContext(), 10.0F));
            this.icon = drawable;
        }
    }
}
