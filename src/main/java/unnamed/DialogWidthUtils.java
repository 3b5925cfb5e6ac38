package unnamed;

import android.content.Context;

/**
 * Width of the sign-in dialogs: most of the screen's width, leaving a margin on both sides.
 */
public class DialogWidthUtils {

    public static int getDialogWidth(Context context) {
        return (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
    }
}
