package indian.plusone.phone.launcher.weather.search;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public class Utils {

    /**
     * Wind speed unit for the chosen unit system: the screens show metres per second for metric
     * and miles per hour for imperial.
     */
    public static String getSpeedScale(Context context) {
        return WeatherPreference.getTemperatureUnit(context).equals("metric") ? "m/s" : "mph";
    }

    /**
     * Time of day of a System.currentTimeMillis() value, in the device's 12/24-hour format.
     */
    public static String formatLastUpdateTime(Context context, long timeMillis) {
        return DateFormat.getTimeFormat(context).format(new Date(timeMillis));
    }

    /**
     * Time of day of a Unix time in seconds (sunrise, sunset), in the device's 12/24-hour format.
     */
    public static String unixTimeToFormatTime(Context context, long unixTime) {
        return DateFormat.getTimeFormat(context).format(new Date(unixTime * 1000L));
    }
}
