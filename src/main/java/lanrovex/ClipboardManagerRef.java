package lanrovex;

import android.os.IInterface;

/**
 * @see android.content.ClipboardManager
 */
public class ClipboardManagerRef {

    public static Class Class = RefClass.init(ClipboardManagerRef.class, "android.content.ClipboardManager");
    /**
     * Instance field holding the clipboard service interface (from O).
     */
    public static RefObject<IInterface> mService;
}
