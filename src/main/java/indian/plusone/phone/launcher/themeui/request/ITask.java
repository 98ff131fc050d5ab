/*
 * Retrofit service definitions: three GET calls for two catalogue JSON files or any given URL,
 * each asking caches to keep the response for up to 640000 seconds, and one form-encoded POST that
 * sends the crash fields.
 */
package indian.plusone.phone.launcher.themeui.request;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ITask {

    String BASE_URL = "http://203.0.113.10/";

    @Headers("Cache-Control: max-age=640000")
    @GET("launcherplusone/newlwp.json")
    Call<ResponseBody> loadLwp();

    @Headers("Cache-Control: max-age=640000")
    @GET("launcherplusone/theme.json")
    Call<ResponseBody> loadThemes();

    @Headers("Cache-Control: max-age=640000")
    @GET
    Call<ResponseBody> loadDirect(@Url String url);

    @FormUrlEncoded
    @POST("launcherplusone/report.php")
    Call<ResponseBody> sendCrash(@FieldMap HashMap<String, String> hashMap);
}
