/*
 * Shows the current weather (icon glyph, temperature, city and condition) on the launcher desktop.
 * load checks the desktop-weather preference, location permission and location providers, then
 * fetches fresh data only when the last successful result is more than 30 minutes old. When a
 * check or fetch fails, setError shows cached weather if there is any, and writes the error text
 * only when there is none. A click opens WeatherActivity and raises its static isWeatherChanged
 * flag, which onResume clears after reloading the cache. Text colours come from ThemePref, and
 * error text uses a translucent version of the main colour.
 */
package indian.plusone.phone.launcher.widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.pref.ThemePref;
import indian.plusone.phone.launcher.views.WeatherTextView;
import indian.plusone.phone.launcher.weather.WeatherActivity;
import indian.plusone.phone.launcher.weather.model.WeatherResult;
import indian.plusone.phone.launcher.weather.search.WeatherPreference;
import indian.plusone.phone.launcher.weather.util.WeatherApi;

import java.util.Locale;

public class WeatherLayout extends FrameLayout implements View.OnClickListener {

    private WeatherTextView mWeatherIconText;
    private TextView mWeatherTemp;
    private TextView mWeatherCity;
    private TextView mWeatherCondition;

    private int textColor = Color.WHITE;
    /**
     * Same colour as textColor with alpha 150 out of 255; used only for error text.
     */
    private int textColorDisable = Color.WHITE;

    /**
     * Time in milliseconds of the last successful fresh or cached result. Starting at 0 makes the
     * first load fetch.
     */
    private long time = 0;

    public WeatherLayout(Context context) {
        this(context, null);
    }

    public WeatherLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated into this view. In the layout editor the constructor stops before
     * reading ThemePref or registering the click listener.
     */
    public WeatherLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View.inflate(getContext(), R.layout.layout_weather, this);
        mWeatherIconText = findViewById(R.id.image_cloud);
        mWeatherTemp = findViewById(R.id.temp_view);
        mWeatherCity = findViewById(R.id.weather_city);
        mWeatherCondition = findViewById(R.id.weather_status);

        if (isInEditMode()) {
            return;
        }

