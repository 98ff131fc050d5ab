/*
 * Static helpers that read and write weather settings in two separate stores. The app's default
 * shared preferences hold the temperature unit, the hide-description flag and the geocoder flag. A
 * private "config" file holds the saved city and country code, the use-location flag and the last
 * update time. A key must be read from the same store it was written to.
 */
package indian.plusone.phone.launcher.weather.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WeatherPreference {

    private static final String UNIT_TYPE_METRIC = "metric";
    private static final String UNIT_TYPE_IMPERIAL = "imperial";
    private static final String WEATHER_PREFERENCE_CONFIG = "config";
    private static final String WS_CITY = "city";
    private static final String WS_COUNTRY_CODE = "country_code";
    private static final String SAVE_LAST_UPDATE_TIME = "last_update";

    /**
     * temperature unit user chosen
     *
     * @return "metric" or "imperial"
     */
    public static String getTemperatureUnit(Context context) {

        // Falls back to "metric" until a unit is saved; the key literal must match the one in
        // saveTemperatureUnit.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "temperature_pref_key", UNIT_TYPE_METRIC);
    }

    /**
     * write temperature unit to preference
     */
    public static void saveTemperatureUnit(Context context, boolean isMetric) {
        // Starts as imperial, so passing false stores "imperial".
        String unit = UNIT_TYPE_IMPERIAL;
        if (isMetric) {
            unit = UNIT_TYPE_METRIC;
        }
        // commit writes synchronously; its success result is ignored.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                "temperature_pref_key",
                unit).commit();
    }

    /**
     * whether the weather description should be hidden
     */
    public static boolean hideDescription(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "hide_desc_pref_key", false);
    }

    /**
     * saved city and country code
     */
    public static String[] getCityAndCode(Context context) {
        SharedPreferences pos =
                context.getSharedPreferences(WEATHER_PREFERENCE_CONFIG, Context.MODE_PRIVATE);
        // Returns a two-element array with the city at index 0 and the code at index 1, defaulting
        // to London and UK when none is stored.
        return new String[]{pos.getString(WS_CITY, "London"), pos
                .getString(WS_COUNTRY_CODE, "UK")};
    }

    /**
     * whether the geocoder should be used
     */
    public static boolean isGeocoderEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "widget_use_geocoder_pref_key", false);
    }

    /**
     * whether the current location should be used
     */
    public static boolean isUseLocationEnabled(Context context) {
        SharedPreferences weatherPreference = context.getSharedPreferences(WEATHER_PREFERENCE_CONFIG, Context.MODE_PRIVATE);
        // Defaults to true, so location is used until it is explicitly turned off.
        return weatherPreference.getBoolean("use_my_location_pref_key", true);
    }

    public static void setUseLocationEnabled(Context context, boolean shouldUseLocation) {
        SharedPreferences weatherPreference = context.getSharedPreferences(WEATHER_PREFERENCE_CONFIG, Context.MODE_PRIVATE);
        weatherPreference.edit().putBoolean("use_my_location_pref_key", shouldUseLocation).commit();
    }

    public static long saveLastUpdateTimeMillis(Context context) {
        SharedPreferences config =
                context.getSharedPreferences(WEATHER_PREFERENCE_CONFIG, Context.MODE_PRIVATE);
        // Reads the clock once so the stored and returned values are identical.
        long time = System.currentTimeMillis();
        // apply writes asynchronously, so this returns before the value reaches disk.
        config.edit().putLong(SAVE_LAST_UPDATE_TIME, time).apply();
        return time;
    }

    public static long getLastUpdateTimeMillis(Context context) {
        SharedPreferences s =
                context.getSharedPreferences(WEATHER_PREFERENCE_CONFIG, Context.MODE_PRIVATE);
        // Returns 0 if no update was ever saved, so elapsed time measured against it is very
        // large.
        return s.getLong(SAVE_LAST_UPDATE_TIME, 0);
    }

}
