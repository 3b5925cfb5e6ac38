package lanrovex;

/**
 * Start-up hook of the engine's miscellaneous per-process settings. This build keeps none, so
 * there is nothing to load.
 */
public class MiscHelper {

    public static void init() {
    }
}
