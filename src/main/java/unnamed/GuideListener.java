package unnamed;

/**
 * Told by the charge screen's center view to stop a running guide animation.
 */
public interface GuideListener {
    void stopGuide();
}
