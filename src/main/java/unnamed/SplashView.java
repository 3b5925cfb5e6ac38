/*
 * The display side driven by the splash presenter: it toggles the skip button and sets the ad
 * bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public interface SplashView {

    void setSkipVisible(boolean visible);

    void setImage(Bitmap image);
}
