/*
 * Extends the generic input item with a captcha image. The edit field and its row come from the
 * ids returned below, a clear button empties the field, and a tap on the image runs the refresh
 * callback. Each new captcha makes the row visible, draws a border onto a copy of the bitmap and
 * clears the old answer.
 */
package com.qihoo360.accounts.ui.widget;

import unnamed.ResourceIds2;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import unnamed.ClickCallback;
import unnamed.BasePage;
import unnamed.EditTextHelper2;
import unnamed.InputItem;
import unnamed.ResourceIds2.ColorIds;
import unnamed.ResourceIds2.ViewIds;

public class CaptchaInputView extends InputItem implements View.OnClickListener {

    private ImageView mImageView;
    private View mDelView;

    private ClickCallback mReCaptchAction;

    public CaptchaInputView(BasePage fragment, View contentView) {
        super(fragment, contentView);
    }

    @Override
    public void initView() {
        super.initView();
        mDelView = this.mRootView.findViewById(ViewIds.qihoo_accounts_captcha_del);
        EditTextHelper2.bindClearButton(mViewFragment.getAppViewActivity(), mInputEditText, mDelView);
        mImageView = (ImageView) mRootView.findViewById(ViewIds.qihoo_accounts_captcha_img);
        mImageView.setOnClickListener(this);
    }

    @Override
    public int getInputEditTextResId() {
        return ViewIds.qihoo_accounts_captcha;
    }

    public void showCaptcha(Bitmap captchaBitmap) {
        mInputLayout.setVisibility(View.VISIBLE);
        // setBitmapBorder recycles the bitmap passed in, so callers must not use it after this
        // call.
        mImageView.setImageBitmap(setBitmapBorder(captchaBitmap));
        mInputEditText.setText("");
    }

    public void setReCaptchAction(ClickCallback reCaptchAction) {
        mReCaptchAction = reCaptchAction;
    }

    /**
     * 给bitmap加上外边框
     */
    private Bitmap setBitmapBorder(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Rect rect = new Rect(0, 0, width, height);

        Canvas canvas = new Canvas(out);
        // 设置画出源位图的边界
        Rect drawRect = new Rect(1, 1, width - 1, height - 1);
        canvas.drawBitmap(bitmap, drawRect, drawRect, null);

        // 新建画笔
        Paint paint = new Paint();
        int color = mRootView.getResources().getColor(ColorIds.captcha_bound_color);
        paint.setColor(color);
        // 设置空心
        paint.setStyle(Paint.Style.STROKE);
        // 设置边框宽度
        paint.setStrokeWidth(2f);
        // 画出边框
        canvas.drawRect(rect, paint);

        bitmap.recycle();
        return out;
    }

    @Override
    public int getInputLayoutResId() {
        return ViewIds.qihoo_accounts_layout_captcha;
    }

    @Override
    public void onClick(View v) {
        if (mReCaptchAction != null) {
            mReCaptchAction.call();
        }
    }
}
