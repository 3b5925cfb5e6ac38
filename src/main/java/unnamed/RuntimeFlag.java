/*
 * Holds a process-wide enabled flag that starts off; both accessors lock the class, so a read sees
 * the latest write.
 */
package unnamed;

/**
 * <p> 程序的一些运行时标志</p>
 *
 */
public class RuntimeFlag {

    // 是否启用生效
    private static boolean enabled = false;

    public synchronized static boolean isEnabled() {
        return enabled;
    }

    public synchronized static void setEnabled(boolean enabled) {
        RuntimeFlag.enabled = enabled;
    }

}
