package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Yields the account services to bind, best first: the highest service version, then the one in
 * use longest, then the one installed first. Each one yielded goes on the tried list; null when
 * none is left.
 */
public class ServiceSelector {

    private final List<ServiceCacheBase.Entry<ServiceRecord>> candidates = new ArrayList<ServiceCacheBase.Entry<ServiceRecord>>();
    private final List<ServiceCacheBase.Entry<ServiceRecord>> tried;

    public ServiceSelector(Context context, List<ServiceCacheBase.Entry<ServiceRecord>> servers,
                           List<ServiceCacheBase.Entry<ServiceRecord>> tried) {
        this.tried = tried;
        if (servers != null) {
            candidates.addAll(servers);
        }
        Collections.sort(candidates, new Comparator<ServiceCacheBase.Entry<ServiceRecord>>() {
            @Override
            public int compare(ServiceCacheBase.Entry<ServiceRecord> a, ServiceCacheBase.Entry<ServiceRecord> b) {
                if (a.record.svcVersion != b.record.svcVersion) {
                    return b.record.svcVersion - a.record.svcVersion;
                }
                int byUse = compareTimes(a.record.fmt, b.record.fmt);
                return byUse != 0 ? byUse : compareTimes(a.record.fit, b.record.fit);
            }
        });
    }

    /** Earlier first; an unknown time (0) last. */
    private static int compareTimes(long a, long b) {
        if (a == b) {
            return 0;
        }
        if (a == 0) {
            return 1;
        }
        if (b == 0) {
            return -1;
        }
        return a < b ? -1 : 1;
    }

    public ServiceCacheBase.Entry<ServiceRecord> next() {
        for (ServiceCacheBase.Entry<ServiceRecord> entry : candidates) {
            if (!tried.contains(entry)) {
                tried.add(entry);
                return entry;
            }
        }
        return null;
    }
}
