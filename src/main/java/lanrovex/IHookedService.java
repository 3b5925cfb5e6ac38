package lanrovex;

/**
 * @see android.content.IContentProvider (the interface a named provider's proxy implements)
 */
public class IHookedService {

    public static Class Class = RefClass.init(IHookedService.class, "android.content.IContentProvider");
}
