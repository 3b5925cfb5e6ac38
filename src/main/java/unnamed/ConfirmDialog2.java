/*
 * Non-cancelable confirmation dialog that shows a message, an optional checkbox, one confirm
 * button and an optional close control. Texts are resolved from resource ids at construction, but
 * the constructors only store values. onCreate inflates the layout and applies them, leaving the
 * layout's defaults wherever a value is absent. Pressing the button calls the confirm listener and
 * then dismisses, and the close control does the same with the close listener. Dismissal reaches
 * onStop, which reports to the dismiss listener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;

public class ConfirmDialog2 extends Dialog {

    private CharSequence messageText;
    private CharSequence buttonText;
    private CharSequence checkText;
    private int backgroundRes;
    private boolean showClose;
    private ConfirmListener confirmListener;
    private DismissListener dismissListener;
    private CloseListener closeListener;
    private CheckBox checkBox;

    public ConfirmDialog2(Context context, int background, int messageRes, int buttonRes, boolean showClose) {
        super(context, R.style.common_dialog);
        this.backgroundRes = background;
        // A resource id of 0 or below gives null here, so onCreate leaves the layout's own text in
        // place; the button text below follows the same rule.
        this.messageText = (messageRes > 0 ? context.getText(messageRes) : null);
        this.buttonText = (buttonRes > 0 ? context.getText(buttonRes) : null);
        this.showClose = showClose;

        // With cancel turned off, the back key cannot cancel the dialog, so it closes only through
        // dismiss from the button or the close control.
        setCancelable(false);
    }

    /**
     * A checkRes of 0 or below leaves checkText null, which hides the checkbox in onCreate.
     */
    public ConfirmDialog2(Context context, int background, int messageRes, int checkRes, int buttonRes, boolean showClose) {
        this(context, background, messageRes, buttonRes, showClose);
        this.checkText = (checkRes > 0 ? context.getText(checkRes) : null);
    }

    /**
     * The listener may be null; it is read at click time, so setting it after the dialog is shown
     * still takes effect.
     */
    public void setConfirmListener(@Nullable ConfirmListener listener) {
        confirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_confirm);

        TextView messageTextView = (TextView) findViewById(R.id.no_ad_desc_text);
        if (messageText != null) {
            messageTextView.setText(messageText);
        }

        checkBox = (CheckBox)findViewById(R.id.confirm_checkbox);
        // Null or empty check text hides the checkbox with GONE, so it takes no space in the
        // layout.
        if(TextUtils.isEmpty(checkText)){
            checkBox.setVisibility(View.GONE);
        }
        else {
            checkBox.setText(checkText);
        }

        Button button = (Button) findViewById(R.id.no_ad_receive_button);
        if (buttonText != null) {
            button.setText(buttonText);
        }

        final View bgView = findViewById(R.id.no_ad_receive_layout);
        // A background of 0 or below keeps the background defined by the layout.
        if (backgroundRes > 0) {
            bgView.setBackgroundResource(backgroundRes);
        }

        View closeLayout = findViewById(R.id.close_frame_layout);
        // The close listener runs before dismiss; dismissal then leads to onStop, which also fires
        // the dismiss listener.
        if (showClose) {
            closeLayout.setVisibility(View.VISIBLE);
            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                    dismiss();
                }
            });
        } else {
            closeLayout.setVisibility(View.GONE);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismiss();
            }
        });
    }

    @Override
    public void onStop() {
        // Runs on every stop whatever closed the dialog, and notifies before the base class
        // finishes stopping.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface CloseListener {
        void onClose();
    }
}
