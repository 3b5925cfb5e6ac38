package unnamed;

import android.content.Context;

/**
 * What a sign-in step leaves for the next page of the same flow (the mail host to open, the
 * address, the password typed), held in memory only, for as long as the process lives.
 */
public class SessionStore {

    private static String sSlotOne;
    private static String sSlotTwo;
    private static String sSlotThree;

    public static void setSlotOne(Context context, String value) {
        sSlotOne = value;
    }

    public static void setSlotTwo(Context context, String value) {
        sSlotTwo = value;
    }

    public static void setSlotThree(Context context, String value) {
        sSlotThree = value;
    }

    public static String getSlotOne(Context context) {
        return sSlotOne;
    }

    public static String getSlotTwo(Context context) {
        return sSlotTwo;
    }
}
