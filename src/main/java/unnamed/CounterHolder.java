package unnamed;

/**
 * Exposes a private static counter through getCount; its default is 0.
 */
public class CounterHolder {

    private static int count;

    public static int getCount() {
        return count;
    }
}
