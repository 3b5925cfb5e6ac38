/*
 * Reports every feature flag as enabled; the flag number is ignored.
 */
package unnamed;

public class FeatureFlags {

    private static final String TAG = FeatureFlags.class.getSimpleName();

    public static boolean isEnabled(int flag) {
        return true;
    }
}
