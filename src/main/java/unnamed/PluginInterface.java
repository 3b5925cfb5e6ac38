package unnamed;

import android.content.Context;

/**
 * The host's statistics sink for the charge screen; StatisticsReporter forwards to it.
 */
public interface PluginInterface {

    void reportEvent(Context context, int id, int value);

    void reportEventDelayed(Context context, int id, int value);

    void reportString(String key);

    void reportStringValue(String key, int value);
}
