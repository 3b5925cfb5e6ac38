/*
 * Confirm/cancel dialog with an optional title, message and two buttons, whose texts may be given
 * directly or as resource ids. onCreate inflates the frame and then calls inflateContent, which
 * fills a ViewStub with the body layout from getContentLayout, so subclasses can override either
 * method to supply a different body. Any text that is null or empty hides its view. Confirm calls
 * the listener and dismisses, while cancel cancels the dialog without calling the listener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;

public class TwoButtonDialog extends Dialog {

    private final CharSequence title;
    private final CharSequence message;
    private final CharSequence confirmText;
    private final CharSequence cancelText;

    private ConfirmListener confirmListener;

    /**
     * Argument order is message, title, confirm, cancel; the message comes before the title.
     */
    public TwoButtonDialog(@NonNull Context context, @Nullable CharSequence messageText, @Nullable CharSequence titleText, @Nullable CharSequence confirmText, @Nullable CharSequence cancelText) {
        super(context, R.style.common_dialog);
        this.title = titleText;
        this.message = messageText;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    public TwoButtonDialog(@NonNull Context context, int messageResId, int titleResId, int confirmResId, int cancelResId) {
        // Ids of 0 or below become null, which hides the matching view in onCreate.
        this(context, (messageResId > 0 ? context.getText(messageResId) : null), (titleResId > 0 ? context.getText(titleResId) : null), (confirmResId > 0 ? context.getText(confirmResId) : null), (cancelResId > 0 ? context.getText(cancelResId) : null));
    }

    public void setConfirmListener(@Nullable ConfirmListener listener) {
        confirmListener = listener;
    }

    protected int getContentLayout() {
        return R.layout.layout_txt_tips;
    }

    /**
     * ViewStub.inflate replaces the stub in its parent, so it can run only once; this method is
     * called once, from onCreate. An override of getContentLayout must keep a txt_confirm_tips
     * view, or this version will hit a null lookup.
     */
    protected View inflateContent(ViewStub stub) {
        stub.setLayoutResource(getContentLayout());
        View contentView = stub.inflate();
        TextView messageTextView = (TextView) contentView.findViewById(R.id.txt_confirm_tips);
        // An empty message hides the TextView with GONE, so no blank line is left in the body.
        if (TextUtils.isEmpty(message)) {
            messageTextView.setVisibility(View.GONE);
        }
        else {
            messageTextView.setText(message);
        }
        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialog);

        TextView titleTextView = (TextView) findViewById(R.id.txt_confirm_title);
        if (TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        }
        else {
            titleTextView.setText(title);
        }

        // Must run after setContentView, which creates the stub; the returned view is not kept.
        inflateContent((ViewStub) findViewById(R.id.stub_content));

        Button confirmButton = (Button) findViewById(R.id.btn_confirm);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        else {
            // A hidden button still gets its listener below, but a GONE view receives no clicks.
            confirmButton.setVisibility(View.GONE);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismiss();
            }
        });

        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        else {
            cancelButton.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the dialog's cancel path, so the confirm listener is not called;
                // the back key also cancels, since cancelable is never turned off here.
                cancel();
            }
        });
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
