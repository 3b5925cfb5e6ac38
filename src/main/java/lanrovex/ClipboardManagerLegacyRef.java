package lanrovex;

import android.os.IInterface;

/**
 * @see android.content.ClipboardManager (static service accessor and cache, before O)
 */
public class ClipboardManagerLegacyRef {

    public static Class Class = RefClass.init(ClipboardManagerLegacyRef.class, "android.content.ClipboardManager");

    @MethodParams({})
    public static RefStaticMethod<IInterface> getService;
    public static RefStaticObject<IInterface> sService;
}
