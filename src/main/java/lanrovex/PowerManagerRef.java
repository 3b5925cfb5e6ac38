package lanrovex;

import android.os.IInterface;
import android.os.PowerManager;

public class PowerManagerRef {

    public static Class Class = RefClass.init(PowerManagerRef.class, PowerManager.class);
    /**
     * Instance field holding the power service interface.
     */
    public static RefObject<IInterface> mService;
}
