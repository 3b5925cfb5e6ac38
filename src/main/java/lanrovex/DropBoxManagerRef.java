package lanrovex;

import android.os.DropBoxManager;
import android.os.IInterface;

public class DropBoxManagerRef {

	public static Class Class = RefClass.init(DropBoxManagerRef.class, DropBoxManager.class);
	
	/**
	 * Instance field holding the DropBox service interface.
	 */
	public static RefObject<IInterface> mService;
}
