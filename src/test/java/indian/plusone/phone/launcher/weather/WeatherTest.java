/*
 * Robolectric tests for WeatherActivity, WeatherApi.loadWeather's cache rule and
 * AssetDatabaseOpenHelper.searchCity. setUp claims a Dalvik VM, starts the server, clears the
 * po_weather_pref, config and default preferences, rebuilds AppPref's singleton through reflection
 * and turns the network on, so each test starts with nothing stored. Replies arrive on the main
 * looper, so waitFor advances it and its clock in 10 ms steps until a condition holds. The public
 * static helpers, such as network, waitFor, searchCity and grantLocation, can also be called from
 * other test classes.
 */
package indian.plusone.phone.launcher.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.server.ReplacementServer;
import indian.plusone.phone.launcher.weather.model.CitySearch;
import indian.plusone.phone.launcher.weather.model.WeatherResult;
import indian.plusone.phone.launcher.weather.search.WeatherPreference;
import indian.plusone.phone.launcher.weather.util.AssetDatabaseOpenHelper;
import indian.plusone.phone.launcher.weather.util.WeatherApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The weather screen, WeatherApi's cache rule and the city search, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /** An OpenWeatherMap reply as WeatherApi caches it (imperial: 59 F = 15 C). */
    static final String PARIS = "{\"coord\":{\"lon\":2.35,\"lat\":48.86},\"weather\":[{\"id\":800,\"main\":\"Clear\","
            + "\"icon\":\"01d\"}],\"main\":{\"temp\":59,\"pressure\":1015,\"humidity\":66},\"wind\":{\"speed\":6.9,"
            + "\"deg\":220},\"clouds\":{\"all\":0},\"sys\":{\"country\":\"FR\",\"sunrise\":1700000000,"
            + "\"sunset\":1700030000},\"name\":\"Paris\",\"cod\":200}";

    private Application app;

    /** As on a device, Retrofit then answers on the main thread (it picks its platform by this name). */
    public static void androidVm() {
        // A JVM-wide property, so it stays set for later tests in the same process.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void setUp() throws Exception {
        androidVm();
        ReplacementServer.start();
        app = RuntimeEnvironment.getApplication();
        // po_weather_pref holds the stored reply, API key, update time and its place; config holds
        // the saved latitude and longitude.
        for (String name : new String[]{"po_weather_pref", "config"}) {
            app.getSharedPreferences(name, 0).edit().clear().commit();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // Static flag raised by the unit toggle; cleared so a toggle in one test can't leak into
        // the next.
        WeatherActivity.isWeatherChanged = false;
        // AppPref keeps a static _instance; setting it to null through reflection lets
        // initInstance build a fresh one over the cleared preferences.
        Field instance = AppPref.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppPref.initInstance(app);
        network(true);
    }

    public static void network(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Gives the active network Wi-Fi capabilities and sets whether the default network is
        // active; network(false) is how tests go offline.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        shadowOf(cm).setDefaultNetworkActive(online);
    }

    /** Runs the main looper (and its clock) until the condition holds; network replies come on it. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms looper time plus 10 ms real sleep, about 5 s, then the
        // assertion fails with "timed out"; the real sleep lets work on other threads move on.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Types the query into the weather screen's city search; the first of its count rows. */
    public static View searchCity(WeatherActivity a, String query, int count) throws InterruptedException {
        // Opens the search panel, then sets the query text without submitting it.
        a.findViewById(R.id.search).performClick();
        ((SearchView) a.findViewById(R.id.search_view)).setQuery(query, false);
        RecyclerView list = a.findViewById(R.id.search_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        // Measured and laid out at 1080 by 1800 so the RecyclerView creates its rows; before a
        // layout, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * The saved place WeatherActivity loads the weather for, written to the config file.
     */
    private void saveLocation(float lat, float lng) {
        app.getSharedPreferences("config", 0).edit().putFloat("latitude", lat).putFloat("longitude", lng).commit();
    }

    private WeatherActivity openAt(float lat, float lng, String title) throws InterruptedException {
        saveLocation(lat, lng);
        WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // The title reads "City, CC" once the reply is drawn, so it marks the load as done.
        waitFor(() -> text(a, R.id.main_title).equals(title));
        return a;
    }

    /** Grants location; a non-zero lat gives the network provider that last known fix. */
    public static void grantLocation(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With lat 0 no fix is known, yet the provider stays enabled, so a refresh has to wait for
        // simulateLocation.
        if (lat != 0) shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(lat, lng));
    }

    private static Location location(double lat, double lng) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** A saved location loads the key, then the weather, and every value shows. */
    @Test
    public void opensWithSavedLocationAndShowsTheWeather() throws Exception {
        WeatherActivity a = openAt(28.61f, 77.21f, "New Delhi, IN");
        assertEquals("plusone-local-weather-key", app.getSharedPreferences("po_weather_pref", 0).getString("API_KEY", ""));
        // 31° is metric, the default unit, as the toggle test's first click switching to imperial
        // shows.
        assertEquals("31°", text(a, R.id.main_temperature));
        assertEquals("Haze", text(a, R.id.main_description));
        assertEquals("48.0 %", text(a, R.id.main_humidity));
        assertEquals("20.0 %", text(a, R.id.main_cloudiness));
        assertTrue(text(a, R.id.main_sunrise).matches("Sunrise: \\d.*"));
        assertTrue(text(a, R.id.main_sunset).matches("Sunset: \\d.*"));
        assertTrue(text(a, R.id.main_last_update).matches("Last update: \\d.*"));
    }

    /** The unit toggle and the unit conversion: OpenWeatherMap's imperial reply shown in both unit systems. */
    @Test
    public void unitToggleRerendersFromTheCacheAndIsStored() throws Exception {
        WeatherActivity a = openAt(28.61f, 77.21f, "New Delhi, IN");
        assertEquals("1006.0 hPa", text(a, R.id.main_pressure));   // hPa as served
        assertEquals("2.1 m/s", text(a, R.id.main_wind_speed));
        a.findViewById(R.id.chkState).performClick();
        assertEquals("imperial", WeatherPreference.getTemperatureUnit(app));
        assertTrue(WeatherActivity.isWeatherChanged);
        // The toggle redraws from the cached reply: 31 °C gives 31 × 9/5 + 32 = 87.8, shown as
        // 88°; 1006 hPa × 0.02953 = 29.7 inHg; 2.1 m/s × 2.237 = 4.7 mph.
        assertEquals("88°", text(a, R.id.main_temperature));
        assertEquals("29.7 inHg", text(a, R.id.main_pressure));
        assertEquals("4.7 mph", text(a, R.id.main_wind_speed));
        a.findViewById(R.id.chkState).performClick();
        assertEquals("metric", WeatherPreference.getTemperatureUnit(app));
        assertEquals("31°", text(a, R.id.main_temperature));
    }

    /** Search the city database, pick a city, its weather loads. */
    @Test
    public void searchPicksACityAndLoadsItsWeather() throws Exception {
        WeatherActivity a = openAt(28.61f, 77.21f, "New Delhi, IN");
        // Delft is first of the three "del" matches, with its match at index 0, as the ordering
        // test below works out.
        View first = searchCity(a, "del", 3);
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_root).getVisibility());
        assertEquals("Delft", text(first, R.id.city_name));
        // The row shows the country name though searchCity gives the code NLD, so the row converts
        // the code to a name.
        assertEquals("Netherlands", text(first, R.id.country_code));
        first.performClick();
        // Choosing a row closes the search panel at once, before the new weather arrives.
        assertEquals(View.GONE, a.findViewById(R.id.search_root).getVisibility());
        waitFor(() -> text(a, R.id.main_title).equals("Delft, NL"));
        assertEquals("12°", text(a, R.id.main_temperature));
    }

    /** Refresh asks for the permission, then a fix 30 m or more away reloads (comma locale). */
    @Test
    @Config(qualifiers = "de-rDE")
    public void refreshAsksPermissionThenReloadsForANewPlace() throws Exception {
        WeatherActivity a = openAt(28.61f, 77.21f, "New Delhi, IN");
        a.findViewById(R.id.refresh).performClick();
        // With no permission granted, the first refresh requests fine location.
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Granted, but with no last known fix, so the next refresh waits for the location
        // simulated below.
        grantLocation(0, 0);
        LocationManager lm = app.getSystemService(LocationManager.class);
        a.findViewById(R.id.refresh).performClick();
        shadowOf(lm).simulateLocation(location(28.6121, 77.2093));   // same place after rounding
        shadowOf(Looper.getMainLooper()).idle();
        // 28.6121 and 77.2093 round to two decimals as 28.61 and 77.21, the saved place, so the
        // saved latitude stays 28.61.
        assertEquals(28.61f, app.getSharedPreferences("config", 0).getFloat("latitude", 0), 0.001f);

        a.findViewById(R.id.refresh).performClick();
        shadowOf(lm).simulateLocation(location(19.076, 72.8777));
        waitFor(() -> text(a, R.id.main_title).equals("Mumbai, IN"));
        // Mumbai is far more than 30 m away, so the weather reloads and 19.076 is saved rounded to
        // 19.08.
        assertEquals(19.08f, app.getSharedPreferences("config", 0).getFloat("latitude", 0), 0.001f);
    }

    /** Leaving during a refresh ends its location updates, also after the 30 s timeout. */
    @Test
    public void leavingDuringARefreshEndsTheLocationUpdates() throws Exception {
        saveLocation(28.61f, 77.21f);
        grantLocation(0, 0);
        ActivityController<WeatherActivity> c = Robolectric.buildActivity(WeatherActivity.class).setup();
        // Permission is granted and no fix is known, so refresh leaves a location listener
        // waiting.
        c.get().findViewById(R.id.refresh).performClick();
        LocationManager lm = app.getSystemService(LocationManager.class);
        c.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // Moves the clock past the 30 s timeout so any pending timeout work runs after destroy;
        // still no listener may be registered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    /** Offline the cached weather shows; with no cache the "no internet" dialog closes the screen. */
    @Test
    public void offlineShowsTheCacheOrClosesWithNoInternet() throws Exception {
        // Offline with nothing stored, so there is no weather to show.
        network(false);
        WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.po_no_internet), shadowOf(dialog).getMessage().toString());
        // OK on the no-internet dialog finishes the activity once the looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());

        // Stores PARIS as the cached reply; offline, the screen shows it in metric: (59 − 32) ×
        // 5/9 = 15°.
        app.getSharedPreferences("po_weather_pref", 0).edit().putString("open_json", PARIS).commit();
        WeatherActivity b = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        assertEquals("Paris, FR", text(b, R.id.main_title));
        assertEquals("15°", text(b, R.id.main_temperature));
        assertFalse(b.isFinishing());
    }

    /**
     * Stores PARIS as taken at 48.86, 2.35 minutesOld minutes ago, runs loadWeather for lat, lng,
     * and records each callback as {city name, cached} or {error, null}.
     */
    private List<Object[]> load(double lat, double lng, boolean hard, int minutesOld) throws InterruptedException {
        app.getSharedPreferences("po_weather_pref", 0).edit().putString("open_json", PARIS)
                .putLong("last_update", System.currentTimeMillis() - minutesOld * 60000L)
                .putFloat("latitude", 48.86f).putFloat("longitude", 2.35f).commit();
        List<Object[]> out = new ArrayList<>();
        WeatherApi.loadWeather(app, WeatherApi.API.OPEN, false, hard, lat, lng, new WeatherApi.WeatherListener() {
            @Override
            public void onResponse(WeatherResult result, WeatherApi.API api, boolean cached) {
                out.add(new Object[]{result.getCityName(), cached});
            }

            @Override
            public void onError(String str) {
                out.add(new Object[]{str, null});
            }
        });
        // Returns after the first callback.
        waitFor(() -> !out.isEmpty());
        return out;
    }

    /**
     * Cache freshness: 180 min near the saved place, 90 min beyond 1 km, 20 min beyond 3 km, none
     * when hard; offline with no HTTP cache for the place, the stored reply.
     */
    @Test
    public void cachedReplyIsUsedWhileFreshForTheDistanceMoved() throws Exception {
        // At the saved place the limit is 180 min, so 170 is cached and 190 is fetched again.
        assertEquals(true, load(48.86, 2.35, false, 170).get(0)[1]);
        assertEquals(false, load(48.86, 2.35, false, 190).get(0)[1]);
        // 0.02° of latitude is past 1 km, so the limit drops to 90 min: 80 is cached, 100 is not.
        assertEquals(true, load(48.88, 2.35, false, 80).get(0)[1]);   // ~2.2 km
        assertEquals(false, load(48.88, 2.35, false, 100).get(0)[1]);
        // Past 3 km the limit is 20 min, so 30 min is already stale.
        assertEquals(false, load(48.91, 2.35, false, 30).get(0)[1]);  // ~5.5 km
        // A hard load skips the cache even at 1 min old.
        assertEquals(false, load(48.86, 2.35, true, 1).get(0)[1]);
        network(false);
        // Offline, far from the saved place and hard, the stored reply still comes back marked
        // cached.
        assertEquals(true, load(40.71, -74.01, true, 1).get(0)[1]);
    }

    /** City search: by where the query stands in the name (any case), then by length; nothing left open. */
    @Test
    public void citySearchOrdersByMatchPositionThenLength() throws Exception {
        List<String> names = new ArrayList<>();
        List<String> codes = new ArrayList<>();
        // For "Del", with case ignored, Delft matches at index 0, Adelaide at 1 and New Delhi at
        // 4, which gives the expected order.
        for (CitySearch c : AssetDatabaseOpenHelper.searchCity(app, "Del")) {
            names.add(c.getCityName());
            codes.add(c.getCountryCode());
        }
        assertEquals(Arrays.asList("Delft", "Adelaide", "New Delhi"), names);
        assertEquals(Arrays.asList("NLD", "AUS", "IND"), codes);
        List<String> lon = new ArrayList<>();
        // London and Londonderry both match at 0, so the shorter London comes first.
        for (CitySearch c : AssetDatabaseOpenHelper.searchCity(app, "londo")) lon.add(c.getCityName());
        assertEquals(Arrays.asList("London", "Londonderry"), lon);
        // getActiveDatabases is a static method reached by reflection that lists open databases;
        // no cities.db among them means the search closed its database.
        Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
        active.setAccessible(true);
        for (Object db : (List<?>) active.invoke(null))
            assertFalse(((SQLiteDatabase) db).getPath().endsWith("cities.db"));
    }
}
