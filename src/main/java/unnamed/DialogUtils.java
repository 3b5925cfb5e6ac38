package unnamed;

import android.app.Activity;
import android.app.Dialog;

/**
 * Closing the sign-in pages' dialogs without tripping over a finished activity.
 */
public class DialogUtils {

    /** Closes the dialog unless its activity is already finishing (the window is gone then). */
    public static void dismissDialog(Activity activity, Dialog dialog) {
        if (dialog != null && activity != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    public static void dismissDialogIfShowing(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
