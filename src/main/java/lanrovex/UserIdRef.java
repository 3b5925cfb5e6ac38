package lanrovex;

public class UserIdRef {
	/**
	 * Static myUserId on android.os.UserId, returning an Integer.
	 */
	public static RefStaticMethod<Integer> myUserId;

	public static Class Class = RefClass.init(UserIdRef.class, "android.os.UserId");
}
