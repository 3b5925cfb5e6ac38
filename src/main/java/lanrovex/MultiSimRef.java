package lanrovex;

/**
 * @see com.android.internal.telephony.PhoneConstants (multi-SIM builds add GEMINI_SIM_NUM)
 */
public class MultiSimRef {

    public static Class Class = RefClass.init(MultiSimRef.class, "com.android.internal.telephony.PhoneConstants");

    public static RefStaticInt GEMINI_SIM_NUM;
}
