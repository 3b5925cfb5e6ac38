package unnamed;

import android.content.Context;
import android.content.res.Resources;

/**
 * Resources of the frame the charge screen runs in (the host app's, when a host frame is
 * active).
 */
public class FrameResources {

    public static Resources resources;

    public static void init() {
        Context context = SecurityAppManager.getAppContext();
        if (context != null) {
            resources = context.getResources();
        }
    }
}
