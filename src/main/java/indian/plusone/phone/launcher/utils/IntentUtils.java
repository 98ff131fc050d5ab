/*
 * Static helpers that detect the device vendor from android.os.Build fields, build intents for
 * home and launcher settings screens, and check whether vendor or Settings activities exist on the
 * device. They also read and set the system's remembered choice for the HOME intent. Both paths
 * reach the hidden IPackageManager through reflection on AppGlobals: getResolver and
 * getResolverPackage call getLastChosenActivity, while the setResolver overloads call
 * setLastChosenActivity with LauncherActivity as the component. isDefaultLauncher compares that
 * remembered package with this app's package, and every reflective path catches its exceptions and
 * reports failure as null or false.
 */
package indian.plusone.phone.launcher.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import indian.plusone.phone.launcher.LauncherActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class IntentUtils {
    /**
     * Show default launcher settings.
     */
    public static Intent showDefaultLauncherSettings(int launcherSource) {
        // A MAIN intent with the HOME category resolves to home activities, and NEW_TASK lets a
        // context that is not an Activity start it.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // launcherSource travels as the int extra set_launcher_from to whichever home activity
        // handles the intent.
        i.putExtra("set_launcher_from", launcherSource);
        // When isMiui() matches, the intent is pinned to the framework resolver activity in package
        // "android", so a chooser opens instead of the current default home.
        if (isMiui()) {
            i.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
        }
        return i;
    }

    public static Intent homeSettings() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // setAction replaces the MAIN action given to the constructor, so the intent opens the
        // system home-settings screen; NO_HISTORY keeps that screen out of history once the user
        // leaves it.
        intent.setAction(Settings.ACTION_HOME_SETTINGS);
        return intent;
    }

    private static boolean isVivo() {
        // This is an exact match on the lower-cased brand, so "VIVO" matches but a brand only
        // containing vivo does not, unlike the contains test in isOppo.
        return "vivo".equals(Build.BRAND.toLowerCase());
    }

    private static boolean isLgG3() {
        // Needs both an LGE manufacturer in any case and a product name starting with g3, such as
        // g3abc.
        return "LGE".equalsIgnoreCase(Build.MANUFACTURER) && Build.PRODUCT.startsWith("g3");
    }

    private static boolean isLge() {
        return "LGE".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static boolean isOppo() {
        if(Build.BRAND == null) return false;
        return Build.BRAND.toLowerCase().contains("oppo");
    }

    private static boolean isVivoAtLeastApi24() {
        return Build.VERSION.SDK_INT >= 24 && isVivo();
    }

    public static boolean isMiui() {
        // Tests five Build fields in turn and returns true at the first hit. The DISPLAY test
        // upper-cases first, so "miui-v12" matches. The MODEL, DEVICE and PRODUCT tests are
        // case-sensitive, while MANUFACTURER ignores case.
        if (Build.DISPLAY != null)
            if (Build.DISPLAY.toUpperCase().contains("MIUI"))
                return true;
        if (Build.MODEL != null)
            if (Build.MODEL.contains("MI-ONE"))
                return true;
        if (Build.DEVICE != null)
            if (Build.DEVICE.contains("mione"))
                return true;
        if (Build.MANUFACTURER != null)
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))
                return true;
        if (Build.PRODUCT != null) if (Build.PRODUCT.contains("mione")) return true;
        return false;
    }

    public static boolean isMeizu() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("meizu");
    }

    public static boolean isSamsung() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("samsung");
    }

    public static boolean isGoogle() {
        if (Build.BRAND != null) {
            String brand = Build.BRAND.toLowerCase();
            // A brand of "Android" lower-cases to "android" and counts here, as does any brand
            // containing "google".
            return brand.contains("google") || brand.contains("android");
        }
        return false;
    }

    public static boolean isHuawei() {
        if(Build.BRAND == null) return false;
        return Build.BRAND.toLowerCase().contains("huawei");
    }

    public static boolean isHonor() {
        if (Build.BRAND == null) return false;
        return Build.BRAND.toLowerCase().contains("honor");
    }

    public static boolean isLeTv() {
        // True only above API 20, and only when the manufacturer is letv in any case or exactly
        // LeMobile.
        return (Build.MANUFACTURER.toLowerCase().equals("letv") || Build.MANUFACTURER.equals("LeMobile")) && isAboveKitkat();
    }

    /**
     * Above or Equal Api 21.
     */
    public static boolean isVivoLollipop() {
        return isVivo() && Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Return true above api 21 and oppo or vivo devices.
     */
    public static boolean isOppoOrVivo() {
        return Build.VERSION.SDK_INT >= 21 && (isOppo()|| isVivo());
    }

    public boolean openAutoStartSettings(Context context) {
        // Picks a vendor auto-start manager activity by exact manufacturer name, ignoring case;
        // for any other manufacturer the intent stays empty. The activity is started only if the
        // package manager resolves it, and any exception, such as a refused start, yields false.
        try {
            Intent intent = new Intent();
            if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("oneplus".equalsIgnoreCase(Build.MANUFACTURER)) {
                intent.setComponent(new ComponentName("com.oneplus.security",
                        "com.oneplus.security.chainlaunch.view.ChainLaunchAppListAct\u200c\u200bivity"));
            }

            // Resolving first keeps startActivity from being called for an activity that is not on
            // this device.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                context.startActivity(intent);
                return true;
            }

        } catch (Exception e) {}
        return false;
    }

    public static boolean hasVivoHome(Context context) {
        // True when the vivo permission manager's default-app activity resolves for the
        // home-settings action on this device.
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setAction(Settings.ACTION_HOME_SETTINGS);
        intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.DefaultAppResolveActivity");
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Returns the activity the system last remembered for the given intent, or null when
     * reflection fails or the call throws. The caller's intent is changed: its component is
     * cleared and FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS is removed, so the lookup is not tied to one
     * explicit component.
     */
    public static ResolveInfo getResolver(Context context, Intent intent) {
        try {
            intent.setComponent(null);
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            Class<?> appGlobalsClass = Class.forName("android.app.AppGlobals");
            Method getPackageManagerMethod = appGlobalsClass.getMethod("getPackageManager");
            // getPackageManager is static, so invoke ignores the class object passed as its
            // receiver.
            Object packageManager = getPackageManagerMethod.invoke(appGlobalsClass);
            Class<?> iPackageManagerClass = Class.forName("android.content.pm.IPackageManager");
            Method getLastChosenActivity = iPackageManagerClass.getMethod("getLastChosenActivity", Intent.class, String.class, int.class);
            // The intent's resolved MIME type and MATCH_DEFAULT_ONLY are passed, the same type and
            // flags the setResolver overloads record with.
            return (ResolveInfo) getLastChosenActivity.invoke(packageManager, intent, intent.resolveTypeIfNeeded(context.getContentResolver()), PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records LauncherActivity as the remembered HOME choice only when a remembered choice exists
     * and belongs to another package. A null result, any thrown error, or an existing choice of
     * this app returns without writing.
     */
    public static void setResolver(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        String oldType;
        ResolveInfo info;
        try {
            // The type string resolved here is reused for the write, so the read and the write use
            // one type.
            oldType = intent.resolveTypeIfNeeded(context.getContentResolver());
            info = getResolver(context, intent);
            if (info == null) return;
        } catch (Throwable t) {
            return;
        }
        if (info.activityInfo.packageName.equals(context.getPackageName())) return;

        // DEFAULT is added alongside HOME because implicit activity starts only match filters that
        // carry it.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MAIN);
        intentFilter.addCategory(Intent.CATEGORY_HOME);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        setResolver(context, intent, oldType, intentFilter, new ComponentName(context, LauncherActivity.class));
    }

    /**
     * The HOME intent's resolved type goes in the type position of the full setResolver, as in
     * setResolver(Context); oldPackageName is not part of that call.
     */
    public static boolean setResolver(Context context, String oldPackageName) {
        // Unlike setResolver(Context), this writes without first reading the current choice.
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MAIN);
        intentFilter.addCategory(Intent.CATEGORY_HOME);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        return setResolver(context, intent, intent.resolveTypeIfNeeded(context.getContentResolver()), intentFilter, new ComponentName(context, LauncherActivity.class));
    }
    /**
     * Writes componentName as the remembered choice for the intent through the hidden
     * setLastChosenActivity call, after clearing the component and
     * FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS as getResolver does. It returns true once the call
     * returns. An exception raised inside the call is unwrapped from InvocationTargetException and
     * its cause is printed, other reflection failures are printed as they are, and both give
     * false.
     */
    public static boolean setResolver(Context context, Intent intent, String oldType, IntentFilter intentFilter, ComponentName componentName) {
        try {
            intent.setComponent(null);
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            Class<?> appGlobalsClass = Class.forName("android.app.AppGlobals");
            Method getPackageManagerMethod = appGlobalsClass.getMethod("getPackageManager");
            getPackageManagerMethod.setAccessible(true);
            Object packageManager = getPackageManagerMethod.invoke(appGlobalsClass);

            Class<?> iPackageManagerClass = Class.forName("android.content.pm.IPackageManager");
            Method getLastChosenActivity = iPackageManagerClass.getMethod("setLastChosenActivity", Intent.class, String.class, int.class, IntentFilter.class, int.class, ComponentName.class);
            getLastChosenActivity.setAccessible(true);

            // MATCH_CATEGORY_EMPTY combined with MATCH_ADJUSTMENT_NORMAL is passed as the match
            // value together with the filter.
            getLastChosenActivity.invoke(packageManager, intent, oldType,
                    PackageManager.MATCH_DEFAULT_ONLY, intentFilter,
                    IntentFilter.MATCH_CATEGORY_EMPTY | IntentFilter.MATCH_ADJUSTMENT_NORMAL, componentName);
            return true;
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * return default Resolver.
     */
    public static String getResolverPackage(Context context) {
        // Asks getLastChosenActivity about a MAIN/HOME intent and returns the remembered
        // activity's package. When nothing is remembered, the null result throws on activityInfo,
        // and the catch turns that into null, as it does for any reflection failure.
        try {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            home.setComponent(null);
            home.setFlags(home.getFlags() & ~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            Class<?> appGlobalsClass = Class.forName("android.app.AppGlobals");
            Method getPackageManagerMethod = appGlobalsClass.getMethod("getPackageManager");
            Object packageManager = getPackageManagerMethod.invoke(appGlobalsClass);

            Class<?> iPackageManagerClass = Class.forName("android.content.pm.IPackageManager");
            // Get the last chosen Activity for HOME.
            Method getLastChosenActivity = iPackageManagerClass.getMethod("getLastChosenActivity", Intent.class, String.class, int.class);
            final String type = home.resolveTypeIfNeeded(context.getContentResolver());
            final ResolveInfo res  = (ResolveInfo) getLastChosenActivity.invoke(packageManager, home, type, PackageManager.MATCH_DEFAULT_ONLY);
            return res.activityInfo.packageName;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isPreLollipopFeatureDisabled() {
        // isFeatureDisabled returns false, so this is false on every API level.
        return (Build.VERSION.SDK_INT < 21 && isFeatureDisabled());
    }

    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * Returns a boolean indicating whether the current API is above 20.
     */
    public static boolean isAboveKitkat() {
        return Build.VERSION.SDK_INT > 20;
    }

    public static boolean hasHomeSettingsActivity(Context context) {
        // Because the intent names the Settings class explicitly, the query is non-empty only when
        // that HomeSettingsActivity exists and matches with MATCH_DEFAULT_ONLY.
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setAction(Settings.ACTION_HOME_SETTINGS);
        intent.setClassName("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity");
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) return true;
        return false;
    }

    public static Intent getMIHomeIntent() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setAction(Settings.ACTION_HOME_SETTINGS);
        // This is the same intent hasHomeSettingsActivity() probes, so check that first before
        // starting it.
        intent.setClassName("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity");
        return intent;
    }
    public static Intent getHomeSettingPrefIntent() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setAction(Settings.ACTION_HOME_SETTINGS);
        // Targets the PreferredListSettingsActivity that hasPreferredListSettings probes, so check
        // that before starting it.
        intent.setClassName("com.android.settings", "com.android.settings.Settings$PreferredListSettingsActivity");
        return intent;
    }

    public static boolean hasPreferredListSettings(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setAction(Settings.ACTION_HOME_SETTINGS);
        intent.setClassName("com.android.settings", "com.android.settings.Settings$PreferredListSettingsActivity");
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) return true;
        return false;
    }

    public static boolean needsHomeSettingsWorkaround() {
        // True on SDK 21 and up for isGoogle(). For isSamsung() it is true only on SDK 21 or 23
        // and up; for example, SDK 22 gives false and SDK 23 gives true.
        return (Build.VERSION.SDK_INT >= 21 && isGoogle()) || (Build.VERSION.SDK_INT >= 23 && isSamsung()) || (Build.VERSION.SDK_INT == 21 && isSamsung());

    }
    public static boolean hasDisplaySettings(Context context) {
        // No action is set, so the query rests on the explicit DisplaySettingsActivity class
        // alone.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.settings", "com.android.settings.Settings$DisplaySettingsActivity");
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) return true;
        return false;
    }
    public static boolean isDefaultLauncher(Context context) {
        // A null or empty package, from a failed lookup or from no remembered choice, counts as
        // not default.
        final String resolver = IntentUtils.getResolverPackage(context);
        // If app is not default launcher.
        if (TextUtils.isEmpty(resolver) || !resolver.equals(context.getPackageName())) {
            return false;
        }
        return true;
    }

    /**
     * Check oppo or vivo and has home settings.
     */
    public static boolean hasHomesetting(Context context) {
        return isOppoOrVivo() && IntentUtils.hasHomeSettingsActivity(context);
    }
}
