package unnamed;

/**
 * Receives the clock readings of TimeWeatherRegistry.
 */
public interface TimeListener {
    void onTimeChanged(TimeInfo timeInfo);
}
