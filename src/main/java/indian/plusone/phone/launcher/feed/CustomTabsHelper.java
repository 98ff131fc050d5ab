package indian.plusone.phone.launcher.feed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a browser that can show Custom Tabs.
 */
public class CustomTabsHelper {

    /**
     * The default browser if it supports Custom Tabs, else the first installed browser that does;
     * null when there is none.
     */
    public static String getPackageNameToUse(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        List<String> packages = new ArrayList<>();
        ResolveInfo defaultBrowser = pm.resolveActivity(view, 0);
        if (defaultBrowser != null && defaultBrowser.activityInfo != null) {
            packages.add(defaultBrowser.activityInfo.packageName);
        }
        for (ResolveInfo info : pm.queryIntentActivities(view, 0)) {
            packages.add(info.activityInfo.packageName);
        }
        return CustomTabsClient.getPackageName(context, packages, true);
    }

    /**
     * True when a Custom Tabs browser is installed and opens this url.
     */
    public static boolean canChromeTabOpen(Context context, CustomTabsIntent intent, String url) {
        String packageName = getPackageNameToUse(context);
        if (packageName == null) {
            return false;
        }
        Intent view = new Intent(intent.intent).setData(Uri.parse(url)).setPackage(packageName);
        return view.resolveActivity(context.getPackageManager()) != null;
    }
}
