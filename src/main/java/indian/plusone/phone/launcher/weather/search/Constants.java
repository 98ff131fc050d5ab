package indian.plusone.phone.launcher.weather.search;

/**
 * Marker for the weather screens; WeatherActivity declares the values it uses itself.
 */
public interface Constants {
}
