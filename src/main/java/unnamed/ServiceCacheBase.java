package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The services that answer one action, each read into a record by parseServiceAttributes; those
 * it turns down (null) are left out.
 */
public abstract class ServiceCacheBase<V> {

    /** One service: its record, its component and the uid of its app. */
    public static class Entry<V> {
        public final V record;
        public final ComponentName componentName;
        public final int uid;

        public Entry(V record, ComponentName componentName, int uid) {
            this.record = record;
            this.componentName = componentName;
            this.uid = uid;
        }
    }

    protected final Context mContext;
    private final String action;
    private List<Entry<V>> services;

    public ServiceCacheBase(Context context, String action) {
        mContext = context;
        this.action = action;
    }

    public abstract V parseServiceAttributes(PackageManager manager, ResolveInfo info, String pn);

    public synchronized List<Entry<V>> getAllServices() {
        if (services == null) {
            List<Entry<V>> found = new ArrayList<Entry<V>>();
            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> infos = PackageUtils2.queryIntentServices(pm, new Intent(action), PackageManager.GET_META_DATA);
            if (infos != null) {
                for (ResolveInfo info : infos) {
                    if (info.serviceInfo == null) {
                        continue;
                    }
                    V record = parseServiceAttributes(pm, info, info.serviceInfo.packageName);
                    if (record != null) {
                        int uid = info.serviceInfo.applicationInfo != null ? info.serviceInfo.applicationInfo.uid : 0;
                        found.add(new Entry<V>(record,
                                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), uid));
                    }
                }
            }
            services = found;
        }
        return services;
    }

    /** Drops the scan; the next getAllServices scans again. */
    public synchronized void close() {
        services = null;
    }

    public long getPackageInfoFirstInstallTime(PackageInfo info) {
        return info != null ? info.firstInstallTime : 0;
    }
}
