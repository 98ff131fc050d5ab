/*
 * Builds and shows the launcher's modal prompts: rate this app, set as default home, buy the pro
 * package, apply an installed theme, recommend a new theme, and rate the applied theme or live
 * wallpaper. Each method inflates its own layout into a Dialog with a transparent background and
 * wires buttons that dismiss it and then open a store listing, the home chooser or another
 * activity. The two rating flows share one scheme. A getter reads a per-package show count and
 * timestamp from a private SharedPreferences file and decides whether enough time has passed, and
 * the matching show method bumps both values before displaying the prompt. getIconFromPackageName
 * supplies the package icons these prompts display.
 */
package indian.plusone.phone.launcher.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.LauncherApplication;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.activities.PluginLoadingActivity;
import indian.plusone.phone.launcher.gdx.LwpManager;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.themeui.ThemeProfileActivity;
import indian.plusone.phone.launcher.themeui.model.ThemeModel;
import indian.plusone.phone.launcher.thstore.ThemeUtilities;
import indian.plusone.phone.launcher.utils.HomeUtils;
import indian.plusone.phone.launcher.utils.Logger;

public class AlertHelper
{
    /**
     * Name of the SharedPreferences file holding per-theme-package prompt counts ("count" +
     * package) and last-shown times ("time_" + package).
     */
    public static final String KEY_RATE = "plusone_rate_theme";
    /**
     * Same key scheme as KEY_RATE, kept in a separate file for live wallpaper packages so the two
     * schedules keep separate counts.
     */
    public static final String KEY_LWP_RATE = "plusone_rate_lwp";

