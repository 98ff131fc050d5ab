/*
 * Fetches the current weather for a coordinate, keeps the last answer in the "po_weather_pref"
 * preferences, and turns it into a WeatherResult for listeners. loadCurrentWeather, loadWeather
 * and fallbackWeather each decide how fresh the stored JSON must be, then go through
 * getOpenCurrentWeather. That method either replays the stored JSON or makes a Retrofit call whose
 * OkHttp client reads from a disk cache when offline. When the API key is empty or rate-limited,
 * control passes through loadApiWeather and getApiKey, which store a new key and re-enter
 * getOpenCurrentWeather once, guarded by the shared static apiLoadTime. Results reach callers
 * through callbacks, either at once from the stored JSON or later when the enqueued call
 * completes.
 */
package indian.plusone.phone.launcher.weather.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import indian.plusone.phone.launcher.Utilities;
import indian.plusone.phone.launcher.weather.model.WeatherResult;
import indian.plusone.phone.launcher.weather.open.CurrentWeather;
import indian.plusone.phone.launcher.weather.search.WeatherPreference;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * All members are static; the only shared state is the preferences file plus apiLoadTime.
 */
public class WeatherApi {

    /**
     * Only one source exists, and every result built here is tagged OPEN.
     */
    public enum API {OPEN}
    /**
     * Zero means no key refresh has been started. loadApiWeather sets it to the current time, and
     * getOpenCurrentWeather only tests it against zero, so a key is fetched at most once until
     * loadWeather sets it back to zero.
     */
    private static long apiLoadTime = 0;

    /**
     * cached is true when the result was rebuilt from the stored JSON rather than from a
     * successful reply; a reply served by the HTTP disk cache still counts as successful and
     * arrives with false.
     */
    public interface WeatherListener {
        void onResponse(WeatherResult result, API api, boolean cached);

        void onError(String str);
    }

    /**
     * Each getApiKey call invokes onApi once, whether the download succeeded, failed to decode or
     * failed on the network.
     */
    private interface ApiKeyCallback {
        void onApi(String apiKey);
    }

    /**
     * Lower-level counterpart of WeatherListener, carrying the parsed reply before it is turned
     * into a WeatherResult.
     */
    public interface CurrentWeatherListener {
        void onResponse(CurrentWeather openCurrentWeather, boolean cached);

        void onError(String str);
    }

