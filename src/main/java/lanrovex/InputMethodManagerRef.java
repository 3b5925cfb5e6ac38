package lanrovex;

import android.os.IInterface;

/**
 * @see android.view.inputmethod.InputMethodManager
 */
public class InputMethodManagerRef {

    public static Class Class = RefClass.init(InputMethodManagerRef.class, "android.view.inputmethod.InputMethodManager");
    /**
     * Instance field holding the input method service interface.
     */
    public static RefObject<IInterface> mService;
}
