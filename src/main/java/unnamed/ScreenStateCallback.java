package unnamed;

/**
 * Screen events dispatched by ScreenRegistry (through ScreenDispatcher).
 */
public interface ScreenStateCallback {

    void onScreenOn();

    void onScreenOff();

    void onUserPresent();

    /** The screen was dismissed (home or recent-apps key). */
    void onScreenFinish();

    /** The state was refreshed (ScreenRegistry.notifyStateRefresh). */
    void onScreenResume();
}
