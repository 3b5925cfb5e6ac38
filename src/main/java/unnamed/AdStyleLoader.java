/*
 * Contract for loading an ad of one style into a container view.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.qihoo.msadsdk.config.ADStyle;

public interface AdStyleLoader {
    void load(Context context, ADStyle style, ViewGroup container, AdLoadCallback callback);
}
