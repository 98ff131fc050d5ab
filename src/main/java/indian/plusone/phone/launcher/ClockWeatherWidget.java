/*
 * Drives the built-in clock and weather widget. init binds the clock, weather and text views from
 * the host view, applies the theme's colors and typeface, then calls onResume. onResume refreshes
 * the clock and weather, checks whether the day has changed, and registers a receiver for the
 * system's per-minute time tick that refreshes them again; unRegister removes that receiver. The
 * interface methods describe a fixed 1x1 widget that cannot be resized.
 */
package indian.plusone.phone.launcher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.TextView;

import indian.plusone.phone.launcher.pref.ThemePref;
import indian.plusone.phone.launcher.themehelper.ThemeManager;
import indian.plusone.phone.launcher.thstore.ThemeUtilities;
import indian.plusone.phone.launcher.views.DigitalClockView;
import indian.plusone.phone.launcher.widget.WeatherLayout;

import java.util.Calendar;

public class ClockWeatherWidget implements CustomAppWidget {

    /**
     * The screen the widget sits on; set in init and changed by updateScreenId.
     */
    long mScreenId;
    private LauncherActivity mLauncher;
    private WeatherLayout mWeatherView;
    private DigitalClockView clockView;

    ClockWeatherWidget() {
    }

    /**
     * Detects a new day by comparing today's day of month with the one stored under "_date"; for
     * example, a stored 14 and a current 15 send the broadcast and store 15.
     */
    public static void onReset(LauncherActivity activity) {
        try {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("_calendar", Context.MODE_PRIVATE);
            final Calendar calendar = Calendar.getInstance();
            int date = calendar.get(Calendar.DAY_OF_MONTH);
            int oldDate = sharedPreferences.getInt("_date", 0);
            if (oldDate != date) {
                // A stored 0 means nothing was saved yet, since a day of month is 1 to 31, so the
                // first run only records the date and sends nothing.
                if (oldDate != 0)
                    activity.sendBroadcast(new Intent("com.android.launcher.action.DATE_CHANGED").setPackage(activity.getPackageName()));
                sharedPreferences.edit().putInt("_date", date).apply();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Needs init first, because updateTime and the receiver registration use the views and
     * launcher it sets; any exception is swallowed, leaving the widget as it was.
     */
    public void onResume() {
        try {
            updateTime();
            onReset(mLauncher);
            if (mWeatherView != null)
                mWeatherView.onResume();
            // ACTION_TIME_TICK arrives once a minute, and each tick runs updateTime.
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
            ThemeUtilities.registerExported(mLauncher,timeTickReceiver, intentFilter);
        } catch (Exception ignored) {
        }
    }

    public void unRegister() {
        try {
            // Unregistering a receiver that is not registered throws, and that exception is
            // ignored here.
            mLauncher.unregisterReceiver(timeTickReceiver);
        } catch (Exception ignored) {
        }
    }

    public void init(LauncherActivity launcher, AppWidgetHostView hostView, long screenId) {
        this.mLauncher = launcher;
        this.mScreenId = screenId;
        clockView = hostView.findViewById(R.id.digitalClockView);
        mWeatherView = hostView.findViewById(R.id.weatherView);
        TextView timeText = hostView.findViewById(R.id.am_view);
        TextView dateText = hostView.findViewById(R.id.date_view);
        dateText.setTextColor(ThemePref.get().getClockDateColor());
        timeText.setTextColor(ThemePref.get().getClockTimeAmColor());
        // A null typeface leaves both text views with their default font.
        Typeface typeface = ThemeManager.get().getTheme().getWidgetDateTypeface();
        if (typeface != null) {
            dateText.setTypeface(typeface);
            timeText.setTypeface(typeface);
        }
        // Fills the clock and weather at once instead of waiting for the first minute tick.
        onResume();
    }

    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    private void updateTime() {
        // Weather is reloaded on every call, so each minute tick also starts a weather load.
        clockView.setCurrentTime();
        mWeatherView.load();
    }

    /*
    * interface Implementation
    * */

    @Override
    public int getPreviewImage() {
        return R.mipmap.launcher_po_icon;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_launcher_application;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.app_widget_layout;
    }

    @Override
    public String getLabel() {
        return "Launcher Widget";
    }

    @Override
    public int getMinSpanX() {
        return 1;
    }

    @Override
    public int getMinSpanY() {
        return 1;
    }

    /**
     * RESIZE_NONE together with the 1x1 spans below keeps the widget at exactly one cell.
     */
    @Override
    public int getResizeMode() {
        return AppWidgetProviderInfo.RESIZE_NONE;
    }

    @Override
    public int getSpanX() {
        return 1;
    }

    @Override
    public int getSpanY() {
        return 1;
    }

    public void updateScreenId(long newScreenId) {
        mScreenId = newScreenId;
    }


}
