/*
 * Toast-styled blocking dialog that shows a rotating loading icon above a message. It cannot be
 * cancelled and ignores the back key, so only code can close it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;

public class LoadingToastDialog extends Dialog {

    ImageView iconView;
    TextView textView;
    private final CharSequence message;

    /**
     * Resolves the text with getText, which keeps any styling spans, and delegates to the text
     * constructor.
     */
    public LoadingToastDialog(Context context, int messageResId) {
        this(context, context.getResources().getText(messageResId));
    }

    public LoadingToastDialog(Context context, CharSequence messageText) {
        super(context, R.style.common_dialog);
        message = messageText;

        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are built in onCreate, so iconView and textView stay null until the dialog is
        // first shown.
        setContentView(R.layout.layout_toast_with_top_icon);

        iconView = (ImageView) findViewById(R.id.toast_icon);
        iconView.setImageResource(R.drawable.loading_circle);

        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate_loading);
        iconView.startAnimation(rotate);

        textView = (TextView) findViewById(R.id.toast_txt);
        textView.setText(message);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning false for the back key drops the event before the base dialog handles it;
        // together with setCancelable(false), the dialog closes only when code dismisses it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
}
