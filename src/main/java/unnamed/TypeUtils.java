package unnamed;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.notify.ParcelBinder;
import com.qihoo360.mobilesafe.ipcpref.SpreferenceProvider;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class TypeUtils {

    public static final Uri QUERY_BINDER_URI = Uri.parse("content://"
            + DockerApplication.getAppContext().getPackageName() + ".spprovider/query_binder");

    private static ConcurrentHashMap<Class<? extends IBinder>, IBinder> binderCache;

    public static synchronized IBinder getBinder(Class<? extends IBinder> cls) {
        Cursor cursor = null;
        Bundle data = null;

        // inside the provider's process the binder is created directly
        if (SpreferenceProvider.isProviderProcess) {

            if (binderCache == null) {
                binderCache = new ConcurrentHashMap<>(10);
            }

            IBinder notificationBinder = binderCache.get(cls);
            if (notificationBinder == null || !notificationBinder.isBinderAlive()) {
                try {
                    notificationBinder = cls.newInstance();
                    binderCache.put(cls, notificationBinder);
                } catch (Exception e) {
                }
            }
            return notificationBinder;
        }

        try {

            cursor = DockerApplication.getAppContext().getContentResolver()
                    .query(QUERY_BINDER_URI, null, cls.getName(), null, null);

            if (cursor == null) {
                SystemClock.sleep(200);

                cursor = DockerApplication.getAppContext().getContentResolver()
                        .query(QUERY_BINDER_URI, null, cls.getName(), null, null);
            }
            data = cursor.getExtras();
            data.setClassLoader(ParcelBinder.class.getClassLoader());
            ParcelBinder pb = data.getParcelable("magic_binder");
            return pb.getBinder();

        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    private static HashSet<Class<? extends IBinder>> registeredClasses = new HashSet<>(10);

    static {
        registeredClasses.add(NotifyService.class);
    }

}
