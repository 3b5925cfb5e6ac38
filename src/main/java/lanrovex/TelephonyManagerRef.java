package lanrovex;

import android.os.IInterface;
import android.telephony.TelephonyManager;

/**
 * @see android.telephony.TelephonyManager
 */
public class TelephonyManagerRef {

    public static Class Class = RefClass.init(TelephonyManagerRef.class, TelephonyManager.class);

    /**
     * Static registry interface field of TelephonyManager.
     */
    @SuppressWarnings("rawtypes")
    public static RefStaticObject<IInterface> sRegistry;
}
