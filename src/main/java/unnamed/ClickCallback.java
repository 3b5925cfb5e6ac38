package unnamed;

/**
 * An action a page hands to its view, run when the user triggers it (a tap, the keyboard's done).
 */
public interface ClickCallback {
    void call();
}
