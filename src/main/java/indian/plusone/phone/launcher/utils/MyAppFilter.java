/*
 * Hides this launcher's own components except any whose class name contains ThemeStoreActivity,
 * and hides every app whose package is in the list LoadTask.getInstalledPackages returns for the
 * launcher's context. Any exception during the checks leaves the app shown.
 */
package indian.plusone.phone.launcher.utils;

import android.content.ComponentName;

import indian.plusone.phone.launcher.AppFilter;
import indian.plusone.phone.launcher.LauncherAppState;
import indian.plusone.phone.launcher.themeui.request.LoadTask;

import java.util.List;

public class MyAppFilter extends AppFilter {
    @Override
    public boolean shouldShowApp(ComponentName app) {
        try {
            if (app.getPackageName().equals("indian.plusone.phone.launcher")) {
                if (app.getClassName().contains("ThemeStoreActivity")) return true;

                return false;
            }

            // The list is fetched again on every call, once for each component checked.
            final List<String> installedPackageNames = LoadTask.getInstalledPackages(LauncherAppState.getInstance().getContext());
            if (installedPackageNames.contains(app.getPackageName())) return false;
        } catch (Exception e) {}

        return true;
    }
}
