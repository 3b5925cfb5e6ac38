/*
 * A drawer entry inflated from a layout, whose icon background and title come from styled
 * attributes. Its root background switches between two drawables as select and deselect toggle a
 * flag.
 */
package com.qihoo.magic.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;

import unnamed.ResourceIds;

public class ControlDrawerItem extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;
    private LinearLayout rootLayout;
    /**
     * Starts false, so deselect has no effect until select has run once.
     */
    private boolean selected;

    private int iconBgRes;
    private int selectedBgRes;
    private int disabledRes;
    private int normalBgRes;
    private int pressedRes;
    private int focusedRes;

    String title;

    public ControlDrawerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context ctx, AttributeSet attrs) {
        inflate(ctx, R.layout.layout_control_drawer_item, this);
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        iconView = (ImageView) findViewById(R.id.item_icon);
        titleView = (TextView) findViewById(R.id.item_text);

        // Indices as read here: 0 icon background, 1 focused, 2 disabled, 3 pressed, 4 title, 5
        // normal background, 6 selected background. Each resource falls back to the default given
        // when its attribute is unset.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.ControlDrawerItem);
        iconBgRes = arr.getResourceId(0, R.drawable.back);
        focusedRes = arr.getResourceId(1, R.drawable.back);
        disabledRes = arr.getResourceId(2, R.drawable.back);
        pressedRes = arr.getResourceId(3, R.drawable.back);
        normalBgRes = arr.getResourceId(5, com.qihoo360.newssdk.R.drawable.control_item_bg_normal);
        selectedBgRes = arr.getResourceId(6, R.drawable.item_move_selecte_click);
        title = arr.getString(4);
        // recycle hands the TypedArray back, so every value must be read before it.
        arr.recycle();

        if (iconBgRes != -1) {
            iconView.setBackgroundResource(iconBgRes);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Acts only on a change from unselected: the title is reapplied and normalBgRes becomes the
     * root background.
     */
    public void select() {
        if (!selected) {
            selected = true;
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            if (normalBgRes != -1) {
                rootLayout.setBackgroundResource(normalBgRes);
            }
        }
    }

    /**
     * Deselecting applies selectedBgRes: MainActivity calls it while a dragged app is over this
     * item, and select() once it leaves.
     */
    public void deselect() {
        if (selected) {
            selected = false;
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            if (selectedBgRes != -1) {
                rootLayout.setBackgroundResource(selectedBgRes);
            }
        }
    }
}
