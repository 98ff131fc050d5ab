/*
 * Handles each system wallpaper-changed broadcast. It notifies the launcher state and clears the
 * stored live-wallpaper package, unless the one-shot flag marks the change as the app's own. It
 * then flags the launcher activity. For a static wallpaper it also starts a BlurWallpaperTask, at
 * most once per five seconds.
 */
package indian.plusone.phone.launcher.wallutils;

import android.Manifest;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.LauncherAppState;
import indian.plusone.phone.launcher.pref.AppPref;

public class WallpaperChangedReceiver extends BroadcastReceiver {

    /**
     * One-shot flag, reset to false after every broadcast, so it covers only the next wallpaper
     * change.
     */
    public static boolean mIsMyLWPWallpaper = false;
    public static String mWallpaperPackage;

    /**
     * Start time in milliseconds of the last blur task. It is static, so every receiver instance
     * in the process shares it. It is zero at first, so the first broadcast is never throttled.
     */
    private static long time;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_WALLPAPER_CHANGED.equals(intent.getAction())) {
            return;
        }
        LauncherAppState.setApplicationContext(context.getApplicationContext());
        LauncherAppState.getInstance().onWallpaperChanged();
        AppPref.initInstance(context.getApplicationContext());
        Log.e("onReceive", mIsMyLWPWallpaper + " " + AppPref.get().getLWPPack());
        // A stored package with the flag false is cleared and a restart is flagged; with the flag
        // true the package is kept.
        if (!AppPref.get().getLWPPack().isEmpty() && !mIsMyLWPWallpaper) {
            AppPref.get().setLWPPack("", 1);
            LauncherActivity.mShouldRestart = true;
        }
        mIsMyLWPWallpaper = false;
        LauncherActivity.mIsWallpaperChanged = true;
        //获取壁纸信息
        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo();
        //说明是一个LWP壁纸
        if (wallpaperInfo != null && wallpaperInfo.getPackageName() != null) {
            // Live wallpapers return here, before the throttle, leaving time unchanged.
            return;
        }
        // Example: after a task starts at 10000 ms, a broadcast at 13000 ms (gap 3000) is dropped
        // and one at 16000 ms proceeds.
        if ((System.currentTimeMillis() - time) < 5000) {
            Log.e("already running", "" + System.currentTimeMillis());
            return;
        }
        try {
            time = System.currentTimeMillis();
            // On TIRAMISU and later neither condition holds, so no task starts here.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                ||(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)){
                new BlurWallpaperTask(context).execute();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }
    }
}
