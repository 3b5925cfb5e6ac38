package lanrovex;

/**
 * @see {@link android.os.UserHandle}
 * 
 */
public class UserHandleRef {

    public static Class Class = RefClass.init(UserHandleRef.class, "android.os.UserHandle");

    /**
     * Both static methods return an Integer; getUserId takes one int.
     */
    @MethodParams({})
    public static RefStaticMethod<Integer> getCallingUserId;
    @MethodParams(int.class)
    public static RefStaticMethod<Integer> getUserId;
}
