package lanrovex;

/**
 * @see android.content.ContentProviderClient
 */
public class ContentProviderClientRef {

    public static Class Class = RefClass.init(ContentProviderClientRef.class, android.content.ContentProviderClient.class);

    public static RefObject<Object> mContentProvider;
}
