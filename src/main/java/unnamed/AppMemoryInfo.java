package unnamed;

public class AppMemoryInfo {
    /**
     * Application label.
     */
    public String label;

    /**
     * package name of application
     */
    public String packageName;

    /**
     * memory usage
     */
    public int memory;
}
