/*
 * Fetches trending search keywords for the device's country and pings a beacon URL. loadKeywords
 * checks connectivity, then uses the country code cached in the "Keywords" preferences or looks
 * one up through getCountryCode. A trends body saved there within the last 12 hours is reused;
 * otherwise loadKeywordsInBackground downloads and caches a new one. Downloads run on the
 * AppExecutors network executor and post their result to the main thread, but the offline and
 * cache-hit paths call the callback directly on the calling thread.
 */
package indian.plusone.phone.launcher.feed.keywords;

import android.content.Context;
import android.content.SharedPreferences;

import indian.plusone.phone.launcher.Utilities;
import indian.plusone.phone.launcher.themeui.request.AppExecutors;
import indian.plusone.phone.launcher.weather.util.WeatherApi;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeywordHelper {
    /**
     * Static, so every beacon call shares it; launchBeacon resets it before each new ping.
     */
    private static int retryCount = 0;

    public static void launchBeacon(Context context) {
        if (WeatherApi.isNetworkAvailable(context)) {
            retryCount = 0;
            String url = Utilities.serverUrl("https://search.yahoo.com/beacon/geop/p?s=YOUR_SPACE_ID&hspart=YOUR_PARTNER_ID&hsimp=YOUR_PRODUCT_ID&app_package_name="
                            + context.getPackageName() +
                            "&traffic_source=YOUR_TRAFFIC_SOURCE");
            AppExecutors.getInstance().networkIO().execute(() -> hitUrl(url));
        }
    }

    private static void hitUrl(String url) {
        // With the count starting at 0, attempts run at counts 0, 1, 2 and 3, and the call at 4
        // returns, so there are at most four tries.
        if (retryCount > 3) return;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)
                    new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            // An error status makes getInputStream throw, which lands in the catch and counts as a
            // failed attempt just like a non-200 code.
            connection.getInputStream().close();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                return;
        } catch (Exception ignore) {
        } finally {
            if (connection != null) connection.disconnect();
        }
        // Each retry recurses on the same executor thread immediately, with no delay between
        // attempts.
        retryCount++;
        hitUrl(url);
    }

    /**
     * Runs the country lookup off the main thread; on success it continues on that same worker
     * into loadKeywordsInBackground instead of posting back first.
     */
    private static void getCountryCode(Context context, KeywordsCallback callback) {
        AppExecutors.getInstance().networkIO().execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection)
                        new URL(Utilities.serverUrl("http://ip-api.com/json")).openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                InputStream is = connection.getInputStream();
                try {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(is, Charset.forName("UTF-8")));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                        builder.append("\n");
                    }

                    String result = builder.toString();
                    if (!result.isEmpty()) {
                        JSONObject jsonObject = new JSONObject(result);
                        String country = jsonObject.getString("countryCode");
                        // Caching c_code here lets later loadKeywords calls skip this lookup
                        // entirely.
                        context.getSharedPreferences("Keywords", Context.MODE_PRIVATE)
                                .edit()
                                .putString("geo", jsonObject.toString())
                                .putString("c_code", country)
                                .apply();
                        loadKeywordsInBackground(context, country, callback);
                        return;
                    }
                } finally {
                    is.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on an empty body or any exception, including a missing countryCode field.
            AppExecutors.getInstance()
                    .executeOnMainThread(() -> callback.onError("Unknown country"));
        });
    }

    /**
     * Callback thread depends on the path: the offline error and a cache hit call back
     * synchronously, while network paths post to the main thread.
     */
    public static void loadKeywords(Context context, KeywordsCallback callback) {
        if (!WeatherApi.isNetworkAvailable(context)) {
            callback.onError("No internet connected");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("Keywords", Context.MODE_PRIVATE);
        String countryCode = prefs.getString("c_code", "");
        if (countryCode == null || countryCode.isEmpty()) {
            getCountryCode(context, callback);
            return;
        }
        long time = prefs.getLong("request_time", 0);
        long currentTime = System.currentTimeMillis();
        // 12 hours is 43,200,000 ms. Trends saved at 08:00 are reused until 19:59, and a call at
        // 20:00 downloads them again.
        if (currentTime - time < 12 * 60 * 60 * 1000) {
            String trendsSaved = prefs.getString("trends", null);
            if (trendsSaved != null && !trendsSaved.isEmpty()) {
                List<String> trends = getParsedList(trendsSaved);
                if (!trends.isEmpty()) {
                    // Shuffling gives a different order each call even when the cached list is
                    // reused.
                    Collections.shuffle(trends);
                    callback.onSuccess(trends);
                    return;
                }
            }
        }
        AppExecutors.getInstance().networkIO().execute(()
                -> loadKeywordsInBackground(context, countryCode, callback));
    }

    /**
     * Blocking network I/O, so it must be called from a background thread, as both callers do.
     */
    private static void loadKeywordsInBackground(Context context, String countryCode, KeywordsCallback callback) {
        try {
            HttpURLConnection connection =
                    (HttpURLConnection) new URL(Utilities.serverUrl("http://203.0.113.10/trends/api.php?c="
                            + countryCode)).openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            InputStream is = connection.getInputStream();
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, Charset.forName("UTF-8")));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    builder.append("\n");
                }

                String result = builder.toString();
                if (!result.isEmpty()) {
                    // The body and timestamp are saved before parsing. If it yields no titles, the
                    // cache check later parses an empty list and falls through to a new download
                    // rather than reusing it.
                    context.getSharedPreferences("Keywords", Context.MODE_PRIVATE).edit()
                            .putLong("request_time", System.currentTimeMillis())
                            .putString("trends", result).apply();
                    List<String> keywords = getParsedList(result);
                    if (!keywords.isEmpty()) {
                        Collections.shuffle(keywords);
                        AppExecutors.getInstance().executeOnMainThread(() -> callback.onSuccess(keywords));
                        return;
                    }
                }
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppExecutors.getInstance()
                .executeOnMainThread(() -> callback.onError("Unknown error"));
    }

    /**
     * Expects {"feed":{"item":[{"title":...}]}}. Any parse error stops the loop and returns the
     * titles gathered so far, which may be an empty list.
     */
    private static List<String> getParsedList(String json) {
        List<String> keywords = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject feedJson = jsonObject.getJSONObject("feed");
            JSONArray items = feedJson.getJSONArray("item");
            for (int i = 0; i < items.length(); i++) {
                String keyword = items.getJSONObject(i).getString("title");
                keywords.add(keyword);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keywords;
    }
}
