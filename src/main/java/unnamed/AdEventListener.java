package unnamed;

import android.content.Context;

/**
 * Told when a splash slot's ad is shown, clicked or closed.
 */
interface AdEventListener {
    void onShow(Context context, AdReportData slotInfo);

    void onClick(Context context, AdReportData slotInfo);

    void onClose(Context context, AdReportData slotInfo);
}
