package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts that replace the sign-in screens' string resources, by resource name. The app ships none,
 * so every name answers "" and the resource's own text shows.
 */
public class StringResources {

    private static final StringResources INSTANCE = new StringResources();

    private final Map<String, String> mStrings = new HashMap<String, String>();

    public static StringResources getInstance() {
        return INSTANCE;
    }

    public String getString(String id) {
        String value = mStrings.get(id);
        return value != null ? value : "";
    }
}
