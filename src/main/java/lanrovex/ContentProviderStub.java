package lanrovex;

import android.os.IBinder;
import android.os.IInterface;

/**
 * @see android.content.ContentProviderNative (the IContentProvider stub)
 */
public class ContentProviderStub {

    public static Class Class = RefClass.init(ContentProviderStub.class, "android.content.ContentProviderNative");

    @MethodParams(IBinder.class)
    public static RefStaticMethod<IInterface> asInterface;
}
