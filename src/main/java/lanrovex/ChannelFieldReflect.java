package lanrovex;

import java.util.List;

/**
 * @see android.app.NotificationChannelGroup
 */
public class ChannelFieldReflect {

    public static Class Class = RefClass.init(ChannelFieldReflect.class, "android.app.NotificationChannelGroup");

    public static RefObject<String> mId;
    public static RefObject<CharSequence> mName;
    public static RefObject<List> mChannels;
}
