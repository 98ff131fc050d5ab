package indian.plusone.phone.launcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.Closeable;
import java.io.IOException;

/**
 * Various utilities shared amongst the Launcher's classes.
 */
public final class Utilities {
    private static final String TAG = "Launcher.Utilities";
    /** The launcher's page on Facebook, in the app and in a browser. */
    private static final String FB_PAGE_ID = "vendor.example";
    private static final String FB_PAGE_URL = "https://www.facebook.com/" + FB_PAGE_ID;

    private Utilities() {
    }

    /**
     * The address to call for a server address that the code names. When the system property
     * "launcher.server" holds a base address (such as http://127.0.0.1:8080), every server the
     * launcher calls is reached there instead, under the same path.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("launcher.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String rest = url.substring(url.indexOf(uri.getAuthority()) + uri.getAuthority().length());
        return server.replaceAll("/+$", "") + (rest.isEmpty() ? "/" : rest);
    }

    public static boolean isLlpOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void closeSilently(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.d(TAG, "Error closing", e);
            }
        }
    }

    /** Starts the activity as a new task; a missing or forbidden target shows a toast and gives false. */
    public static boolean startActivitySafely(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Unable to launch intent=" + intent, e);
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void openFacebookApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + FB_PAGE_URL))
                .setPackage("com.facebook.katana");
        if (!startActivitySafely(context, intent)) {
            openFbInBrowser(context);
        }
    }

    public static void openFbInBrowser(Context context) {
        startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(FB_PAGE_URL)));
    }
}
