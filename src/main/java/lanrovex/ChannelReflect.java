package lanrovex;

/**
 * @see android.app.NotificationChannel
 */
public class ChannelReflect {

    public static Class Class = RefClass.init(ChannelReflect.class, "android.app.NotificationChannel");

    public static RefObject<String> mId;
    @MethodParams({})
    public static RefMethod getId;
    @MethodParams({})
    public static RefMethod getName;
    @MethodParams({})
    public static RefMethod getGroup;
    @MethodParams(CharSequence.class)
    public static RefMethod setName;
    @MethodParams(String.class)
    public static RefMethod setGroup;
}
