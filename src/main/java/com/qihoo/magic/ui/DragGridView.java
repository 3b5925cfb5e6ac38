/*
 * A GridView that lets the user long-press an item and drag an enlarged copy of it in a separate
 * window while the neighbouring items animate into the gap. The long-click listener hides the
 * pressed item, snapshots it and adds the floating ImageView through WindowManager. onTouchEvent
 * then moves that window, posts edge auto-scrolling and calls reorderItems, and on release it
 * removes the window and shows the item again. Touch coordinates, offsets, drag flags and hidden
 * views are fields shared by these steps, and callbacks report swaps, drag start, moves and
 * release.
 */
package com.qihoo.magic.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dralerio.helper.Log;
import com.qihoo.magicmutiple.R;

import unnamed.DisplayUtils;

public class DragGridView extends GridView {

    private OnItemChangeListener onItemChangeListener;
    private ItemLongClickCallback itemLongClickCallback;
    private LongClickTouchCallback longClickTouchCallback;

    /**
     * Last touch position in view coordinates. It is updated on every event, so the long-click
     * listener reads the position of the press.
     */
    int touchX;
    int touchY;
    /**
     * The same touch in screen coordinates, used to place the floating window.
     */
    int rawX;
    int rawY;
    /**
     * Point inside the grabbed item where it was pressed, so the floating copy keeps that spot
     * under the finger.
     */
    float offsetX;
    float offsetY;
    /**
     * The grab offset measured from the picture child instead of the whole item, used while
     * dragMode is 2.
     */
    float adjustedOffsetX;
    float adjustedOffsetY;
    /* 拖动window */
    private WindowManager windowManager;
    /* 拖动的ImageView */
    ImageView dragImageView;
    /* 拖动的Bitmap */
    private Bitmap dragBitmap;
    /*拖动的视图*/
    private View dragItemView;
    /*隐藏的View*/
    private View hiddenView;
    //拖动点信息
    View pictureView;
    View textView;

    Vibrator vibrator;
    /* 拖动位置序号 */
    private int dragPosition;
    /* 拖动标志 */
    boolean dragging = false;
    /* 动画标志位 */
    boolean animating = false;
    //拖动标志
    private int dragMode = 0;
    /* 自动滚动的上下边界 */
    int scrollUpThreshold;
    /**
     * Like scrollUpThreshold, this stays 0 until autoScrollRunnable first runs and derives it from
     * the height.
     */
    int scrollDownThreshold;

    public DragGridView(Context context) {
        super(context);
        initDrag();
    }

