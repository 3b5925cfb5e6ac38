/*
 * Vertical index strip for a country list. It draws each section string centered in an equal slice
 * of its height. When touched, it maps the touch y to a slice, shows that string in the optional
 * header TextView and scrolls the attached ListView to the matching section. itemHeight is
 * computed in onDraw and reused by touch handling, so touches rely on an earlier draw. Without a
 * ListView or sections, touches only change the pressed background. refresh merely schedules a
 * redraw after setSections.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.CountryListAdapter;
import unnamed.ResourceIds;
import unnamed.ResourceIds2;
import unnamed.StyleItem;
import unnamed.StyleManager;
import unnamed.ViewThemer;

public class Sidebar extends View {
    private Paint paint;
    private List<String> sections = new ArrayList<String>();
    private float itemHeight;
    private Context context;
    private TextView headerView;
    private ListView listView;

    private float textOffset;

    public void setListView(ListView _list) {
        listView = _list;
    }

    public void setHeader(TextView _header) {
        headerView = _header;
    }

    public Sidebar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ViewThemer.getColorRes(getContext(), ResourceIds2.ColorIds.qihoo_accounts_country_slide_bar_txt_color));
        paint.setTextAlign(Paint.Align.CENTER);

        // Converts 10 dp to pixels, rounding to nearest; for example, density 2.0 gives 20.5,
        // which the int cast truncates to 20 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        paint.setTextSize((int) (10 * scale + 0.5f));

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // top is negative and bottom positive relative to the baseline, so half their sum is the
        // distance from the baseline to the text's vertical center. Subtracting it in onDraw
        // centers each string in its slice.
        textOffset = (fontMetrics.bottom + fontMetrics.top) / 2;

    }

    public void setSections(List<String> sections) {
        this.sections = sections;
    }

    public void refresh() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sections != null && sections.size() > 0) {
            float x = getWidth() / 2;
            // One equal slice per section. For example, height 520 with 26 sections gives 20 per
            // slice, so section 3 is drawn centered at y 70.
            itemHeight = getHeight() / sections.size();
            for (int i = sections.size() - 1; i > -1; i--) {
                canvas.drawText(sections.get(i), x, itemHeight * i + itemHeight / 2 - textOffset, paint);
            }
        }
    }

    private int getSectionIndex(float y) {
        // Clamps the slice index into 0..size-1, so touches above or below the strip select the
        // first or last section. For example, y 75 with slices of 20 gives index 3.
        int _index = (int) (y / itemHeight);
        if (_index < 0) {
            _index = 0;
        }
        if (_index > sections.size() - 1) {
            _index = sections.size() - 1;
        }
        return _index;
    }

    private void setHeaderTextAndscroll(MotionEvent event) {
        if (listView == null || sections == null || sections.size() <= 0) {
            return;
        }
        String _text = sections.get(getSectionIndex(event.getY()));
        showHeaderText(_text);
        // Requires the list's adapter to be a CountryListAdapter whose getSections returns a
        // String array. These casts sit outside the try block.
        CountryListAdapter adapter = (CountryListAdapter) listView.getAdapter();
        String[] indexSections = (String[]) adapter.getSections();
        try {
            // Finds the adapter section equal to the touched string and scrolls to that section's
            // first position. If none matches, or any exception is thrown during the lookup or
            // scroll, the list stays where it was.
            for (int i = indexSections.length - 1; i > -1; i--) {
                if (indexSections[i].equals(_text)) {
                    listView.setSelection(adapter.getPositionForSection(i));
                    break;
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int Action = event.getAction();
        switch (Action) {
            case MotionEvent.ACTION_UP:
                // Finger lifted: hide the header and reset the background to transparent, matching
                // the cancel case.
                hideHeader();
                setBackgroundColor(0);
                break;
            case MotionEvent.ACTION_DOWN:
                setHeaderTextAndscroll(event);
                // Uses the themed pressed background when the style manager holds a valid one,
                // otherwise the built-in drawable.
                StyleItem style = StyleManager.get().getStyle(context, ResourceIds2.DrawableIds.qihoo_accounts_sidebar_background_pressed);
                if (style != null && !style.isInvalid()) {
                    ViewThemer.applyBackground(getContext(), this, style.getId());
                } else {
                    setBackgroundResource(ResourceIds2.DrawableIds.qihoo_accounts_sidebar_background_pressed);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                setHeaderTextAndscroll(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                hideHeader();
                setBackgroundColor(0);
                break;
            // Other actions get default View handling. Returning true for the handled ones,
            // including ACTION_DOWN, keeps the rest of the gesture coming to this view.
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }

    private void showHeaderText(String text) {
        if (headerView != null) {
            headerView.setText(text);
            headerView.setVisibility(View.VISIBLE);
        }

    }

    private void hideHeader() {
        if (headerView != null) {
            headerView.setVisibility(View.INVISIBLE);
        }
    }
}
