/*
 * Declares Retrofit GET calls that return raw, unparsed response bodies, plus base URLs for the
 * relative paths to resolve against.
 */
package indian.plusone.phone.launcher.weather.util;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

interface APIService {
    String API="http://203.0.113.10";
    String YAHOO_WEATHER_BASE_URL = "https://query.yahooapis.com/v1/";
    String OPEN_WEATHER_BASE_URL = "http://api.openweathermap.org/data/2.5/";

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * that is part of the base URL.
     */
    @GET("/launcherplusone/api.txt")
    Call<ResponseBody> getApi();

    @GET("weather")
    Call<ResponseBody> getCurrentWeatherByLatLng(@Query("lat") double lat, @Query("lon") double lon, @Query("units") String units, @Query("appid") String key);

    @GET("public/yql")
    Call<ResponseBody> getYahooWeatherByLatLng(@Query("q") String query, @Query("format") String format, @Query("u") String loc);
}
