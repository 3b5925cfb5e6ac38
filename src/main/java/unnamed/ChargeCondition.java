/*
 * Decides whether two charge-screen extras may appear by matching the current network class
 * against a bit mask from SecurityAppManager; the news check also needs two days since a stored
 * time.
 */
package unnamed;

import android.content.Context;

public class ChargeCondition {

    private static final String TAG = ChargeCondition.class.getSimpleName();

    public static int netMask = 0;

    public static boolean shouldShowNews(Context context) {
        boolean show = false;
        Logger4.logDebug(TAG, "checkNewsCondition");
        long openTime = PrefUtil.getPrefLong(context, "NEW_SHAREDPREF_KEY_SETTING_OPEN_TIME", 0);
        // 172,800,000 ms is two days; abs treats a stored time in the future like a recent one,
        // and the default 0 always passes.
        if (Math.abs(System.currentTimeMillis() - openTime) < 1000 * 60 * 60 * 24 * 2) {
            Logger4.logDebug(TAG, "less than two days");
        } else {
            Logger4.logDebug(TAG, "more than two days --> [OK]");
            int netMask = SecurityAppManager.getCleanCount();
            int netMaskCurr = getNetMask(context);

            Logger4.logDebug(TAG, "netMask    --> " + netMask);
            Logger4.logDebug(TAG, "currentNet --> " + netMaskCurr);
            // Example: mask 0x1001 on 4G gives 4096 & 4097 = 4096, so the check passes; offline or
            // unknown gives 0 and always fails.
            if ((netMask & netMaskCurr) > 0) {
                Logger4.logDebug(TAG, "good network --> [OK]");
                show = true;
            }
        }
        return show;
    }

    public static boolean shouldShowPendant(Context context) {
        boolean show = false;
        Logger4.logDebug(TAG, "checkPendantCondition");

        int netMask = SecurityAppManager.getCleanCount();
        int netMaskCurr = getNetMask(context);
        if ((netMask & netMaskCurr) > 0) {
            Logger4.logDebug(TAG, "good network --> [OK]");
            show = true;
        }
        return show;
    }

    public static int getNetMask(Context context) {
        int netMaskCurr = 0;
        // Each class 1 to 4 maps to its own bit, 1, 16, 256 or 4096; 99 (offline) and 0 fall to
        // default and give 0.
        byte currentNet = NetworkUtil2.getNetworkClass(context);
        Logger4.logDebug(TAG, "current net type --> " + currentNet);
        switch (currentNet) {
            case 1:
                netMaskCurr = 1;
                break;
            case 2:
                netMaskCurr = 16;
                break;
            case 3:
                netMaskCurr = 256;
                break;
            case 4:
                netMaskCurr = 4096;
                break;
            default:
                break;
        }
        return netMaskCurr;
    }

}
