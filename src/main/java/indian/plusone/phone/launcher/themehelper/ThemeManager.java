/*
 * Holds the single process-wide theme state and applies theme wallpapers. The static init,
 * initAsync and reinit entry points pick a theme package and hand it to loadTheme. When the stored
 * package is empty or not installed, they fall back to the launcher's own package. loadTheme
 * builds a ThemeModel through ThemeFactory, registers it with ThemePref and records loadedPackage,
 * and later icon, wallpaper and resource lookups read that shared themePack. The wallpaper helpers
 * crop a bitmap to the real screen size, pass it to WallpaperManager and keep the suggested
 * wallpaper size in shared preferences.
 */
package indian.plusone.phone.launcher.themehelper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.Log;
import android.view.WindowManager;

import indian.plusone.phone.launcher.LauncherAppState;
import indian.plusone.phone.launcher.LauncherWallpaperPickerActivity;
import indian.plusone.phone.launcher.activities.PluginLoadingActivity;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.pref.ThemePref;
import indian.plusone.phone.launcher.themeui.request.AppExecutors;
import indian.plusone.phone.launcher.thstore.ThemeUtilities;
import indian.plusone.phone.launcher.thstore.asset.ThemeImage;
import indian.plusone.phone.launcher.wallutils.WallpaperChangedReceiver;
import indian.plusone.phone.launcher.wallutils.WallpaperUtils;

import java.io.IOException;
import java.io.InputStream;

public class ThemeManager {

    /**
     * Preference keys read by suggestWallpaperDimension; when they are absent, the picker's
     * default wallpaper size is used instead.
     */
    public static final String WALLPAPER_WIDTH_KEY = "wallpaper.width";
    public static final String WALLPAPER_HEIGHT_KEY = "wallpaper.height";
    /**
     * Eagerly created singleton returned by get(); init, reinit and resetToDefault all act on this
     * one instance.
     */
    private static final ThemeManager instance = new ThemeManager();
    /**
     * Package whose theme is held in themePack; it is null until a load runs, and reset sets it
     * back to null.
     */
    public String loadedPackage = null;
    private Context context;
    /**
     * Starts as the launcher's default model. It becomes null when reinit runs or when
     * ThemeFactory returns null, and getResources replaces a null with a fresh default model.
     */
    private ThemeModel themePack = new ThemeModel();

    private ThemeManager() {
    }

    /**
     * Centre-crops mainPhoto to the real display size, which getRealSize gives without subtracting
     * system decorations, then sets it as the system wallpaper and records its id. mainPhoto is
     * recycled in the finally block even when setting fails, so callers must not use it
     * afterwards.
     */
    public static void setWallpaperBitmap(Activity activity, Bitmap mainPhoto) {
        Point displayDim = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(displayDim);

        int wallpaperHeight = displayDim.y;
        int wallpaperWidth = displayDim.x;


        Log.e("setWallpaperBitmap", "wallpaper" + activity.getClass().getName());
        try {
            // extractThumbnail scales the photo to cover the target and crops the centre; e.g. a
            // 2000x1000 photo for a 1080x1920 screen keeps a centred slice about 562 pixels wide
            // by 1000 high before scaling.
            Bitmap cropped = ThumbnailUtils.extractThumbnail(mainPhoto, wallpaperWidth, wallpaperHeight);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
            wallpaperManager.setBitmap(cropped);
            wallpaperManager.suggestDesiredDimensions(wallpaperWidth, wallpaperHeight);
            WallpaperUtils.setWallpaperId(activity.getApplicationContext(), cropped);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("setWallpaper", "Cannot set image as wallpaper", e);
        } finally {
            mainPhoto.recycle();
        }
    }

    /**
     * Loads the wallpaper bitmap bundled in package pkg and applies it;
     * WallpaperChangedReceiver.mWallpaperPackage is cleared before the wallpaper is set.
     */
    public static void setWallpaper(Activity activity, String pkg) {
        if (pkg == null) return;
        Bitmap wall = ThemeFactory.getWallpaperOfPackage(activity, pkg);
        WallpaperChangedReceiver.mWallpaperPackage = null;
        setWallpaperBitmap(activity, wall);
    }

