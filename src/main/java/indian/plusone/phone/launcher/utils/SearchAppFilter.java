/*
 * Hides this launcher's own components unless the class name contains ThemeStoreActivity, shows
 * every other package, and shows the app if a check throws.
 */
package indian.plusone.phone.launcher.utils;

import android.content.ComponentName;

import indian.plusone.phone.launcher.AppFilter;

public class SearchAppFilter extends AppFilter {
    @Override
    public boolean shouldShowApp(ComponentName app) {
        try {
            if (app.getPackageName().equals("indian.plusone.phone.launcher")) {
                if (app.getClassName().contains("ThemeStoreActivity")) return true;
                return false;
            }
        } catch (Exception e) {}
        return true;
    }
}
