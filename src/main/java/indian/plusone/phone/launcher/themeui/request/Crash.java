/*
 * Posts crash report text to the server, throttled to one attempt per minute. onStart picks a
 * recent file from a directory and hands it to postContent, which reads it and skips it when it is
 * empty, repeats the last text or lacks the expected header; otherwise it posts device details
 * with the text. From Lollipop on it posts through Retrofit, and older releases use an
 * HttpURLConnection on a background thread. Both record the success time in the "_crash"
 * preferences and delete the file once the server accepts it.
 */
package indian.plusone.phone.launcher.themeui.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;

import indian.plusone.phone.launcher.Utilities;
import indian.plusone.phone.launcher.utils.Installation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Crash {


    /**
     * In-memory throttle time in milliseconds. Zero makes the next post reload it from the
     * crash_time preference.
     */
    private static long lastCrash;

    @SuppressLint("HardwareIds")
    public static void onStart(Context context, File dir) {
        File found = findLatestCrashFile(dir);
        if (found != null) {
            postContent(context, null, found);
        }
    }


    /**
     * Returns the first regular file, in the unsorted order listFiles gives, that was modified
     * less than 36 hours ago. Returns null for a missing directory, no match or any error.
     */
    public static File findLatestCrashFile(File dir) {
        if (dir.exists() && dir.isDirectory()) {
            try {
                if (dir.listFiles() != null) {
                    for (File file : dir.listFiles()) {
                        if (file.isFile()) {
                            long time = System.currentTimeMillis() - file.lastModified();
                            // only reports modified within the last 36 hours
                            if (time < 36 * 60 * 60 * 1000) {
                                return file;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static String readCrashFile(Context context, File found) {
        if (found == null) return null;
        try {
            // The buffer is sized by available() and decoded as UTF-8. An IO error gives null.
            InputStream input = new FileInputStream(found.getAbsolutePath());
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            input.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressLint("PackageManagerGetSignatures")
    public static String readKey(Context context) {
        // Returns the hashCode of the launcher package's first signature as a decimal string,
        // which postContent sends as the User field. Returns null when there are no signatures or
        // on any error.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("indian.plusone.phone.launcher",
                    PackageManager.GET_SIGNATURES);
            if (info.signatures.length > 0) {
                Signature signature = info.signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return signature.hashCode() + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint({"InlinedApi", "HardwareIds"})
    public static void postContent(final Context context, final String data,
                                   final File found) {
        if (lastCrash == 0L) {
            lastCrash = context.getSharedPreferences("_crash", Context.MODE_PRIVATE).getLong(
                    "crash_time", 0L);
        }

        // A post within 60 seconds of lastCrash is dropped, so a call 30000 ms after it returns
        // here.
        if (System.currentTimeMillis() - lastCrash < 60 * 1000) return;

        long time = System.currentTimeMillis();
        String content = data;
        // Explicit data wins. Otherwise the file is read and its modification time becomes the
        // reported error time, and empty or unreadable text deletes the file and stops.
        if (content == null || content.isEmpty()) {
            if (found != null && found.exists()) {
                content = readCrashFile(context, found);
                time = found.lastModified();
            }
            if (content == null || content.isEmpty()) {
                if (found != null) found.delete();
                return;
            }
        }

        HashMap<String, String> vars = new HashMap<>();

        String user = readKey(context);
        if (user == null) return;

        SharedPreferences prefs = context.getSharedPreferences("_crash", Context.MODE_PRIVATE);

        // The text is stored below before the request goes out, so the same text is not posted
        // again, whatever the outcome.
        if (prefs.getString("content", "").equals(content)) return;


        // Text without this header returns without deleting the file.
        if (!content.startsWith("Error Report collected on")) return;


        vars.put("User", user);
        vars.put("install_id", Installation.id(context));
        vars.put("app_versions", "99");
        vars.put("android_versions", "" + Build.VERSION.RELEASE);
        vars.put("devices", Build.DEVICE);
        vars.put("phone_models", Build.MODEL);
        vars.put("products", Build.PRODUCT);
        vars.put("brands", Build.BRAND);
        vars.put("api_versions", Build.VERSION.SDK_INT + "");
        vars.put("error_contents", content);
        vars.put("locale", Locale.getDefault() + "");
        vars.put("localerrortime", time + "");

        // Set before the request, so calls made while it runs fall inside the one-minute throttle.
        lastCrash = System.currentTimeMillis();

        context.getSharedPreferences("_crash", Context.MODE_PRIVATE).edit()
                .putString("content", content).apply();


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            sendCrashLegacy(context, found, vars);
            return;
        }


        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder.build();
        Retrofit.Builder builderNew = new Retrofit.Builder()
                .baseUrl(Utilities.serverUrl(ITask.BASE_URL))
                .client(client);
        Retrofit retrofit = builderNew.build();

        ITask service = retrofit.create(ITask.class);
        Call<ResponseBody> call = service.sendCrash(vars);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // Any 2xx response records the send time. The file is deleted only when the
                    // body's error field is present and false, because a missing field counts as
                    // an error.
                    if (response.isSuccessful()) {
                        context.getSharedPreferences("_crash", Context.MODE_PRIVATE).edit()
                                .putLong("crash_time", System.currentTimeMillis()).apply();
                        lastCrash = System.currentTimeMillis();
                        String string = response.body().string();
                        try {
                            JSONObject object = new JSONObject(string);
                            if (!object.optBoolean("error", true)) {
                                if (found != null && found.exists())
                                    found.delete();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Clearing the throttle lets the next call try again at once.
                lastCrash = 0L;
            }
        });

    }

    private static void sendCrashLegacy(final Context context, final File found, final Map<String, String> vars) {
        new Thread(() -> {

            try {
                Uri.Builder builder = new Uri.Builder();
                for(Map.Entry<String, String> entry: vars.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                // Encodes the same fields as an x-www-form-urlencoded body through Uri.Builder's
                // query encoding.
                byte[] postData = builder.build().getEncodedQuery().getBytes("UTF-8");
                URL url = new URL(Utilities.serverUrl(ITask.BASE_URL+"/launcherplusone/report.php"));
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                c.setRequestProperty("Content-Length", String.valueOf(postData.length));
                c.setDoOutput(true);
                try (OutputStream os = c.getOutputStream()) {
                    os.write(postData);
                }

                int status = c.getResponseCode();
                c.disconnect();

                // Only status 200 counts as success here, and the body is not checked.
                if (status == 200) {
                    context.getSharedPreferences("_crash", Context.MODE_PRIVATE).edit()
                            .putLong("crash_time", System.currentTimeMillis()).apply();
                    lastCrash = System.currentTimeMillis();
                    if (found != null) {
                        try {
                            if (found.exists()) found.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception clears the throttle, but a status other than 200 does not.
                lastCrash = 0L;
            }

        }).start();
    }
}
