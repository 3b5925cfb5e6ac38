package lanrovex;

/**
 * android.os.UserId of API 16, before UserHandle took over its user id helpers.
 */
public class LegacyUserHandleRef {

    public static Class Class = RefClass.init(LegacyUserHandleRef.class, "android.os.UserId");

    @MethodParams({})
    public static RefStaticMethod<Integer> myUserId;
}
