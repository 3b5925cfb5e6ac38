/*
 * Shows a dialog that cannot be cancelled, built from activity_no_ad_dialog with an optional
 * custom background, description and button text. The receive button and, when shown, the close
 * frame call their listener and then dismiss the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;

/**
 * 弹窗样式
 */
public class NoAdDialog extends Dialog {
    private int backgroundRes;
    private CharSequence descText;
    private CharSequence buttonText;
    private boolean closeButtonVisible;
    private OnReceiveListener receiveListener;
    private OnCloseListener closeListener;

    /**
     * Passing 0 for every resource keeps the layout's own background and texts.
     */
    public NoAdDialog(Context context, boolean closeButtonVisible) {
        this(context, 0, 0, 0, closeButtonVisible);
    }

    /**
     * A resource id of 0 or less leaves that part as the layout defines it. Texts are resolved
     * here from the given context, and setCancelable(false) stops the back key and outside touches
     * from dismissing the dialog.
     */
    public NoAdDialog(Context context, int bgRes, int desc, int button, boolean closeButtonVisible) {
        super(context, R.style.common_dialog);
        backgroundRes = bgRes;
        descText = desc > 0 ? context.getText(desc) : null;
        buttonText = button > 0 ? context.getText(button) : null;
        this.closeButtonVisible = closeButtonVisible;
        setCancelable(false);
    }

    public interface OnReceiveListener {
        void onReceive();
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * May be null; a click on the button then only dismisses the dialog.
     */
    public void setReceiveListener(@Nullable OnReceiveListener listener) {
        receiveListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_ad_dialog);
        TextView tv = (TextView) findViewById(R.id.no_ad_desc_text);
        if (descText != null) {
            tv.setText(descText);
        }

        Button button = (Button) findViewById(R.id.no_ad_receive_button);
        if (buttonText != null) {
            button.setText(buttonText);
        }

        View rl = findViewById(R.id.no_ad_receive_layout);
        // The background is replaced only for a positive resource id.
        if (backgroundRes > 0) {
            rl.setBackgroundResource(backgroundRes);
        }

        View closeBtn = findViewById(R.id.close_frame_layout);
        // Without the close option the frame is GONE, which leaves the receive button as the only
        // control that dismisses the dialog.
        if (closeButtonVisible) {
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                    dismiss();
                }
            });
        } else {
            closeBtn.setVisibility(View.GONE);
        }

        // The listener runs before dismiss, so the dialog is still showing while it runs.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (receiveListener != null) {
                    receiveListener.onReceive();
                }
                dismiss();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
}