    /**
     * Returns the icon of another installed package, preferring a high-density copy read straight
     * from that package's resources, or null when the package is not installed.
     */
    public static Drawable getIconFromPackageName(String pckgName, Context context) {
        Drawable appIn = null;
        Drawable appI = null;
        PackageManager pkgManager = context.getPackageManager();
        try {
            PackageInfo info = pkgManager.getPackageInfo(pckgName, 0);
            // A package context gives access to the other app's Resources, so the icon id can be
            // resolved at a chosen density rather than the device's own.
            Resources resources = context.createPackageContext(pckgName, Context.CONTEXT_IGNORE_SECURITY).getResources();
            int iconId = info.applicationInfo.icon;
            // The XXXHIGH lookup is only attempted on API 18 and up; when it is skipped or yields
            // null, XXHIGH is tried next.
            if (Build.VERSION.SDK_INT >= 18)
                appIn = resources.getDrawableForDensity(iconId, DisplayMetrics.DENSITY_XXXHIGH);
            if (appIn == null)
                appIn = resources.getDrawableForDensity(iconId, DisplayMetrics.DENSITY_XXHIGH);
            if (appIn != null) return appIn;
        } catch (Exception x) {
        }
        // Any failure above, such as a missing density-specific resource, is swallowed and the
        // standard icon from ApplicationInfo.loadIcon is used instead.
        try {
            ApplicationInfo ai = pkgManager.getApplicationInfo(pckgName, PackageManager.GET_META_DATA);
            appI = ai.loadIcon(pkgManager);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return appI;
    }

    /**
     * Shows a rating prompt for this launcher itself; the rate button opens the store listing for
     * the launcher's own package name. Unlike the other prompts it does not request
     * FEATURE_NO_TITLE and calls show directly on the current thread.
     */
    public static void showRateDialog(final Activity launcher) {
        final Dialog dialog = new Dialog(launcher);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View v = launcher.getLayoutInflater().inflate(R.layout.dialog_rate_boost, null);
        dialog.setContentView(v);
        v.findViewById(R.id.btn_boost_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ThemeUtilities.openMarketPackage(launcher, launcher.getPackageName());
            }
        });
        v.findViewById(R.id.btn_boost_rate_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Prompts to make this launcher the default home unless HomeUtils already reports it as
     * default; OK hands off to HomeUtils.selectHome with LauncherActivity as the home target.
     */
    public static void showDefaultFirstDialog(final LauncherActivity launcher) {
        if (HomeUtils.isDefaultSet(launcher))
            return;
        final Dialog dialog = new Dialog(launcher);
        // requestWindowFeature must come before setContentView, or the framework throws once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = launcher.getLayoutInflater().inflate(R.layout.first_run_cling, null);
        dialog.setContentView(v);
        // Setting the layout after setContentView widens the window to the screen width so the
        // full message fits, while the height follows the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); // whole texts
        v.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                HomeUtils.selectHome(launcher, LauncherActivity.class);
            }
        });
        // runOnUiThread runs show immediately when already on the UI thread and otherwise posts it
        // there.
        launcher.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                dialog.show();
            }
        });
    }

    /**
     * Offers the pro package only while LauncherApplication.LAUNCHER_SHOW_ADS() is true; the buy
     * button opens the store listing of the pro package name.
     */
    public static void showProDialog(final Activity launcher)
    {
        if (!LauncherApplication.LAUNCHER_SHOW_ADS())
            return;

        final Dialog dialog = new Dialog(launcher);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = launcher.getLayoutInflater().inflate(R.layout.dialog_buy_pro, null);
        dialog.setContentView(v);
        v.findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                ThemeUtilities.openMarketPackage(launcher, "indian.plusone.phone.launcher.pro");
            }
        });
        launcher.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                dialog.show();
            }
        });
    }

    /**
     * Same default-home prompt as showDefaultFirstDialog with a different layout, but it first
     * tries HomeUtils.openRoleChooser: when that returns true, the custom dialog is not built at
     * all.
     */
    public static void showDefaultDialog(final Activity launcher) {
        if (HomeUtils.isDefaultSet(launcher))
            return;

        if (HomeUtils.openRoleChooser(launcher, true))
            return;

        final Dialog dialog = new Dialog(launcher);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View v = launcher.getLayoutInflater().inflate(R.layout.dialog_setdefault_layout, null);
        dialog.setContentView(v);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); // whole texts
        ImageButton cancel = v.findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                HomeUtils.selectHome(launcher, LauncherActivity.class);
            }
        });
        launcher.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                dialog.show();
            }
        });
    }

    /**
     * Asks whether to apply a theme package, and returns without a dialog unless ThemeUtilities
     * reports the package as installed. The message is formatted with the given display name. A
     * null icon leaves the layout's default image in place, and apply starts PluginLoadingActivity
     * with the theme-change action and the package in the "package" extra.
     */
    public static void showThemeDialog(final Activity launcher, final String name, final String pck)
    {
        if (!ThemeUtilities.get().isInstalledOnly(launcher, pck))
            return ;
        final Dialog dialog = new Dialog(launcher);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View v = launcher.getLayoutInflater().inflate(R.layout.dialog_theme_layout, null);
        dialog.setContentView(v);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); // whole texts

        TextView textView = v.findViewById(R.id.dialog_theme_name);
        textView.setText(launcher.getString(R.string.po_dialog_theme_message, name));

        ImageButton cancel = v.findViewById(R.id.dialog_cancel);
        Drawable icon = getIconFromPackageName(pck, launcher);
        if (icon != null) {
            ImageView view = v.findViewById(R.id.theme_icon);
            view.setImageDrawable(icon);
        }
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.dialog_apply).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                launcher.startActivity(new Intent(launcher, PluginLoadingActivity.class).setAction(ThemeUtilities.ACTION_THEME_CHANGE_REQUEST).putExtra("package", pck));
            }
        });
        dialog.show();
    }

    /**
     * Returns the applied theme package when a rating prompt is due for it, or null. No prompt is
     * due for a missing theme or the launcher's own package, and the wait before the next prompt
     * grows with the stored show count.
     */
    private static String getRateThemePackage(Activity activity) {
        String pck = AppPref.get().getAppThemePackage();
        if (pck == null || pck.equals("indian.plusone.phone.launcher"))
            return null;

        SharedPreferences preferences = activity.getSharedPreferences(KEY_RATE, Context.MODE_PRIVATE);
        int count = preferences.getInt("count" + pck, 0);

        long cur = System.currentTimeMillis();
        long last = preferences.getLong("time_" + pck, 0);
        // The first call for a package only records the current time as the start of the clock, so
        // diff is about zero and null is returned; the earliest prompt comes ten minutes later.
        if (last == 0 && count == 0) {
            last = System.currentTimeMillis();
            preferences.edit().putLong("time_" + pck, last).apply();
        }

        // The more often the prompt was shown, the longer the wait before the next one
        long diff = cur - last;
        // Thresholds in milliseconds: count 0 waits over 10 minutes, counts 1-2 over 10 hours, 3-4
        // over 24 hours, and 5 and above over 2 days. For example, count 2 last shown 11 hours ago
        // gives diff 39,600,000 > 36,000,000, so the package is returned.
        if (count < 1) {
            if (diff > 10 * 60 * 1000)
                return pck;
        } else if (count < 3) {
            if (diff > 10 * 60 * 60 * 1000)
                return pck;
        } else if (count < 5) {
            if (diff > 24 * 60 * 60 * 1000)
                return pck;
        } else {
            if (diff > 2 * 24 * 60 * 60 * 1000)
                return pck;
        }
        return null;
    }

    /**
     * Shows the rating prompt for the applied theme when getRateThemePackage says one is due.
     * Returns true once the show is scheduled, and false when nothing is due or the package label
     * cannot be loaded.
     */
    public static boolean showThemeRateDialog(Activity activity) {
        String pck = getRateThemePackage(activity);
        if (pck == null)
            return false;

        final String pack = pck;
        CharSequence label;
        try {
            PackageManager packageManager = activity.getPackageManager();
            label = packageManager.getApplicationInfo(pck, PackageManager.GET_META_DATA).loadLabel(packageManager);
        } catch (Exception e) {
            return false;
        }
        SharedPreferences preferences = activity.getSharedPreferences(KEY_RATE, Context.MODE_PRIVATE);
        final int count = preferences.getInt("count" + pack, 0);
        // The count is incremented and the time stamped before the dialog appears, so a prompt
        // that is only dismissed still moves the package toward a longer wait.
        final SharedPreferences.Editor editor = preferences.edit().putLong("time_" + pack, System.currentTimeMillis()).putInt("count" + pack, count + 1);
        editor.apply();

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View v = activity.getLayoutInflater().inflate(R.layout.dialog_rate_theme_layout, null);
        dialog.setContentView(v);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); // whole texts

        TextView textView = v.findViewById(R.id.dialog_theme_name);
        textView.setText(activity.getString(R.string.po_dialog_rate_theme_message, label));

        ImageButton cancel = v.findViewById(R.id.dialog_cancel);
        Drawable icon = getIconFromPackageName(pack, activity);
        if (icon != null) {
            ImageView view = v.findViewById(R.id.theme_icon);
            view.setImageDrawable(icon);
        }
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.dialog_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Rating reuses the same editor and overwrites the incremented count with the
                // original count plus 5; from count 0 this stores 5, which falls in the two-day
                // band.
                editor.putInt("count" + pack, count + 5).apply();
                ThemeUtilities.openMarketPackage(activity, pack);
            }
        });
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                dialog.show();
            }
        });
        return true;
    }

    /**
     * Recommends a theme that is not yet installed. The title is the recommended-wallpaper string
     * followed by the given title, and Glide loads image into the promo view. Download opens the
     * theme's store listing and then its ThemeProfileActivity detail before dismissing, and each
     * outcome is logged with the package name.
     */
    public static void showNewThemeDialog(final Activity launcher, final ThemeModel theme, final String title, String image)
    {
        final Dialog dialog = new Dialog(launcher);
        Logger.i(launcher.getClass().getName() + "", "New Theme Dialog", "SHOW:" + theme.getPackageName());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View v = launcher.getLayoutInflater().inflate(R.layout.dialog_newtheme_layout, null);
        dialog.setContentView(v);

        TextView textView = v.findViewById(R.id.dialog_theme_title);
        textView.setText(launcher.getString(R.string.po_wallpaper_recommended) + title);

        Glide.with(launcher).load(image).into(((ImageView) v.findViewById(R.id.image_promo)));

        v.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                Logger.e(launcher.getClass().getName() + "", "New Theme Dialog", "NO INSTALL:" + theme.getPackageName());
            }
        });
        v.findViewById(R.id.dialog_download).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ThemeUtilities.openMarketPackage(launcher, theme.getPackageName());
                Logger.v(launcher.getClass().getName() + "", "New Theme Dialog", "INSTALL:" + theme.getPackageName());
                ThemeProfileActivity.openThemeDetail(launcher, theme);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Live wallpaper counterpart of getRateThemePackage. It requires a stored wallpaper package
     * and LwpManager.hasLwpApplied, uses the KEY_LWP_RATE file and starts the clock the same way
     * on the first call.
     */
    public static String getRateLWPPackage(Activity activity) {
        String pck = AppPref.get().getLWPPack();
        if (pck == null)
            return null;

        if (!LwpManager.hasLwpApplied(activity))
            return null;

        SharedPreferences preferences = activity.getSharedPreferences(KEY_LWP_RATE, Context.MODE_PRIVATE);
        int count = preferences.getInt("count" + pck, 0);

        long cur = System.currentTimeMillis();
        long last = preferences.getLong("time_" + pck, 0);
        if (last == 0 && count == 0) {
            last = System.currentTimeMillis();
            preferences.edit().putLong("time_" + pck, last).apply();
        }

        long diff = cur - last;
        // Wider count bands than the theme schedule: 0 waits over 10 minutes, 1-4 over 10 hours,
        // 5-9 over 24 hours, and 10 and above over 2 days.
        if (count < 1) {
            if (diff > 10 * 60 * 1000)
                return pck;
        } else if (count < 5) {
            if (diff > 10 * 60 * 60 * 1000)
                return pck;
        } else if (count < 10) {
            if (diff > 24 * 60 * 60 * 1000)
                return pck;
        } else {
            if (diff > 2 * 24 * 60 * 60 * 1000)
                return pck;
        }

        return null;
    }

    /**
     * Same flow as showThemeRateDialog, using the live wallpaper package and its own counters with
     * the same rate layout and message string.
     */
    public static boolean showLwpRateDialog(Activity activity) {
        String pck = getRateLWPPackage(activity);
        if (pck == null)
            return false;

        final String pack = pck;
        CharSequence label;
        try {
            PackageManager packageManager = activity.getPackageManager();
            label = packageManager.getApplicationInfo(pck, PackageManager.GET_META_DATA).loadLabel(packageManager);
        } catch (Exception e) {
            return false;
        }
        SharedPreferences preferences = activity.getSharedPreferences(KEY_LWP_RATE, Context.MODE_PRIVATE);
        final int count = preferences.getInt("count" + pack, 0);
        final SharedPreferences.Editor editor = preferences.edit().putLong("time_" + pack, System.currentTimeMillis()).putInt("count" + pack, count + 1);
        editor.apply();

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View v = activity.getLayoutInflater().inflate(R.layout.dialog_rate_theme_layout, null);
        dialog.setContentView(v);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); // whole texts

        TextView textView = v.findViewById(R.id.dialog_theme_name);
        textView.setText(activity.getString(R.string.po_dialog_rate_theme_message, label));

        ImageButton cancel = v.findViewById(R.id.dialog_cancel);
        Drawable icon = getIconFromPackageName(pack, activity);
        if (icon != null) {
            ImageView view = v.findViewById(R.id.theme_icon);
            view.setImageDrawable(icon);
        }
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.dialog_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Here count plus 5 takes a first-time rater from 0 to 5, which this schedule
                // places in the 24-hour band rather than the two-day one.
                editor.putInt("count" + pack, count + 5).apply();
                ThemeUtilities.openMarketPackage(activity, pack);
            }
        });
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                dialog.show();
            }
        });
        return true;
    }
}
