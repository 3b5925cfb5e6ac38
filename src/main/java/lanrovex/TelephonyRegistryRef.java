package lanrovex;

import android.os.IInterface;

/**
 * @see android.telephony.TelephonyManager
 */
public class TelephonyRegistryRef {

    public static Class Class = RefClass.init(TelephonyRegistryRef.class, "android.telephony.TelephonyManager");
    /**
     * Static field holding the telephony registry interface (before O).
     */
    public static RefStaticObject<IInterface> sRegistry;
}
