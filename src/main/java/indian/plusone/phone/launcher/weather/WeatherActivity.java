/*
 * Shows the current weather for a saved place and lets the user refresh it from the device
 * location or pick a city from a search list. On start the views are filled from the cached
 * result; if there is none, fresh data is loaded. The refresh button and swipe gesture check
 * permission, then ask the network or GPS provider for one fix. The location listener rounds that
 * fix, ignores it when it is close to the saved point, and otherwise saves it and calls reload.
 * reload reads the saved coordinates, fetches through WeatherApi and hands the result to
 * updateCurrentWeather, which converts units, fills the views and writes the city back. The
 * "config" preferences are the shared state: fixes, city picks and reloads all read and write the
 * same latitude, longitude and city keys.
 */
package indian.plusone.phone.launcher.weather;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.github.ahmadnemati.wind.WindView;
import com.github.ahmadnemati.wind.enums.TrendType;

import indian.plusone.phone.launcher.weather.model.CitySearch;
import indian.plusone.phone.launcher.weather.model.WeatherResult;
import indian.plusone.phone.launcher.weather.search.CityParser;
import indian.plusone.phone.launcher.weather.search.Constants;
import indian.plusone.phone.launcher.weather.search.Utils;
import indian.plusone.phone.launcher.weather.search.WeatherPreference;
import indian.plusone.phone.launcher.weather.util.WeatherApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherActivity extends Activity implements Constants{
    /**
     * The result on screen. It is replaced by the cache or by each network response, and
     * updateCurrentWeather reads it.
     */
    public WeatherResult mWeather;
    private TextView mIconWeatherView;
    private TextView mTemperatureView;
    private TextView mDescriptionView;
    private TextView mHumidityView;
    private TextView mPressureView;
    private TextView mIconPressureView;
    private TextView mWindSpeedView;
    private TextView mIconWindView;
    private TextView mIconHumidityView;
    private TextView mCloudinessView;
    private TextView mIconCloudinessView;
    private TextView mLastUpdateView;
    private TextView mSunriseView;
    private TextView mSunsetView;
    private TextView mIconSunriseView;
    private TextView mIconSunsetView;
    private WindView mWindView;
    private SearchView mSearchView;
    private AlertDialog mProgressDialog;
    private List<CitySearch> mCities;
    private SearchCityAdapter mSearchCityAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Static, so it outlives this instance. It is reset to false in onCreate and set to true after
     * a unit toggle or a loaded response.
     */
    public static boolean isWeatherChanged;

    /**
     * These resource strings are loaded by weatherConditionsIcons. They must be filled before
     * initializeTextView sets the icon texts and before updateCurrentWeather builds labels.
     */
    private String mPercentSign;
    private String mPressureMeasurementMetric;
    private String mPressureMeasurementIm;
    private String mSpeedScale;
    private String mIconWind;
    private String mIconHumidity;
    private String mIconPressure;
    private String mIconCloudiness;
    private String mIconSunrise;
    private String mIconSunset;
    public Context storedContext;
    private LocationManager locationManager;
    /**
     * Several methods reassign this to the same "config" file, so every reader and writer here
     * works on one set of keys.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Gets fixes from either provider. The timeout runnables also call it directly with a last
     * known location. The steps are: round the fix, compare it with the saved point, store it if
     * it moved, then reload or report that there is no network.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A fix can arrive after the activity has finished. Views and dialogs are not touched
            // then.
            if (WeatherActivity.this.isFinishing() || WeatherActivity.this.isDestroyed()) return;

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            final String latitude;
            final String longitude;
            try {
                // Coordinates are rounded to two decimals before comparing and saving, so 51.5074
                // becomes "51.51" (with a dot in every locale, for parseFloat below). If
                // formatting fails, the spinner is stopped and the fix is dropped.
                latitude = String.format(Locale.US, "%1$.2f", location.getLatitude());
                longitude = String.format(Locale.US, "%1$.2f", location.getLongitude());
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(false);
                    }
                });
                return;
            }
            try {
                // Removing the listener makes one request handle one fix. Later fixes come only
                // from the fallback in the timeout runnables.
                if (ContextCompat.checkSelfPermission(WeatherActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    locationManager.removeUpdates(mLocationListener);
                }

                // The network check is made before anything is saved. Its result picks between
                // reload(true) and the no-internet toast below.
                final boolean networkAvailable = WeatherApi.isNetworkAvailable(WeatherActivity.this);

                mSharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
                // Measures from the last saved fix. With nothing saved, both keys default to 0.0,
                // so the first fix is compared against that point.
                double distance = WeatherApi.distance(
                        mSharedPreferences.getFloat("latitude", 0.0f),
                        mSharedPreferences.getFloat("longitude", 0.0f),
                        Float.parseFloat(latitude),
                        Float.parseFloat(longitude));

                if (WeatherActivity.this.isFinishing() || WeatherActivity.this.isDestroyed()) return;

                // A fix closer than 30, as measured by WeatherApi.distance, counts as no move.
                // Nothing is stored or reloaded, and the dialog and spinner are closed.
                if (Math.abs(distance) < 30.0) {
                    mProgressDialog.dismiss();
                    mRefreshLayout.setRefreshing(false);
                    return;
                }

                // Only a moved fix reaches here. commit writes synchronously, so reload, which
                // reads these two keys, sees the new values.
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putFloat("latitude", Float.parseFloat(latitude));
                editor.putFloat("longitude", Float.parseFloat(longitude));
                editor.commit();

                // Passing true tells WeatherApi, through reload, that the data should follow the
                // device location rather than a picked city.
                if (networkAvailable) {
                    mRefreshLayout.setRefreshing(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reload(true);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (WeatherActivity.this.isFinishing() || WeatherActivity.this.isDestroyed()) return;

                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            mRefreshLayout.setRefreshing(false);
                            Toast.makeText(WeatherActivity.this, R.string.po_no_internet, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } catch (Exception e) {
                // Any exception in the save or reload steps ends the same way: the spinner stops
                // and the fix is dropped.
                mRefreshLayout.setRefreshing(false);
            }
        }


        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * A dialog still showing is dismissed when the activity stops. Location updates are removed
     * only in onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Masks the size bits out of screenLayout. Large and extra-large layouts count as tablets;
     * every smaller class does not.
     */
    public boolean isTablet() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE
                || (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set status bar color for Android 5.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0xFF8900FA);
        }

        // Set orientation based on device size
        if (isTablet()) {
            // Tablets may rotate freely; every other device is held in portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Reset weather state
        isWeatherChanged = false;

        setContentView(R.layout.activity_weather);

        // Initialize UI components
        mRefreshLayout = findViewById(R.id.swipe_refresh);
        // An empty result is set first, so mWeather is not null before loadFromCache replaces it
        // or a load completes.
        mWeather = new WeatherResult();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        mWindView = findViewById(R.id.windview);
        mSharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);

        // Initialize UI elements
        weatherConditionsIcons();
        // Order matters. The icon strings loaded just above are used by initializeTextView, the
        // views it looks up must exist before loadFromCache fills them, and initSearch reads the
        // preferences opened above.
        initializeTextView();
        loadFromCache();
        initSearch();

        // Setup temperature unit toggle
        ToggleButton chkState = findViewById(R.id.chkState);
        // The toggle is checked when the stored unit equals "metric". A change saves the new state
        // and redraws from the current result with isCached true, so the last-update time is kept.
        boolean isMetric = WeatherPreference.getTemperatureUnit(WeatherActivity.this).equals("metric");
        chkState.setChecked(isMetric);

        chkState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WeatherPreference.saveTemperatureUnit(getApplicationContext(), isChecked);
                updateCurrentWeather(true);
                isWeatherChanged = true;
            }
        });

        // Setup refresh button
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both refresh paths go through requestLocation, which asks for permission first
                // when fine location is not granted.
                requestLocation();
            }
        });

        // Setup swipe-to-refresh
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestLocation();
            }
        });
    }

    /**
     * Wires the city search overlay. The search button shows the overlay and reseeds the list.
     * Typing two or more characters runs the adapter's filter. Closing hides the overlay.
     */
    private void initSearch() {
        RecyclerView searchCityRecyclerView = findViewById(R.id.search_recycler_view);
        searchCityRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mCities = new ArrayList<>();
        // The adapter shares mCities by reference. Clearing or filling it on either side changes
        // what is displayed.
        mSearchCityAdapter = new SearchCityAdapter(this, mCities);
        searchCityRecyclerView.setAdapter(mSearchCityAdapter);
        // Opening search empties the shared list, then loadLastFoundCity adds the saved city back,
        // if any, so the overlay starts with at most one entry.
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.search_root).setVisibility(View.VISIBLE);
                mSearchView.setQuery("", false);
                mCities.clear();
                mSearchView.setIconified(false);
                loadLastFoundCity();
            }
        });

        mSearchView = findViewById(R.id.search_view);
        // If the layout has no search view, the query listeners are not set and the initial
        // seeding below does not run.
        if (mSearchView == null) {
            return;
        }
        mSearchView.setQueryHint(getString(R.string.hint_activity_search));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Queries of zero or one character clear the list. "Pa" and longer go to the
                // filter, which looks up cities off the UI thread.
                if (s.length() > 1) {
                    mSearchCityAdapter.getFilter().filter(s);
                } else {
                    mCities.clear();
                    mSearchCityAdapter.notifyDataSetChanged();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (s.length() > 1) {
                    mSearchCityAdapter.getFilter().filter(s);
                } else {
                    mCities.clear();
                    mSearchCityAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                findViewById(R.id.search_root).setVisibility(View.GONE);
                // Returning false lets SearchView run its own close handling too.
                return false;
            }
        });
        loadLastFoundCity();
    }

    /**
     * Converts the stored values to the chosen units, formats them, fills every label and the wind
     * view, and writes the city back to preferences. A null result leaves the screen unchanged.
     */
    private void updateCurrentWeather(boolean isCached) {
        if (mWeather == null) return;

        mSpeedScale = Utils.getSpeedScale(this);
        boolean isMetric = WeatherPreference.getTemperatureUnit(this).equals("metric");

        // Temperature conversion
        double temp = mWeather.getTemp();
        // In metric the stored temperature goes through (t - 32) * 5 / 9, so 77 becomes 25.0 and
        // is shown as "25". Otherwise it is shown as stored.
        float temperature = (float) (isMetric ? ((temp - 32) * 5 / 9) : temp);

        // Pressure conversion
        double pres = mWeather.getPressure();
        // OpenWeatherMap gives hectopascals in every unit system; imperial shows inches of mercury:
        // 1013.2 / 33.8639 ≈ 29.92.
        float pressure = (float) (isMetric ? pres : (pres / 33.863886666667f));

        // Wind speed conversion
        double spe = mWeather.getSpeed();
        // In metric the speed is multiplied by 0.44704, so 10 becomes 4.4704 and is shown as
        // "4.5". Otherwise it is shown as stored.
        float speed = (float) (isMetric ? (spe * 0.447040f) : spe);

        // Format values
        String formattedTemp = String.format(Locale.getDefault(), "%.0f", temperature);
        String formattedPressure = String.format(Locale.getDefault(), "%.1f", pressure);
        String formattedWindSpeed = String.format(Locale.getDefault(), "%.1f", speed);

        // Update timestamp
        String lastUpdateTime = isCached ?
                Utils.formatLastUpdateTime(this, WeatherPreference.getLastUpdateTimeMillis(this)) :
                Utils.formatLastUpdateTime(this, WeatherPreference.saveLastUpdateTimeMillis(this));

        // Sunrise and sunset times
        String sunrise = mWeather.getSunrise();
        String sunset = mWeather.getSunset();

        // Handle background image loading
        if (mWeather.getIdIcon().equals("05d")) {
            Glide.with(this)
                    .load(Uri.parse("file:///android_asset/bg/" + mWeather.getIdIcon() + ".jpg"))
                    .into((ImageView) findViewById(R.id.image_bg));
        } else {
            Glide.with(this)
                    .load(Uri.parse("file:///android_asset/bg/" + mWeather.getIdIcon() + ".webp"))
                    .into((ImageView) findViewById(R.id.image_bg));
        }

        // Update UI with weather data
        mIconWeatherView.setText(mWeather.getIdIconCode());
        mTemperatureView.setText(getString(R.string.temperature_with_degree, formattedTemp));

        // Update description if not hidden
        if (!WeatherPreference.hideDescription(this)) {
            mDescriptionView.setText(mWeather.getDescription());
        } else {
            mDescriptionView.setText(" ");
        }

        // Update weather details
        mHumidityView.setText(getString(R.string.humidity_label, String.valueOf(mWeather.getHumidity()), mPercentSign));
        mPressureView.setText(getString(R.string.pressure_label, formattedPressure,
                isMetric ? mPressureMeasurementMetric : mPressureMeasurementIm));

        mWindSpeedView.setText(getString(R.string.wind_label, formattedWindSpeed, mSpeedScale));

        // Cloudiness view handling
        findViewById(R.id.lin_main_cloudiness).setVisibility(
                mWeather.getApi() == WeatherApi.API.OPEN ? View.VISIBLE : View.GONE);
        mCloudinessView.setText(getString(R.string.cloudiness_label, String.valueOf(mWeather.getClouds()), mPercentSign));

        // Update time information
        mLastUpdateView.setText(getString(R.string.last_update_label, lastUpdateTime));
        mSunriseView.setText(getString(R.string.sunrise_label, sunrise));
        mSunsetView.setText(getString(R.string.sunset_label, sunset));

        // Update location title
        ((TextView) findViewById(R.id.main_title)).setText(
                mWeather.getCityName() + ", " + mWeather.getCountryCode());

        // Save location data
        SharedPreferences.Editor sharedPrefs = mSharedPreferences.edit();
        sharedPrefs.putString("city", mWeather.getCityName());
        sharedPrefs.putString("country_code", mWeather.getCountryCode());
        sharedPrefs.apply();

        // Update wind view
        mWindView.setPressure(pressure);
        mWindView.setPressureUnit(isMetric ? mPressureMeasurementMetric : mPressureMeasurementIm);
        mWindView.setWindSpeed(speed);
        mWindView.setWindSpeedUnit(mSpeedScale);
        mWindView.setTrendType(TrendType.UP);
        mWindView.start();
    }


    /**
     * Removes any updates still registered, including the continuous ones that the timeout
     * fallbacks may start.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(mLocationListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * With a cached result, shows it and stops. Without one, the network decides the next step.
     * With network, the user is sent to location settings when no location can be found, else a
     * load starts. Without network, a dialog appears whose OK closes the activity.
     */
    private void loadFromCache() {
        WeatherResult cache = WeatherApi.getCachedWeather(this);
        if (cache != null) {
            mWeather = cache;
            updateCurrentWeather(true);
        } else {
            if (WeatherApi.isNetworkAvailable(this)) {
                if (isNoLocation()) {
                    showSettingsAlert();
                } else {
                    reload(false);
                }
            } else {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.po_no_internet)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    /**
     * Returns true only when no coordinates are saved, permission is granted, no last best
     * location exists, and neither the GPS nor the network provider is usable. A saved value of
     * exactly -1 counts as missing.
     */
    private boolean isNoLocation() {
        mSharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        float latitude = mSharedPreferences.getFloat("latitude", -1);
        float longitude = mSharedPreferences.getFloat("longitude", -1);
        if (latitude != -1 && longitude != -1) {
            return false;
        }
        // Without permission, a request starts and false is returned. The grant then reaches
        // onRequestPermissionsResult, which runs loadFromCache again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
            return false;
        }
        if (WeatherApi.getLastBestLocation(this) != null) {
            return false;
        }
        // A provider counts only if the device has it and it is enabled.
        boolean gpsProvider = locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsProvider && !networkProvider) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the views and sets their fonts. The icon views use the weather icon font, with
     * glyph strings taken from the fields loaded by weatherConditionsIcons.
     */
    private void initializeTextView() {
        Typeface weatherFont = Typeface.createFromAsset(getAssets(), "font/weathericons-regular-webfont.ttf");
        Typeface robotoThin = Typeface.createFromAsset(getAssets(), "font/Roboto-Thin.ttf");
        Typeface robotoLight = Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf");
        mWindView.setTypeface(robotoLight);
        mIconWeatherView = findViewById(R.id.main_weather_icon);
        mTemperatureView = findViewById(R.id.main_temperature);
        mDescriptionView = findViewById(R.id.main_description);
        mPressureView = findViewById(R.id.main_pressure);
        mHumidityView = findViewById(R.id.main_humidity);
        mWindSpeedView = findViewById(R.id.main_wind_speed);
        mCloudinessView = findViewById(R.id.main_cloudiness);
        mLastUpdateView = findViewById(R.id.main_last_update);
        mSunriseView = findViewById(R.id.main_sunrise);
        mSunsetView = findViewById(R.id.main_sunset);

        mIconWeatherView.setTypeface(weatherFont);
        mTemperatureView.setTypeface(robotoThin);
        mWindSpeedView.setTypeface(robotoLight);
        mHumidityView.setTypeface(robotoLight);
        mPressureView.setTypeface(robotoLight);
        mCloudinessView.setTypeface(robotoLight);
        mSunriseView.setTypeface(robotoLight);
        mSunsetView.setTypeface(robotoLight);

        mIconWindView = findViewById(R.id.main_wind_icon);
        mIconWindView.setTypeface(weatherFont);
        mIconWindView.setText(mIconWind);

        mIconHumidityView = findViewById(R.id.main_humidity_icon);
        mIconHumidityView.setTypeface(weatherFont);
        mIconHumidityView.setText(mIconHumidity);

        mIconPressureView = findViewById(R.id.main_pressure_icon);
        mIconPressureView.setTypeface(weatherFont);
        mIconPressureView.setText(mIconPressure);

        mIconCloudinessView = findViewById(R.id.main_cloudiness_icon);
        mIconCloudinessView.setTypeface(weatherFont);
        mIconCloudinessView.setText(mIconCloudiness);

        mIconSunriseView = findViewById(R.id.main_sunrise_icon);
        mIconSunriseView.setTypeface(weatherFont);
        mIconSunriseView.setText(mIconSunrise);

        mIconSunsetView = findViewById(R.id.main_sunset_icon);
        mIconSunsetView.setTypeface(weatherFont);
        mIconSunsetView.setText(mIconSunset);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search overlay. Only when the overlay is hidden does it leave
        // the activity.
        if (findViewById(R.id.search_root).getVisibility() == View.VISIBLE) {
            findViewById(R.id.search_root).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void weatherConditionsIcons() {
        mIconWind = getString(R.string.icon_wind);
        mIconHumidity = getString(R.string.icon_humidity);
        mIconPressure = getString(R.string.icon_barometer);
        mIconCloudiness = getString(R.string.icon_cloudiness);
        mPercentSign = getString(R.string.percent_sign);
        mPressureMeasurementMetric = getString(R.string.pressure_measurement_metric);
        mPressureMeasurementIm = getString(R.string.pressure_measurement_imperial);
        mIconSunrise = getString(R.string.icon_sunrise);
        mIconSunset = getString(R.string.icon_sunset);
    }

    /**
     * Asks GPS for one fix on the current thread's looper. After LOCATION_TIMEOUT_IN_MS (30000 ms,
     * so 30 s), the listener is removed and a fallback runs. A last best location is passed to the
     * listener directly. If there is none, continuous GPS updates start with no minimum time or
     * distance, and the listener ends them on its first fix.
     */
    public void gpsRequestLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Looper.myLooper returns the calling thread's looper. Both the single update and the
            // timeout are delivered on it, here the UI thread that handles the click.
            Looper looper = Looper.myLooper();
            locationManager.requestSingleUpdate(
                    LocationManager.GPS_PROVIDER,
                    mLocationListener,
                    looper);

            // The timeout runs whether or not a fix already arrived. A repeat of the same place is
            // then skipped by the listener's distance check.
            Handler handler = new Handler(looper);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    locationManager.removeUpdates(mLocationListener);
                    // Permission is checked again because it can be revoked during the wait. Once
                    // the activity is destroyed nothing more is requested.
                    if (!isDestroyed() && ContextCompat.checkSelfPermission(WeatherActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Location last = WeatherApi.getLastBestLocation(WeatherActivity.this);
                        if (last != null) {
                            mRefreshLayout.setRefreshing(false);
                            mLocationListener.onLocationChanged(last);
                        } else {
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    0,
                                    0,
                                    mLocationListener);
                        }
                    }
                }
            }, LOCATION_TIMEOUT_IN_MS);
        }
    }

    /**
     * Same shape as gpsRequestLocation, but the request goes to the network provider, and the
     * fallback uses the last known fixes of both providers.
     */
    public void networkRequestLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Looper looper = Looper.myLooper();

            locationManager.requestSingleUpdate(
                    LocationManager.NETWORK_PROVIDER,
                    mLocationListener,
                    looper);

            Handler handler = new Handler(looper);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    locationManager.removeUpdates(mLocationListener);
                    if (!isDestroyed() && ContextCompat.checkSelfPermission(WeatherActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Location lastNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        Location lastGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        // A last known fix is used only when exactly one provider has one. For
                        // example, GPS null and network present uses the network fix. When both or
                        // neither are present, continuous network updates start instead.
                        if (lastGps == null && lastNetwork != null) {
                            mLocationListener.onLocationChanged(lastNetwork);
                        } else if (lastGps != null && lastNetwork == null) {
                            mLocationListener.onLocationChanged(lastGps);
                        } else {
                            locationManager.requestLocationUpdates(
                                    LocationManager.NETWORK_PROVIDER,
                                    0,
                                    0,
                                    mLocationListener);
                        }
                    }
                }
            }, LOCATION_TIMEOUT_IN_MS);
        }
    }

    /**
     * Entry point for both refresh gestures. Without fine location permission it only starts the
     * permission request; the grant leads to loadFromCache, not straight to detection.
     */
    private void requestLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else {
            detectLocation();
        }
    }

    /**
     * Prefers the network provider when it is usable and falls back to GPS. With neither usable,
     * only the settings alert is shown and no dialog or spinner starts.
     */
    private void detectLocation() {
        boolean gpsProvider = locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        mProgressDialog = new ProgressDialog(this)
                .setMessage(getString(R.string.progressDialog_gps_locate))
                .create();

        // The dialog cannot be dismissed by tapping outside or pressing back, so its cancel button
        // or a fix is what closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A SecurityException from removeUpdates is caught and ignored, so the
                        // cancel click itself never fails.
                        try {
                            locationManager.removeUpdates(mLocationListener);
                        } catch (SecurityException ignored) {
                        }
                    }
                });
        // The spinner and dialog are started only when a request was actually made.
        if (networkProvider) {
            mRefreshLayout.setRefreshing(true);
            networkRequestLocation();
            mProgressDialog.show();
        } else if (gpsProvider) {
            mRefreshLayout.setRefreshing(true);
            gpsRequestLocation();
            mProgressDialog.show();
        } else {
            showSettingsAlert();
        }
    }

    /**
     * Sends the user to the system location settings or lets them cancel. Either choice stops the
     * refresh spinner. Because the dialog cannot be cancelled, one of the two buttons must be
     * pressed.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.po_alert_gps_title);
        alertDialog.setMessage(R.string.po_alert_gps_msg);
        alertDialog.setPositiveButton(R.string.po_btn_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // startActivity throws when nothing handles the intent. The exception is
                    // ignored, and the spinner still stops below.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                }
                mRefreshLayout.setRefreshing(false);
            }
        });
        alertDialog.setNegativeButton(R.string.po_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                mRefreshLayout.setRefreshing(false);
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void requestLocationPermission() {
        // Both branches make the same request for the two permissions with REQUEST_LOCATION, so
        // the rationale check does not change what is asked.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, REQUEST_LOCATION);
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION:
                // Once granted, loadFromCache re-evaluates the cache, network and location from
                // the start.
                if (verifyPermissions(grantResults)) {
                    // loadFromCache starts over from the cache, network and location checks.
                    loadFromCache();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * An empty result array counts as denied, and one denied entry fails the whole set. For
     * example, {GRANTED, DENIED} returns false.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the loading dialog unless one is already showing, such as the location dialog, so two
     * are not stacked. It then loads OPEN weather for the saved coordinates and records whether
     * the device location is in use.
     */
    private void reload(boolean useLocationEnabled) {
        mRefreshLayout.setRefreshing(true);
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new ProgressDialog(this)
                    .setMessage(getString(R.string.po_loading_please_wait))
                    .create();
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
        // These fallback coordinates are used only when no latitude or longitude has been saved.
        float latitude = mSharedPreferences.getFloat("latitude", 51.51f);
        float longitude = mSharedPreferences.getFloat("longitude", -0.13f);
        WeatherPreference.setUseLocationEnabled(this, useLocationEnabled);
        WeatherApi.loadWeather(getApplicationContext(),
                WeatherApi.API.OPEN,
                useLocationEnabled,
                true,
                latitude,
                longitude,
                new WeatherApi.WeatherListener() {
                    @Override
                    public void onResponse(WeatherResult result, WeatherApi.API api, boolean isCached) {
                        // Responses that arrive after the activity has finished are ignored.
                        if (WeatherActivity.this.isFinishing() || WeatherActivity.this.isDestroyed()) return;

                        // isCached is passed through so the last-update time is only saved for
                        // fresh data.
                        isWeatherChanged = true;
                        mWeather = result;
                        updateCurrentWeather(isCached);
                        mProgressDialog.dismiss();
                        mRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(String error) {
                        if (WeatherActivity.this.isFinishing() || WeatherActivity.this.isDestroyed()) return;
                        Log.e("onError", "message=" + error);
                        mRefreshLayout.setRefreshing(false);
                        mProgressDialog.dismiss();
                    }
                });
    }

    /**
     * The picked city is saved and the overlay hidden in every case. A load starts only when the
     * network is available; otherwise just the title changes.
     */
    private void select(CitySearch city) {
        setCity(city);
        findViewById(R.id.search_root).setVisibility(View.GONE);

        if (!WeatherApi.isNetworkAvailable(this)) {
            return;
        }
        this.reload(false);
    }

    private void setCity(CitySearch city) {
        // commit is synchronous, so the reload that select calls right after reads these
        // coordinates.
        SharedPreferences.Editor sharedPrefs = mSharedPreferences.edit();
        sharedPrefs.putString("city", city.getCityName());
        sharedPrefs.putString("country_code", city.getCountryCode());
        sharedPrefs.putString("country", city.getCountry());
        sharedPrefs.putFloat("latitude", (float) city.getLatitude());
        sharedPrefs.putFloat("longitude", (float) city.getLongitude());
        sharedPrefs.commit();
        ((TextView) findViewById(R.id.main_title)).setText(city.getCityName() + ", " + city.getCountryCode());
    }

    /**
     * Adds the saved city only when the list is empty. Coordinates of exactly 0,0, which are also
     * the defaults here, count as nothing saved. The string defaults fill in any missing city or
     * country key.
     */
    private void loadLastFoundCity() {
        if (mCities.isEmpty()) {
            float latitude = mSharedPreferences.getFloat("latitude", 0.0f);
            float longitude = mSharedPreferences.getFloat("longitude", 0.0f);
            if (latitude == 0.0f && longitude == 0.0f) {
                return;
            }
            String cityName = mSharedPreferences.getString("city", "London");
            String countryCode = mSharedPreferences.getString("country_code", "UK");
            CitySearch city = new CitySearch(cityName, countryCode, latitude, longitude);
            city.setCountry(mSharedPreferences.getString("country", "UK"));
            mCities.add(city);
        }
    }

    /**
     * Lists city matches for the overlay. It filters through CityParser and writes the matches
     * into the list it shares with the activity. A tapped row goes back to the activity's select.
     */
    private static class SearchCityAdapter extends RecyclerView.Adapter<SearchCityAdapter.SearchCityHolder>
            implements Filterable {
        private List<CitySearch> mCities;
        private LayoutInflater mInflater;
        private WeatherActivity mActivity;

        SearchCityAdapter(WeatherActivity activity, List<CitySearch> cities) {
            // Keeps the activity's list by reference, so the activity and the filter both change
            // what is shown.
            mCities = cities;
            mActivity = activity;
            mInflater = mActivity.getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            // A null list is shown as empty rather than failing.
            return mCities != null ? mCities.size() : 0;
        }

        @Override
        public void onBindViewHolder(SearchCityHolder holder, int position) {
            CitySearch city = mCities.get(position);
            holder.bindCity(city);
        }

        @Override
        public SearchCityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.city_item, parent, false);
            return new SearchCityHolder(mActivity, view);
        }

        @Override
        public Filter getFilter() {
            // A new Filter is built on each call. performFiltering runs on a worker thread, and
            // publishResults runs on the UI thread.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // Without network, an empty result is returned, so publishing clears the list.
                    if (WeatherApi.isNetworkAvailable(mActivity)) {
                        List<CitySearch> list = CityParser.getCity(mActivity, constraint.toString());
                        filterResults.values = list;
                        // A null lookup result gives a count of zero and is skipped when
                        // publishing.
                        filterResults.count = list != null ? list.size() : 0;
                    } else {
                        filterResults.values = new ArrayList<CitySearch>();
                        filterResults.count = 0;
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mCities.clear();
                    if (results.values != null) {
                        // The cast requires CityParser.getCity to return an ArrayList. The list is
                        // the same instance the activity holds as mCities, so clearing it here also
                        // clears the activity's list.
                        mCities.addAll((ArrayList<CitySearch>) results.values);
                    }
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Holds one city row. It keeps the bound city so a click can pass it to select.
         */
        public static class SearchCityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView mCityName;
            private TextView mCountryName;
            private WeatherActivity mActivity;
            private CitySearch mCity;

            SearchCityHolder(WeatherActivity activity, View view) {
                super(view);
                mActivity = activity;
                view.setOnClickListener(this);
                mCityName = view.findViewById(R.id.city_name);
                mCountryName = view.findViewById(R.id.country_code);
            }

            /**
             * Stores the city for the click handler. The second line shows the country name, not
             * the code.
             */
            void bindCity(CitySearch city) {
                mCity = city;
                mCityName.setText(city.getCityName());
                mCountryName.setText(city.getCountry());
            }

            @Override
            public void onClick(View v) {
                // The tapped row turns light grey, then the activity saves the city and may
                // reload.
                v.setBackgroundColor(Color.rgb(227, 227, 227));
                mActivity.select(mCity);

            }
        }
    }

    /**
     * Both request methods wait 30000 ms (30 s) for their single fix before falling back.
     */
    private static final long LOCATION_TIMEOUT_IN_MS = 30000;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 0;
    /**
     * Requests both coarse and fine location. The checks in this class test fine location only.
     */
    private static String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
}
