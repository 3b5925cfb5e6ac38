/*
 * Reports whether a name exactly equals one of three fixed entries.
 */
package unnamed;

import java.util.Arrays;

public class NameFilter {
    private static final String[] entries = {"分身", "双开", "多开"};

    public static boolean isListed(String name) {
        return Arrays.asList(entries).contains(name);
    }
}
