package unnamed;

/**
 * What the charge screen hears about the phone: calls (TelephonyMonitor), the keyguard
 * locking or unlocking (KeyguardHelper) and news results.
 */
public interface PhoneEventListener extends CellListener {

    void onScreenLocked();

    void onScreenUnlocked();

    void onNewsResult(String id, int newsid, int res);
}
