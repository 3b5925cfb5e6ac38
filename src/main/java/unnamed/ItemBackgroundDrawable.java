package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Install progress over a home-grid item: a translucent mask that shrinks from the top as the
 * level runs from 0 to 10000.
 */
public class ItemBackgroundDrawable extends AnimatedProgressDrawable {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    ItemBackgroundDrawable() {
        maskPaint.setColor(Color.argb(0x80, 0, 0, 0));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int covered = bounds.height() - (int) (bounds.height() * (getLevel() / 10000f));
        if (covered > 0) {
            canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.top + covered, maskPaint);
        }
    }

    /**
     * Kept per package while it installs; every build() gives the same drawable, started on the
     * first call, so redrawn grid items continue the one animation.
     */
    public static class Builder {
        private final Context context;
        private long duration = 750;
        private ItemBackgroundDrawable drawable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public ItemBackgroundDrawable build() {
            if (drawable == null) {
                drawable = new ItemBackgroundDrawable();
                drawable.setDuration(duration);
                drawable.start();
            }
            return drawable;
        }
    }
}
