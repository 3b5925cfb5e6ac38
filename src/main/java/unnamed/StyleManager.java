package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The theme of the sign-in screens, by resource name. The app ships no theme of its own, so every
 * resource answers an item with an empty value and is shown as the resource defines it.
 */
public class StyleManager {

    private static final StyleManager INSTANCE = new StyleManager();

    private final Map<String, StyleItem> mStyles = new HashMap<String, StyleItem>();

    public static StyleManager get() {
        return INSTANCE;
    }

    /** "pkg:type/name" gives "name". */
    public static String extractId(String resourceName) {
        if (resourceName == null) {
            return "";
        }
        return resourceName.substring(resourceName.lastIndexOf('/') + 1);
    }

    public StyleItem getStyle(String id) {
        StyleItem item = mStyles.get(id);
        return item != null ? item : new StyleItem(id, "", "");
    }

    public StyleItem getStyle(Context context, int resId) {
        return getStyle(extractId(context.getResources().getResourceName(resId)));
    }
}
