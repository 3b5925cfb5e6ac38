/*
 * Creates a plain ListView from layout attributes, then passes the resource name given in its
 * android:divider attribute to ViewThemer to style the divider.
 */
package com.qihoo360.accounts.ui.base.factory;

import unnamed.ResourceIds3;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import unnamed.AttributeViewBase;
import unnamed.ResourceIds3.StyleableIndices;
import unnamed.ViewThemer;


public class ListViewHelper extends AttributeViewBase {

    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    public void updateView(View v, Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIndices.QihooAccountListView);
        // Only the divider's resource name is read here, not the drawable itself.
        String key = getResourceName(context, a, StyleableIndices.QihooAccountListView_android_divider);
        // The name string is already extracted, so the array can be recycled before theming.
        a.recycle();
        // The cast assumes v is a ListView, as createView builds.
        ViewThemer.applyListDivider(context, (ListView) v, key);
    }

}
