package indian.plusone.phone.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import indian.plusone.phone.launcher.utils.MyAppFilter;

/**
 * The launcher's process-wide state: the application context, the icon cache and the model.
 * setApplicationContext must run before the first getInstance.
 */
public class LauncherAppState {
    private static final String SHARED_PREFERENCES_KEY = "indian.plusone.phone.launcher.prefs";

    private static Context sContext;
    private static LauncherAppState INSTANCE;

    private final IconCache mIconCache;
    private final LauncherModel mModel;
    private boolean mWallpaperChangedSinceLastCheck;

    public static synchronized LauncherAppState getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LauncherAppState();
        }
        return INSTANCE;
    }

    /**
     * Keeps the application context of the given context. A new application (a new process)
     * makes a new state on the next getInstance.
     */
    public static synchronized void setApplicationContext(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sContext != app) {
            if (INSTANCE != null) INSTANCE.onTerminate();
            INSTANCE = null;
            sContext = app;
        }
    }

    private LauncherAppState() {
        if (sContext == null) {
            throw new IllegalStateException("LauncherAppState inited before app context set");
        }
        mIconCache = new IconCache(sContext);
        mModel = new LauncherModel(this, mIconCache, new MyAppFilter());

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        sContext.registerReceiver(mModel, filter);
    }

    public Context getContext() {
        return sContext;
    }

    public static String getSharedPreferencesKey() {
        return SHARED_PREFERENCES_KEY;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    /** The launcher shows no widget previews, so there is no preview store to make again. */
    public void recreateWidgetPreviewDb() {
    }

    public boolean isScreenLarge() {
        return sContext.getResources().getConfiguration()
                .isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /** The wallpaper changed; the launcher redraws what it blurs from it when it resumes. */
    public void onWallpaperChanged() {
        mWallpaperChangedSinceLastCheck = true;
    }

    /** Whether the wallpaper changed since the last call. */
    public boolean hasWallpaperChangedSinceLastCheck() {
        boolean result = mWallpaperChangedSinceLastCheck;
        mWallpaperChangedSinceLastCheck = false;
        return result;
    }

    public void onTerminate() {
        try {
            sContext.unregisterReceiver(mModel);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
