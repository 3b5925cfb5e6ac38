/*
 * Draws a touch ripple for a host view that passes its touch events to handleTouch and calls draw
 * while drawing itself. A press stores the touch point and works out per-frame steps. Each draw
 * call then fills a translucent overlay and paints a circle that grows toward maxRadius while its
 * center slides sideways to the view's middle. It then advances those values one step and
 * invalidates the view to ask for the next frame. A release, a cancel, or a drag outside the
 * bounds turns the alpha step negative and speeds up the steps. When alpha falls below zero the
 * animation stops and delivers a click queued by markClick.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

public class RippleEffect {
    /**
     * Nominal milliseconds per frame, used to turn durations into steps: step = distance * 20 /
     * duration.
     */
    private final static int RIPPLE_BEAT_RATE = 20;
    
    private int width, height;
    
    /**
     * ripple original state
     */
    private float startX, startY;
    /**
     * The x the ripple center drifts toward: half the width, computed with a shift.
     */
    private float centerX;
    private float currentRadius, maxRadius;
    
    /**
     * ripple animation
     */
    private float stepX;
    private float radiusStep;
    private float alpha, alphaStep, minAlpha;
    
    /**
     * ripple animation duration
     */
    private int rippleDuration, fadeDuration, exitScale;
    
    private boolean enabled = true;
    private boolean isAnimating;
    /**
     * Set by markClick and cleared when the fade-out ends. While it is set, new presses start no
     * ripple.
     */
    private boolean pendingClick;
    
    private RectF bounds;
    
    /**
     * Zero draws square corners. A positive value draws the overlay, and the fully grown ripple,
     * as a rounded rect.
     */
    private float cornerRadius;
    
    private final View view;
    private final Paint paint;
    
    /**
     * Static, so it is read from the default display on the first press of any instance and then
     * reused by all of them.
     */
    private static int screenWidth;
    /**
     * Static, so two ripples marked within 200 ms of each other, even on different views, queue
     * only the first click.
     */
    private static long lastClickTime;
    
    public RippleEffect(final View view) {
        // The standard onTouchEvent consumes ACTION_DOWN for clickable views, so the later events
        // of the gesture keep reaching the view.
        view.setClickable(true);
        this.view = view;
        
        paint = new Paint();
        paint.setAntiAlias(true);
    }
    
    public void handleTouch(final MotionEvent event) {
        if (!enabled) return;
        
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A queued click or a disabled view blocks a new ripple. A press on a visible
            // clickable descendant is left to that child.
            if (pendingClick || !view.isEnabled()) return;
            if (view instanceof ViewGroup
                    && hitTestChildren((ViewGroup) view, event.getX(), event.getY())) return;
            
            isAnimating = true;
            startY = event.getY();
            
            // Read only while screenWidth is still zero, so every later press reuses the first
            // reading.
            if (screenWidth == 0) screenWidth = ((WindowManager) view.getContext()
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getWidth();
            width = view.getWidth();
            height = view.getHeight();
            if (bounds == null) bounds = new RectF(0, 0, width, height);
            else bounds.set(0, 0, width, height);

            /**
             * the more of the screen width the view covers, the longer the
             * ripple animation lasts
             */
            rippleDuration = (int) (((float) width / screenWidth) * 1200);
            
            // The exit phase lasts about 200 ms whatever the view's width. rippleDuration scales
            // with width instead: a 540px view on a 1080px screen gets 600 ms.
            exitScale = 200;
            fadeDuration = 200;
            
            /**
             * horizontal step moving the ripple center toward the view center
             */
            startX = event.getX();
            centerX = width >> 1;
            // Per-frame drift: a press at x=100 in a 540px view on a 1080px screen gives
            // rippleDuration 600 and centerX 270, so stepX = (270-100)*20/600 ≈ 5.67px.
            stepX = (((centerX - startX) * RIPPLE_BEAT_RATE)) / rippleDuration;
            
            currentRadius = 0;
            // The radius spans half the width and the distance to the farther of the top and
            // bottom edges, because the center ends at the horizontal middle. With width 540,
            // height 200 and a press at y=150: sqrt(270² + 150²) ≈ 308.9.
            if (startY >= (height >> 1)) {
                // squared distance to the top edge
                final double ydist = Math.pow(startY, 2);
                // squared half width
                final double xdist = Math.pow((width >> 1), 2);
                // max radius for ripple animation
                maxRadius = (float) Math.sqrt(xdist + ydist);
            } else {
                final double ydist = Math.pow((height - startY), 2);
                final double xdist = Math.pow((width >> 1), 2);
                maxRadius = (float) Math.sqrt(xdist + ydist);
            }
            // With the numbers above: 308.9*20/600 ≈ 10.3px per frame.
            radiusStep = ((maxRadius - currentRadius) * RIPPLE_BEAT_RATE) / rippleDuration;
            
            // Alpha rises from 0 by 2/200 = 0.01 per frame and draw caps it at minAlpha 0.1, so
            // the fade-in takes about 10 frames.
            alpha = 0.0f;
            minAlpha = 0.1f;
            alphaStep = 2.0f / fadeDuration;
            
            view.invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            final float x = event.getX();
            final float y = event.getY();
            // Coordinates are local to the view, so leaving [0,width]×[0,height] starts the
            // fade-out early. Dragging back inside does not restart the ripple.
            if (x < 0 || x > width || y < 0 || y > height) startFadeOut();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            startFadeOut();
        }
    }
    
    /**
     * check whether the view tree hit the event point (x, y)
     * 
     * @param viewGroup
     *            the view group whose children will be test
     * @param x
     *            the x coordinate relative to its parent's left
     * @param y
     *            the y coordinate relative to its parent's top
     * @return true if event point in the bounds of some child view
     */
    private boolean hitTestChildren(final ViewGroup viewGroup, final float x,
            final float y) {
        // Points are compared in the parent's coordinates with exclusive edges. Before recursing,
        // the point is shifted by the child's left and top. A leaf must be clickable to count. A
        // ViewGroup counts only through a clickable descendant, never through its own
        // clickability.
        final int count = viewGroup.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                final View v = viewGroup.getChildAt(i);
                if (v.getVisibility() != View.VISIBLE) continue;
                if (v instanceof ViewGroup) {
                    final boolean ret = x < v.getRight() && x > v.getLeft()
                            && y < v.getBottom() && y > v.getTop()
                            && hitTestChildren((ViewGroup) v, x - v.getLeft(), y
                                    - v.getTop());
                    if (ret) return true;
                } else {
                    if (v.isClickable() && x < v.getRight() && x > v.getLeft()
                            && y < v.getBottom() && y > v.getTop()) return true;
                }
            }
        }
        return false;
    }
    
    public void setCornerRadius(final float r) {
        cornerRadius = r;
    }
    
    private void startFadeOut() {
        // Runs at most once per ripple: after the first call alphaStep is negative, so later move
        // and up events skip it. It also does nothing when no press started an animation.
        if (isAnimating && alphaStep > 0) {
            // The fade starts from the cap of 0.1 and counts down to 0.
            alpha = 0.1f;
            alphaStep = -alphaStep;
            minAlpha = 0.0f;
            
            // Speeds up the remaining motion by rippleDuration/exitScale. With 600 and 200 the
            // steps triple, so radiusStep 10.3 becomes about 30.9.
            stepX = (stepX * rippleDuration) / exitScale;
            radiusStep = (radiusStep * rippleDuration) / exitScale;
        }
    }
    
    public void draw(final Canvas canvas) {
        if (!isAnimating || !enabled) return;
        int dx = 0, dy = 0;
        canvas.save();
        // Translating by the scroll offset keeps the overlay on the visible area of a scrolled
        // view.
        if (view.getScrollX() != 0 || view.getScrollY() != 0) {
            dx = view.getScrollX();
            dy = view.getScrollY();
            canvas.translate(dx, dy);
        }
        // Color 0 is black once setAlpha supplies the alpha, so the overlay is black at 255*alpha,
        // which is at most 25 of 255.
        paint.setColor(0);
        paint.setAlpha((int) (255 * alpha));
        if (cornerRadius == 0) {
            canvas.drawRect(0, 0, width, height, paint);
        } else {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        }
        alpha += alphaStep;
        
        // During the fade-out, alpha falling below 0 ends the ripple. A queued click is posted
        // rather than run inline, so it runs after this drawing pass.
        if (alphaStep < 0) {
            if (alpha < minAlpha) {
                alpha = minAlpha;
                isAnimating = false;
                if (pendingClick) {
                    pendingClick = false;
                    // The item click of an enclosing AdapterView comes first, then the view's own
                    // click listener.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            performItemClick();
                            view.performClick();
                        }
                    });
                }
            }
        } else {
            // Holds alpha at the 0.1 cap until the fade-out starts.
            if (alpha > minAlpha) {
                alpha = minAlpha;
            }
        }
        
        // Until the fade-out starts, the circle uses a fixed alpha of 25 instead of the overlay's
        // rising value. During the fade-out minAlpha is 0, so the circle keeps the current alpha.
        if (minAlpha == 0.1f) paint.setAlpha(25);
        // With rounded corners, once the circle comes within cornerRadius of full size, the
        // rounded rect is drawn instead, which keeps the ripple inside the rounded outline.
        if ((cornerRadius != 0) && currentRadius >= (maxRadius - cornerRadius)) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        } else {
            canvas.drawCircle(startX, startY, currentRadius, paint);
        }
        
        // Moves the center toward centerX and clamps it, so it does not pass the middle from
        // either side.
        startX += stepX;
        if (stepX < 0) {
            if (startX < centerX) startX = centerX;
        } else {
            if (startX > centerX) startX = centerX;
        }
        
        currentRadius += radiusStep;
        if (currentRadius > maxRadius) currentRadius = maxRadius;
        
        canvas.restore();
        // Asks for another frame. Once isAnimating is false, the early return at the top ends the
        // loop.
        view.invalidate();
    }
    
    private void performItemClick() {
        try {
            // Any exception here, such as a parent that is not a View, is swallowed, so the
            // performClick that follows still runs.
            final View parent = (View) view.getParent();
            if (parent instanceof AdapterView<?>) {
                final AdapterView<?> adpView = (AdapterView<?>) parent;
                final int position = adpView.getPositionForView(view);
                final AdapterView.OnItemClickListener itemClickListener = adpView.getOnItemClickListener();
                if (itemClickListener != null) itemClickListener.onItemClick(adpView, view, position,
                        adpView.getItemIdAtPosition(position));
            }
        } catch (final Exception e) {}
    }
    
    public boolean isAnimating() {
        return isAnimating;
    }
    
    public void markClick() {
        // Clicks within 200 ms of the last accepted one are dropped for all instances. Math.abs
        // also treats a clock moved back by more than 200 ms as a gap.
        final long now = System.currentTimeMillis();
        if (Math.abs(now - lastClickTime) > 200) {
            lastClickTime = now;
            pendingClick = true;
        }
    }
}
