/*
 * Gathers launcher helpers for a theme store: registering broadcast receivers with the export flag
 * newer Android versions require, querying installed packages and their version codes, caching
 * keyed response strings as files in app storage, and opening share, store and uninstall screens.
 * Most helpers are static, while the cache, version and badge methods are instance methods reached
 * through the single shared object returned by get(). readResponse and writeResponse use the same
 * file name for a key, so a string written under a key is parsed back as a JSON object by a later
 * read with that key.
 */
package indian.plusone.phone.launcher.thstore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import indian.plusone.phone.launcher.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeUtilities {

    /**
     * Created eagerly and handed out by get(); the class has no instance fields, so all callers
     * share one stateless object.
     */
    static ThemeUtilities _instance = new ThemeUtilities();

    public static final String ACTION_LWP_CHANGE_REQUEST = "indian.plusone.phone.launcher.intent.action.LWP_CHANGE";
    public static final String ACTION_THEME_META = "indian.plusone.phone.launcher.intent.action.THEME_LAUNCHER_META";
    public static final String ACTION_THEME_CHANGE_REQUEST = "indian.plusone.phone.launcher.intent.action.THEME_CHANGE";
    public static final String ACTION_LWP_META = "indian.plusone.phone.launcher.intent.action.THEME_LWP_META";

    /**
     * On Android 13 (TIRAMISU) and later the receiver is registered as not exported, so other apps
     * cannot send to it; older versions have no such flag and use the two-argument overload.
     */
    public static void register(Context context, BroadcastReceiver broadcastReceiver,IntentFilter intentFilter){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            context.registerReceiver(broadcastReceiver,
                    intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver,
                    intentFilter);
        }
    }

    /**
     * Same version split as register, but on Android 13 and later the receiver is flagged as
     * exported, so broadcasts from other apps can reach it.
     */
    public static void registerExported(Context context, BroadcastReceiver broadcastReceiver,IntentFilter intentFilter){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            context.registerReceiver(broadcastReceiver,
                    intentFilter,
                    Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver,
                    intentFilter);
        }
    }

    /**
     * Returns true only when the package is found and its application is enabled; a missing
     * package makes getPackageInfo throw, and the catch leaves the result false.
     */
    public static boolean isInstalled(Context context, String packageName){
        boolean installed = false;
        try{
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,PackageManager.GET_META_DATA);
            if (packageInfo!=null && packageInfo.applicationInfo!=null) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                if (applicationInfo.enabled) {
                    installed = true;
                }
            }
        } catch (Exception e){

        }
        return  installed;
    }
    /**
     * Unlike isInstalled, presence alone counts: a disabled but installed package still returns
     * true, because only the not-found exception reaches the false path.
     */
    public static boolean isInstalledOnly(Context context, String packageName){
        try{
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,PackageManager.GET_META_DATA);
            return true;
        } catch (Exception e){

        }
        return  false;
    }
    public void initialize(Context context){

    }

    /**
     * Reads the file named '.' plus key inside a '.files' folder of internal storage, creating the
     * folder if needed; for example, key themes reads files/.files/.themes. Returns null when the
     * file is absent, cannot be read or does not hold a JSON object.
     */
    public JSONObject readResponse(Context context, String key){
        File filesDir = new File(context.getFilesDir(), ".files");
        if (!filesDir.exists()) filesDir.mkdirs();
        File settings = new File(filesDir, "."+key);
        JSONObject responseObject = null;
        if (settings.exists()) {
            try {
                responseObject = new JSONObject(readFromFile(settings));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return responseObject;
    }

    /**
     * Writes the raw string under the same name readResponse looks up, replacing any earlier
     * content; a later read succeeds only if the string is a JSON object.
     */
    public void writeResponse(Context context, String key, String response){
        File filesDir = new File(context.getFilesDir(), ".files");
        if (!filesDir.exists()) filesDir.mkdirs();
        File settings = new File(filesDir, "."+key);
        writeToFile(settings, response);
    }


    private void writeToFile(File file, String data) {
        // On API 26 and later NIO writes the UTF-8 bytes, creating the file or truncating an
        // existing one; any failure falls through to the stream path below.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) try {
            Files.write(Paths.get(file.getAbsolutePath()), data.getBytes("UTF-8"), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            return;
        } catch (Exception e){

        }
        try {
            InputStream in = new ByteArrayInputStream(
                    data.getBytes("UTF-8"));
        // FileOutputStream opens in overwrite mode, matching the truncation on the NIO path.
        OutputStream out = new FileOutputStream(file);
        try {
            // For a ByteArrayInputStream, available() is the full remaining byte count, so this
            // one read copies the whole encoded string.
            byte[] buf = new byte[in.available()];
            in.read(buf);
            out.write(buf);

            in.close();
        } finally {
            // Closing in finally releases the file handle even when write throws.
            out.close();
        }
    }catch (IOException e) {
        e.printStackTrace();
    }
    }
    /**
     * Returns null for a missing file. On API 26 and later the whole file is read at once and
     * decoded with the platform default charset; an empty result falls through to the line reader,
     * which rejoins the lines with '\n', so its output ends in a newline whenever the file has any
     * line.
     */
    public String readFromFile(File file) throws IOException {
        if (file.exists()) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                String data = new String(Files.readAllBytes(Paths.get(file.getAbsolutePath())));
                if (!data.isEmpty())return data;
            }
            StringBuilder text = new StringBuilder();
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
            return text.toString();
        } else {
            return null;
        }
    }

    public static void shareLauncher(Activity activity){
        try {
            // The share text is the string resource, then this app's package name, then a literal
            // closing double quote.
            Intent originalIntent = getShareIntent(activity, activity.getString(R.string.po_share_launcher) +activity.getPackageName()+"\"");
            activity.startActivity(Intent.createChooser(originalIntent, activity.getString(R.string.po_share_)));
        } catch (Exception e){

        }
    }
    /**
     * Builds a plain-text ACTION_SEND intent that carries msg as EXTRA_TEXT, the extra that share
     * targets read.
     */
    private static Intent getShareIntent(Activity activity,String msg){
        Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
        targetShareIntent.setType("text/plain");
        targetShareIntent.putExtra(Intent.EXTRA_TEXT, msg);
        return targetShareIntent;
    }

    /**
     * Tries the market: scheme first, which a store app handles; if no activity can start it,
     * retries with the web store page, and as a last step wraps that web intent in a chooser
     * titled Via. An exception from the chooser attempt is not caught here.
     */
    public static void openMarketPackage(Activity activity, String packageName){
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e){
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            } catch (Exception e2){
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                activity.startActivity(Intent.createChooser(i, "Via"));
            }
        }
    }

    /**
     * Returns -1 when the package cannot be found, so callers can treat -1 as not installed.
     */
    public int getVersionCode(Context context, String packageName){
        int code = -1;
        try {
            PackageInfo info = context.getPackageManager().
                    getPackageInfo(packageName,PackageManager.GET_META_DATA);
            code = info.versionCode;
        } catch (Exception e){

        }
        return code;
    }

    /**
     * Opens the system uninstall screen for the package through ACTION_DELETE with a package: URI;
     * the user still has to confirm, and a failure to start the screen is ignored.
     */
    public static void uninstall(Activity activity, String packageName){
        try {
            Uri packageUri = Uri.parse("package:" + packageName);
            Intent uninstallIntent =
                    new Intent(Intent.ACTION_DELETE, packageUri);
            activity.startActivity(uninstallIntent);
        } catch (Exception e){

        }
    }

    /**
     * Sends an UNREAD_CHANGED broadcast restricted to this app's own package, carrying the
     * component and the count as extras; a null class sends nothing.
     */
    public void setLocalBadge(Context context, Class<?> cls,int badgeCount){
        if (cls!=null) {
            ComponentName componentName = new ComponentName(context, cls);
            context.sendBroadcast(new Intent("indian.plusone.phone.launcher.action.UNREAD_CHANGED")
                    .setPackage(context.getPackageName())
                    .putExtra("component_name", componentName)
                    .putExtra("unread_number", badgeCount));
        }
    }

    public static ThemeUtilities get(){
        return _instance;
    }
}
