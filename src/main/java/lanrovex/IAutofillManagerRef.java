package lanrovex;

import android.os.IBinder;

/**
 * @see android.view.autofill.IAutoFillManager
 */
public class IAutofillManagerRef {

    public static Class Class = RefClass.init(IAutofillManagerRef.class, "android.view.autofill.IAutoFillManager");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "android.view.autofill.IAutoFillManager$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}
