package unnamed;

/**
 * The "pendant2" section of the cloud config, as PendantConfigLoader reads it and PendantPref
 * keeps it.
 */
public class PendantConfig {
    boolean enabled;
    long startTime;
    long endTime;
    int type;
    String name;
    String iconUrl;
    String webUrl;
    int installType;
    String title;
    String hit;
    String clickText;
    String packageName;
    String dependPkg;
}