    /**
     * Builds a new client on every call, with a 10 MiB HTTP cache in the app cache directory. The
     * interceptor rewrites each request's Cache-Control header, so OkHttp decides between the
     * network and the disk from the request directives.
     */
    private static Retrofit createRetrofit(Context context, String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl).client(new OkHttpClient.Builder()
                        .cache(new Cache(context.getCacheDir(), 10 * 1024 * 1024))
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request request = chain.request();
                                // Online: replies up to 1200 seconds (20 minutes) old may be
                                // served from the cache instead of the network.
                                if (isNetworkAvailable(context)) {
                                    return chain.proceed(
                                            request.newBuilder().header("Cache-Control", "public, max-age=1200").build());
                                }
                                // Offline: only-if-cached keeps OkHttp off the network and accepts
                                // cached replies up to 86400 seconds (one day) stale. With no
                                // usable entry OkHttp returns an unsuccessful 504 reply, which
                                // getOpenCurrentWeather turns into a fall back to the stored JSON.
                                return chain.proceed(request.newBuilder()
                                        .header("Cache-Control", "public, only-if-cached, max-stale=" + 86400)
                                        .build());
                            }
                        }).build())
                .build();
    }

    /**
     * Reports whether a connected network exists, using a different platform API for each SDK
     * range; a null context, a missing service or any exception gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr == null) {
                return false;
            }
            // On API 23 and later only the active network counts, and only if it runs over
            // cellular, Wi-Fi or Ethernet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(connMgr.getActiveNetwork());
                if (capabilities == null) {
                    return false;
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return true;
                }
                return false;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                NetworkInfo[] networks = connMgr.getAllNetworkInfo();
                if (networks != null) {
                    for (NetworkInfo state : networks) {
                        if (state.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            } else {
                // API 21 and 22 scan every Network object for one in the CONNECTED state.
                for (Network network : connMgr.getAllNetworks()) {
                    if (connMgr.getNetworkInfo(network).getState().equals(NetworkInfo.State.CONNECTED)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Flat approximation of the distance between two points. The latitude and longitude
     * differences are scaled by per-degree factors evaluated at lat1 only, then combined with
     * Pythagoras. At the equator the factors are about 110,579 and 111,302, so points 0.01 degrees
     * apart in latitude give about 1,106. loadWeather compares the result with 1000 and 3000.
     */
    public static double distance(double lat1, double long1, double lat2, double long2) {
        double dt = (lat1 - lat2) * distPerLat(lat1);
        double dg = (long1 - long2) * distPerLng(lat1);
        return Math.sqrt((dt * dt) + (dg * dg));
    }

    /**
     * Polynomial in latitude for the scale of one degree of longitude: 111301.97 at lat 0, and at
     * lat 60 about 55,807, roughly half.
     */
    private static double distPerLng(double lat) {
        return ((((((Math.pow(lat, 4.0d) * 3.121092E-4d) + (Math.pow(lat, 3.0d) * 0.0101182384d)) - ((17.2385140059d * lat) * lat))
                + (5.5485277537d * lat)) + 111301.967182595d));
    }

    /**
     * Polynomial for the scale of one degree of latitude: 110579.26 at lat 0, rising to about
     * 111,415 at lat 60.
     */
    private static double distPerLat(double lat) {
        return ((((((Math.pow(lat, 4.0d) * -4.87305676E-7d) - (Math.pow(lat, 3.0d) * 0.0033668574d))
                + (0.4601181791d * lat * lat))
        - (1.4558127346d * lat)) + 110579.25662316d));
    }

    /**
     * Returns the newer of the GPS and network last-known locations, or null without fine-location
     * permission or when both providers are disabled. A missing location counts as time 0, so GPS
     * wins only when strictly newer. With no GPS location the network one is returned, and with
     * neither the result is null.
     */
    public static Location getLastBestLocation(Context context) {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return null;
        }
        Location locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locationNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        long GPSLocationTime = 0;
        if (null != locationGPS) {
            GPSLocationTime = locationGPS.getTime();
        }

        long NetLocationTime = 0;

        if (null != locationNet) {
            NetLocationTime = locationNet.getTime();
        }

        if (0 < GPSLocationTime - NetLocationTime) {
            return locationGPS;
        } else {
            return locationNet;
        }

    }

    /**
     * Chooses how long the stored reading stays usable from how far the device moved since the
     * last fetch, then hands over to getOpenCurrentWeather and converts its answer. The stored
     * coordinates are floats read back as doubles, with -1 as the not-set marker.
     */
    public static void loadWeather(Context context, API service, boolean skipLastUpdate, boolean hard, double lat, double lng,
                                   WeatherListener listener) {

        SharedPreferences mPreferenceData = context.getSharedPreferences("po_weather_pref", Context.MODE_PRIVATE);
        final long lastUpdate = mPreferenceData.getLong("last_update", 0);
        final double lastLat = mPreferenceData.getFloat("latitude", -1);
        final double lastLong = mPreferenceData.getFloat("longitude", -1);
        // With no stored coordinates the distance stays 1.0, which selects the longest window of
        // 180 minutes.
        double distance = 1.0d;
        if (!(lastLat == -1.0d || lastLong == -1.0d)) {
            distance = distance(lastLat, lastLong, lat, lng);
        }
        // Minutes per band, times 60000 for milliseconds: hard forces 0, a move over 3000 allows
        // 20, over 1000 allows 90, and anything else 180. Example: a move of 2000 since a fetch
        // one hour ago gives 90 * 60000 = 5,400,000, and 3,600,000 elapsed is below that, so
        // update is true and the stored JSON is replayed.
        final long updateTime = (hard ? 0 : distance > 3000.0d ? 20 : distance > 1000.0d ? 90 : 180) * 60000;
        // update means the stored reading is still fresh enough to reuse, not that a download is
        // needed; with hard the window is 0, so any past lastUpdate makes it false.
        final boolean update = (System.currentTimeMillis() - lastUpdate) < updateTime;
        // Re-arms the one-time key refresh for this load.
        apiLoadTime = 0;
        getOpenCurrentWeather(context, update, lat, lng, new CurrentWeatherListener() {
            @Override
            public void onResponse(CurrentWeather mData, boolean cached) {
                // A reply without weather entries cannot supply the description and icon read from
                // index 0 in getWeatherOpen, so it is reported as an error with an empty message.
                if (mData == null || mData.getWeather() == null) {
                    listener.onError("");
                } else if (mData.getWeather().size() <= 0) {
                    listener.onError("");
                } else {
                    long sunSet = mData.getSys().getSunset();
                    long sunRise = mData.getSys().getSunrise();
                    // Sunrise and sunset are Unix seconds, so the clock is divided down to
                    // seconds. The current time counts as night at or after the stored sunset, or
                    // at or before the stored sunrise.
                    long time = System.currentTimeMillis() / 1000;
                    listener.onResponse(getWeatherOpen(context, mData, (time >= sunSet || time <= sunRise)),
                            API.OPEN, cached);
                }
            }

            @Override
            public void onError(String err) {
                listener.onError(err);
            }
        });
    }


    /**
     * Replays or refetches the weather for the coordinates saved by the last successful fetch,
     * with no current location involved. The stored reading stays usable for two hours (2 * 60 *
     * 60000 = 7,200,000 ms) whatever the distance.
     */
    public static void fallbackWeather(Context context, WeatherListener listener) {
        SharedPreferences mPreferenceData = context.getSharedPreferences("po_weather_pref", Context.MODE_PRIVATE);
        final long lastUpdate = mPreferenceData.getLong("last_update", 0);
        final double lat = mPreferenceData.getFloat("latitude", -1);
        final double lng = mPreferenceData.getFloat("longitude", -1);
        final boolean update = (System.currentTimeMillis() - lastUpdate) < 2 * 60 * 60000;
        // The no-location error needs both coordinates to hold the -1 marker.
        if (lat == -1.0d && lng == -1.0d) {
            listener.onError("No Location");
        } else {
            getOpenCurrentWeather(context, update, lat, lng, new CurrentWeatherListener() {
                @Override
                public void onResponse(CurrentWeather mData, boolean cached) {
                    if (mData == null) {
                        listener.onError("");
                    } else if (mData.getWeather().size() <= 0) {
                        listener.onError("");
                    } else {
                        long sunSet = mData.getSys().getSunset();
                        long sunRise = mData.getSys().getSunrise();
                        long time = System.currentTimeMillis() / 1000;
                        listener.onResponse(getWeatherOpen(context, mData, (time >= sunSet || time <= sunRise)),
                                API.OPEN, cached);
                    }
                }

                @Override
                public void onError(String err) {
                    listener.onError(err);
                }
            });
        }
    }

    /**
     * Uses the newest last-known location from getLastBestLocation. With none, whether or not
     * gpsonly is set, the listener gets an error with an empty message and nothing is fetched.
     */
    public static void loadCurrentWeather(Context context, API service, boolean gpsonly, boolean hard,
                                          WeatherListener listener) {
        Location location = getLastBestLocation(context);

        if (location == null && gpsonly) {
            listener.onError("");
        } else if (location == null) {
            listener.onError("");
        } else {
            loadWeather(context, service, gpsonly, hard, location.getLatitude(), location.getLongitude(), listener);
        }
    }

    /**
     * Core fetch. When update is true, a parseable stored JSON is returned at once with cached set
     * to true. Otherwise the stored key is used for a network request, or a key is fetched first.
     */
    private static void getOpenCurrentWeather(final Context context, final boolean update, final double lat, final double lng, final CurrentWeatherListener listener) {
        SharedPreferences pref = context.getSharedPreferences("po_weather_pref", Context.MODE_PRIVATE);
        // A stored JSON that fails to parse falls through to the network instead of being
        // reported.
        if (update) {
            String json = pref.getString("open_json", null);
            if (json != null) {
                try {
                    listener.onResponse(new Gson().fromJson(json, CurrentWeather.class), true);
                    return;
                } catch (Exception e) {
                }
            }
        }

        String key = pref.getString("API_KEY", "");
        // An empty stored key triggers one key download before any request; once apiLoadTime is
        // set, the request goes ahead even with an empty key.
        if (key != null && key.isEmpty() && apiLoadTime == 0) {
            loadApiWeather(context, update, lat, lng, listener);
            return;
        }

        APIService service = createRetrofit(context, Utilities.serverUrl("https://api.openweathermap.org/data/2.5/"))
                .create(APIService.class);
        // The reading is requested in imperial units and is stored and passed on as received.
        service.getCurrentWeatherByLatLng(lat, lng, "imperial", key)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        JSONObject object;
                        boolean isCached = false;
                        try {
                            // Successful replies, including ones served from the OkHttp disk
                            // cache, overwrite the stored JSON, coordinates and timestamp that
                            // loadWeather and fallbackWeather read back. putString with null
                            // removes yahoo_json.
                            if (response.isSuccessful()) {
                                object = new JSONObject(response.body().string());
                                pref.edit()
                                        .putLong("last_update", System.currentTimeMillis())
                                        .putFloat("latitude", (float) lat)
                                        .putFloat("longitude", (float) lng)
                                        .putString("open_json", object.toString(2))
                                        .putString("yahoo_json", null)
                                        .apply();
                                WeatherPreference.saveLastUpdateTimeMillis(context);
                            } else {
                                // An error body that is not JSON, or the empty one of an offline
                                // miss, counts as no error code, so the stored weather is used.
                                JSONObject errorObject = new JSONObject();
                                try {
                                    errorObject = new JSONObject(response.errorBody().string());
                                } catch (Exception e) {
                                }
                                // 429: the key is over its rate limit, fetch a fresh one once
                                if (errorObject.has("cod") && errorObject.optInt("cod", 400) == 429 &&
                                        apiLoadTime == 0) {
                                    loadApiWeather(context, update, lat, lng, listener);
                                    return;
                                }
                                // Any other failure reuses the stored JSON. With nothing stored,
                                // the "{}" default has no cod and ends in the parse error below.
                                isCached = true;
                                object = new JSONObject(pref.getString("open_json", "{}"));
                            }
                            // Only a body whose cod is 200 is accepted, for fresh and stored data
                            // alike.
                            if (!object.has("cod") || object.optInt("cod", 400) != 200) {
                                listener
                                        .onError("Error in parsing data");
                                return;
                            }
                            CurrentWeather openCurrentWeather =
                                    new Gson().fromJson(object.toString(), CurrentWeather.class);
                            listener.onResponse(openCurrentWeather, isCached);
                        } catch (Exception e) {
                            // A null body, malformed JSON or a Gson mismatch all land here as the
                            // same parse error.
                            e.printStackTrace();
                            listener
                                    .onError("Error in parsing data");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A failed call, as opposed to an error reply, is reported without falling
                        // back to the stored JSON.
                        listener.onError("Error Occured");
                    }
                });
    }

    /**
     * Marks the key refresh as started before the download, so the re-entered
     * getOpenCurrentWeather cannot start another. The retry runs with whatever key ends up in the
     * preferences, not with the callback argument.
     */
    public static void loadApiWeather(final Context context, final boolean update, final double lat, final double lng,
                                      final CurrentWeatherListener listener) {
        apiLoadTime = System.currentTimeMillis();
        getApiKey(context, new ApiKeyCallback() {
            @Override
            public void onApi(String key) {
                getOpenCurrentWeather(context, update, lat, lng, listener);
            }
        });
    }

    /**
     * Downloads a new key, stores it and passes it on; on any failure the previously stored key is
     * passed instead.
     */
    private static void getApiKey(Context c, final ApiKeyCallback listener) {
        final SharedPreferences preferences = c.getSharedPreferences("po_weather_pref", Context.MODE_PRIVATE);
        createRetrofit(c, Utilities.serverUrl("http://203.0.113.10")).create(APIService.class).getApi()
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                // the key arrives Base64-encoded
                                String value = new String(Base64.decode(response.body().string(), Base64.DEFAULT));
                                // commit writes synchronously and comes before onApi, because the
                                // retried request reads API_KEY back from the preferences.
                                preferences.edit().putString("API_KEY", value).commit();
                                listener.onApi(value);
                                return;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        listener.onApi(preferences.getString("API_KEY", ""));
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        listener.onApi(preferences.getString("API_KEY", ""));
                    }
                });
    }

    /**
     * Synchronous shortcut: if the stored JSON is under two hours old and has weather entries, the
     * listener is called and true is returned. A missing, stale or unparseable JSON gives no
     * callback and returns false.
     */
    public static boolean loadCachedWeather(Context context, WeatherListener listener) {
        long time = System.currentTimeMillis();
        SharedPreferences pref = context.getSharedPreferences("po_weather_pref", Context.MODE_PRIVATE);
        if (time - pref.getLong("last_update", 0) < 2 * 60 * 60000) {
            String json = pref.getString("open_json", null);
            if (json != null) {
                try {
                    CurrentWeather mData = new Gson().fromJson(json, CurrentWeather.class);

                    if (mData != null && mData.getWeather().size() > 0) {
                        long sunSet = mData.getSys().getSunset();
                        long sunRise = mData.getSys().getSunrise();
                        long ctime = System.currentTimeMillis() / 1000;
                        listener.onResponse(getWeatherOpen(context, mData, (ctime >= sunSet || ctime <= sunRise)),
                                API.OPEN, true);
                        return true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Like loadCachedWeather but with no age limit, returning the result directly. It returns null
     * when nothing is stored, the JSON fails to parse or it has no weather entries.
     */
    public static WeatherResult getCachedWeather(Context context) {
        SharedPreferences pref = context.getSharedPreferences("po_weather_pref", Context.MODE_PRIVATE);
        String json = pref.getString("open_json", null);
        if (json != null) {
            try {
                CurrentWeather mData = new Gson().fromJson(json, CurrentWeather.class);
                if (mData != null && mData.getWeather().size() > 0) {
                    long sunSet = mData.getSys().getSunset();
                    long sunRise = mData.getSys().getSunrise();
                    long ctime = System.currentTimeMillis() / 1000;
                    return getWeatherOpen(context, mData, (ctime >= sunSet || ctime <= sunRise));
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Copies the parsed reply into a WeatherResult. Description, icon tag and icon code all come
     * from the first weather entry, whose numeric condition id WeatherIconMap.getIconOpen maps to
     * its day or night form. Coordinates become strings through concatenation.
     */
    private static WeatherResult getWeatherOpen(Context context, CurrentWeather mData, boolean isNight) {
        WeatherResult mResult = new WeatherResult();
        mResult.setClouds(mData.getCloudsInfo().getCloudiness());
        mResult.setHumidity(mData.getMain().getHumidity());
        mResult.setPressure(mData.getMain().getPressure());
        mResult.setDescription(mData.getWeather().get(0).getMain());
        mResult.setCountryCode(mData.getSys().getCountry());
        mResult.setSunrise(context, mData.getSys().getSunrise());
        mResult.setSunset(context, mData.getSys().getSunset());
        mResult.setCityName(mData.getCityName());
        mResult.setLatitude("" + mData.getCoordinates().getLat());
        mResult.setLongitude("" + mData.getCoordinates().getLon());
        mResult.setTemp(mData.getMain().getTemp());
        mResult.setDirection(mData.getWindInfo().getDegree());
        mResult.setSpeed(mData.getWindInfo().getSpeed());
        mResult.setIdIcon(mData.getWeather().get(0).getIcon());
        mResult.setApi(API.OPEN);
        mResult.setIdIconCode(WeatherIconMap.getIconOpen(mData.getWeather().get(0).getId(), isNight));
        return mResult;
    }

    /**
     * Maps an integer code to a two-digit tag with a d or n suffix, grouped so that several codes
     * share one tag. Codes not listed, which means 32 and anything outside 0 to 47, fall to the
     * default 01d, the same tag that 34 and 36 get.
     */
    public static String getYahooWeatherIconTag(int yahooCode) {
        String string;
        switch (yahooCode) {
            case 0:
            case 1:
            case 2:
            case 9:
            case 11:
            case 12:
            case 40:
                string = "09d";
                break;
            case 3:
            case 4:
            case 37:
            case 38:
            case 39:
            case 45:
            case 47:
                string = "11d";
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 18:
            case 35:
            case 42:
                string = "10d";
                break;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 25:
            case 41:
            case 43:
            case 46:
                string = "13d";
                break;
            case 19:
            case 20:
            case 21:
            case 22:
                string = "03d";
                break;
            // 23 and 24 repeat the 11d tag of the 3 and 4 group in a separate case block.
            case 23:
            case 24:
                string = "11d";
                break;
            case 26:
            case 27:
            case 28:
            case 30:
                string = "03d";
                break;
            // Only the 29/44 and 31/33 groups yield an n tag; every other code gets a d tag.
            case 29:
            case 44:
                string = "02n";
                break;
            case 31:
            case 33:
                string = "01n";
                break;
            case 34:
            case 36:
                string = "01d";
                break;
            default:
                string = "01d";
                break;
        }
        return string;
    }
}
