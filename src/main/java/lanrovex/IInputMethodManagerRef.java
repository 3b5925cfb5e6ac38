package lanrovex;

/**
 * @see com.android.internal.view.IInputMethodManager
 */
public class IInputMethodManagerRef {

    public static Class Class = RefClass.init(IInputMethodManagerRef.class, "com.android.internal.view.IInputMethodManager");
}
