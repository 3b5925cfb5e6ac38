package unnamed;

import android.content.Context;

import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

public class LocationHelper {
    static LocationHelper create(Context paramContext) {
        return new OfflineLocationProvider(paramContext);
    }

    public void reportLocation(List<String> paramList1, List<String> paramList2, QHLocation paramQHLocation) {
    }

    public boolean shouldUseLocation(List<String> paramList1, List<String> paramList2, QHLocation paramQHLocation, boolean paramBoolean) {
        return false;
    }

    public void stop() {
    }
}
