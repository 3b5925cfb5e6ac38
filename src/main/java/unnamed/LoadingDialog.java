/*
 * Progress dialog built on SafeDialog, showing a spinning wheel tinted white and an optional
 * message. All of its views are set up eagerly in the constructor.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.qihoo.magic.dialog.CommonProgressWheel;
import com.qihoo.magicmutiple.R;

public class LoadingDialog extends SafeDialog {

    private TextView messageView;
    private CommonProgressWheel progressWheel;

    public LoadingDialog(Context context) {
        super(context, R.style.common_dialog);
        // Content is set in the constructor rather than in onCreate, so messageView already exists
        // when the message constructors write into it.
        setContentView(R.layout.common_loading_circle_dialog);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    public LoadingDialog(Context context, CharSequence message) {
        this(context);
        messageView.setText(message);
    }

    public LoadingDialog(Context context, int messageRes) {
        // Resolves the string resource and then delegates, so the message is set the same way as
        // in the text constructor.
        this(context, context.getString(messageRes));
    }

    private void initViews() {
        messageView = (TextView) findViewById(R.id.common_loading_text);
        progressWheel = (CommonProgressWheel) findViewById(R.id.common_loading_icon);
        progressWheel.setWheelColor(getContext().getResources().getColor(com.qihoo360.newssdk.R.color.common_bg_white));
    }
}
