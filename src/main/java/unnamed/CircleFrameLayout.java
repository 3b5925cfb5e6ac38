/*
 * A FrameLayout whose drawing and touch handling are shaped by an RcLayoutHelper, which can clip
 * to a circle or to per-corner radii. The helper gets the current size in onSizeChanged before it
 * clips. The setters update the helper and then invalidate to redraw. Touches the helper flags are
 * not dispatched, and interception can be forced so that children receive no touches.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.qihoo360.accounts.ui.tools.RcLayoutHelper;

public class CircleFrameLayout extends FrameLayout {
    private RcLayoutHelper circleHelper;

    public CircleFrameLayout(@NonNull Context context) {
        super(context);
        // Only this code constructor exists, so the helper is built without attributes.
        initHelper(context, null);
    }


    public void setCircle(boolean roundCircle) {
        circleHelper.setCircle(roundCircle);
        invalidate();
    }


    public void setRoundCorners(int topLeftRadius, int topRightRadius, int bottomLeftRadius, int bottomRightRadius) {
        circleHelper.setRadius(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius);
        invalidate();
    }


    private void initHelper(Context context, AttributeSet attrs) {
        circleHelper = new RcLayoutHelper(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circleHelper.onSizeChanged(this, w, h, oldw, oldh);
    }

    // Up to API 27 the children are drawn into an offscreen layer that the helper then clips.
    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                super.dispatchDraw(canvas);
            } else {
                // The layer spans the whole canvas. Restoring to saveCount composites the clipped
                // result back onto the canvas.
                int saveCount = canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                        null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                super.dispatchDraw(canvas);
                circleHelper.onClipDraw(canvas);
                canvas.restoreToCount(saveCount);
            }
        } catch (Exception e) {

        }
    }

    private boolean enableTouch = true;

    public void setEnableTouch(boolean b) {
        enableTouch = b;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With touch disabled, every event is intercepted, so children get none and this layout's
        // own onTouchEvent receives them.
        return enableTouch ? super.onInterceptTouchEvent(ev) : true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Events the helper flags are reported as unhandled without reaching children, and this
        // check runs before any interception.
        return !circleHelper.shouldIgnoreTouch(event) ? super.dispatchTouchEvent(event) : false;
    }
}
