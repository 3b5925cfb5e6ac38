/*
 * Base location helper: reportLocation and stop do nothing, and shouldUseLocation returns false
 * unless a subclass overrides them. create always returns an OfflineLocationProvider.
 */
package unnamed;

import android.content.Context;

import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

public class LocationHelper {
    static LocationHelper create(Context context) {
        return new OfflineLocationProvider(context);
    }

    public void reportLocation(List<String> wifi, List<String> offlineWifi, QHLocation loc) {
    }

    public boolean shouldUseLocation(List<String> wifi, List<String> offlineWifi, QHLocation loc, boolean localAddress) {
        return false;
    }

    public void stop() {
    }
}