        textColor = ThemePref.get(context).getWeatherTextColor();
        mWeatherTemp.setTextColor(textColor);
        mWeatherIconText.setTextColor(ThemePref.get(context).getWeatherIconColor());
        mWeatherCity.setTextColor(textColor);
        mWeatherCondition.setTextColor(textColor);
        // Example: white 0xFFFFFFFF becomes 0x96FFFFFF, which keeps the colour and lowers the
        // alpha to 150.
        textColorDisable = Color.argb(150, Color.red(textColor), Color.green(textColor), Color.blue(textColor));

        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void load() {

        if (!AppPref.get().isDesktopWeatherInfo()) {
            // INVISIBLE, not GONE, so the widget still takes up its space in the layout.
            setVisibility(INVISIBLE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        if (!hasPermission()) {
            setError(getResources().getString(R.string.po_no_locaion_permission));
            return;
        }

        if (!isLocationEnabled()) {
            setError(getResources().getString(R.string.po_no_locaion));
            return;
        }
        // 30 * 60 * 1000 is 1,800,000 ms. Any success, including a cache read, resets time and
        // delays the next fetch.
        if (System.currentTimeMillis() - time > 30 * 60 * 1000) {
            refresh(false);
        }
    }

    private void refresh(boolean load) {
        WeatherApi.loadCurrentWeather(getContext(), WeatherApi.API.OPEN, false, load, new WeatherApi.WeatherListener() {
            @Override
            public void onResponse(WeatherResult data, WeatherApi.API api, boolean refresh) {
                time = System.currentTimeMillis();

                // Every success callback repeats this rendering, so a change to how weather is
                // shown must be made in all three of them.
                mWeatherIconText.setText(data.getIdIconCode());
                mWeatherTemp.setTextColor(textColor);
                boolean isMetric = WeatherPreference.getTemperatureUnit(getContext()).equals("metric");
                double tempInFar = data.getTemp();
                // The reported temperature is treated as Fahrenheit. Example: 68 gives (68 - 32) *
                // 5 / 9 = 20, which is shown with a "C" suffix when the unit preference is
                // "metric".
                float tempInCel = (float) ((tempInFar - 32) * 5 / 9);
                float temp = (float) (isMetric ? tempInCel : tempInFar);

                // "%.0f" rounds to a whole degree, so 71.6 is shown as 72.
                String formattedTemp = String.format(Locale.getDefault(), "%.0f", temp);
                mWeatherTemp.setText(getResources().getString(indian.plusone.phone.launcher.weather.R.string.temperature_with_degree, formattedTemp) + (isMetric ? "C" : "F"));
                mWeatherCity.setText(data.getCityName() + "");
                mWeatherCondition.setText(data.getDescription() + "");
            }

            @Override
            public void onError(String error) {
                // A null or empty error is shown as the no-location message, and any other error
                // becomes empty text. In both cases setError tries the cache first.
                if (error == null || error.isEmpty()) {
                    setError(getResources().getString(R.string.po_no_locaion));
                } else setError("");

            }
        });
    }

    /**
     * Never fetches and ignores the 30-minute rule. It only reloads the cache once after
     * WeatherActivity marked a change, then clears the flag so later resumes don't reload.
     */
    public void onResume() {
        if (!AppPref.get().isDesktopWeatherInfo()) {
            return;
        }
        if (WeatherActivity.isWeatherChanged) {
            loadCache();
            WeatherActivity.isWeatherChanged = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (!AppPref.get().isDesktopWeatherInfo()) {
            return;
        }
        // The flag is raised before the activity starts, so that on return onResume reloads the
        // cache.
        WeatherActivity.isWeatherChanged = true;
        Intent intent = new Intent(getContext(), WeatherActivity.class);
        getContext().startActivity(intent);
    }

    private boolean isLocationEnabled() {
        LocationManager lm = (LocationManager)
                getContext().getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS provider or the network provider counts as location being on.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean hasPermission() {
        int hasFineLocationPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int hasCoarseLocationPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        // Either fine or coarse location permission is enough.
        return hasFineLocationPermission == PackageManager.PERMISSION_GRANTED || hasCoarseLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void loadCache() {
        // Errors are ignored here, so a failed cache read leaves the current text as it is.
        WeatherApi.loadCachedWeather(getContext(), new WeatherApi.WeatherListener() {
            @Override
            public void onResponse(WeatherResult data, WeatherApi.API api, boolean refresh) {
                time = System.currentTimeMillis();

                mWeatherIconText.setText(data.getIdIconCode());
                mWeatherTemp.setTextColor(textColor);
                boolean isMetric = WeatherPreference.getTemperatureUnit(getContext()).equals("metric");
                double tempInFar = data.getTemp();
                float tempInCel = (float) ((tempInFar - 32) * 5 / 9);
                float temp = (float) (isMetric ? tempInCel : tempInFar);

                String formattedTemp = String.format(Locale.getDefault(), "%.0f", temp);
                mWeatherTemp.setText(getResources().getString(indian.plusone.phone.launcher.weather.R.string.temperature_with_degree, formattedTemp) + (isMetric ? "C" : "F"));
                mWeatherCity.setText(data.getCityName() + "");
                mWeatherCondition.setText(data.getDescription() + "");
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private void setError(String error) {
        // Cached weather is tried first. The error text is written only when loadCachedWeather reports
        // that there was nothing to show.
        boolean cache = WeatherApi.loadCachedWeather(getContext(), new WeatherApi.WeatherListener() {
            @Override
            public void onResponse(WeatherResult data, WeatherApi.API api, boolean refresh) {
                // The cached result also stamps time, so load then waits another 30 minutes before
                // fetching fresh data.
                time = System.currentTimeMillis();

                mWeatherIconText.setText(data.getIdIconCode());
                mWeatherTemp.setTextColor(textColor);
                boolean isMetric = WeatherPreference.getTemperatureUnit(getContext()).equals("metric");
                double tempInFar = data.getTemp();
                float tempInCel = (float) ((tempInFar - 32) * 5 / 9);
                float temp = (float) (isMetric ? tempInCel : tempInFar);

                String formattedTemp = String.format(Locale.getDefault(), "%.0f", temp);
                mWeatherTemp.setText(getResources().getString(indian.plusone.phone.launcher.weather.R.string.temperature_with_degree, formattedTemp) + (isMetric ? "C" : "F"));
                mWeatherCity.setText(data.getCityName() + "");
                mWeatherCondition.setText(data.getDescription() + "");
            }

            @Override
            public void onError(String error) {

            }
        });

        // Cached weather was shown, so no error text is needed
        if (cache) return;


        // Only the temperature field carries the error, in the dimmed colour; the other three
        // fields are blanked.
        mWeatherTemp.setTextColor(textColorDisable);
        mWeatherTemp.setText(error);
        mWeatherCity.setText("");
        mWeatherCondition.setText("");
        mWeatherIconText.setText("");
    }
}
