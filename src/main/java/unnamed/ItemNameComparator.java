package unnamed;

import java.util.Comparator;

/**
 * Orders PackageNameHolder objects by their key. The raw Comparator requires every element to be one,
 * or a ClassCastException is thrown.
 */
public class ItemNameComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return compareItems((PackageNameHolder) a, (PackageNameHolder) b);
    }

    public int compareItems(PackageNameHolder a, PackageNameHolder b) {
        // Null names sort after all non-null names, and two null names compare as equal.
        return a.getPackageName() != null && b.getPackageName() != null ? a.getPackageName().compareTo(b.getPackageName())
                : (a.getPackageName() == null ? (b.getPackageName() == null ? 0 : 1) : -1);
    }
}