    public DragGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initDrag();
    }

    public DragGridView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initDrag();
    }


    /**
     * 根据拖动的item视图生成放大的拖动Bitmap
     */
    public Bitmap createDragBitmap(View view) {

        // Clearing focus and pressed state makes the snapshot show the item at rest.
        view.clearFocus();
        view.setPressed(false);
        // The caching flag and background color are saved here and restored on both return paths.
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);
        // A cache built over a non-zero background is dropped, so it is rebuilt with background
        // color 0.
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap == null) {
            view.setWillNotCacheDrawing(willNotCache);
            view.setDrawingCacheBackgroundColor(color);
            return null;
        } else {
            // A bitmap is made from the view's cache before that cache is destroyed below; scaling
            // by 1.1 turns a 100 x 120 item into about 110 x 132.
            Bitmap copy = Bitmap.createBitmap(bitmap);
            Matrix matrix = new Matrix();
            matrix.postScale(1.1f, 1.1f);//添加缩放，实现放大效果。
            Bitmap cacheBitmap = Bitmap.createBitmap(copy, 0, 0, copy.getWidth(), copy.getHeight(), matrix, true);
            view.destroyDrawingCache();
            view.setWillNotCacheDrawing(willNotCache);
            view.setDrawingCacheBackgroundColor(color);
            return cacheBitmap;
        }
    }

    private void initDrag() {
        // Obtains the services for the haptic tick at drag start and for the floating image
        // window.
        vibrator = (Vibrator) getContext().getSystemService(getContext().VIBRATOR_SERVICE);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        /* 长时间点击事件 */
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // From here on, onTouchEvent handles moves and the release itself instead of only
                // passing them to GridView.
                dragging = true;
                /* 震动一下 */
                vibrator.vibrate(50);

                dragPosition = position;
                dragMode = 1;

                /* 获取拖动View相关位置 */
                offsetX = touchX - view.getX();
                offsetY = touchY - view.getY();
                pictureView = view.findViewById(R.id.picture);
                textView = view.findViewById(com.qihoo360.newssdk.R.id.text);
                // Removes the margin around the picture, treating the picture as centred. With an
                // item 200 wide, a picture 120 wide and a grab at x 100, the result is 100 - 40 =
                // 60. Vertically, the picture and the text are taken together.
                adjustedOffsetX = offsetX - ((view.getWidth() - pictureView.getWidth()) / 2);
                adjustedOffsetY = offsetY -
                        ((view.getHeight() - pictureView.getHeight() - textView.getHeight()) / 2);

                /* 获取生成bitmap */
                dragBitmap = createDragBitmap(view);
                // The pressed item is hidden after its snapshot is taken, which leaves a gap in
                // the grid while the copy floats.
                dragItemView = view;
                dragItemView.setVisibility(View.INVISIBLE);

                /* 获取显示dragImageView */
                dragImageView = new ImageView(getContext());
                dragImageView.setImageBitmap(dragBitmap);
                WindowManager.LayoutParams _windowParams = new WindowManager.LayoutParams();
                _windowParams.gravity = Gravity.TOP | Gravity.LEFT;
                // dragMode was set to 1 just above, so the first placement uses the full grab
                // offset.
                if (dragMode == 1) {
                    _windowParams.x = (int) (rawX - offsetX);
                    // The status bar height is subtracted from the raw y along with the grab
                    // offset, so the copy appears where the item sat under the finger.
                    _windowParams.y = (int) (rawY - offsetY - DisplayUtils.getStatusBarHeight(getContext()));
                } else if (dragMode == 2) {
                    _windowParams.x = (int) (rawX - adjustedOffsetX);
                    _windowParams.y = (int) (rawY - adjustedOffsetY - DisplayUtils.getStatusBarHeight(getContext()));
                }

                _windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                _windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                _windowParams.format = PixelFormat.RGBA_8888;
                windowManager.addView(dragImageView, _windowParams);
                if (itemLongClickCallback != null) {
                    // Run last, with the adapter position that was pressed.
                    itemLongClickCallback.onItemLongClick2(position);
                }

                // Returning true marks the long press as handled, so the release does not click.
                return true;
            }
        });
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Recorded before the dragging check so every event, including the press before a long
        // click, updates the shared coordinates.
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        rawX = (int) ev.getRawX();
        rawY = (int) ev.getRawY();

        if (!dragging) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                /* 触发边缘自动滚动 */
                removeCallbacks(autoScrollRunnable);
                post(autoScrollRunnable);

                // New swaps are skipped while reorder animations run; animationListener clears the
                // flag when an animation ends.
                if (!animating) {
                    reorderItems();
                }

                if (longClickTouchCallback != null) {
                    longClickTouchCallback.onDragEvent(MotionEvent.ACTION_MOVE, (int) ev.getRawX(), (int) ev.getRawY());
                }

                // Uses the same placement rule as at drag start, but dragMode may now be 2 after
                // updateDragImage, which anchors the window on the picture instead.
                WindowManager.LayoutParams _windowParams = new WindowManager.LayoutParams();
                if (dragMode == 1) {
                    _windowParams.x = (int) (rawX - offsetX);
                    _windowParams.y = (int) (rawY - offsetY - DisplayUtils.getStatusBarHeight(getContext()));
                } else if (dragMode == 2) {
                    _windowParams.x = (int) (rawX - adjustedOffsetX);
                    _windowParams.y = (int) (rawY - adjustedOffsetY - DisplayUtils.getStatusBarHeight(getContext()));
                }
                _windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                _windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                _windowParams.gravity = Gravity.TOP | Gravity.LEFT;
                _windowParams.format = PixelFormat.RGBA_8888;
                windowManager.updateViewLayout(dragImageView, _windowParams);
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Stops edge scrolling; the release callback fires only for ACTION_UP, not for a
                // cancelled gesture.
                removeCallbacks(autoScrollRunnable);
                if (longClickTouchCallback != null && ev.getAction() == MotionEvent.ACTION_UP) {
                    longClickTouchCallback.onDragEvent(MotionEvent.ACTION_UP, (int) ev.getRawX(), (int) ev.getRawY());
                }
                dragMode = 0;
                dragging = false;
                // The drag state, the hidden item and the floating window are cleaned up on
                // ACTION_UP and ACTION_CANCEL.
                dragItemView.setVisibility(View.VISIBLE);
                dragItemView = null;
                /* 移除dragImageView相关资源 */
                if (dragImageView != null) {
                    try {
                        // removeView can throw if the window is already gone; the error is only
                        // logged and cleanup continues.
                        windowManager.removeView(dragImageView);
                    } catch (Exception e) {
                        Log.e("DragGridView", "", e);
                    }
                    dragImageView = null;
                }
                dragBitmap = null;
                invalidate();
                break;
            default:
                break;
        }

        // Passing the release on lets GridView finish its own gesture handling.
        return super.onTouchEvent(ev);
    }

    /**
     * 拖动到边缘时自动滚动
     */

    private Runnable autoScrollRunnable = new Runnable() {

        // Scrolls 30 px per run and repeats every 25 ms while the finger stays in the top or
        // bottom quarter. With a height of 800 the thresholds are 200 and 600, so touchY 650
        // scrolls down and reposts, while touchY 400 scrolls by 0 and stops.
        public void run() {

            int y = 0;
            // Computed on first use because the height is 0 before layout; a result of 0 is
            // recomputed on the next run.
            if (scrollUpThreshold == 0) {
                scrollUpThreshold = getHeight() / 4;
            }
            if (scrollDownThreshold == 0) {
                scrollDownThreshold = getHeight() * 3 / 4;
            }

            if (touchY > scrollDownThreshold) {
                y = 30;
                postDelayed(autoScrollRunnable, 25);
            } else if (touchY < scrollUpThreshold) {

                y = -30;
                postDelayed(autoScrollRunnable, 25);
            }
            smoothScrollBy(y, 10);
        }
    };

    /**
     * 重排动画监听器
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Shows the item that stayed hidden through the previous swap, now that an animation
            // has ended.
            if (hiddenView != null) {
                hiddenView.setVisibility(View.VISIBLE);
                hiddenView = null;
            }
            animating = false;
        }
    };

    /**
     * 重新排列动画效果
     */
    private void reorderItems() {
        // Swaps only when the finger is over a different valid position; the same cell or a gap
        // does nothing.
        int draggedPosition = pointToPosition(touchX, touchY);
        if (draggedPosition != AdapterView.INVALID_POSITION && draggedPosition != dragPosition) {
            animating = true;
            // Moving forward, each item between the old and new positions slides back one cell.
            // With 4 columns and a drag from 2 to 5, item 3 slides left, item 4 (first column,
            // since 4 % 4 == 0) moves up a row to the last column, and item 5 slides left.
            if (draggedPosition > dragPosition) {
                // 依次交换
                TranslateAnimation _translate = null;
                for (int i = dragPosition + 1; i <= draggedPosition; i++) {
                    if (i % getNumColumns() == 0) {
                        // getChildAt takes an index among the visible children, so the first
                        // visible position is subtracted; off-screen items give null and are not
                        // animated.
                        View _view = getChildAt(i - getFirstVisiblePosition());
                        if (_view != null) {
                            _translate = new TranslateAnimation(0, (getNumColumns() - 1) * _view.getWidth(), 0,
                                    -_view.getHeight());
                            _translate.setDuration(300);
                            _view.startAnimation(_translate);
                        }
                    } else {
                        View _view = getChildAt(i - getFirstVisiblePosition());
                        if (_view != null) {
                            _translate = new TranslateAnimation(0, -_view.getWidth(), 0, 0);
                            _translate.setDuration(300);
                            _view.startAnimation(_translate);
                        }
                    }

                    if (_translate != null) {
                        _translate.setAnimationListener(animationListener);
                    }
                }
            } else {
                TranslateAnimation _translate = null;
                // Moving backward, each item slides forward one cell, and one in the last column
                // ((i + 1) % columns == 0) moves down a row to the first column.
                for (int i = dragPosition - 1; i >= draggedPosition; i--) {
                    if ((i + 1) % getNumColumns() == 0) {
                        View _view = getChildAt(i - getFirstVisiblePosition());
                        if (_view != null) {
                            _translate = new TranslateAnimation(0, -(getNumColumns() - 1) * _view.getWidth(), 0,
                                    _view.getHeight());
                            _translate.setDuration(300);
                            _view.startAnimation(_translate);
                        }
                    } else {
                        View _view = getChildAt(i - getFirstVisiblePosition());
                        if (_view != null) {
                            _translate = new TranslateAnimation(0, _view.getWidth(), 0, 0);
                            _translate.setDuration(300);
                            _view.startAnimation(_translate);
                        }
                    }
                    if (_translate != null) {
                        _translate.setAnimationListener(animationListener);
                    }
                }
            }

            // Reported with the old and new positions before the views are switched; changing the
            // adapter data is up to the listener.
            if (onItemChangeListener != null) {
                onItemChangeListener.onItemChanged(dragPosition, draggedPosition);
            }

            if (dragItemView != null) {//恢复上一个隐藏的视图，当前拖动视图待动画结束后显示
                if (hiddenView != null) {
                    hiddenView.setVisibility(View.VISIBLE);
                }
                hiddenView = dragItemView;
            }
            // The cell now under the finger becomes the hidden drag item, and dragPosition moves
            // there so the next swap is measured from it.
            dragItemView = getChildAt(draggedPosition - getFirstVisiblePosition());
            dragPosition = draggedPosition;
            dragItemView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called once per swap from reorderItems.
     */
    public interface OnItemChangeListener {
        /**
         * 交换成功的返回结果
         *
         * @param oldPosition 之前的position
         * @param newPosition 现在的position
         */
        void onItemChanged(int oldPosition, int newPosition);
    }

    public interface ItemLongClickCallback {
        void onItemLongClick2(int position);
    }

    public void setItemLongClickCallback(ItemLongClickCallback longClickTouchCallback) {
        this.itemLongClickCallback = longClickTouchCallback;
    }

    /**
     * 设置拖动监听器
     */
    public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
        this.onItemChangeListener = onItemChangeListener;
    }

    public void setLongClickTouchCallback(LongClickTouchCallback longClickTouchCallback) {
        this.longClickTouchCallback = longClickTouchCallback;
    }

    /**
     * Called from onTouchEvent on each move of a drag and on its ACTION_UP, with raw screen
     * coordinates; the return value is not used.
     */
    public interface LongClickTouchCallback {
        /**
         * @param event :可直接使用onTouchEvent的 ACTION_UP，ACTION_MOVE
         */
        boolean onDragEvent(int event, int rawx, int rawy);
    }

    /**
     * Returns null when no drag is active. Otherwise x and y are the window position from the
     * picture-based offset plus the picture size, followed by the floating view's size and the raw
     * touch point.
     */
    public float[] getDragFloatPos() {
        if (dragImageView != null) {
            float x = rawX - adjustedOffsetX + pictureView.getWidth();
            float y = rawY - adjustedOffsetY - DisplayUtils.getStatusBarHeight(getContext())
                    + pictureView.getHeight();
            float width = dragImageView.getWidth();
            float height = dragImageView.getHeight();
            return new float[]{x, y, width, height, rawX, rawY};
        }

        return null;
    }


    /**
     * Uses the full grab offset plus the floating view's size; unlike getDragFloatPos, it does not
     * subtract the status bar height.
     */
    public float[] getDragOuterPos() {
        if (dragImageView != null) {
            float x = rawX - offsetX + dragImageView.getWidth();
            float y = rawY - offsetY + dragImageView.getHeight();
            return new float[]{x, y};
        }
        return null;
    }

    /**
     * Mode 1 shows the snapshot again and mode 2 shows a supplied drawable. Either way dragMode
     * changes, so the next move places the window with the matching offset. dragBitmap is cleared
     * on release, so mode 1 needs an active drag.
     */
    public void updateDragImage(int imageMode, Drawable imageDrawable) {
        if (imageMode == 1 && !dragBitmap.isRecycled()) {
            dragImageView.setImageBitmap(dragBitmap);
        } else if (imageMode == 2) {
            dragImageView.setImageDrawable(imageDrawable);
        }
        dragMode = imageMode;
    }
}
