package unnamed;

/**
 * Receives the weather readings of WeatherIconHelper.
 */
public interface LifecycleListener {
    void onWeatherChanged(WeatherInfo weatherInfo);
}
