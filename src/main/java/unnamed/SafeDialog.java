package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

public class SafeDialog extends Dialog {
    
    public SafeDialog(final Context context, final int theme) {
        super(context, theme);
    }
    
    @Override
    public void show() {
        try {
            final Context context = getContext();
            
            // Skip when the owning activity is finishing.
            if (context != null && context instanceof Activity) {
                final Activity activity = (Activity) context;
                if (activity.isFinishing()) return;
            }
            
            if (!isShowing()) super.show();
        } catch (Throwable e) {
            Log.e("dialog show error", e.getMessage());
        }
    }
    
    @Override
    public void dismiss() {
        try {
            final Context context = getContext();
            
            // Skip when the owning activity is finishing.
            if (context != null && context instanceof Activity) {
                final Activity activity = (Activity) context;
                if (activity.isFinishing()) return;
            }
            
            if (isShowing()) super.dismiss();
        } catch (Throwable e) {
            Log.e("dialog dismiss error", e.getMessage());
        }
    }
}
