/*
 * Static size and package helpers; the private constructor keeps the class from being
 * instantiated.
 */
package indian.plusone.phone.launcher.themehelper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Size and package helpers for the theme and overlay screens.
 */
public final class UiUtils {
    private UiUtils() {
    }

    public static int dp2px(float dp, Context context) {
        return dp2px(dp, context.getResources().getDisplayMetrics());
    }

    public static int dp2px(float dp, DisplayMetrics metrics) {
        // Converts density-independent pixels to pixels and rounds to the nearest whole pixel: 8
        // dp at density 2.0 gives 16, and 1.5 dp at density 1.0 gives 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    /** Height of the navigation bar, 0 when the system has none. */
    public static int getNavigationHeight(Activity activity) {
        // getIdentifier returns 0 when the framework defines no such dimension.
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isPackageInstalled(String packageName, PackageManager pm) {
        try {
            // Flags 0 ask for no extra details; only whether the lookup throws matters.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
