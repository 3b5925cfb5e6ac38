/*
 * Navigates to named views with config, animated or by request code, and returns results back.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

public interface PageNavigator {
    void jump(String nextView, Bundle config, boolean isSlideAnim);

    void jump(String nextView, Bundle config, int requestCode);

    void backView(int resultCode, Intent resultIntent);
}
