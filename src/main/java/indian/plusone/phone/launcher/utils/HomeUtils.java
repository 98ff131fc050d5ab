/*
 * Helps the user make this launcher the default home app, trying more indirect routes in turn.
 * selectHome first asks for the Android 10+ home role through openRoleChooser, at most twice, with
 * the count kept in the "home_role" preferences. It then tries to clear the current default with
 * onlyClearDefaultLauncher and clearHome. Finally _showSelectHome opens a vendor home setting, the
 * system home chooser, or a settings page. getHomePackage is the probe each step uses to learn
 * which package answers the HOME intent, and a CustomToast with guidance goes with most screens it
 * opens.
 */
package indian.plusone.phone.launcher.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import java.lang.reflect.Method;

import indian.plusone.phone.launcher.R;
import indian.plusone.phone.launcher.activities.FakeHome;
import indian.plusone.phone.launcher.wizard.CustomToast;

@SuppressWarnings("deprecation")
public class HomeUtils {

    /**
     * Request code given to startActivityForResult when the role request is launched, so the
     * calling activity can match the result.
     */
    public static final int REQ_ROLE_HOME = 11127;
    /**
     * The static entry points use this instance to reach the instance methods _showSelectHome and
     * switchHome; the class keeps no per-instance state.
     */
    private static final HomeUtils _home = new HomeUtils();
    /**
     * FakeHome activity in this launcher's package, switched on and back off by
     * onlyClearDefaultLauncher.
     */
    private static final ComponentName sResetComponentName =
            new ComponentName("indian.plusone.phone.launcher", FakeHome.class.getName());