    protected static void updateWallpaperDimensions(Activity activity, WallpaperManager wallpaperManager, int width, int height) {
        SharedPreferences sp = activity.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A zero in either dimension removes both saved values, so suggestWallpaperDimension falls
        // back to the default size.
        if (width != 0 && height != 0) {
            editor.putInt(WALLPAPER_WIDTH_KEY, width);
            editor.putInt(WALLPAPER_HEIGHT_KEY, height);
        } else {
            editor.remove(WALLPAPER_WIDTH_KEY);
            editor.remove(WALLPAPER_HEIGHT_KEY);
        }
        // commit blocks until the values are written, and the new size is suggested only after
        // that.
        editor.commit();
        suggestWallpaperDimension(activity.getResources(), sp, activity.getWindowManager(), wallpaperManager);
    }

    /**
     * Suggests the saved wallpaper size, or the picker's default size when none is saved. The call
     * is skipped when WallpaperManager already holds that minimum size.
     */
    public static void suggestWallpaperDimension(Resources res, SharedPreferences sharedPrefs, WindowManager windowManager, WallpaperManager wallpaperManager) {
        Point defaultWallSize = LauncherWallpaperPickerActivity.getDefaultWallpaperSize(res, windowManager);

        int savedWidth = sharedPrefs.getInt(WALLPAPER_WIDTH_KEY, defaultWallSize.x);
        int savedHeight = sharedPrefs.getInt(WALLPAPER_HEIGHT_KEY, defaultWallSize.y);

        // If we have saved a wallpaper width/height, use that instead
        int desiredWidth = savedWidth;
        int desiredHeight = savedHeight;

        // Suggest the new wallpaper width to the wallpaper manager
        if (desiredWidth != wallpaperManager.getDesiredMinimumWidth() ||
                desiredHeight != wallpaperManager.getDesiredMinimumHeight()) {
            wallpaperManager.suggestDesiredDimensions(desiredWidth, desiredHeight);
        }
    }

    /**
     * Reads the stored theme package and loads it on the calling thread; initAsync moves this work
     * off the main thread.
     */
    public static void init(Context context) {
        String themePackage = AppPref.get().getAppThemePackage();
        // An empty stored value, or a package that is no longer installed, falls back to the
        // launcher's own package.
        if (themePackage.isEmpty()) themePackage = context.getPackageName();
        else if (!ThemeUtilities.isInstalledOnly(context, themePackage)) {
            themePackage = context.getPackageName();
        }
        instance.loadTheme(context, themePackage);
    }

    public static void initAsync(Context context, Runnable runnable) {
        // init runs on the IO executor, and runnable is posted to the main thread only after init
        // returns, so runnable sees the loaded theme.
        AppExecutors.getInstance().executeOnIoThread(() -> {
            init(context);
            AppExecutors.getInstance().executeOnMainThread(runnable);
        });
    }

    public static void reinit(Context context, String themePackage) {
        if (themePackage.isEmpty()) themePackage = context.getPackageName();
        else if (!ThemeUtilities.isInstalledOnly(context, themePackage)) {
            themePackage = context.getPackageName();
        }
        // Setting themePack to null defeats the already-loaded check in loadTheme, which forces a
        // rebuild even for the same package.
        instance.themePack = null;
        instance.loadTheme(context, themePackage);
    }

    /**
     * True only when a theme has been loaded and its package matches the one currently stored in
     * AppPref.
     */
    public boolean isLoaded() {
        if (loadedPackage == null) return false;
        return AppPref.get().getAppThemePackage().equals(loadedPackage);
    }

    public boolean isLoaded(String themePackage) {
        return loadedPackage != null && loadedPackage.equals(themePackage);
    }

    /**
     * Returns true straight away when themePackage is already loaded and a model exists; otherwise
     * it builds a new model. The result is false if the package is empty, the factory returned
     * null, or the package's resources cannot be resolved. loadedPackage is recorded even when the
     * build fails.
     */
    public boolean loadTheme(Context context, String themePackage) {
        this.context = context;
        if (themePackage.isEmpty()) return false;
        if (isLoaded(themePackage) && themePack != null) return true;
        themePack = ThemeFactory.loadAndGetIconPack(context, themePackage);
        ThemePref.init(context, themePack);
        loadedPackage = themePackage;
        return themePack != null && getResources() != null;
    }

    /**
     * Falls back to a plain blue drawable when the theme's resources cannot be resolved.
     */
    public Drawable getWallpaperDrawable() {

        Drawable drawable = new ColorDrawable(Color.BLUE);
        if (getResources() != null) {
            drawable = new BitmapDrawable(context.getResources(), themePack.getWallpaperBitmap());
        }
        return drawable;
    }

