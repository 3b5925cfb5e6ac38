package unnamed;

import android.content.Context;

class AdEventReporter implements AdEventListener {
    @Override
    public void onShow(Context context, AdReportData slotInfo) {
        AdEventTracker.getInstance().reportShow(context, slotInfo.toJson(), null);
    }

    @Override
    public void onClick(Context context, AdReportData slotInfo) {
        AdEventTracker.getInstance().reportClick(context, slotInfo.toJson(), null);
    }

    @Override
    public void onClose(Context context, AdReportData slotInfo) {
        AdEventTracker.getInstance().reportClose(context, slotInfo.toJson(), null);
    }
}
