/*
 * Builds in code the placeholder shown when there are no comments: a vertical LinearLayout with an
 * image above a tip text, horizontally centred inside this FrameLayout. Both public setters act on
 * the inner container rather than on the frame, and they return this so calls can be chained.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.DensityUtil;

public class EmptyCommentView extends FrameLayout {

    private ImageView mImageV;
    private TextView mTipV;
    private LinearLayout container;

    public EmptyCommentView(Context context) {
        super(context);
        initView();
    }

    public EmptyCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {

        container = new LinearLayout(getContext());
        // The container wraps its content so that the FrameLayout gravity can position it;
        // setContentGravity later replaces this gravity.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(container);

        mImageV = new ImageView(getContext());
        mImageV.setImageResource(R.drawable.newssdk_ic_shafa);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params1.bottomMargin = DensityUtil.dip2px(getContext(), 10);
        mImageV.setLayoutParams(params1);
        container.addView(mImageV);

        mTipV = new TextView(getContext());
        mTipV.setText(getResources().getString(R.string.tips_nocomment));
        mTipV.setGravity(Gravity.CENTER);
        // Fixed 200 dp width makes a long tip wrap onto several centred lines instead of widening
        // the view.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 200), LayoutParams.WRAP_CONTENT);
        mTipV.setLayoutParams(params2);
        mTipV.setTextColor(getResources().getColor(R.color.net_error_text));
        mTipV.setTextSize(14);

        container.addView(mTipV);
    }

    /**
     * The listener goes on the inner container, so only taps on the image and text area trigger
     * it, not taps on the rest of the frame.
     */
    public EmptyCommentView setOnRetryClick(View.OnClickListener l) {
        container.setOnClickListener(l);
        return this;
    }

    public EmptyCommentView setContentGravity(int gravity) {
        // The cast holds because initView gave the container FrameLayout.LayoutParams; setting
        // them again makes the new gravity take effect in the next layout.
        FrameLayout.LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
        layoutParams.gravity = gravity;
        container.setLayoutParams(layoutParams);
        return this;
    }
}
