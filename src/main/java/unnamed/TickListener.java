package unnamed;

/** Called by AsyncNetwork's loop once a second. */
public interface TickListener {
    void onTick(long now);
}