    /**
     * A missing themePack is replaced by the default launcher model before resources are read, so
     * calling this can change what getTheme() returns.
     */
    public Resources getResources() {
        if (themePack == null) themePack = new ThemeModel();
        return themePack.getResourcesOrNull();
    }

    /**
     * Opens a fresh stream on the theme's wallpaper resource. It returns null when the name has no
     * drawable entry or opening fails, and the caller must close the returned stream.
     */
    public InputStream regenerateInputStream() {
        Resources res = getResources();
        try {
            int id = ThemeImage.getIdentifier(res, themePack.wallpaper, "drawable",
                    themePack.getPackageName());
            if (id != 0) {
                return res.openRawResource(id);
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    public Bitmap getThemeWallpaper() {
        if (getResources() != null) {
            return themePack.getWallpaperBitmap();
        }
        return null;
    }

    /**
     * Draws src through a colour matrix that sets each of R, G and B to 0.3R + 0.59G + 0.11B and
     * keeps alpha; e.g. pure red (255,0,0) becomes about (76,76,76).
     */
    Bitmap getGrayscale(Bitmap src) {
        Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas c = new Canvas(bmOut);
        Paint paint = new Paint();

        float[] matrix = new float[]{
                .3f, .59f, .11f, 0, 0,
                .3f, .59f, .11f, 0, 0,
                .3f, .59f, .11f, 0, 0,
                0, 0, 0, 1, 0,};
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(matrix);
        paint.setColorFilter(f);
        c.drawBitmap(src, 0, 0, paint);
        return bmOut;
    }

    /**
     * Returns the themed icon for c, or origin unchanged when no model is loaded or the model
     * produces nothing.
     */
    public Bitmap load(Bitmap origin, ComponentName c) {
        if (themePack != null) {
            Bitmap icon = themePack.getIcon(origin, c);
            if (icon != null) return icon;
        }
        return origin;
    }

    /**
     * Themed drawable looked up by name in the model's drawable map; null when there is no model
     * or no mapping.
     */
    public Drawable getAllAppsIcon() {
        if (themePack != null) return themePack.loadDrawable("all_apps");
        return null;
    }

    public Drawable getBoosterIcon() {
        if (themePack != null) return themePack.loadDrawable("boost_app");
        return null;
    }

    /**
     * Stores the launcher's own package and its version code as the theme, then loads it. Only if
     * loading succeeds does it broadcast both a package-changed intent and a reset intent, each
     * limited to this app.
     */
    public static void resetToDefault(Context context) {
        if (context == null) return;
        String packageName = context.getPackageName();
        int versionCode = ThemeUtilities.get().getVersionCode(context, packageName);
        AppPref.get().setAppThemePackage(packageName, versionCode);
        if (get().loadTheme(context, packageName)) {
            context.sendBroadcast(new Intent("indian.plusone.phone.launcher.intent.action.THEME_PACKAGE_CHANGED").
                    setPackage(packageName));
            context.sendBroadcast(new Intent("indian.plusone.phone.launcher.action.THEME_RESET").
                    setPackage(packageName));
        }
    }

    /**
     * Clearing loadedPackage makes loadTheme reload the stored package instead of short-circuiting.
     */
    public void reset(Context context) {
        if (context == null) return;
        loadedPackage = null;
        String packageName = AppPref.get().getAppThemePackage();
        // The change broadcast is sent only when the stored package reloads successfully.
        if (loadTheme(context, packageName)) {
            context.sendBroadcast(new Intent("indian.plusone.phone.launcher.intent.action.THEME_PACKAGE_CHANGED").
                    setPackage(context.getPackageName()));
        }
    }

    /**
     * Does nothing for a package that is not installed. Otherwise it hands the switch to
     * PluginLoadingActivity with the package in the "package" extra; CLEAR_TOP removes any
     * activities above an existing instance.
     */
    public static void setPackage(Activity activity, String packageName) {
        if (!UiUtils.isPackageInstalled(packageName, activity.getPackageManager()))
            return;
        activity.startActivity(new Intent(activity, PluginLoadingActivity.class).setAction(ThemeUtilities.ACTION_THEME_CHANGE_REQUEST).
                putExtra("package", packageName).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public static ThemeManager get() {
        return instance;
    }

    public ThemeModel getTheme() {
        return themePack;
    }
}
