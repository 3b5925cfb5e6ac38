/*
 * Page indicator that draws one dot per page in a row. The dot at curPageIndex uses the
 * current-page paint and the rest use the normal paint. Nothing is drawn with one page or fewer.
 */
package com.qihoo.magic.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.qihoo.magic.view.PageIndexView;

public class SplashPageIndexView extends PageIndexView {
    public SplashPageIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SplashPageIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashPageIndexView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCnt > 1) {
            // Each dot's radius is half the canvas height, and every dot sits on the vertical
            // centre line. Centres fall at radius + (spacing + diameter) * i, so with height 20,
            // spacing 8 and diameter 20 they land at x = 10, 38, 66.
            float radius = canvas.getHeight() / 2.0F;
            for (int i = 0; i < pageCnt; i++) {
                canvas.drawCircle(radius + (spacing + diameter) * i,
                        radius, radius, i == curPageIndex ? currentPaint : normalPaint);
            }

        }
    }
}
