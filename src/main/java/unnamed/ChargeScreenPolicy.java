package unnamed;

/**
 * The charge screen is restricted while the cloud feature config has it switched off; its
 * settings then offer only the public-device switch.
 */
public class ChargeScreenPolicy {

    public static boolean isRestricted() {
        return !FeatureConfigManager.getInstance().isChargeScreenEnabled();
    }
}
