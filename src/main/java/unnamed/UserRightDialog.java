/*
 * A dialog that cannot be cancelled shows the user's rights and offers two actions, refund and
 * data transfer, reported through UserRightListener. The constructor builds the full layout with
 * both buttons. showRefundOption or showDataTransferOption can then replace them with a single
 * image button bound to one action. Every action button dismisses the dialog before calling the
 * listener, and the close icon only dismisses it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;

public class UserRightDialog extends Dialog {
    private UserRightListener listener;

    public interface UserRightListener {
        void onRefund();

        void onDataTransfer();
    }

    /**
     * requestWindowFeature must run before initContent sets the content view, because Android
     * rejects feature requests once content is added. Back presses and outside taps are disabled,
     * so only the dialog's buttons close it.
     */
    public UserRightDialog(Activity activity, UserRightListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.listener = listener;
        initContent(activity);
    }

    /**
     * Relies on the views set up in the constructor. Afterwards both buttons and the bottom
     * container are gone, and the single button leads only to onRefund.
     */
    public void showRefundOption() {
        findViewById(R.id.btn_left).setVisibility(View.GONE);
        findViewById(R.id.btn_right).setVisibility(View.GONE);
        // This bottom container's id comes from the news SDK's resources, not from the app's own
        // R.
        findViewById(com.qihoo360.newssdk.R.id.common_ll_bottom).setVisibility(View.GONE);
        ImageView oneButton = (ImageView) findViewById(R.id.btn_one);
        oneButton.setVisibility(View.VISIBLE);
        oneButton.setImageResource(R.drawable.selector_btn_member_refund);
        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    dismiss();
                }

                if (listener != null) {
                    listener.onRefund();
                }
            }
        });
    }

    /**
     * Does the same as showRefundOption, but the single button leads to onDataTransfer.
     */
    public void showDataTransferOption() {
        findViewById(R.id.btn_right).setVisibility(View.GONE);
        findViewById(R.id.btn_left).setVisibility(View.GONE);
        findViewById(com.qihoo360.newssdk.R.id.common_ll_bottom).setVisibility(View.GONE);
        ImageView oneButton = (ImageView) findViewById(R.id.btn_one);
        oneButton.setVisibility(View.VISIBLE);
        oneButton.setImageResource(R.drawable.selector_btn_member_data_transfer);
        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    dismiss();
                }

                if (listener != null) {
                    listener.onDataTransfer();
                }
            }
        });
    }

    private void initContent(final Activity activity) {
        setContentView(R.layout.dialog_user_right);

        TextView tipsView = (TextView) findViewById(R.id.tv_tips);
        // Colors the content red for as many characters as the user_right_tips string has, so the
        // content must be at least that long or setSpan throws IndexOutOfBoundsException.
        SpannableString spanString = new SpannableString(activity.getString(R.string.user_right_tips_content));
        spanString.setSpan(new ForegroundColorSpan(Color.rgb(255, 83, 82)), 0, activity.getString(R.string.user_right_tips).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tipsView.setText(spanString);

        // The left button reports a data transfer request.
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    dismiss();
                }

                if (listener != null) {
                    listener.onDataTransfer();
                }
            }
        });

        TextView rightButton = (TextView) findViewById(R.id.btn_right);
        // setFlags replaces every paint flag with the underline flag, which is why anti-aliasing
        // is switched back on right after.
        rightButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rightButton.getPaint().setAntiAlias(true);
        // The underlined right button reports a refund request.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    dismiss();
                }

                if (listener != null) {
                    listener.onRefund();
                }
            }
        });
        // The close icon dismisses the dialog without notifying the listener.
        findViewById(R.id.common_img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }
}
