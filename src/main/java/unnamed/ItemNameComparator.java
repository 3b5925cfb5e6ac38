package unnamed;

import java.util.Comparator;

/**
 * Orders NamedItem objects by name. The raw Comparator requires every element to be a NamedItem,
 * or a ClassCastException is thrown.
 */
public class ItemNameComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return compareItems((NamedItem) a, (NamedItem) b);
    }

    public int compareItems(NamedItem a, NamedItem b) {
        // When either name is null, the result is -1 regardless of argument order. The ordering is
        // therefore not symmetric for null names.
        return a.getName() != null && b.getName() != null ? a.getName().compareTo(b.getName()) : -1;
    }
}
