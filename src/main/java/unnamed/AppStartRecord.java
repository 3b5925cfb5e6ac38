/*
 * Mutable record pairing an app name with its start count.
 */
package unnamed;

public class AppStartRecord {
    public String appName;
    public int times;
}
