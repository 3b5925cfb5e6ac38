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
        // When either name is null, the result is -1 regardless of argument order. The ordering is
        // therefore not symmetric for null names.
        return a.getPackageName() != null && b.getPackageName() != null ? a.getPackageName().compareTo(b.getPackageName()) : -1;
    }
}
