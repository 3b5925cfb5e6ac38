/*
 * A horizontal row that inflates a fixed layout into itself and exposes its label text and close
 * icon. Callers set or read the label, switch the close icon between visible and GONE, and apply a
 * text color, background and close image taken from a theme array resource through initTheme.
 */
package com.qihoo360.newssdk.ui.channel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;

public class NewsChannelDragItem extends LinearLayout {

    private Context mContext;
    private TextView mTextView;
    private ImageView mCloseBtn;

    public NewsChannelDragItem(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public NewsChannelDragItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * 初始化和inflate
     * */
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.newssdk_news_channel_drag_item, this);
        mTextView = (TextView) findViewById(R.id.category_textview);
        mCloseBtn = (ImageView) findViewById(R.id.category_close);
    }

    /**
     * 初始化主题
     * */
    public void initTheme(int theme) {
        TypedArray array = null;
        // This default is an opaque dark gray color.
        int fontColor = 0xff1f1f1f;
        Drawable drawableItemBackground = null;
        Drawable drawableClose = null;
        try {
            // obtainTypedArray throws for an id that is not an array resource; the exception is
            // ignored and array stays null.
            array = mContext.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
        }

        // Without a theme array only the default text color is applied; the background and close
        // icon keep whatever they had.
        if (array == null) {
            mTextView.setTextColor(fontColor);
        } else {
            // A missing color attribute falls back to the default, but a missing drawable comes
            // back null, which clears the background or close image below.
            fontColor = array.getColor(R.styleable.NewsSDKTheme_newssdk_channel_edit_font_color, fontColor);
            drawableItemBackground = array.getDrawable(R.styleable.NewsSDKTheme_newssdk_channel_edit_item_bg);
            drawableClose = array.getDrawable(R.styleable.NewsSDKTheme_newssdk_channel_edit_item_close);
            // Recycled only after all three reads; the array must not be used after this.
            array.recycle();

            setBackgroundDrawable(drawableItemBackground);
            mCloseBtn.setImageDrawable(drawableClose);
            mTextView.setTextColor(fontColor);
        }
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public String getText() {
        return mTextView.getText().toString();
    }

    @Override
    public void clearAnimation() {
        // Resetting the current animation first puts it back to its initial state instead of only
        // detaching it.
        if (getAnimation() != null) {
            getAnimation().reset();
        }
        super.clearAnimation();
    }

    public void setCloseGone() {
        mCloseBtn.setVisibility(View.GONE);
    }

    public void setCloseVisible() {
        mCloseBtn.setVisibility(View.VISIBLE);
    }
}