    /**
     * Returns the package that resolves HOME as default, or null in two cases: the system resolver
     * in package "android" answers because no default is chosen, or the lookup throws, for example
     * on a null ResolveInfo.
     */
    public static String getHomePackage(Context context) {
        String result = null;
        try {
            PackageManager PM = context.getPackageManager();
            Intent localIntent = new Intent(Intent.ACTION_MAIN);
            localIntent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo localResolveInfo = PM.resolveActivity(localIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            result = localResolveInfo.activityInfo.packageName;
            if (result != null) {
                if (result.equals("android"))
                    result = null;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * True only when a default home exists and it is this app; a null from getHomePackage counts
     * as not default.
     */
    public static boolean isDefaultSet(Context context) {
        String home = getHomePackage(context);
        return (home != null && home.equals(context.getPackageName()));
    }

    /**
     * The role request comes first and ends the flow when it starts; only otherwise is the
     * default-clearing attempt made before _showSelectHome picks a screen.
     */
    public static void selectHome(Activity context, Class<?> fallback) {

        if (HomeUtils.openRoleChooser(context, false)) return;

        HomeUtils.onlyClearDefaultLauncher(context);
        _home._showSelectHome(context, fallback);
    }

    /**
     * Clears another app's default home and asks the user to tap Always. It does nothing when a
     * vendor home setting or preferred-list settings screen exists, when no default is set, or
     * when this app is already the default.
     */
    public static void cleanHome(Activity context) {

        if (IntentUtils.hasHomesetting(context)) return;
        if (IntentUtils.hasPreferredListSettings(context)) return;

        String ho = getHomePackage(context);

        if (ho != null && !ho.equals(context.getPackageName())) {
            HomeUtils.onlyClearDefaultLauncher(context);
            showMessage(context, R.string.po_home_select_tap_always);
        }
    }

    private void _showSelectHome(Activity context, Class<?> fallback) {

        String pk = getHomePackage(context);

        boolean honor = false;

        // On these brands the vendor settings shortcuts below are skipped, so the chooser or
        // settings path is always used.
        if (Build.BRAND.equalsIgnoreCase("HONOR") || Build.BRAND.equalsIgnoreCase("HUAWEI"))
            honor = true;

        if (!honor) {
            if (IntentUtils.hasHomesetting(context)) {
                showMessage(context, R.string.po_home_miui);
                context.startActivity(IntentUtils.getMIHomeIntent());
                return;
            } else if (IntentUtils.hasPreferredListSettings(context)) {
                context.startActivity(IntentUtils.getHomeSettingPrefIntent());
                return;
            }
        }

        // A null package means no default is set or the lookup failed, so the system chooser is
        // opened directly; when pk is this app nothing happens.
        if (pk == null) {
            _home.switchHome(context);
            showMessage(context, R.string.po_home_select_always);
        } else if (!pk.equals(context.getPackageName())) {
            // The result from IntentUtils.getResolverPackage picks the next step: this app's
            // package opens the chooser, another package goes to setResolver, and null leads to a
            // settings page on Lollipop and later.
            String pack = IntentUtils.getResolverPackage(context);

            if (pack != null) {
                if (pack.equals(context.getPackageName())) {
                    switchHome(context);
                    showMessage(context, R.string.po_home_select_tap_always);
                } else {
                    // If setResolver reports success the chooser is opened with an always hint;
                    // otherwise the user is sent to a settings screen.
                    if (IntentUtils.setResolver(context, pack)) {
                        showMessage(context, R.string.po_home_select_always);
                        switchHome(context);
                    } else
                        showHomeActivity(context);
                }

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    showHomeActivity(context);
                } else {
                    switchHome(context);
                    showMessage(context, R.string.po_home_select_always);
                }
            }
        }
    }

    /**
     * String variant: a centred toast with long duration.
     */
    public static void showMessage(Activity activity, String msg) {
        new CustomToast.Builder(activity)
                .setMessage(msg)
                .center()
                .setDuration(Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Resource-id variant: anchored at the fixed offset {200, 400} instead of centred.
     */
    public static void showMessage(Activity activity, int msgid) {
        new CustomToast.Builder(activity)
                .setMessage(msgid)
                .setAnchor(new int[]{200, 400})
                .setDuration(Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Opens the system home settings when that action resolves on Lollipop or later; otherwise it
     * opens the app-details page of the package that answers HOME. Each branch shows an explaining
     * toast before the screen starts.
     */
    private void showHomeActivity(Activity activity) {
        Intent localIntent = new Intent(Intent.ACTION_MAIN);
        localIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo localResolveInfo = activity.getPackageManager().resolveActivity(localIntent, 0);

        Intent intent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                activity.getPackageManager().resolveActivity(new Intent(Settings.ACTION_HOME_SETTINGS), 0) != null) {
            intent = IntentUtils.homeSettings();
            new CustomToast.Builder(activity)
                    .setMessage(R.string.po_home_other)
                    .setBottom()
                    .show();
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", localResolveInfo.activityInfo.packageName, null));
            new CustomToast.Builder(activity)
                    .setMessage(R.string.po_home_appinfo)
                    .setBottom()
                    .show();
        }
        activity.startActivity(intent);
    }

    /**
     * Starts the plain HOME intent, which brings up the system chooser when no default home is set
     * and the default home otherwise.
     */
    public void switchHome(Context context) {
        Intent localIntent = new Intent("android.intent.action.MAIN");
        localIntent.addCategory("android.intent.category.HOME");
        localIntent.addCategory("android.intent.category.DEFAULT");
        context.startActivity(localIntent);
    }

    /**
     * Enables FakeHome, resolves HOME while it is enabled, disables it again, then calls
     * clearHome; an exception at any step skips the rest silently.
     */
    public static void onlyClearDefaultLauncher(Activity activity) {

        try {

            PackageManager packageManager = activity.getPackageManager();

            // DONT_KILL_APP keeps this app's process running while its own component state
            // changes.
            packageManager.setComponentEnabledSetting(sResetComponentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            Intent selector = new Intent(Intent.ACTION_MAIN);
            selector.addCategory(Intent.CATEGORY_HOME);
            packageManager.resolveActivity(selector, PackageManager.MATCH_DEFAULT_ONLY);

            //try to clear existing default launcher
            packageManager.setComponentEnabledSetting(sResetComponentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            clearHome(activity);

        } catch (Exception ignored) {
        }
    }

    /**
     * Calls the hidden IPackageManager.setLastChosenActivity through reflection for a
     * MAIN/HOME/DEFAULT filter with a null component, so no HOME activity is recorded as chosen.
     * Any reflection or call failure is swallowed, so the result is best effort.
     */
    public static void clearHome(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MAIN);
            intentFilter.addCategory(Intent.CATEGORY_HOME);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);


            Intent localIntent = new Intent(Intent.ACTION_MAIN);
            localIntent.addCategory(Intent.CATEGORY_HOME);
            localIntent.setComponent(null);


            Class<?> appGlobalsClass = Class.forName("android.app.AppGlobals");

            Class<?> iPackageManagerClass = Class.forName("android.content.pm.IPackageManager");
            Method setLastChosenActivityMethod = iPackageManagerClass.getMethod("setLastChosenActivity",
                    Intent.class, String.class, int.class, IntentFilter.class, int.class,
                    ComponentName.class);

            Method getPackageManagerMethod = appGlobalsClass.
                    getMethod("getPackageManager");
            // getPackageManager is static, so the receiver passed to invoke is ignored.
            Object iPackageManager = getPackageManagerMethod.invoke(appGlobalsClass);

            // Arguments follow the reflected signature: the intent, its resolved MIME type,
            // MATCH_DEFAULT_ONLY, the HOME filter, an empty-category normal-adjustment match, and
            // the null component set on localIntent.
            setLastChosenActivityMethod.invoke(iPackageManager, localIntent,
                    localIntent.resolveTypeIfNeeded(context.getContentResolver()),
                    PackageManager.MATCH_DEFAULT_ONLY, intentFilter,
                    IntentFilter.MATCH_CATEGORY_EMPTY | IntentFilter.MATCH_ADJUSTMENT_NORMAL,
                    localIntent.getComponent());

        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the role request intent only on Android 10 or later when the home role exists and
     * this app does not hold it yet; otherwise it returns null, which openRoleChooser treats as no
     * role route.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private static Intent getRoleManagerIntent(Activity context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) //Android 10 support only
            return null;

        RoleManager roleManager = context.getSystemService(RoleManager.class);

        if (roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_HOME) &&
                !roleManager.isRoleHeld(RoleManager.ROLE_HOME)) {

            return roleManager.createRequestRoleIntent(RoleManager.ROLE_HOME);
        }

        return null;
    }


    // number of role requests made so far; 3 when no home app resolves
    private static int getRoleRequestCount(Context context) {
        // Since 3 is above the limit of 2 checked in openRoleChooser, no role request is made
        // while no home resolves.
        String pk = getHomePackage(context);
        if (pk != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("home_role", Context.MODE_PRIVATE);
            return sharedPreferences.getInt("ask_counter", 0);
        }
        return 3;
    }

    /**
     * Returns true when it starts some screen. The role is requested only while the stored counter
     * is below 2: at 0 it asks and stores 1, at 1 it asks and stores 2, and later calls skip it.
     * Without force the method then returns false; with force it tries a fixed list of settings
     * intents.
     */
    public static boolean openRoleChooser(Activity context, boolean force) {
        PackageManager packageManager = context.getPackageManager();

        int count = getRoleRequestCount(context);

        if (count < 2 && HomeUtils.getHomePackage(context) != null) {
            Intent roleIntent = getRoleManagerIntent(context);
            if (roleIntent != null && packageManager.resolveActivity(roleIntent, 0) != null) {
                try {
                    // The counter is written only after startActivityForResult returns normally;
                    // if it throws, the error is logged and control falls through to the force
                    // path.
                    context.startActivityForResult(roleIntent, REQ_ROLE_HOME);

                    context.getSharedPreferences("home_role", Context.MODE_PRIVATE)
                            .edit()
                            .putInt("ask_counter", count + 1)
                            .apply();

                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (!force) return false;

        // The first four intents name home-settings and default-app-list screens in two permission
        // controller packages; the last two are generic preferred and home settings actions.
        // NEW_TASK with CLEAR_TASK starts each one in a fresh task.
        Intent pixelHomeIntent = new Intent()
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .setComponent(new ComponentName("com.google.android.permissioncontroller",
                        "com.android.packageinstaller.role.ui.HomeSettingsActivity"));

        Intent miHomeIntent = new Intent()
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .setComponent(new ComponentName("com.android.permissioncontroller",
                        "com.android.packageinstaller.role.ui.HomeSettingsActivity"));

        Intent pixelHomeIntent1 = new Intent()
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .setComponent(new ComponentName("com.google.android.permissioncontroller",
                        "com.android.packageinstaller.role.ui.DefaultAppListActivity"));

        Intent miHomeIntent2 = new Intent()
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .setComponent(new ComponentName("com.android.permissioncontroller",
                        "com.android.packageinstaller.role.ui.DefaultAppListActivity"));

        Intent settingsIntent1 = new Intent("com.android.settings.PREFERRED_SETTINGS")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Intent settingsIntent2 = new Intent(Settings.ACTION_HOME_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


        // first one that resolves is opened
        Intent[] intents = {pixelHomeIntent, miHomeIntent, pixelHomeIntent1, miHomeIntent2, settingsIntent1, settingsIntent2};

        // Checking resolveActivity before startActivity avoids an ActivityNotFoundException; if
        // none of the six intents resolves, the method returns false.
        for (Intent intent : intents)
            if (packageManager.resolveActivity(intent, 0) != null) {
                context.startActivity(intent);
                return true;
            }

        return false;
    }
}
