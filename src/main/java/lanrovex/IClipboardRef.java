package lanrovex;

/**
 * @see android.content.IClipboard
 */
public class IClipboardRef {

    public static Class Class = RefClass.init(IClipboardRef.class, "android.content.IClipboard");
}
