package lanrovex;

import android.os.Message;

public class MessageRef {

    public static Class Class = RefClass.init(MessageRef.class, Message.class);
    /**
     * Static method taking a single int.
     */
    @MethodParams(int.class)
    public static RefStaticMethod updateCheckRecycle;
}
