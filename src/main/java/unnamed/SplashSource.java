/*
 * Contract for choosing a splash to show and recording each show.
 */
package unnamed;

import android.content.Context;

public interface SplashSource {

    SplashAd2 pickSplash(Context context);

    void recordShown(Context context, String appId);
}
