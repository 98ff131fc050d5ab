/*
 * Decides which prompt the launcher shows after it finishes loading, and posts or clears a
 * notification asking the user to set it as the default home. onLoadComplete keeps launch and
 * per-dialog counters and timestamps in the "_welcome" preferences, and uses them to space out
 * repeated prompts with growing back-off. showNotification relies on createChannel to ensure its
 * channel exists on Android O and later. checkNewTheme keeps a single timestamp in the separate
 * "_theme_reminder" preferences.
 */
package indian.plusone.phone.launcher.wizard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.List;

import indian.plusone.phone.launcher.LauncherActivity;
import indian.plusone.phone.launcher.LauncherApplication;
import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.activities.SettingsActivity;
import indian.plusone.phone.launcher.pref.AppPref;
import indian.plusone.phone.launcher.themeui.model.ThemeModel;
import indian.plusone.phone.launcher.themeui.request.LoadTask;
import indian.plusone.phone.launcher.thstore.ThemeUtilities;
import indian.plusone.phone.launcher.utils.HomeUtils;

public class WelcomeWizard {

    /**
     * Returns channel_id unchanged so it can be passed straight to Notification.Builder, and
     * creates nothing below API O. For "app_notification" it first deletes any channel with id
     * "_app_notification". A missing channel is created silent with default importance, and an
     * existing channel is left untouched.
     */
    private static String createChannel(Context context, String channel_id) {

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager != null) {
            if (channel_id.equals("app_notification")) {
                String hide = "_app_notification";
                NotificationChannel channel = mNotificationManager.getNotificationChannel(hide);
                if (channel != null) {
                    mNotificationManager.deleteNotificationChannel(hide);
                }
            }
            NotificationChannel channel = mNotificationManager.getNotificationChannel(channel_id);
            if (channel == null) {
                String name = "Launcher PlusOne";
                channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setBypassDnd(false);
                channel.setSound(null, null);

                mNotificationManager.createNotificationChannel(channel);
            }
        }
        return channel_id;
    }

    /**
     * When the launcher is the default home, it clears the badge and cancels notification 234.
     * Otherwise it sets the badge to -2 and posts notification 234, which reopens LauncherActivity
     * with the extra setDefault=1. Because the id is fixed, reposting replaces the notification
     * instead of stacking.
     */
    public static void showNotification(LauncherActivity launcher) {
        if (HomeUtils.isDefaultSet(launcher)) {
            ThemeUtilities.get().setLocalBadge(launcher, SettingsActivity.class, 0);
            NotificationManager manager = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(234);
        } else {
            ThemeUtilities.get().setLocalBadge(launcher, SettingsActivity.class, -2);
            Notification.Builder mBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new Notification.Builder(launcher, createChannel(launcher, "app_notification"));
            } else {
                mBuilder = new Notification.Builder(launcher);
            }
            mBuilder.setContentText(launcher.getString(R.string.po_dialog_setdefault_message));
            mBuilder.setContentTitle(launcher.getString(R.string.pref_setting_title_home));
            mBuilder.setSmallIcon(R.mipmap.launcher_po_icon);

            Intent resultIntent = new Intent(launcher, LauncherActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            resultIntent.putExtra("setDefault", 1);
            PendingIntent resultPendingIntent = null;
            // FLAG_IMMUTABLE is required from Android S. Request code 3 with FLAG_UPDATE_CURRENT
            // reuses one PendingIntent and refreshes its extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                resultPendingIntent = PendingIntent.getActivity(launcher, 3, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                resultPendingIntent = PendingIntent.getActivity(launcher, 3, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            mBuilder.setContentIntent(resultPendingIntent);
            Notification notification = mBuilder.build();
            NotificationManager manager = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(234, notification);
        }
    }

    /**
     * Shows at most one prompt per launch, in priority order: set-default, rate, pro, theme, then
     * the rate prompt of the applied theme or live wallpaper.
     */
    public static void onLoadComplete(LauncherActivity launcher) {
        // Every counter read here holds its value from before this launch. The checks below use
        // these old values, not the ones written next.
        final SharedPreferences prefs = launcher.getSharedPreferences("_welcome", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();

        long launch_count = prefs.getLong("launch_count", 0);
        int dlg_rate = prefs.getInt("rate_count", 0);
        int dlg_activ = prefs.getInt("pro_count", 0);
        long last_dlg_time = prefs.getLong("last_launch_time", 0);
        long last_rate_time = prefs.getLong("last_rate_time", 0);
        long last_activ_time = prefs.getLong("last_pro_time", 0);

        // Written before any dialog, so the launch count always grows even when a branch returns
        // early. The timestamp written here is the one the next launch compares against for the
        // set-default dialog.
        edit.putLong("last_launch_time", System.currentTimeMillis());
        edit.putLong("launch_count", launch_count + 1);
        edit.apply();

        // Because launch_count is the pre-increment value, the very first launch never shows this
        // dialog. For example, a second launch 20 minutes after the first shows it, while one 10
        // minutes later does not.
        if (launch_count > 0 && !HomeUtils.isDefaultSet(launcher)) {
            if (System.currentTimeMillis() - last_dlg_time > 15 * 60 * 1000) {
                AlertHelper.showDefaultDialog(launcher);
                return;
            }
        }

        if (HomeUtils.isDefaultSet(launcher)) {
            // The rate back-off grows by 12 hours per rate prompt already shown and is capped at
            // 60. A rate_count of 0 gives 0 h, 3 gives 36 h, and 5 or more gives 60 h.
            int delay = dlg_rate * 12;
            delay = Math.min(delay, 60);
            if (launch_count > 1 && System.currentTimeMillis() - last_rate_time > delay * 60 * 60 * 1000L) {
                // After more than 10 rate prompts, this slot shows the pro dialog when ads are on.
                // With ads off, or once launch_count exceeds 100, nothing is shown, but the method
                // still returns.
                if (dlg_rate > 10 && LauncherApplication.LAUNCHER_SHOW_ADS()) {
                    AlertHelper.showProDialog(launcher);
                    edit.putLong("last_pro_time", System.currentTimeMillis())
                            .putInt("pro_count", dlg_activ + 1).apply();
                } else if (dlg_rate <= 10 && launch_count <= 100) {
                    AlertHelper.showRateDialog(launcher);
                    edit.putLong("last_rate_time", System.currentTimeMillis())
                            .putInt("rate_count", dlg_rate + 1).apply();
                }
                return;
            }

            // The pro back-off grows by 4 hours per pro prompt and is capped at 48. For example,
            // pro_count 2 gives 8 h, and 12 or more gives 48 h. pro_count is also raised by the
            // pro dialog in the rate branch.
            delay = dlg_activ * 4;
            delay = Math.min(delay, 48);
            if (launch_count > 1 && LauncherApplication.LAUNCHER_SHOW_ADS() && System.currentTimeMillis() - last_activ_time > delay * 60 * 60 * 1000L) {
                AlertHelper.showProDialog(launcher);
                edit.putLong("last_pro_time", System.currentTimeMillis())
                        .putInt("pro_count", dlg_activ + 1).apply();
                return;
            }

            long last_theme_show_time = prefs.getLong("last_theme_time", 0);
            long theme_change_time = AppPref.get().getLastThemeChange();
            // A theme suggestion is considered only when the last theme change was over 12 hours
            // ago and the last suggestion over 24 hours ago. The suggestion time is stored only if
            // a dialog actually appeared.
            if (System.currentTimeMillis() - theme_change_time > 12 * 60 * 60 * 1000 && System.currentTimeMillis() - last_theme_show_time > 24 * 60 * 60 * 1000) {
                if (hasShownThemeDialog(launcher)) {
                    edit.putLong("last_theme_time", System.currentTimeMillis()).apply();
                    return;
                }
            }

        }
        // Reached only when no earlier prompt returned. With a pre-increment count above 1, this
        // is at least the third launch.
        if (launch_count > 1 && !HomeUtils.isDefaultSet(launcher)) {
            HomeUtils.cleanHome(launcher);
        }
        // The live wallpaper rate prompt is tried only when the theme rate prompt reports that it
        // was not shown.
        if (!AlertHelper.showThemeRateDialog(launcher)) AlertHelper.showLwpRateDialog(launcher);
    }

    /**
     * Acts only when the current theme package is set and differs from this app's package. It then
     * offers the first installed theme that is not this app, and returns whether a dialog was
     * shown. It returns false on an empty list.
     */
    private static boolean hasShownThemeDialog(LauncherActivity launcherActivity) {
        String currPackage = AppPref.get().getAppThemePackage();
        if (currPackage != null && !currPackage.equals(launcherActivity.getPackageName())) {
            List<ThemeModel> models = LoadTask.getInstalledTheme(launcherActivity);
            for (ThemeModel model : models) {
                if (model.getPackageName().equals(launcherActivity.getPackageName())) continue;
                AlertHelper.showThemeDialog(launcherActivity, model.getName(), model.getPackageName());
                return true;
            }
        }
        return false;
    }

    /**
     * The first call only records the current time. Later calls overwrite the time once more than
     * five days have passed since it was stored. The misspelled key must stay as written, or
     * previously stored values would no longer be read.
     */
    public static void checkNewTheme(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("_theme_reminder", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();

        long lastNotificationTime = prefs.getLong("lastNotifcationTime", 0);
        long currentTime = System.currentTimeMillis();
        if (lastNotificationTime == 0) {
            edit.putLong("lastNotifcationTime", currentTime).apply();
            return;
        }
        if (currentTime - lastNotificationTime > 5 * 24 * 60 * 60 * 1000L) {
            edit.putLong("lastNotifcationTime", currentTime).apply();
        }
    }
}
