package unnamed;

/** An entry keyed by a package name (AppEntry); ItemNameComparator orders entries by it. */
public interface PackageNameHolder {
    String getPackageName();
}
