package lanrovex;

/**
 * @see {@link android.os.Process}
 */
public class ProcessRef {
    public static Class Class = RefClass.init(ProcessRef.class, android.os.Process.class);

    /**
     * Static method taking the new process name as a String.
     */
    @MethodParams(String.class)
    public static RefStaticMethod setArgV0;
}
