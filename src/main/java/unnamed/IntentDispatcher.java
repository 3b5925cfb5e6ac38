/*
 * Hook that delivers plugin intents and in-process broadcasts for the intent launcher.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public interface IntentDispatcher {
    boolean sendIntent(Context context, Intent intent, String packageName, String className, int pluginId);

    void onLocalBroadcast(Context context, String packageName, Intent intent);
}
