/*
 * A header bar for the dislike screen, inflated from a layout, with a back icon, back text, a
 * title and a right-hand text. Clicks on the back icon and back text both go to one back listener,
 * and the right text goes to its own listener; a listener that is not set makes its click do
 * nothing. The night-mode flag picks the title and back text colours once, during construction.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;

/**
 * 不喜欢标题头Title
 *
 */

public class DislikeTitle extends RelativeLayout implements View.OnClickListener{

    private OnClickListener mListener;

    private ImageView mIvBack;

    private TextView mTvBack;

    private TextView mContent;

    private TextView mTvRight;

    private OnClickListener mRightListener;

    /**
     * Read only in initView, so the colours follow the value passed to the constructor.
     */
    private boolean mNightMode;

    public DislikeTitle(Context context, boolean nightMode) {
        super(context);
        mNightMode = nightMode;
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.newssdk_layout_dislike_title, this);
        mIvBack = (ImageView) findViewById(R.id.iv_dislike_title_back);
        mTvBack = (TextView) findViewById(R.id.tv_dislike_title_back);
        mContent = (TextView) findViewById(R.id.tv_dislike_title_content);
        mTvRight = (TextView) findViewById(R.id.tv_dislike_title_right);

        mIvBack.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
        mTvRight.setOnClickListener(this);

        // Only the title and back text are recoloured; the right text keeps its layout colour.
        if (mNightMode) {
            mContent.setTextColor(0xFFDDDDDD);
            mTvBack.setTextColor(0xFFDDDDDD);
        } else {
            mContent.setTextColor(0xFF010101);
            mTvBack.setTextColor(0xFF010101);
        }
    }

    public void setTitle(String title) {
        mContent.setText(title);
    }

    /**
     * Both back views are hidden together, since either one triggers the back listener.
     */
    public void hideBack() {
        mIvBack.setVisibility(GONE);
        mTvBack.setVisibility(GONE);
    }

    public void showRight() {
        mTvRight.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Back clicks return here, so they never reach the right-listener check even when no back
        // listener is set.
        if (v.getId() == R.id.iv_dislike_title_back || v.getId() == R.id.tv_dislike_title_back) {
            if (mListener != null) {
                mListener.onClick(v);
            }
            return;
        }

        if (v.getId() == R.id.tv_dislike_title_right && mRightListener != null) {
            mRightListener.onClick(v);
        }
    }

    public void setOnBackListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setRightListener(OnClickListener listener) {
        mRightListener = listener;
    }
}
