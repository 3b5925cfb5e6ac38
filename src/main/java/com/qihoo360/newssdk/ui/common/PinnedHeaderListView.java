package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list of sections whose current section header stays pinned at the top while its rows scroll
 * under it; clicks are told as (section, position in section) or as a section header click.
 */
public class PinnedHeaderListView extends ListView {

    /** What the list needs of its adapter. */
    public interface PinnedSectionedHeaderAdapter extends ListAdapter {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        int getPositionInSectionForPosition(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);
    }

    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            ListAdapter a = (ListAdapter) adapterView.getAdapter();
            if (!(a instanceof PinnedSectionedHeaderAdapter)) {
                return;
            }
            PinnedSectionedHeaderAdapter adapter = (PinnedSectionedHeaderAdapter) a;
            int section = adapter.getSectionForPosition(rawPosition);
            if (adapter.isSectionHeader(rawPosition)) {
                onSectionClick(adapterView, view, section, id);
            } else {
                onItemClick(adapterView, view, section, adapter.getPositionInSectionForPosition(rawPosition), id);
            }
        }

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
    }

    private View mHeader;
    private int mHeaderSection = -1;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(PinnedHeaderListView.OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mHeader = null;
        super.setAdapter(adapter);
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        mHeaderSection = -1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeaderSection = -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter a = getAdapter();
        if (!(a instanceof PinnedSectionedHeaderAdapter) || a.getCount() == 0 || getChildCount() == 0) {
            return;
        }
        PinnedSectionedHeaderAdapter adapter = (PinnedSectionedHeaderAdapter) a;
        int first = getFirstVisiblePosition();
        int section = adapter.getSectionForPosition(first);
        if (mHeader == null || section != mHeaderSection) {
            mHeader = adapter.getSectionHeaderView(section, mHeader, this);
            mHeaderSection = section;
            int width = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mHeader.measure(width, height);
            mHeader.layout(0, 0, mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight());
        }
        // The next section's header pushes the pinned one up as it arrives.
        int offset = 0;
        if (getChildCount() > 1 && adapter.isSectionHeader(first + 1)) {
            int nextTop = getChildAt(1).getTop();
            if (nextTop < mHeader.getHeight()) {
                offset = nextTop - mHeader.getHeight();
            }
        }
        canvas.save();
        canvas.translate(0, offset);
        mHeader.draw(canvas);
        canvas.restore();
    }
}
