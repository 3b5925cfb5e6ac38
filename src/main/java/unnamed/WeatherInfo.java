package unnamed;

import com.qihoo360.chargescreensdk.weather.FwWeather;

/**
 * A weather reading of the charge screen, as WeatherIconHelper hands it to its listeners.
 */
public class WeatherInfo {
    public FwWeather weather;
}
