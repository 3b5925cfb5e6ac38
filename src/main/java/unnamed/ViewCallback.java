package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Supplies the news views embedded in the charge screen.
 */
public interface ViewCallback {

    void requestNewsView(Context context, int type, Listener callback);

    interface Listener {
        void onNewsViewCreated(View newsView);
    }
}
