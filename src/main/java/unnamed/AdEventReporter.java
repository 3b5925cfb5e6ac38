/*
 * Turns each ad lifecycle callback into a tracker event: a show becomes a page view, a click stays
 * a click and a close becomes a skip, each carrying the slot data as JSON.
 */
package unnamed;

import android.content.Context;

class AdEventReporter implements AdEventListener {
    @Override
    public void onShow(Context context, AdReportData slotInfo) {
        AdEventTracker.getInstance().trackPv(context, slotInfo.toJson(), null);
    }

    @Override
    public void onClick(Context context, AdReportData slotInfo) {
        AdEventTracker.getInstance().trackClick(context, slotInfo.toJson(), null);
    }

    @Override
    public void onClose(Context context, AdReportData slotInfo) {
        AdEventTracker.getInstance().trackSkip(context, slotInfo.toJson(), null);
    }
}
