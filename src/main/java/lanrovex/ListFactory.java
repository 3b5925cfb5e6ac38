/*
 * Creates an empty ArrayList whose element type is inferred at the call site.
 */
package lanrovex;

import java.util.ArrayList;

public class ListFactory {
    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }

}
