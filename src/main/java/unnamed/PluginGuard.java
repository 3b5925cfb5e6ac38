package unnamed;

/**
 * Tells whether the ROM guards the charge screen itself: a ROM whose ro.build.uiversion starts
 * with "360" ships its own, so the cloud opening (SecurityAppManager.handleUpdateCheck) leaves
 * this one closed, as ChargeScreenHelper.showGuideIfNeeded leaves out the guide there.
 */
public class PluginGuard {

    public static boolean isGuarded() {
        return SystemPropertyUtils.is360Rom();
    }
}
