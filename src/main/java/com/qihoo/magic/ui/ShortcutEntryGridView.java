package com.qihoo.magic.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * The grid of the private launcher; a tap that lands on no item is reported to the listener.
 */
public class ShortcutEntryGridView extends GridView {

    public interface OnTouchBlankPositionListener {
        void onTouchBlankPosition(MotionEvent event);
    }

    private OnTouchBlankPositionListener onTouchBlankPositionListener;

    public ShortcutEntryGridView(Context context) {
        super(context);
    }

    public ShortcutEntryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortcutEntryGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        onTouchBlankPositionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onTouchBlankPositionListener != null && event.getActionMasked() == MotionEvent.ACTION_UP
                && pointToPosition((int) event.getX(), (int) event.getY()) == AdapterView.INVALID_POSITION) {
            onTouchBlankPositionListener.onTouchBlankPosition(event);
        }
        return super.onTouchEvent(event);
    }
}
