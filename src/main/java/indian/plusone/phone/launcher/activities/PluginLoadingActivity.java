package indian.plusone.phone.launcher.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.LauncherAppState;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.android.BaseActivity;
import indian.plusone.phone.launcher.cleaner.BetterAsyncTask;
import indian.plusone.phone.launcher.fastsearch.utils.SearchDataUtils;
import indian.plusone.phone.launcher.gdx.LwpManager;
import indian.plusone.phone.launcher.gdx.LwpWallpaperService;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.themehelper.ThemeManager;
import indian.plusone.phone.launcher.thstore.ThemeUtilities;
import indian.plusone.phone.launcher.wallutils.WallpaperChangedReceiver;

/**
 * Applies a theme or live wallpaper package while showing a spinner, then relaunches the home
 * screen.
 */
public class PluginLoadingActivity extends BaseActivity {

    public static final String EXTRA = "package";
    private ProgressBar mProgress;
    private String packageName;

    private boolean changeLwp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this context before LauncherAppState is used, as Applying.onPreExecute does.
        LauncherAppState.setApplicationContext(this);
        setContentView(R.layout.activity_applytheme);

        mProgress = findViewById(R.id.progress_applying);
        ImageView icon = findViewById(R.id.im_theme_icon);
        String action;
        if (getIntent() != null) {
            action = getIntent().getAction();
        } else {
            action = null;
        }
        if (action == null) {
            finish();
            return;
        }
        // Only these two actions are accepted; any other action, or none, finishes immediately.
        changeLwp = action.equals("indian.plusone.phone.launcher.intent.action.LWP_CHANGE");
        boolean changeTheme = action.equals("indian.plusone.phone.launcher.intent.action.THEME_CHANGE");
        if (!changeLwp && !changeTheme) {
            finish();
            return;
        }
        if (getIntent().hasExtra(EXTRA))
            packageName = getIntent().getStringExtra(EXTRA);
        // A missing or empty package means this app's own built-in theme.
        if (packageName == null || packageName.length() == 0)
            packageName = getPackageName();
        // Spins the icon in 800 ms turns, looping until the activity finishes.
        ObjectAnimator anim = ObjectAnimator.ofFloat(icon, View.ROTATION,
                0, 359);
        anim.setDuration(800);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
        if (changeLwp) {
            changeLwp = true;
            TextView tv = findViewById(R.id.tv_applying_theme_msg);
            tv.setText(R.string.po_loading_applying_lw);
        } else {
            // Only for theme changes: the wallpaper is marked pending and cleared after
            // ThemeManager.setWallpaper succeeds.
            LauncherActivity.mShouldChangeWallpaper = true;
            WallpaperChangedReceiver.mWallpaperPackage = packageName;

        }
        // Cleared in openApp, so it stays set if the user leaves before loading finishes.
        LauncherActivity.mShouldRestart = true;
        new Applying().execute(packageName);
    }

    /**
     * Restarts the home screen in a fresh task. If that fails, it retries with an explicit
     * LauncherActivity component. It finishes in all cases.
     */
    private void openApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        LauncherActivity.mShouldRestart = false;
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setPackage(getPackageName());
            startActivity(intent);
        } catch (Exception e) {
            // do nothing
            try {
                intent.setComponent(new ComponentName(getApplicationContext(), LauncherActivity.class));
                startActivity(intent);
            } catch (Exception e1) {
                // do nothing.
            }
        } finally {
            finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // If the user leaves mid-apply, a broadcast limited to this package asks for a restart.
        sendBroadcast(new Intent("indian.plusone.phone.launcher.action.THEME_LOADED_NEED_RESTART").setPackage(getPackageName()));
        super.onUserLeaveHint();
    }

    @Override
    public void onBackPressed() {
    }

    private class Applying extends BetterAsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LauncherAppState app = LauncherAppState.getInstance();
            // Clears icon, widget preview and model caches, but only if the app state already has
            // a context.
            if (app.getContext() != null) {
                app.getIconCache().flush();
                app.recreateWidgetPreviewDb();
                app.getModel().forceReload();
            }

        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                ThemeUtilities utilities = ThemeUtilities.get();
                int newVersion = utilities.getVersionCode(PluginLoadingActivity.this, packageName);
                if (changeLwp) {
                    LwpManager.applyLwp(PluginLoadingActivity.this, packageName, newVersion);
                } else {
                    // Applying a theme resets the live wallpaper pack to an empty name.
                    AppPref.get().setLWPPack("", 1);
                    ThemeManager.reinit(getApplicationContext(), packageName);
                    ThemeManager.setWallpaper(PluginLoadingActivity.this, packageName);
                    LauncherActivity.mShouldChangeWallpaper = false;
                }
                // A fixed 100 steps of 20 ms, so the progress bar runs from 1 to 100 over at least
                // about 2 seconds after applying.
                for (int i = 0; i < 100; i++) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i + 1);
                }
                // The theme package is saved only after the delay. Any exception earlier skips
                // saving silently but still reaches onPostExecute.
                if (!changeLwp) {
                    AppPref.get().setAppThemePackage(packageName, newVersion);
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mProgress.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On first launch, the change broadcast is not sent; only the flag is cleared.
            if (AppPref.get().isAppFirstLaunch()) {
                AppPref.get().setAppFirstLaunch(false);
            } else {
                sendBroadcast(new Intent(changeLwp ? "indian.plusone.phone.launcher.intent.action.LWP_PACKAGE_CHANGED" :
                        "indian.plusone.phone.launcher.intent.action.THEME_PACKAGE_CHANGED").setPackage(getPackageName()));
            }
            SearchDataUtils.get(getApplicationContext()).disconnectAll();
            openApp();
            if (changeLwp && LwpManager.hasLwpApplied(PluginLoadingActivity.this)) {
                // offers the pack's renderer in the system's chooser; the change it makes is our own
                WallpaperChangedReceiver.mIsMyLWPWallpaper = true;
                startActivity(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(PluginLoadingActivity.this, LwpWallpaperService.class)));
            }
        }
    }
}
