package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * A channel tab of ScrollTitle: a ColorTextView (child 0) with the channel it stands for and a
 * red dot at its top right for channels with news not yet seen.
 */
public class ColorTextRedDotView extends FrameLayout {

    private final ColorTextView mText;
    private final View mRedDot;
    private TemplateChannel mChannel;

    public ColorTextRedDotView(Context context) {
        this(context, null);
    }

    public ColorTextRedDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mText = new ColorTextView(context);
        mText.setGravity(Gravity.CENTER);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFF23030);
        mRedDot = new View(context);
        mRedDot.setBackgroundDrawable(dot);
        int size = DensityUtil.dip2px(context, 6);
        addView(mRedDot, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        mRedDot.setVisibility(View.GONE);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }

    public void setShowText(String text) {
        mText.setShowText(text);
    }

    public void setTheme(int styleResId) {
        mText.setTheme(styleResId);
    }

    public void setRectRange(int left, int right) {
        mText.setRectRange(left, right);
    }

    public void setChannel(TemplateChannel channel) {
        mChannel = channel;
    }

    public TemplateChannel getChannel() {
        return mChannel;
    }

    public void showRedDot(boolean show) {
        mRedDot.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean hasRedDot() {
        return mRedDot.getVisibility() == View.VISIBLE;
    }
}
