package lanrovex;

import android.os.Handler;

public class HandlerRef {

    public static Class Class = RefClass.init(HandlerRef.class, "android.os.Handler");
    /**
     * The callback field of a Handler instance.
     */
    public static RefObject<Handler.Callback> mCallback;
}
