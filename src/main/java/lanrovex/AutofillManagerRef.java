package lanrovex;

import android.os.IInterface;

public class AutofillManagerRef {

	public static Class Class = RefClass.init(AutofillManagerRef.class, "android.view.autofill.AutofillManager");
	
	/**
	 * mService is the instance service interface; NO_SESSION is a static int constant.
	 */
	public static RefObject<IInterface> mService;

	public static RefStaticInt NO_SESSION;
}
