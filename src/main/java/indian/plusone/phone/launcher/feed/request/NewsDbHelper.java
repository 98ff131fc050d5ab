/*
 * Reads and writes three card flags in the private "feed_cards" preferences, each getter with its
 * own default: weather and trending shown until turned off, the opt-out box hidden until turned
 * on.
 */
package indian.plusone.phone.launcher.feed.request;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The feed page's card show flags, chosen on the manage-cards screen: the weather card, the
 * trending card and the opt-out box.
 */
public class NewsDbHelper {

    private static final String PREF_NAME = "feed_cards";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean showWeather(Context context) {
        return prefs(context).getBoolean("show_weather", true);
    }

    public static void setShowWeather(Context context, boolean show) {
        // commit writes to disk before returning, so it blocks the calling thread; the other
        // setters do the same.
        prefs(context).edit().putBoolean("show_weather", show).commit();
    }

    public static boolean showTrends(Context context) {
        return prefs(context).getBoolean("show_trends", true);
    }

    public static void setShowTrends(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_trends", show).commit();
    }

    public static boolean showOpted(Context context) {
        return prefs(context).getBoolean("show_opted", false);
    }

    public static void setShowOpted(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_opted", show).commit();
    }
}
