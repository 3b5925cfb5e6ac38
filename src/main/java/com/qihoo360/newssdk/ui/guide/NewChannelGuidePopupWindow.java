package com.qihoo360.newssdk.ui.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.newssdk.R;

/**
 * A one-time tip under the portal's "+" button telling that new channels can be added there. A
 * tap dismisses it.
 */
public class NewChannelGuidePopupWindow extends PopupWindow {
    private final View mAnchor;

    private NewChannelGuidePopupWindow(Context context, View anchor) {
        super(context);
        mAnchor = anchor;
        TextView tip = new TextView(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tip.setPadding(pad, pad, pad, pad);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tip.setTextColor(Color.WHITE);
        tip.setBackgroundColor(0xcc000000);
        tip.setText(R.string.newssdk_new_channel_guide);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(tip);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static NewChannelGuidePopupWindow creat(Context context, View anchor) {
        return new NewChannelGuidePopupWindow(context, anchor);
    }

    public void showAsPopDown() {
        if (mAnchor != null && mAnchor.getWindowToken() != null) {
            showAsDropDown(mAnchor);
        }
    }
}
