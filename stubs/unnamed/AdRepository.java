package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the commercial ad SDK's splash repository, which can't be had, nor its ad server.
 * Records come from the slot's local record file through the project's SplashLoader (what the SDK
 * would have downloaded there); shows are counted in the slot's RecordStore. With no ad server in
 * this build, fetching and the click/skip reports send nothing.
 */
public class AdRepository {
    private static final String TAG = "AdRepository";

    public void fetchAds(Context context, AdSlot slot) {
        Log.d(TAG, "no splash ad server: nothing fetched for slot " + slot.getSlotId());
    }

    public AdReportData loadRecord(Context context, AdSlot slot) {
        return AdReportData.fromSplashAd(new SplashLoader(context, slot).pickSplash(context), slot);
    }

    public void reportShown(Context context, AdSlot slot, AdReportData record) {
        new SplashLoader(context, slot).recordShown(context, record.appId);
    }

    public void reportClick(Context context, AdReportData record) {
        Log.d(TAG, "no splash ad server: click on " + record.appId + " not reported");
    }

    public void reportSkip(Context context, AdReportData record) {
        Log.d(TAG, "no splash ad server: skip of " + record.appId + " not reported");
    }
}
