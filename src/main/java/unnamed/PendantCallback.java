package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Supplies the pendant (small ad/feature view) shown on the charge screen.
 */
public interface PendantCallback {

    void requestPendant(Context context, int scene, int subscene, Listener callback);

    View createPendantView(Context context, int scene, int subscene);

    interface Listener {
        void onPendantReady();
    }
}
